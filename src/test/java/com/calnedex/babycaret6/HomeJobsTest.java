package com.calnedex.babycaret6;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.calnedex.babycaret6.activity.BabyCareApplication;
import com.calnedex.babycaret6.activity.TLoginActivity;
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
import com.calnedex.babycaret6.bean.Gps_User;
import com.calnedex.babycaret6.bean.SafeZoneMode;
import com.calnedex.babycaret6.utils.PreferencesUtils;
import com.calnedex.babycaret6.widget.SwipeMenuItem;
import com.calnedex.babycaret6.widget.SwipeMenuListView;
import com.dratara.jsom.AsyncJsonResponseHandler;
import com.dratara.jsom.JsonBase;
import com.dratara.jsom.JsonResponse;
import com.dratara.jsom.Jsonparam;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home screen after login and the account's own screens, against the stand-in watch server. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    private static int seq;

    @BeforeClass
    public static void servers() throws Exception {
        Host.servers();
    }

    @After
    public void logout() {
        if (BabyCareApplication.getInstance().json != null) {
            BabyCareApplication.getInstance().json.exit();
        }
    }

    /** A request through the app's client; waits for its reply. */
    static JsonResponse call(boolean login, String action, String method, JsonBase param) throws Exception {
        BabyCareApplication app = BabyCareApplication.getInstance();
        Host.until(() -> app.json != null);
        JsonResponse[] r = new JsonResponse[1];
        AsyncJsonResponseHandler h = new AsyncJsonResponseHandler() {
            public void onSuccess(JsonResponse j) {
                r[0] = j;
            }

            public void onFailure(JsonResponse j) {
                r[0] = j;
            }

            public void onProcess(int p) {
            }
        };
        Jsonparam p = new Jsonparam(action, method, "", "123456", "1");
        p.add(param);
        if (login) {
            app.json.dologin(p, h);
        } else {
            app.json.send(p, h);
        }
        Host.until(() -> r[0] != null);
        return r[0];
    }

    static Gps_Devices watch(String imei) {
        Gps_Devices d = new Gps_Devices();
        d.setImei(imei);
        return d;
    }

    /** Registers an account and logs it in through the app's client. */
    static void account(String name) throws Exception {
        Gps_User u = new Gps_User();
        u.setGpsname(name);
        u.setPass("pw");
        call(false, "users", "regist", u);
        call(true, "users", "login", u);
    }

    /** A new account that binds the watches (as their admin), then logs in on the login screen. */
    static TMainActivity home(String name, String... imeis) throws Exception {
        account(name);
        for (String imei : imeis) {
            call(false, "device", "add", watch(imei));
        }
        return login(name);
    }

    static TMainActivity login(String name) {
        BabyCareApplication.getInstance().json.exit();
        TLoginActivity login = Robolectric.buildActivity(TLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.tet_name)).setText(name);
        ((EditText) login.findViewById(R.id.tet_password)).setText("pw");
        login.login(null);
        return Host.next(TMainActivity.class);
    }

    static String name() {
        return "home" + ++seq;
    }

    /** The latitude of the map's one marker. */
    static double lat(TMainActivity home) {
        List<Marker> m = ((MapView) home.findViewById(R.id.tmapView)).getMap().getMapScreenMarkers();
        return m.size() == 1 ? m.get(0).getPosition().latitude : Double.NaN;
    }

    /** Taps the menu row; returns the intent of the screen it starts. */
    static Intent menu(TMainActivity home, int row) {
        ListView list = home.findViewById(R.id.tleft_menu_list);
        list.performItemClick(null, row, row);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static <T extends Activity> T open(Intent intent, Class<T> type) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands the finished screen's result to the screen that opened it. */
    static void back(Activity parent, Activity child) {
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    static void tap(ListView list, int row) {
        list.performItemClick(null, row, row);
    }

    /** Types into the latest dialog's field (if any) and confirms it. */
    static void confirm(int field, String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        if (text != null) {
            ((EditText) d.findViewById(field)).setText(text);
        }
        d.findViewById(R.id.positiveButton).performClick();
    }

    static void toast(String text) {
        Host.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static String texts(Activity a) {
        return String.join("|", Host.texts(a.getWindow().getDecorView()));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void homeShowsTheWatchFollowsItsPositionsAndTakesBackResults() throws Exception {
        Host.watch.push("1", "861000000000011", "22.5", "113.9");
        String name = name();
        TMainActivity home = home(name, "861000000000011", "861000000000012");
        assertEquals(name, BabyCareApplication.gps_User.getGpsname());
        assertEquals(22.5, lat(home), 0);
        // A position push moves the marker; one for the other watch moves only that one.
        Host.watch.push("1", "861000000000011", "22.6", "114.0");
        Host.until(() -> lat(home) == 22.6);
        Host.watch.push("1", "861000000000012", "30.1", "120.1");
        home.switchBaby(null);
        Host.until(() -> lat(home) == 30.1);
        home.switchBaby(null);
        assertEquals(22.6, lat(home), 0);

        // TUserData's 102: the list it was given (a watch renamed) and the phone.
        Intent user = menu(home, 0);
        ArrayList<Gps_Devices> kept = (ArrayList<Gps_Devices>) user.getSerializableExtra("list");
        kept.get(0).setName("小明");
        shadowOf(home).receiveResult(user, 102, new Intent().putExtra("list", kept).putExtra("phone", "13800000000"));
        assertEquals("小明", ((TextView) home.findViewById(R.id.tmenu_baby_name)).getText().toString());
        assertEquals("13800000000", BabyCareApplication.gps_User.getMobile());
        // TDeviceSetting's 102 cmd, TAlarmSettingList's 101 remind: the next screen gets them with the watch.
        Gps_Cmd cmd = new Gps_Cmd();
        cmd.setShow_time("15");
        shadowOf(home).receiveResult(menu(home, 1), 102, new Intent().putExtra("cmd", cmd));
        // (a new watch's alarm list opens empty)
        shadowOf(home).receiveResult(open(menu(home, 3), TAlarmSettingListActivity.class).getIntent(), 101, new Intent().putExtra("remind", "07:00-1-3-1111100"));
        Gps_Devices sent = (Gps_Devices) menu(home, 1).getSerializableExtra("device");
        assertTrue(sent.getDevice_set(), sent.getDevice_set().contains("\"show_time\":\"15\""));
        assertEquals("07:00-1-3-1111100", sent.getRemind());
        // TSafeKeeperList's 106: the fences are drawn.
        SafeZoneMode fence = new SafeZoneMode("861000000000011");
        fence.setLat(22.6);
        fence.setLon(114.0);
        fence.setRadiu(300);
        shadowOf(home).receiveResult(menu(home, 2), 106,
                new Intent().putExtra("safelist", new ArrayList<>(Arrays.asList(fence))));
        assertEquals(300, ((MapView) home.findViewById(R.id.tmapView)).getMap().getCircles().get(0).getRadius(), 0);
    }

    @Test
    public void accountShowsAndChangesItsMobileNumber() throws Exception {
        String name = name();
        TMainActivity home = home(name);
        TUserDataActivity user = open(menu(home, 0), TUserDataActivity.class);
        assertTrue(texts(user), texts(user).contains(name));
        tap(user.findViewById(R.id.tuser_data_list2), 2);
        confirm(R.id.data_edittext, "13912345678");
        toast("修改成功");
        assertTrue(texts(user), texts(user).contains("13912345678"));
        // The action bar's title (tcustom_title) hands its back tap to the screen's onBackClick.
        user.findViewById(R.id.ttitle_back).performClick();
        assertEquals("13912345678", shadowOf(user).getResultIntent().getStringExtra("phone"));
    }

    @Test
    public void watchListTakesPushedBindsTypedAndScannedIdsAndUnbindsBySwipe() throws Exception {
        TMainActivity home = home(name(), "861000000000021", "861000000000022");
        TUserDataActivity user = open(menu(home, 0), TUserDataActivity.class);
        tap(user.findViewById(R.id.tuser_data_list2), 0);
        TBabyListActivity list = Host.next(TBabyListActivity.class);
        ListView rows = list.findViewById(R.id.tbaby_list);
        // J8: a watch bound elsewhere (push 268) joins the list.
        Host.watch.push("268", "861000000000023");
        Host.until(() -> imeis(rows).contains("861000000000023"));
        // J9: typed.
        list.onRightClick(null);
        TBindWatchActivity bind = Host.next(TBindWatchActivity.class);
        ((EditText) bind.findViewById(R.id.et_device_no)).setText("861000000000024");
        bind.bind(null);
        toast("绑定成功");
        back(list, bind);
        assertTrue(imeis(rows).contains("861000000000024"));
        // J9: scanned; the scanner reads a QR picture made here.
        File png = File.createTempFile("watch", ".png");
        png.deleteOnExit();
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
        System.setProperty("zxing.picture", png.getPath());
        list.onRightClick(null);
        bind = Host.next(TBindWatchActivity.class);
        bind.scan(null);
        back(bind, Host.next(CaptureActivity.class));
        assertEquals("861000000000025", ((EditText) bind.findViewById(R.id.et_device_no)).getText().toString());
        // J10: swipe the second row open, tap its button, confirm: that watch is unbound.
        ViewGroup row = (ViewGroup) swipe(rows, 1);
        assertTrue(row.getChildAt(1).getLeft() < row.getWidth());
        ((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
        confirm(0, null);
        Host.until(() -> !imeis(rows).contains("861000000000022"));
        assertTrue(imeis(rows).contains("861000000000021"));
    }

    /** The IMEIs of the list's watches. */
    static List<String> imeis(ListView list) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            out.add(((Gps_Devices) list.getItemAtPosition(i)).getImei());
        }
        return out;
    }

    /** Drags the row leftwards across the list; returns the row. */
    static View swipe(ListView list, int row) {
        Host.until(() -> list.getChildCount() > row);
        View v = list.getChildAt(row);
        float y = v.getTop() + v.getHeight() / 2f, x = list.getWidth() - 10;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < 4; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, x - i * 60, y, 0));
        }
        return v;
    }

    @Test
    public void childDataIsEditedWithAPickedPictureAndReplacesItsRow() throws Exception {
        TMainActivity home = home(name(), "861000000000041");
        tap(open(menu(home, 0), TUserDataActivity.class).findViewById(R.id.tuser_data_list2), 0);
        TBabyListActivity list = Host.next(TBabyListActivity.class);
        tap(list.findViewById(R.id.tbaby_list), 0);
        TBabyDataActivity data = Host.next(TBabyDataActivity.class);
        tap(data.findViewById(R.id.tbaby_data_list), 0);
        confirm(R.id.tchange_name, "小红");
        // J25: the head picture opens the picker.
        ImageView head = data.findViewById(R.id.tbaby_head_image);
        head.performClick();
        TSelectPhotoActivity photo = Host.next(TSelectPhotoActivity.class);
        photo.findViewById(R.id.tmother_img).performClick();
        back(data, photo);
        assertEquals(R.drawable.mother_img_t5, shadowOf(head.getDrawable()).getCreatedFromResId());
        data.onBackClick(null);
        back(list, data);
        Host.until(() -> texts(list).contains("小红"));
    }

    @Test
    public void systemSettingsClearTheCacheAndOpenTheAboutPages() throws Exception {
        TSystemSetActivity set = open(menu(home(name()), 8), TSystemSetActivity.class);
        File cached = new File(set.getFilesDir(), "1.amr");
        assertTrue(cached.createNewFile());
        tap(set.findViewById(R.id.tsystem_list), 0);
        confirm(0, null);
        toast("清除成功");
        assertTrue(!cached.exists());
        tap(set.findViewById(R.id.tsystem_list), 1);
        ListView about = Host.next(TAboutActivity.class).findViewById(R.id.listview);
        int[] texts = {R.string.about_content, R.string.help_content};
        for (int i = 0; i < 3; i++) {
            tap(about, i);
            TAboutDetailsActivity page = Host.next(TAboutDetailsActivity.class);
            if (i < 2) {
                assertTrue(texts(page).contains(page.getString(texts[i])));
            } else {
                assertTrue(page.isFinishing());
            }
        }
    }

    @Test
    public void notificationChoicesAreSaved() throws Exception {
        TUpdateNotificationActivity set = open(menu(home(name()), 9), TUpdateNotificationActivity.class);
        ListView rows = set.findViewById(R.id.tnotification_list);
        Host.until(() -> rows.getChildCount() == 3);
        rows.getChildAt(1).findViewById(R.id.ton_off_btn).performClick();
        set.findViewById(R.id.tcheck_notifi).performClick();
        toast("保存成功");
        assertEquals("1", PreferencesUtils.getString(set, "NotificationSound"));
        assertEquals("0", PreferencesUtils.getString(set, "NotificationVibration"));
    }

    @Test
    public void onlyTheWatchAdminMayChangeItsSettings() throws Exception {
        String imei = "861000000000051";
        open(menu(home(name(), imei), 1), TDeviceSettingActivity.class).onSave(null);
        toast("保存成功");
        // Another account gets the watch as bound elsewhere (268); the first stays its admin.
        String other = name();
        account(other);
        Host.watch.push("268", imei);
        TMainActivity home = login(other);
        open(menu(home, 1), TDeviceSettingActivity.class).onSave(null);
        assertEquals("你不是管理员，没有权限修改", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void swipeMenuReportsTheSwipedRowAndTappedButton() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        SwipeMenuListView list = new SwipeMenuListView(a);
        list.setAdapter(new ArrayAdapter<String>(a, android.R.layout.simple_list_item_1, new String[] {"a", "b", "c"}));
        list.setMenuCreator(menu -> {
            for (int i = 0; i < 2; i++) {
                SwipeMenuItem item = new SwipeMenuItem(a);
                item.setWidth(60);
                item.setTitle("b" + i);
                menu.addMenuItem(item);
            }
        });
        int[] got = new int[2];
        list.setOnMenuItemClickListener((position, menu, index) -> {
            got[0] = position;
            got[1] = index;
        });
        a.setContentView(list);
        ViewGroup menu = (ViewGroup) ((ViewGroup) swipe(list, 2)).getChildAt(1);
        assertEquals(list.getWidth() - 120, menu.getLeft());
        menu.getChildAt(1).performClick();
        assertEquals(2, got[0]);
        assertEquals(1, got[1]);
    }
}
