/*
 * Tests log in and open the watch settings screen from home, which loads the server's copy of the
 * settings. They then toggle rows, set the screen time, the class-time schedule and the timed
 * power on/off through picker dialogs. Afterwards they read back what the server stored, which is
 * Gps_Cmd held as JSON in device_set. Host helpers log in, bind and share watches, and
 * Host.unconnected runs a step with the server unreachable to check for the failure toast. The
 * last two tests cover a user who is not the watch's admin, and a schedule whose repeat-day part
 * is empty.
 */
package com.calnedex.babycaret6;

import static com.calnedex.babycaret6.Host.account;
import static com.calnedex.babycaret6.Host.back;
import static com.calnedex.babycaret6.Host.bind;
import static com.calnedex.babycaret6.Host.call;
import static com.calnedex.babycaret6.Host.confirm;
import static com.calnedex.babycaret6.Host.dragToLast;
import static com.calnedex.babycaret6.Host.home;
import static com.calnedex.babycaret6.Host.login;
import static com.calnedex.babycaret6.Host.menu;
import static com.calnedex.babycaret6.Host.row;
import static com.calnedex.babycaret6.Host.share;
import static com.calnedex.babycaret6.Host.stored;
import static com.calnedex.babycaret6.Host.tap;
import static com.calnedex.babycaret6.Host.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;

import com.calnedex.babycaret6.activity.BabyCareApplication;
import com.calnedex.babycaret6.activity.TClassDisabledActivity;
import com.calnedex.babycaret6.activity.TDeviceSettingActivity;
import com.calnedex.babycaret6.activity.TMainActivity;
import com.calnedex.babycaret6.activity.TTimerSwitchActivity;
import com.calnedex.babycaret6.bean.Gps_Cmd;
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
 * The watch settings screen and its two schedules, opened from the home screen, against the stand-in server;
 * the admin check and the class-time string.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    @BeforeClass
    public static void servers() throws Exception {
        Host.servers();
    }

    @After
    public void logout() {
        // json can be null when a test never logs in, as the last test shows by building its
        // activity directly.
        if (BabyCareApplication.getInstance().json != null) {
            BabyCareApplication.getInstance().json.exit();
        }
    }

    static Gps_Cmd storedCmd(String imei) throws Exception {
        // device_set holds the settings as a JSON string, which Gson turns back into a Gps_Cmd.
        return new Gson().fromJson(stored(imei).getDevice_set(), Gps_Cmd.class);
    }

    /** Picks the last entry of each picker in the open dialog, then taps its 确定. */
    static void pickLastAndConfirm(int... pickers) {
        // Pickers are searched for inside the latest dialog's window, not inside the activity.
        View d = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        for (int id : pickers) {
            // Scrolls each picker to its last value. For the hour and minute pickers that gives
            // 23:59, as the schedule tests expect.
            dragToLast(d.findViewById(id));
        }
        confirm();
    }

    @Test
    public void watchSettingsLoadFromTheServerAndSaveToggleKeypadAndScreenTime() throws Exception {
        TMainActivity home = home("set_toggles", "861100000000001");
        // The watch was set elsewhere after login (screen-on 5 s, strangers' calls refused, keypad on): the screen
        // shows the server's copy.
        Gps_Cmd elsewhere = new Gps_Cmd("07:00-11:59|14:30-18:00|12345", "07:00", "18:00", "5", "0", "1", "0",
                "1", "0", "0", "1", "1", "1", "1", "1", "1", "1");
        elsewhere.setImei("861100000000001");
        // Stores these settings for the watch after login, as if they had been changed on another
        // phone.
        call(new Jsonparam("device_set", "Execute", "", "", "100"), elsewhere);
        // Clears toasts, so the assertNull below sees only what happens while the screen loads.
        ShadowToast.reset();
        TDeviceSettingActivity s = menu(home, 1, TDeviceSettingActivity.class);
        CompoundButton strangers = row(s, R.id.tlistview_device_setting_2, 2).findViewById(R.id.tdevice_on_off_btn);
        Host.until(() -> Host.texts(row(s, R.id.tlistview_device_setting_3, 0)).contains("5秒") && strangers.isChecked());
        // Showing the server's copy sends nothing back.
        Host.until(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        assertNull(ShadowToast.getTextOfLatestToast());
        // A save with the server unreachable must end in the connection-failure toast.
        Host.unconnected(() -> s.onSave(null));
        toast("连接失败");

        // A toggle saves at once, and its toast confirms that the server took it.
        row(s, R.id.tlistview_device_setting_1, 0).findViewById(R.id.tdevice_on_off_btn).performClick();
        toast("保存成功");
        row(s, R.id.tlistview_device_setting_1, 4).findViewById(R.id.tdevice_on_off_btn).performClick();
        // Waits for the save's dialog to close before opening the next picker.
        Host.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Opens the screen-time picker. Its last entry gives the show_time of 15 checked below.
        tap(s, R.id.tlistview_device_setting_3, 0);
        ShadowToast.reset();
        pickLastAndConfirm(R.id.tbright_screen_pv);
        toast("保存成功");

        Gps_Cmd c = storedCmd("861100000000001");
        // The server copy after both toggles and the picker: cmd_answer 1, keypad 0, show_time 15.
        assertEquals("1 0 15", c.getCmd_answer() + " " + c.getKeypad() + " " + c.getShow_time());
    }

    static TDeviceSettingActivity settings(String name, String imei) throws Exception {
        return menu(home(name, imei), 1, TDeviceSettingActivity.class);
    }

    @Test
    public void classTimeScheduleIsSavedAndShownInTheSettings() throws Exception {
        TDeviceSettingActivity s = settings("set_class", "861200000000001");
        tap(s, R.id.tlistview_device_setting_2, 0);
        TClassDisabledActivity c = Host.next(TClassDisabledActivity.class);
        // Picks the afternoon end time. The last hour and minute replace 18:00 with 23:59.
        c.findViewById(R.id.taft_second).performClick();
        pickLastAndConfirm(R.id.hour_pv, R.id.minute_pv);
        // Repeat days: add Sunday, drop Monday; Sunday's 7 goes last.
        c.onSelect(null);
        View d = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The first row drops Monday and the second adds Sunday, as the result below shows.
        tap(d, R.id.listview, 0);
        tap(d, R.id.listview, 1);
        confirm();
        c.onSave(null);
        toast("保存成功");
        back(s, c);

        // The stored form is morning|afternoon|repeat days as digits. With Monday's 1 dropped and
        // Sunday's 7 added last, the days read 23457.
        assertEquals("07:00-11:59|14:30-23:59|23457", storedCmd("861200000000001").getDisable_time());
        // The settings row shows both time ranges joined by a comma.
        assertTrue(Host.texts(row(s, R.id.tlistview_device_setting_2, 0)).contains("07:00-11:59,14:30-23:59"));
    }

    @Test
    public void timedPowerOnAndOffIsSavedAndShownInTheSettings() throws Exception {
        TDeviceSettingActivity s = settings("set_timer", "861300000000001");
        tap(s, R.id.tlistview_device_setting_2, 1);
        TTimerSwitchActivity t = Host.next(TTimerSwitchActivity.class);
        // Opens the power-off time. The last picker values set it to 23:59, and the power-on time
        // stays 07:00.
        t.findViewById(R.id.ttimeclose).performClick();
        pickLastAndConfirm(R.id.hour_pv, R.id.minute_pv);
        // The failed save must not keep the next, connected save from going through.
        Host.unconnected(() -> t.onSave(null));
        toast("连接失败");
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
        // set_admin binds the watch and shares it with set_user, who is therefore not its admin.
        share("861100000000009", "set_user");
        TDeviceSettingActivity s = menu(login("set_user"), 1, TDeviceSettingActivity.class);
        // For a user who is not admin, the toggle, the schedule row and Save each show the refusal
        // toast.
        row(s, R.id.tlistview_device_setting_1, 0).findViewById(R.id.tdevice_on_off_btn).performClick();
        tap(s, R.id.tlistview_device_setting_2, 0);
        toast("你不是管理员，没有权限修改");
        ShadowToast.reset();
        s.onSave(null);
        toast("你不是管理员，没有权限修改");

        // No schedule screen was started, and the server's device_set is still empty.
        assertNull(shadowOf(s).getNextStartedActivity());
        assertEquals("", stored("861100000000009").getDevice_set());
    }

    @Test
    public void aScheduleSavedWithNoRepeatDaysOpensAgain() {
        Gps_Cmd cmd = new Gps_Cmd();
        // Nothing follows the last '|', so the schedule has no repeat days.
        cmd.setDisable_time("08:00-11:30|14:00-17:00|");
        TClassDisabledActivity c = Robolectric.buildActivity(TClassDisabledActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TClassDisabledActivity.class).putExtra("cmd", cmd))
                .setup().get();
        // The screen still builds every label and button, so an empty repeat-day part does not
        // stop it from opening.
        assertEquals("[上午, 08:00, 至, 11:30, 下午, 14:00, 至, 17:00, 重复, 保存]",
                Host.texts(c.findViewById(android.R.id.content)).toString());
    }
}
