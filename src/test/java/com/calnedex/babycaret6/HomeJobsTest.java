/*
 * Exercises the home screen TMainActivity and the screens reached from its slide menu. Each test
 * uses a fresh account from name(), made through Host.home, which binds the given watches and logs
 * in on the login screen. Position pushes from the WatchServer move the map marker. Results that
 * child screens would return are handed to the home screen with receiveResult, and the intents it
 * sends onward are read back. Other tests walk the account data, watch list, child data, system
 * settings and notification screens through taps, dialogs, toasts and saved preferences.
 */
package com.calnedex.babycaret6;

import static com.calnedex.babycaret6.Host.back;
import static com.calnedex.babycaret6.Host.confirm;
import static com.calnedex.babycaret6.Host.drag;
import static com.calnedex.babycaret6.Host.home;
import static com.calnedex.babycaret6.Host.login;
import static com.calnedex.babycaret6.Host.menu;
import static com.calnedex.babycaret6.Host.share;
import static com.calnedex.babycaret6.Host.tap;
import static com.calnedex.babycaret6.Host.toast;
import static com.calnedex.babycaret6.Host.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.calnedex.babycaret6.activity.BabyCareApplication;
import com.calnedex.babycaret6.activity.TAboutActivity;
import com.calnedex.babycaret6.activity.TAboutDetailsActivity;
import com.calnedex.babycaret6.activity.TAlarmSettingListActivity;
import com.calnedex.babycaret6.activity.TBabyDataActivity;
import com.calnedex.babycaret6.activity.TBabyListActivity;
import com.calnedex.babycaret6.activity.TBindWatchActivity;
import com.calnedex.babycaret6.activity.TDeviceSettingActivity;
import com.calnedex.babycaret6.activity.TMainActivity;
import com.calnedex.babycaret6.activity.TSelectPhotoActivity;
import com.calnedex.babycaret6.activity.TSystemSetActivity;
import com.calnedex.babycaret6.activity.TUpdateNotificationActivity;
import com.calnedex.babycaret6.activity.TUserDataActivity;
import com.calnedex.babycaret6.bean.Gps_Cmd;
import com.calnedex.babycaret6.bean.Gps_Devices;
import com.calnedex.babycaret6.bean.SafeZoneMode;
import com.calnedex.babycaret6.utils.PreferencesUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zxing.activity.CaptureActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The home screen after login and the account's own screens, against the stand-in watch server. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    /**
     * Counts the accounts made in this JVM. The server keeps accounts for the whole run, so every
     * test needs a name not used before.
     */
    private static int seq;

    @BeforeClass
    public static void servers() throws Exception {
        Host.servers();
    }

    @After
    public void logout() {
        // The client is null until the application's init thread has made it, so a test that ended
        // before then has no session to end.
        if (BabyCareApplication.getInstance().json != null) {
            BabyCareApplication.getInstance().json.exit();
        }
    }

    static String name() {
        // Pre-increment: the first call gives "home1", the next "home2".
        return "home" + ++seq;
    }

    /** The latitude of the map's one marker. */
    static double lat(TMainActivity home) {
        List<Marker> m = ((MapView) home.findViewById(R.id.tmapView)).getMap().getMapScreenMarkers();
        // NaN when there is no marker or more than one. NaN equals no number, so waits on a
        // latitude keep going until exactly one marker stands.
        return m.size() == 1 ? m.get(0).getPosition().latitude : Double.NaN;
    }

    static String texts(Activity a) {
        // Joins with | so that a failed contains check prints every text of the screen.
        return String.join("|", Host.texts(a.getWindow().getDecorView()));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void homeShowsTheWatchFollowsItsPositionsAndTakesBackResults() throws Exception {
        // Pushed before the home screen opens, so the first marker stands at 22.5 without waiting.
        Host.watch.push("1", "861000000000011", "22.5", "113.9");
        String name = name();
        // Binds two watches, and 861000000000011 is shown first.
        TMainActivity home = home(name, "861000000000011", "861000000000012");
        assertEquals(name, BabyCareApplication.gps_User.getGpsname());
        assertEquals(22.5, lat(home), 0);
        // A position push moves the marker; one for the other watch moves only that one.
        Host.watch.push("1", "861000000000011", "22.6", "114.0");
        Host.until(() -> lat(home) == 22.6);
        Host.watch.push("1", "861000000000012", "30.1", "120.1");
        // With two watches, switchBaby flips between them. A second call therefore comes back to
        // the first watch, whose marker kept its latest position, 22.6.
        home.switchBaby(null);
        Host.until(() -> lat(home) == 30.1);
        home.switchBaby(null);
        assertEquals(22.6, lat(home), 0);
        // A batch whose first position has no fix (0, 0) still moves the watch of the next one.
        Host.watch.push("1", "861000000000012", "0", "0", "861000000000011", "22.7", "114.1");
        Host.until(() -> lat(home) == 22.7);

        // TUserData's 102: the list it was given (a watch renamed) and the phone.
        Intent user = menu(home, 0);
        ArrayList<Gps_Devices> kept = (ArrayList<Gps_Devices>) user.getSerializableExtra("list");
        kept.get(0).setName("小明");
        // The renamed first watch shows in the menu header, and the phone becomes the user's
        // mobile.
        shadowOf(home).receiveResult(user, 102, new Intent().putExtra("list", kept).putExtra("phone", "13800000000"));
        assertEquals("小明", ((TextView) home.findViewById(R.id.tmenu_baby_name)).getText().toString());
        assertEquals("13800000000", BabyCareApplication.gps_User.getMobile());
        // TDeviceSetting's 102 cmd, TAlarmSettingList's 101 remind: the next screen gets them with the watch.
        Gps_Cmd cmd = new Gps_Cmd();
        cmd.setShow_time("15");
        // The show_time of 15 in the command must end up in the device's device_set JSON.
        shadowOf(home).receiveResult(menu(home, 1), 102, new Intent().putExtra("cmd", cmd));
        // (a new watch's alarm list opens empty)
        shadowOf(home).receiveResult(menu(home, 3, TAlarmSettingListActivity.class).getIntent(), 101, new Intent().putExtra("remind", "07:00-1-3-1111100"));
        // Row 1 is opened again only to read the device the home screen now sends, which must
        // carry both earlier results.
        Gps_Devices sent = (Gps_Devices) menu(home, 1).getSerializableExtra("device");
        // The device_set string is the assertion message, so a failure shows what was sent.
        assertTrue(sent.getDevice_set(), sent.getDevice_set().contains("\"show_time\":\"15\""));
        assertEquals("07:00-1-3-1111100", sent.getRemind());
        // TSafeKeeperList's 106: the fences are drawn.
        SafeZoneMode fence = new SafeZoneMode("861000000000011");
        fence.setLat(22.6);
        fence.setLon(114.0);
        fence.setRadiu(300);
        // Result 106 carries the fence list under "safelist", and the home screen draws that fence
        // as a circle of radius 300.
        shadowOf(home).receiveResult(menu(home, 2), 106,
                new Intent().putExtra("safelist", new ArrayList<>(Arrays.asList(fence))));
        assertEquals(300, ((MapView) home.findViewById(R.id.tmapView)).getMap().getCircles().get(0).getRadius(), 0);
    }

    @Test
    public void accountShowsAndChangesItsMobileNumber() throws Exception {
        String name = name();
        TMainActivity home = home(name);
        TUserDataActivity user = menu(home, 0, TUserDataActivity.class);
        assertTrue(texts(user), texts(user).contains(name));
        // Row 2 of the second list is the mobile number; tapping it opens a dialog with an edit
        // field.
        tap(user.findViewById(R.id.tuser_data_list2), 2);
        // With no client the change fails with 修改失败. The number is then set again once the client
        // is back.
        Host.unconnected(() -> confirm(R.id.data_edittext, "13900000000"));
        toast("修改失败");
        tap(user.findViewById(R.id.tuser_data_list2), 2);
        confirm(R.id.data_edittext, "13912345678");
        toast("修改成功");
        assertTrue(texts(user), texts(user).contains("13912345678"));
        // The action bar's title (tcustom_title) hands its back tap to the screen's onBackClick.
        user.findViewById(R.id.ttitle_back).performClick();
        // Back hands the new number to the opener in the result's "phone" extra.
        assertEquals("13912345678", shadowOf(user).getResultIntent().getStringExtra("phone"));
    }

    @Test
    public void watchListTakesPushedBindsTypedAndScannedIdsAndUnbindsBySwipe() throws Exception {
        TMainActivity home = home(name(), "861000000000021", "861000000000022");
        TUserDataActivity user = menu(home, 0, TUserDataActivity.class);
        tap(user.findViewById(R.id.tuser_data_list2), 0);
        TBabyListActivity list = Host.next(TBabyListActivity.class);
        ListView rows = list.findViewById(R.id.tbaby_list);
        // The list's height is set from its row count, so comparing heights compares how many
        // watches it shows.
        int two = rows.getLayoutParams().height;
        // A watch bound elsewhere (push 268) joins the list, which grows to show it.
        Host.watch.push("268", "861000000000023");
        // Push 268 adds a watch to this account without a bind request.
        Host.until(() -> imeis(rows).contains("861000000000023"));
        int three = rows.getLayoutParams().height;
        assertTrue(three > two);
        // A watch typed in (a space pasted after it).
        list.onRightClick(null);
        TBindWatchActivity bind = Host.next(TBindWatchActivity.class);
        // The trailing space must not reach the stored IMEI, since the list is later checked for
        // the bare number.
        type(bind, R.id.et_device_no, "861000000000024 ");
        View button = Host.find(bind.getWindow().getDecorView(), "绑定");
        // Without a client the bind tap fails. bind(null) then sends the same request again with
        // the client back.
        Host.unconnected(button::performClick);
        toast("绑定失败");
        bind.bind(null);
        toast("绑定成功");
        // The bind screen's result adds the watch to the list, which grows past its three-watch
        // height.
        back(list, bind);
        assertTrue(imeis(rows).contains("861000000000024"));
        assertTrue(rows.getLayoutParams().height > three);
        // A watch scanned; the scanner reads a QR picture made here.
        File png = File.createTempFile("watch", ".png");
        png.deleteOnExit();
        // The QR matrix is copied pixel by pixel into a 200 by 200 bitmap, black for set cells and
        // white otherwise, then saved as a PNG.
        BitMatrix m = new QRCodeWriter().encode("861000000000025", BarcodeFormat.QR_CODE, 200, 200);
        Bitmap b = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                b.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        try (FileOutputStream out = new FileOutputStream(png)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The scanner reads its picture from the file named by this process-wide property.
        System.setProperty("zxing.picture", png.getPath());
        list.onRightClick(null);
        bind = Host.next(TBindWatchActivity.class);
        bind.scan(null);
        back(bind, Host.next(CaptureActivity.class));
        // The capture screen finishes with the decoded text, which the bind screen writes into its
        // field. No bind is sent, so 861000000000025 never joins the list.
        assertEquals("861000000000025", ((EditText) bind.findViewById(R.id.et_device_no)).getText().toString());
        // Swipe the second row open, tap its button, confirm: without the connection the request fails and
        // says so; with it that watch is unbound and the list shrinks.
        ((ViewGroup) ((ViewGroup) swipe(rows, 1)).getChildAt(1)).getChildAt(0).performClick();
        // The button's confirm dialog sends the unbind; without the client it fails with 连接失败.
        Host.unconnected(() -> confirm());
        toast("连接失败");
        // The row is swiped again. Its second child, the button area, must then start left of the
        // row's right edge, which means it is in view.
        ViewGroup row = (ViewGroup) swipe(rows, 1);
        assertTrue(row.getChildAt(1).getLeft() < row.getWidth());
        ((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
        confirm();
        // Row 1 is 861000000000022. After the unbind the list holds 21, 23 and 24, so its height
        // returns to the three-watch value.
        Host.until(() -> !imeis(rows).contains("861000000000022"));
        assertTrue(imeis(rows).contains("861000000000021"));
        assertEquals(three, rows.getLayoutParams().height);
    }

    /** The IMEIs of the list's watches. */
    static List<String> imeis(ListView list) {
        // Reads adapter items rather than child views, so rows outside the visible part count too.
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            out.add(((Gps_Devices) list.getItemAtPosition(i)).getImei());
        }
        return out;
    }

    /** Drags the row leftwards across the list; returns the row. */
    static View swipe(ListView list, int row) {
        // Waits until the row has a child view to drag.
        Host.until(() -> list.getChildCount() > row);
        View v = list.getChildAt(row);
        // Starts 10 px inside the right edge at the row's vertical middle and moves 120 px left.
        float y = v.getTop() + v.getHeight() / 2f, x = list.getWidth() - 10;
        drag(list, x, y, x - 120, y);
        return v;
    }

    @Test
    public void childDataIsEditedWithAPickedPictureAndReplacesItsRow() throws Exception {
        TMainActivity home = home(name(), "861000000000041");
        tap(menu(home, 0, TUserDataActivity.class).findViewById(R.id.tuser_data_list2), 0);
        TBabyListActivity list = Host.next(TBabyListActivity.class);
        // Row 0 is the account's only watch; tapping it opens that child's data screen.
        tap(list.findViewById(R.id.tbaby_list), 0);
        TBabyDataActivity data = Host.next(TBabyDataActivity.class);
        tap(data.findViewById(R.id.tbaby_data_list), 0);
        // The name dialog's field receives the new name.
        confirm(R.id.tchange_name, "小红");
        // The head picture opens the picker.
        ImageView head = data.findViewById(R.id.tbaby_head_image);
        head.performClick();
        TSelectPhotoActivity photo = Host.next(TSelectPhotoActivity.class);
        // Choosing the mother picture finishes the picker with it. back hands it to the data
        // screen, whose head image then shows drawable mother_img_t5.
        photo.findViewById(R.id.tmother_img).performClick();
        back(data, photo);
        assertEquals(R.drawable.mother_img_t5, shadowOf(head.getDrawable()).getCreatedFromResId());
        // Back from the data screen sends the edited child to the list, which must then show the
        // new name 小红.
        data.onBackClick(null);
        back(list, data);
        Host.until(() -> texts(list).contains("小红"));
    }

    @Test
    public void systemSettingsClearTheCacheAndOpenTheAboutPages() throws Exception {
        // Row 8 of the slide menu opens the system settings.
        TSystemSetActivity set = menu(home(name()), 8, TSystemSetActivity.class);
        // A file created in the app's files directory must be removed by the clear.
        File cached = new File(set.getFilesDir(), "1.amr");
        assertTrue(cached.createNewFile());
        // Row 0 clears the cache after its confirm dialog.
        tap(set.findViewById(R.id.tsystem_list), 0);
        confirm();
        toast("清除成功");
        assertTrue(!cached.exists());
        tap(set.findViewById(R.id.tsystem_list), 1);
        ListView about = Host.next(TAboutActivity.class).findViewById(R.id.listview);
        int[] texts = {R.string.about_content, R.string.help_content};
        // The about list has three rows. The first two show the about and help texts from string
        // resources; the third opens a page that stays open with its web view visible.
        for (int i = 0; i < 3; i++) {
            tap(about, i);
            TAboutDetailsActivity page = Host.next(TAboutDetailsActivity.class);
            if (i < 2) {
                assertTrue(texts(page).contains(page.getString(texts[i])));
            } else {
                assertTrue(!page.isFinishing() && page.findViewById(R.id.webView).getVisibility() == View.VISIBLE);
            }
        }
    }

    @Test
    public void notificationChoicesAreSaved() throws Exception {
        TUpdateNotificationActivity set = menu(home(name()), 9, TUpdateNotificationActivity.class);
        ListView rows = set.findViewById(R.id.tnotification_list);
        // Waits until all three rows of the list are laid out.
        Host.until(() -> rows.getChildCount() == 3);
        // Toggles only the switch in row 1; the save button then writes all the choices.
        rows.getChildAt(1).findViewById(R.id.ton_off_btn).performClick();
        set.findViewById(R.id.tcheck_notifi).performClick();
        toast("保存成功");
        // These are the stored values expected after that one toggle.
        assertEquals("1", PreferencesUtils.getString(set, "NotificationSound"));
        assertEquals("0", PreferencesUtils.getString(set, "NotificationVibration"));
    }
}
