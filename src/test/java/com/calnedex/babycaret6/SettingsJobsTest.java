package com.calnedex.babycaret6;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.calnedex.babycaret6.activity.BabyCareApplication;
import com.calnedex.babycaret6.activity.TClassDisabledActivity;
import com.calnedex.babycaret6.activity.TDeviceSettingActivity;
import com.calnedex.babycaret6.activity.TLoginActivity;
import com.calnedex.babycaret6.activity.TMainActivity;
import com.calnedex.babycaret6.activity.TTimerSwitchActivity;
import com.calnedex.babycaret6.bean.Gps_Cmd;
import com.calnedex.babycaret6.bean.Gps_Devices;
import com.calnedex.babycaret6.bean.Gps_User;
import com.dratara.jsom.AsyncJsonResponseHandler;
import com.dratara.jsom.JsonBase;
import com.dratara.jsom.JsonResponse;
import com.dratara.jsom.Jsonparam;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * J11-J13: the watch settings screen and its two schedules, opened from the home screen, against the stand-in server;
 * the admin check and the class-time string. The helpers serve AlarmJobsTest too.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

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

    /** The reply to a request sent as the app's screens send it. */
    static JsonResponse call(Jsonparam p, JsonBase bean) throws Exception {
        final JsonResponse[] r = new JsonResponse[1];
        if (bean != null) {
            p.add(bean);
        }
        BabyCareApplication.getInstance().json.send(p, new AsyncJsonResponseHandler() {
            public void onSuccess(JsonResponse j) {
                r[0] = j;
            }

            public void onFailure(JsonResponse j) {
                r[0] = j;
            }

            public void onProcess(int count) {
            }
        });
        Host.until(() -> r[0] != null);
        return r[0];
    }

    /** Registers and logs in name with TRegister's and TLogin's requests. */
    static void account(String name) throws Exception {
        Host.until(() -> BabyCareApplication.getInstance().json != null);
        Gps_User u = new Gps_User();
        u.setGpsname(name);
        u.setPass("123");
        call(new Jsonparam("users", "regist", "test", "123456", "1"), u);
        call(new Jsonparam("users", "login", name, "123456", "100"), u);
    }

    /** Binds imei to the logged-in account with TBindWatch's request. */
    static void bind(String imei) throws Exception {
        Gps_Devices d = new Gps_Devices();
        d.setImei(imei);
        call(new Jsonparam("device", "add", "", "123456", "1"), d);
    }

    /** Logs name in on the login screen; returns the home screen it opens. */
    static TMainActivity open(String name) {
        TLoginActivity login = Robolectric.buildActivity(TLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.tet_name)).setText(name);
        ((EditText) login.findViewById(R.id.tet_password)).setText("123");
        login.login(null);
        return Host.next(TMainActivity.class);
    }

    /** A new account that binds imei and so is its admin; returns its home screen. */
    static TMainActivity home(String name, String imei) throws Exception {
        account(name);
        bind(imei);
        return open(name);
    }

    /** Logs user in and has the watch imei, bound to another admin, join its watches (push 268). */
    static void share(String imei, String user) throws Exception {
        account(user);
        Host.watch.push("268", imei);
    }

    /** Hands a finished screen's result to the screen that started it. */
    static void back(Activity parent, Activity child) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
    }

    /** The watch as the server keeps it (TDeviceSetting's get_device request). */
    static Gps_Devices stored(String imei) throws Exception {
        Jsonparam p = new Jsonparam("device", "get_device", "", "", "100");
        p.setStrparam(imei);
        Gson g = new Gson();
        return g.fromJson(g.toJson(call(p, null).getIparam().get(0)), Gps_Devices.class);
    }

    static Gps_Cmd storedCmd(String imei) throws Exception {
        return new Gson().fromJson(stored(imei).getDevice_set(), Gps_Cmd.class);
    }

    /** Row i of a list in a screen or a dialog. */
    static View row(Object in, int list, int i) {
        ListView l = (ListView) (in instanceof Activity ? ((Activity) in).getWindow().getDecorView() : (View) in)
                .findViewById(list);
        shadowOf(l).populateItems();
        return l.getChildAt(i);
    }

    /** Taps row i of a list. */
    static void click(Object in, int list, int i) {
        View row = row(in, list, i);
        ((ListView) row.getParent()).performItemClick(row, i, i);
    }

    /** Waits for the toast text that a reply shows. */
    static void toast(String text) {
        Host.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Drags a picker up far enough to reach its last entry. */
    static void dragToLast(View p) {
        long t = SystemClock.uptimeMillis();
        p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 1000, 0));
        p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, -9000, 0));
        p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, -9000, 0));
    }

    /** Picks the last entry of each picker in the open dialog, then taps its 确定. */
    static void pickLastAndConfirm(int... pickers) {
        View d = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        for (int id : pickers) {
            dragToLast(d.findViewById(id));
        }
        d.findViewById(R.id.positiveButton).performClick();
    }

    @Test
    public void watchSettingsLoadFromTheServerAndSaveToggleKeypadAndScreenTime() throws Exception {
        TMainActivity home = home("set_j11", "861100000000001");
        // The watch was set elsewhere after login (screen-on 5 s, keypad on): the screen shows the server's copy.
        Gps_Cmd elsewhere = new Gps_Cmd("07:00-11:59|14:30-18:00|12345", "07:00", "18:00", "5", "0", "1", "0",
                "1", "0", "0", "0", "1", "1", "1", "1", "1", "1");
        elsewhere.setImei("861100000000001");
        call(new Jsonparam("device_set", "Execute", "", "", "100"), elsewhere);
        click(home, R.id.tleft_menu_list, 1);
        TDeviceSettingActivity s = Host.next(TDeviceSettingActivity.class);
        Host.until(() -> Host.texts(row(s, R.id.tlistview_device_setting_3, 0)).contains("5秒"));

        row(s, R.id.tlistview_device_setting_1, 0).findViewById(R.id.tdevice_on_off_btn).performClick();
        toast("保存成功");
        row(s, R.id.tlistview_device_setting_1, 4).findViewById(R.id.tdevice_on_off_btn).performClick();
        Host.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        click(s, R.id.tlistview_device_setting_3, 0);
        ShadowToast.reset();
        pickLastAndConfirm(R.id.tbright_screen_pv);
        toast("保存成功");

        Gps_Cmd c = storedCmd("861100000000001");
        assertEquals("1 0 15", c.getCmd_answer() + " " + c.getKeypad() + " " + c.getShow_time());
    }

    static TDeviceSettingActivity settings(String name, String imei) throws Exception {
        click(home(name, imei), R.id.tleft_menu_list, 1);
        return Host.next(TDeviceSettingActivity.class);
    }

    @Test
    public void classTimeScheduleIsSavedAndShownInTheSettings() throws Exception {
        TDeviceSettingActivity s = settings("set_j12", "861200000000001");
        click(s, R.id.tlistview_device_setting_2, 0);
        TClassDisabledActivity c = Host.next(TClassDisabledActivity.class);
        c.findViewById(R.id.taft_second).performClick();
        pickLastAndConfirm(R.id.hour_pv, R.id.minute_pv);
        // Repeat days: add Sunday, drop Monday; Sunday's 7 goes last.
        c.onSelect(null);
        View d = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        click(d, R.id.listview, 0);
        click(d, R.id.listview, 1);
        d.findViewById(R.id.positiveButton).performClick();
        c.onSave(null);
        toast("保存成功");
        back(s, c);

        assertEquals("07:00-11:59|14:30-23:59|23457", storedCmd("861200000000001").getDisable_time());
        assertTrue(Host.texts(row(s, R.id.tlistview_device_setting_2, 0)).contains("07:00-11:59,14:30-23:59"));
    }

    @Test
    public void timedPowerOnAndOffIsSavedAndShownInTheSettings() throws Exception {
        TDeviceSettingActivity s = settings("set_j13", "861300000000001");
        click(s, R.id.tlistview_device_setting_2, 1);
        TTimerSwitchActivity t = Host.next(TTimerSwitchActivity.class);
        t.findViewById(R.id.ttimeclose).performClick();
        pickLastAndConfirm(R.id.hour_pv, R.id.minute_pv);
        t.onSave(null);
        toast("保存成功");
        back(s, t);

        Gps_Cmd cmd = storedCmd("861300000000001");
        assertEquals("07:00 23:59", cmd.getOn_time() + " " + cmd.getOff_time());
        assertTrue(Host.texts(row(s, R.id.tlistview_device_setting_2, 1)).contains("开机:07:00,关机:23:59"));
    }

    @Test
    public void aWatchUserWhoIsNotItsAdminCannotChangeItsSettings() throws Exception {
        account("set_admin");
        bind("861100000000009");
        share("861100000000009", "set_user");
        click(open("set_user"), R.id.tleft_menu_list, 1);
        TDeviceSettingActivity s = Host.next(TDeviceSettingActivity.class);
        row(s, R.id.tlistview_device_setting_1, 0).findViewById(R.id.tdevice_on_off_btn).performClick();
        click(s, R.id.tlistview_device_setting_2, 0);
        toast("你不是管理员，没有权限修改");
        ShadowToast.reset();
        s.onSave(null);
        toast("你不是管理员，没有权限修改");

        assertNull(shadowOf(s).getNextStartedActivity());
        assertEquals("", stored("861100000000009").getDevice_set());
    }

    @Test
    public void aScheduleSavedWithNoRepeatDaysOpensAgain() {
        Gps_Cmd cmd = new Gps_Cmd();
        cmd.setDisable_time("08:00-11:30|14:00-17:00|");
        TClassDisabledActivity c = Robolectric.buildActivity(TClassDisabledActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TClassDisabledActivity.class).putExtra("cmd", cmd))
                .setup().get();
        assertEquals("[上午, 08:00, 至, 11:30, 下午, 14:00, 至, 17:00, 重复, 保存]",
                Host.texts(c.findViewById(android.R.id.content)).toString());
    }
}
