/*
 * Drives the app's A screens under Robolectric, opening each one from the screen that leads to it,
 * and checks what they show and what they send over the app's WebSocket manager. A broadcast
 * receiver, registered once per test, collects text replies into replies and takes the latest
 * captcha out of byte messages; reply() and the conditions on captcha read that shared state.
 * Servers start once for the class. Each test waits for BabyCareApplication.webSocketManager
 * before registering the receiver and unregisters it afterwards. The last test checks the
 * StringUtils input rules directly.
 */
package com.calnedex.babycaret6;

import static com.calnedex.babycaret6.Host.confirm;
import static com.calnedex.babycaret6.Host.drag;
import static com.calnedex.babycaret6.Host.find;
import static com.calnedex.babycaret6.Host.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.calnedex.babycaret6.activity.ABabyInfoActivity;
import com.calnedex.babycaret6.activity.ACaptureActivity;
import com.calnedex.babycaret6.activity.AForgetPasswordActivity;
import com.calnedex.babycaret6.activity.ALocationActivity;
import com.calnedex.babycaret6.activity.ALoginActivity;
import com.calnedex.babycaret6.activity.AMainActivity;
import com.calnedex.babycaret6.activity.AMessageCenterActivity;
import com.calnedex.babycaret6.activity.ARegisterActivity;
import com.calnedex.babycaret6.activity.ASetActivity;
import com.calnedex.babycaret6.activity.AUserInfoActivity;
import com.calnedex.babycaret6.activity.BabyCareApplication;
import com.calnedex.babycaret6.bean.DataBean;
import com.calnedex.babycaret6.bean.MessageCenterBean;
import com.calnedex.babycaret6.bean.RequestBean;
import com.calnedex.babycaret6.bean.UsersBean;
import com.calnedex.babycaret6.utils.Function;
import com.calnedex.babycaret6.utils.JsonUtils;
import com.calnedex.babycaret6.utils.StringUtils;
import com.calnedex.babycaret6.utils.TimeUtils;
import com.zxing.activity.CaptureActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The A screens against the WebSocket stand-in: each job from the screen that opens it. */
@RunWith(RobolectricTestRunner.class)
public class AScreensTest {
    /**
     * Every text broadcast, in arrival order. JUnit builds a new instance for each test, so this
     * starts empty every time.
     */
    private final List<String> replies = new ArrayList<String>();
    /**
     * Null until the first byte broadcast arrives, then replaced by each later one; the
     * forgot-password test relies on that replacement to see a new captcha.
     */
    private String captcha;
    private final BroadcastReceiver listener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only two actions are registered, so anything other than "message" is handled as
            // "message_bytes".
            if ("message".equals(intent.getAction())) {
                replies.add(intent.getStringExtra("string"));
            } else {
                byte[] b = intent.getByteArrayExtra("bytes");
                // The first four bytes are an ASCII hex length and the JSON follows from offset 4,
                // so a header of "001a" takes 26 bytes. The length counts bytes, not characters,
                // so multi-byte text inside is cut correctly. A header that is not hex throws
                // NumberFormatException here.
                String json = new String(b, 4, Integer.parseInt(new String(b, 0, 4), 16));
                // The leading .* is greedy, so the last "code" value wins;
                // {"data":{"code":"AB12"}} gives AB12. If nothing matches, replaceAll returns the
                // JSON unchanged.
                captcha = json.replaceAll(".*\"code\":\"(\\w+)\".*", "$1");
            }
        }
    };

    @BeforeClass
    public static void servers() throws Exception {
        // Runs once, before any test in the class.
        Host.servers();
    }

    @Before
    public void connected() {
        // The receiver goes in only once the manager exists, because the forgot-password test also
        // sends through it directly.
        Host.until(() -> BabyCareApplication.webSocketManager != null);
        IntentFilter filter = new IntentFilter("message");
        filter.addAction("message_bytes");
        // Registered on the application context, so broadcasts sent while any screen is open reach
        // it.
        RuntimeEnvironment.getApplication().registerReceiver(listener, filter);
    }

    @After
    public void quiet() {
        // Without this, each finished test's receiver would stay registered and keep filling its
        // old lists.
        RuntimeEnvironment.getApplication().unregisterReceiver(listener);
    }

    @Test
    public void loginOpensTheHomeScreenWithItsMenuPagesAndMap() {
        ALoginActivity login = Robolectric.buildActivity(ALoginActivity.class).setup().get();
        type(login, R.id.username, "aremember");
        type(login, R.id.password, "secret1");
        // Turning remember on before login is what makes the second login screen below come up
        // filled in.
        login.findViewById(R.id.remember_pwd_on_off).performClick();
        click(login, R.string.login);
        AMainActivity main = Host.next(AMainActivity.class);
        // A separate, freshly built login screen reads back what the first one saved.
        ALoginActivity again = Robolectric.buildActivity(ALoginActivity.class).setup().get();
        assertEquals("aremember", ((TextView) again.findViewById(R.id.username)).getText().toString());
        assertEquals("secret1", ((TextView) again.findViewById(R.id.password)).getText().toString());
        AMap map = ((MapView) main.findViewById(R.id.amapView)).getMap();
        assertEquals(18, map.getCameraPosition().zoom, 0);
        ViewPager pager = main.findViewById(R.id.menu_viewpager);
        ViewGroup dots = main.findViewById(R.id.dots_container);
        // Two menu pages, one dot per page; the selected dot follows the pager's current item, as
        // the switch to page 1 shows.
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(dots.getChildAt(0).isSelected());
        pager.setCurrentItem(1);
        assertTrue(dots.getChildAt(1).isSelected() && !dots.getChildAt(0).isSelected());
        GridView first = (GridView) pager.getChildAt(0);
        // The first page holds six items, and item 0 starts a direct ACTION_CALL rather than
        // opening another screen.
        assertEquals(6, first.getAdapter().getCount());
        first.performItemClick(null, 0, 0);
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13500000000", call.getDataString());
    }

    @Test
    public void registerTakesTheCaptchaThenTheAccount() {
        ALoginActivity login = Robolectric.buildActivity(ALoginActivity.class).setup().get();
        // The title bar's right menu opens registration.
        login.findViewById(R.id.title_right_menu).performClick();
        ARegisterActivity register = Host.next(ARegisterActivity.class);
        // Typing must wait for both the broadcast captcha and a bitmap in code_img; image() stays
        // null until a BitmapDrawable is set.
        Host.until(() -> captcha != null && image(register, R.id.code_img) != null);
        type(register, R.id.username, "areg01");
        type(register, R.id.password, "secret1");
        type(register, R.id.repassword, "secret1");
        type(register, R.id.mobile, "13812345678");
        type(register, R.id.email, "areg01@example.com");
        // A wrong code must be refused with code_tips; the other fields are valid under the rules
        // the last test checks.
        type(register, R.id.code, "wrong");
        click(register, R.string.btn_register);
        assertEquals(register.getString(R.string.code_tips), ShadowToast.getTextOfLatestToast());
        // The lowercased captcha is accepted, so the comparison ignores case, the same way
        // checkCode accepts "ab12" for "AB12".
        type(register, R.id.code, captcha.toLowerCase());
        click(register, R.string.btn_register);
        Host.toast("注册成功");
        // A successful registration finishes the register screen.
        assertTrue(register.isFinishing());
    }

    @Test
    public void forgotPasswordShowsTheCaptchaThenSendsTheCheck() {
        ALoginActivity login = Robolectric.buildActivity(ALoginActivity.class).setup().get();
        click(login, R.string.forget_pwd);
        AForgetPasswordActivity forget = Host.next(AForgetPasswordActivity.class);
        Host.until(() -> captcha != null && image(forget, R.id.code_img) != null);
        UsersBean account = new UsersBean(); // registered as ARegisterActivity does, with the captcha
        account.setUserId("aforget1");
        account.setCode(captcha);
        RequestBean req = new RequestBean();
        req.setSubs(Function.SUBSYSTEM_T6);
        req.setFunc(Function.FUNC_USER_REGISTER);
        // Sent straight through the WebSocket manager rather than from the register screen; the
        // DataBean pairs the request header with the account.
        BabyCareApplication.webSocketManager.sendObject(new DataBean(req, account));
        // A new captcha whose JSON part holds Chinese text (the stand-in echoes the request's req).
        String first = captcha;
        // Built with Gson's JsonParser, so sendObject gets a JsonElement instead of a bean.
        BabyCareApplication.webSocketManager.sendObject(
                com.google.gson.JsonParser.parseString("{\"req\":{\"subs\":1000,\"func\":1106,\"note\":\"换一张\"}}"));
        // This condition holds only if the next captcha differs from the saved one.
        Host.until(() -> !captcha.equals(first));
        type(forget, R.id.username, "aforget1");
        // Only the newest captcha is typed, not the one used when registering.
        type(forget, R.id.code, captcha);
        click(forget, R.string.check);
        // The reply is found by its ack func among the collected replies, and "0" in its ret is
        // the expected result.
        Host.until(() -> reply(Function.FUNC_USER_GET_PASSWD) != null);
        assertEquals("0", reply(Function.FUNC_USER_GET_PASSWD).getRet().getRet());
        // the title bar's back item reaches ABaseActivity.onBackClick
        forget.findViewById(R.id.title_back).performClick();
        assertTrue(forget.isFinishing());
    }

    @Test
    public void locationChangesTheMapTypeFindsThePhoneZoomsAndCalls() {
        // With amap.location cleared, the test expects the first locate to leave the map's
        // my-location null and its camera unmoved.
        System.clearProperty("amap.location");
        home().findViewById(R.id.map_btn).performClick();
        ALocationActivity location = Host.next(ALocationActivity.class);
        AMap map = ((MapView) location.findViewById(R.id.amapView)).getMap();
        click(location, R.string.location_phone); // the phone can't locate: the map stays where it was
        // Runs pending main-looper work so that any location callback has been handled before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(map.getMyLocation());
        // The camera target stays at its starting latitude of 39.90923, to within 1e-6.
        assertEquals(39.90923, map.getCameraPosition().target.latitude, 1e-6);
        // Set before the second locate, which is expected to move the camera to 22.5431.
        System.setProperty("amap.location", "22.5431,114.0579");
        ((View) location.findViewById(R.id.map_change_img).getParent()).performClick();
        assertTrue(location.findViewById(R.id.map_change_img).isSelected());
        // The map-type grid lives in the latest popup window, not in the activity's own views.
        GridView types = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.map_type_list);
        // Item 0 switches to satellite and clears the image's selection.
        types.performItemClick(null, 0, 0);
        assertEquals(AMap.MAP_TYPE_SATELLITE, map.getMapType());
        assertFalse(location.findViewById(R.id.map_change_img).isSelected());
        click(location, R.string.location_phone);
        Host.until(() -> map.getMyLocation() != null);
        assertEquals(22.5431, map.getCameraPosition().target.latitude, 1e-6);
        // Zoom steps by one from 18: + gives 19, then two presses of - give 17.
        Host.click(location, "+");
        assertEquals(19, map.getCameraPosition().zoom, 0);
        Host.click(location, "-");
        Host.click(location, "-");
        assertEquals(17, map.getCameraPosition().zoom, 0);
        click(location, R.string.call);
        // The call asks for confirmation first; confirm() accepts it before the call intent is
        // read.
        confirm();
        Intent call = shadowOf(location).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:00000000000", call.getDataString());
    }

    @Test
    public void locationKeepsItsCameraWhenRecreatedAndTakesNoFixOnceClosed() {
        System.setProperty("amap.location", "22.5431,114.0579");
        ActivityController<ALocationActivity> screen = Robolectric.buildActivity(ALocationActivity.class).setup();
        click(screen.get(), R.string.location_phone);
        Host.until(() -> map(screen.get()).getMyLocation() != null);
        // recreate() builds a new activity instance, so screen.get() and map() are read again
        // afterwards, and the camera target must survive it.
        screen.recreate();
        assertEquals(22.5431, map(screen.get()).getCameraPosition().target.latitude, 1e-6);
        // Kept past destroy so it can be checked after the screen is gone.
        AMap map = map(screen.get());
        // A second locate is still pending when the screen closes; after idling, no fix may reach
        // this map.
        click(screen.get(), R.string.location_phone);
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(map.getMyLocation());
    }

    @Test
    public void userPortraitComesFromTheGalleryOrTheCameraCropped() throws Exception {
        home().findViewById(R.id.me).performClick();
        AUserInfoActivity user = Host.next(AUserInfoActivity.class);
        ShadowActivity shadow = shadowOf(user);
        // A 4x4 bitmap returned as the gallery's data extra; assertSame proves the screen shows
        // that exact object.
        Bitmap small = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        user.findViewById(R.id.user_portrait).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.photo_btn).performClick();
        // The gallery pick asks for a cropped result through the crop extra.
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("true", pick.getStringExtra("crop"));
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("data", small));
        assertSame(small, image(user, R.id.user_portrait));

        // The camera path needs mounted external storage and the provider set up by mediaScanner.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        mediaScanner(user);
        user.findViewById(R.id.user_portrait).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.take_photo_btn).performClick();
        Intent camera = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera is told where to write, and the test creates that file empty before returning
        // OK with no data.
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        new FileOutputStream(new File(photo.getPath())).close();
        shadow.receiveResult(camera, Activity.RESULT_OK, null);
        // OK from the camera leads to a crop request on the same Uri.
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(photo, crop.getData());
        Bitmap cropped = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        assertSame(cropped, image(user, R.id.user_portrait));
        // A cancelled camera leaves that photo's file: nothing is cropped.
        user.findViewById(R.id.user_portrait).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.take_photo_btn).performClick();
        camera = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(camera, Activity.RESULT_CANCELED, null);
        assertFalse(crop.getAction().equals(shadow.getNextStartedActivityForResult().intent.getAction()));
        // A phone without a crop screen says so.
        user.findViewById(R.id.user_portrait).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.take_photo_btn).performClick();
        camera = shadow.getNextStartedActivityForResult().intent;
        // From here Robolectric throws ActivityNotFoundException for intents that no known
        // activity resolves, so the crop request fails and the screen shows its toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadow.receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals("无法裁剪照片", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsTogglesMarkTheirRowsAndTheScreenOnTimeIsPicked() throws Exception {
        AMainActivity main = home();
        ((GridView) ((ViewPager) main.findViewById(R.id.menu_viewpager)).getChildAt(0)).performItemClick(null, 4, 4);
        ASetActivity set = Host.next(ASetActivity.class);
        // Each pair is a row's toggle and the image that shows that row's state.
        int[][] rows = {{R.id.auto_answer_on_off, R.id.auto_answer_image}, {R.id.reject_strange_on_off, R.id.reject_strange_image},
                {R.id.call_somatosensory_on_off, R.id.call_somatosensory_image}, {R.id.reserve_power_on_off, R.id.reserve_power_image},
                {R.id.prevent_shedding_on_off, R.id.prevent_shedding_image}, {R.id.key_pad_on_off, R.id.key_pad_image},
                {R.id.sms_ring_on_off, R.id.sms_ring_img}, {R.id.incomming_ring_on_off, R.id.incomming_ring_image},
                {R.id.call_position_on_off, R.id.call_position_image}, {R.id.disable_work_on_off, R.id.disable_work_img},
                {R.id.time_on_off_btn, R.id.time_on_off_img}};
        // Toggling one row must select its own image and no other. The second click switches it
        // back, so every pass starts with all images clear.
        for (int[] row : rows) {
            set.findViewById(row[0]).performClick();
            for (int[] other : rows) {
                assertEquals(other[1] == row[1], set.findViewById(other[1]).isSelected());
            }
            set.findViewById(row[0]).performClick();
        }
        click(set, R.string.show_time);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View picker = dialog.findViewById(R.id.tbright_screen_pv);
        // The picker has no height until it is laid out, and the drag below is computed from its
        // size.
        Host.until(() -> picker.getHeight() > 0);
        // Drags from mid-height up to 30% of the height at a tenth of the width, a move of a fifth
        // of the picker, which must land on set_show_time_type3.
        drag(picker, picker.getWidth() / 10f, picker.getHeight() / 2f, picker.getWidth() / 10f, picker.getHeight() * 0.3f);
        confirm();
        assertFalse(dialog.isShowing());
        // The picked value is checked in the private field mTimeString, which is read by
        // reflection.
        java.lang.reflect.Field kept = ASetActivity.class.getDeclaredField("mTimeString");
        kept.setAccessible(true);
        assertEquals(set.getString(R.string.set_show_time_type3), kept.get(set));
        ((View) set.findViewById(R.id.disable_work).getParent()).performClick();
        assertEquals(ABabyInfoActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void messageCenterListsRefreshesAndSwipesAMessageAway() {
        home().findViewById(R.id.message_btn).performClick();
        AMessageCenterActivity center = Host.next(AMessageCenterActivity.class);
        // The pull-to-refresh view wraps a standard list whose first child holds one group's inner
        // message list.
        View pull = center.findViewById(R.id.message_center_pulltoeefreshlistview);
        ListView groups = pull.findViewById(android.R.id.list);
        ListView day = groups.getChildAt(0).findViewById(R.id.message_center_listview);
        // The first group has three messages, and each one's date text must equal
        // TimeUtils.getTime of its datetime.
        assertEquals(3, day.getChildCount());
        for (int i = 0; i < 3; i++) {
            MessageCenterBean message = (MessageCenterBean) day.getAdapter().getItem(i);
            assertEquals(TimeUtils.getTime(message.getDatetime()), message.getDate());
        }
        assertTrue(Host.texts(day).contains(String.format(center.getString(R.string.message_sos_content), "6666010001")));
        // Pulling down by half the view's height from near its top starts a refresh; the
        // refreshing label must appear and then go away.
        drag(pull, pull.getWidth() / 10f, 10, pull.getWidth() / 10f, 10 + pull.getHeight() / 2f);
        assertTrue(Host.texts(pull).contains(center.getString(R.string.pull_to_refresh_refreshing_label)));
        Host.until(() -> !Host.texts(pull).contains(center.getString(R.string.pull_to_refresh_refreshing_label)));
        View row = day.getChildAt(1);
        // The swipe runs along the row's vertical middle, from 90% of the list's width leftward by
        // half a row width.
        float y = row.getTop() + row.getHeight() / 2f;
        drag(day, day.getWidth() * 0.9f, y, day.getWidth() * 0.9f - row.getWidth() / 2f, y);
        View delete = find(row, "删除");
        // The delete button's left edge must fall inside the row's width, meaning the swipe
        // revealed it.
        assertTrue(delete.getLeft() < row.getWidth());
        delete.performClick();
        // The inner list is looked up again on each check instead of reusing day, and deleting
        // must leave two rows.
        Host.until(() -> ((ListView) groups.getChildAt(0).findViewById(R.id.message_center_listview)).getChildCount() == 2);
    }

    @Test
    public void babyInfoIsSavedOverTheWebSocket() {
        home().findViewById(R.id.baby_portrait).performClick();
        ABabyInfoActivity baby = Host.next(ABabyInfoActivity.class);
        // After saving, the reply for func 1303 must carry the typed name back in its data under
        // "name".
        type(baby, R.id.baby_name, "小明");
        type(baby, R.id.baby_height, "120");
        click(baby, R.string.baby_btn);
        Host.toast("保存成功");
        // getData is read as a Map, so the reply's data arrives as a JSON object.
        assertEquals("小明", ((java.util.Map<?, ?>) reply(1303).getData()).get("name"));
    }

    @Test
    public void captureBindsAWatchByItsCheckedNumber() {
        home().findViewById(R.id.me).performClick();
        AUserInfoActivity user = Host.next(AUserInfoActivity.class);
        click(user, R.string.user_add_children);
        ACaptureActivity capture = Host.next(ACaptureActivity.class);
        // This button starts CaptureActivity for a result.
        click(capture, R.string.camera_tips);
        Intent scan = shadowOf(capture).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        // The scanned text is uppercase, which checkBindNumber refuses, so binding shows
        // camera_bindnumber_tips instead.
        shadowOf(capture).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "ABCDEFGHIJKLMNOP"));
        click(capture, R.string.camera_btn);
        assertEquals(capture.getString(R.string.camera_bindnumber_tips), ShadowToast.getTextOfLatestToast());
        // Sixteen lowercase letters pass the check, and binding then finishes the screen.
        type(capture, R.id.bind_number, "abcdefghijklmnop");
        click(capture, R.string.camera_btn);
        Host.toast("绑定成功");
        assertTrue(capture.isFinishing());
    }

    @Test
    public void registerAndBindChecksFollowTheirRules() {
        // Usernames: 6 and 12 characters pass while 5 and 13 fail, and an all-digit name or one
        // with a leading underscore fails.
        assertTrue(StringUtils.checkUserName("abc123") && StringUtils.checkUserName("a_b_c_d_e_f1"));
        assertFalse(StringUtils.checkUserName("123456") || StringUtils.checkUserName("_abc123")
                || StringUtils.checkUserName("abc12") || StringUtils.checkUserName("abcdefghijklm"));
        // Passwords: punctuation passes, a space fails, and five digits fail.
        assertTrue(StringUtils.checkPassword("se!cr3t") && !StringUtils.checkPassword("se cret") && !StringUtils.checkPassword("12345"));
        // Mobiles: 11 digits starting with 138 or 170 pass, while a 154 prefix, ten digits or a
        // leading 2 fail.
        assertTrue(StringUtils.checkMobile("13812345678") && StringUtils.checkMobile("17012345678"));
        assertFalse(StringUtils.checkMobile("15412345678") || StringUtils.checkMobile("1381234567") || StringUtils.checkMobile("23812345678"));
        // Emails: a name with a dot and a dotted domain passes, but a domain with no dot or a
        // missing @ fails.
        assertTrue(StringUtils.isEmail("a.b@example.com") && !StringUtils.isEmail("a@b") && !StringUtils.isEmail("ab.example.com"));
        // checkCode compares against the code in the bean's data ignoring case, and returns false
        // for a null bean or one with no data.
        DataBean code = JsonUtils.fromJson("{\"data\":{\"code\":\"AB12\"}}", DataBean.class);
        assertTrue(StringUtils.checkCode(code, "ab12"));
        assertFalse(StringUtils.checkCode(code, "AB13") || StringUtils.checkCode(null, "AB12")
                || StringUtils.checkCode(new DataBean(), "AB12"));
        // Sixteen lowercase letters pass; fifteen letters, a leading capital or an empty string
        // fail.
        assertTrue(StringUtils.checkBindNumber("abcdefghijklmnop"));
        assertFalse(StringUtils.checkBindNumber("abcdefghijklmno") || StringUtils.checkBindNumber("Abcdefghijklmnop")
                || StringUtils.checkBindNumber(""));
    }

    /**
     * Logs in with whatever the login screen already holds, typing nothing, and returns the home
     * screen that Host.next finds.
     */
    private AMainActivity home() {
        ALoginActivity login = Robolectric.buildActivity(ALoginActivity.class).setup().get();
        click(login, R.string.login);
        return Host.next(AMainActivity.class);
    }

    /**
     * Reads the map afresh on each call, so after recreate it belongs to the current instance.
     */
    private static AMap map(Activity a) {
        return ((MapView) a.findViewById(R.id.amapView)).getMap();
    }

    /**
     * Returns the oldest reply whose ack has this func, or null if none has arrived. Replies
     * without an ack are skipped. The loop runs over a copy, so an append by the receiver during
     * it cannot disturb the iteration.
     */
    private DataBean reply(int func) {
        for (String r : new ArrayList<String>(replies)) {
            DataBean bean = JsonUtils.fromJson(r, DataBean.class);
            if (bean.getAck() != null && bean.getAck().getFunc() == func) {
                return bean;
            }
        }
        return null;
    }

    /**
     * Null unless the view's drawable is a BitmapDrawable, which lets conditions check whether an
     * image has been set.
     */
    private static Bitmap image(Activity a, int id) {
        Object d = ((ImageView) a.findViewById(id)).getDrawable();
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }

    /**
     * Resolves the string resource first, so buttons are found by their shown text.
     */
    private static void click(Activity a, int text) {
        Host.click(a, a.getString(text));
    }

    /** The platform hands a camera's file:// output to the media scanner first: this one keeps the file's path. */
    private static void mediaScanner(Context context) {
        // Every call, whatever its method, returns a file Uri built from the path in arg as the
        // stream extra; the other operations do nothing.
        ContentProvider scanner = new ContentProvider() {
            public Bundle call(String method, String arg, Bundle extras) {
                Bundle out = new Bundle();
                out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
                return out;
            }

            public boolean onCreate() { return true; }
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
            public String getType(Uri u) { return null; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        };
        // attachInfo needs a ProviderInfo with the authority, and the provider is registered with
        // Robolectric's content resolver under that same authority, so MediaStore calls reach this
        // object.
        ProviderInfo media = new ProviderInfo();
        media.authority = MediaStore.AUTHORITY;
        scanner.attachInfo(context, media);
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, scanner);
    }
}
