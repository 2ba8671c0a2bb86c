/*
 * Exercises the watch alarm list and its editor. alarms() registers an admin, binds a watch,
 * writes a starting remind string to the server with a device_remind call, optionally shares the
 * watch with a second user, then logs in and opens the list from menu row 3. Each test acts on
 * list rows or the editor and checks three things: the string the server holds, read through
 * stored(); the toasts; and the remind extra that the list returns when its back button is
 * pressed. Entries are comma-separated, each written as time, switch, frequency and seven day
 * bits.
 */
package com.calnedex.babycaret6;

import static com.calnedex.babycaret6.Host.account;
import static com.calnedex.babycaret6.Host.back;
import static com.calnedex.babycaret6.Host.bind;
import static com.calnedex.babycaret6.Host.call;
import static com.calnedex.babycaret6.Host.click;
import static com.calnedex.babycaret6.Host.confirm;
import static com.calnedex.babycaret6.Host.dragToLast;
import static com.calnedex.babycaret6.Host.login;
import static com.calnedex.babycaret6.Host.menu;
import static com.calnedex.babycaret6.Host.row;
import static com.calnedex.babycaret6.Host.share;
import static com.calnedex.babycaret6.Host.tap;
import static com.calnedex.babycaret6.Host.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CompoundButton;
import android.widget.ListView;

import com.calnedex.babycaret6.activity.BabyCareApplication;
import com.calnedex.babycaret6.activity.TAlarmSettingActivity;
import com.calnedex.babycaret6.activity.TAlarmSettingListActivity;
import com.calnedex.babycaret6.bean.Gps_Alarm;
import com.calnedex.babycaret6.bean.Gps_Devices;
import com.dratara.jsom.Jsonparam;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The watch's alarm list and its editor, opened from the home screen, against the stand-in server; the alarm
 * strings, the four-alarm limit and the admin check.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmJobsTest {

    @BeforeClass
    public static void servers() throws Exception {
        // Runs once for the class so every test can reach the server.
        Host.servers();
    }

    @After
    public void logout() {
        // Ends the login after each test so the next one starts logged out.
        BabyCareApplication.getInstance().json.exit();
    }

    /**
     * The alarm list of the watch that admin binds and gives the alarms remind (TAlarmSetting's request), as admin
     * or, when user is given, as that user.
     */
    static TAlarmSettingListActivity alarms(String admin, String imei, String remind, String user) throws Exception {
        account(admin);
        bind(imei);
        // Writes the starting alarms straight to the server so the list loads them when it opens.
        call(new Jsonparam("device_remind", "Execute", "", "", "100"), new Gps_Alarm(imei, remind));
        if (user != null) {
            share(imei, user);
        }
        // Logs in as the shared user when one is given, so that user opens a watch they do not
        // administer.
        return menu(login(user != null ? user : admin), 3, TAlarmSettingListActivity.class);
    }

    static String stored(String imei) throws Exception {
        // The server's copy of the watch's remind string, which every save must reach.
        return Host.stored(imei).getRemind();
    }

    @Test
    public void anAlarmIsSwitchedAndDeletedOnTheWatch() throws Exception {
        String imei = "861700000000001";
        TAlarmSettingListActivity l = alarms("alarm_switch", imei, "07:30-1-3-1111100,21:00-0-3-0000011", null);
        // Row 1 is the 21:00 alarm, whose switch field is 0; its switch turns it on, so only that
        // field changes, from 0 to 1.
        row(l, R.id.listview, 1).findViewById(R.id.on_off_btn).performClick();
        toast("保存成功");
        assertEquals("07:30-1-3-1111100,21:00-1-3-0000011", stored(imei));

        // Cleared so that the next toast check cannot match the earlier save.
        ShadowToast.reset();
        // Deleting row 0 drops the 07:30 entry; the remaining row shows its time, days and on
        // state.
        click(row(l, R.id.listview, 0), "删除");
        confirm();
        toast("保存成功");
        assertEquals("21:00-1-3-0000011", stored(imei));
        assertEquals("[21:00, 周   日 六, 开]", Host.texts(row(l, R.id.listview, 0)).subList(0, 3).toString());
        // Back hands the current remind string to the caller as the result.
        l.onBackClick(null);
        assertEquals("21:00-1-3-0000011", shadowOf(l).getResultIntent().getStringExtra("remind"));
    }

    @Test
    public void aSwitchThatDoesNotReachTheWatchIsPutBack() throws Exception {
        String imei = "861700000000003";
        TAlarmSettingListActivity l = alarms("alarm_back", imei, "07:30-1-3-1111100", null);
        Gps_Devices d = new Gps_Devices();
        d.setImei(imei);
        // Unbinding the watch directly makes the server refuse the next save.
        call(new Jsonparam("device", "del", "", "", "1"), d); // unbound on another phone: the server refuses
        row(l, R.id.listview, 0).findViewById(R.id.on_off_btn).performClick();
        toast("没有绑定该手表");
        // After the refusal the switch is checked again: the list restores the state it had.
        assertTrue(((CompoundButton) row(l, R.id.listview, 0).findViewById(R.id.on_off_btn)).isChecked());
        Host.unconnected(() -> row(l, R.id.listview, 0).findViewById(R.id.on_off_btn).performClick());
        toast("连接失败");
        l.onBackClick(null);
        // Neither failed switch changed the list, so the returned string is the original.
        assertEquals("07:30-1-3-1111100", shadowOf(l).getResultIntent().getStringExtra("remind"));
    }

    @Test
    public void anAlarmIsEditedAndAnotherAdded() throws Exception {
        String imei = "861800000000001";
        TAlarmSettingListActivity l = alarms("alarm_edit", imei, "07:30-1-2-1111100", null);
        tap(l, R.id.listview, 0);
        TAlarmSettingActivity e = Host.next(TAlarmSettingActivity.class);
        // Dragging both pickers to their last value sets 23:59.
        dragToLast(e.findViewById(R.id.hour_pv));
        dragToLast(e.findViewById(R.id.minute_pv));
        // onSelect opens the day dialog; tapping its first row toggles Sunday and confirm closes
        // it, turning 1111100 into 1111101.
        e.onSelect(null);
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.listview, 0);
        confirm();
        // onCheck saves the edited alarm to the server.
        e.onCheck(null);
        toast("保存成功");
        back(l, e);
        // The editor saves every alarm with frequency 3; Sunday is the last day bit.
        assertEquals("23:59-1-3-1111101", stored(imei));

        // The add button opens an empty editor, and saving it unchanged appends 00:00, on, every
        // day.
        l.onRightClick(null);
        e = Host.next(TAlarmSettingActivity.class);
        ShadowToast.reset();
        e.onCheck(null);
        toast("保存成功");
        back(l, e);
        assertEquals("23:59-1-3-1111101,00:00-1-3-1111111", stored(imei));
        assertEquals("[00:00, 每天, 开]", Host.texts(row(l, R.id.listview, 1)).subList(0, 3).toString());
    }

    @Test
    public void theListReadsAlarmsUpToABadEntryAndTakesNoFifth() throws Exception {
        // The fifth entry cannot be parsed, so reading stops there: the four before it are kept,
        // the sixth is never read, and four is also the limit that refuses an add.
        TAlarmSettingListActivity l = alarms("alarm_rules", "861700000000002",
                "06:00-1-2-1000000,07:00-0-1-0100000,08:00-1-3-0010000,09:00-0-3-0000001,bad,10:00-1-3-1111111", null);
        assertEquals(4, ((ListView) l.findViewById(R.id.listview)).getAdapter().getCount());
        l.onRightClick(null);
        toast("最多只能设置4个闹铃");
        l.onBackClick(null);
        // The returned string keeps the four entries as stored, including their frequencies 2 and
        // 1.
        assertEquals("06:00-1-2-1000000,07:00-0-1-0100000,08:00-1-3-0010000,09:00-0-3-0000001",
                shadowOf(l).getResultIntent().getStringExtra("remind"));
    }

    @Test
    public void aWatchUserWhoIsNotItsAdminCannotChangeItsAlarms() throws Exception {
        // alarm_user gets the watch by share, so it is not the admin; add, edit and delete must
        // each show the refusal toast.
        TAlarmSettingListActivity l = alarms("alarm_admin", "861700000000009", "07:30-1-3-1111100", "alarm_user");
        l.onRightClick(null);
        toast("你不是管理员，没有权限修改");
        ShadowToast.reset();
        tap(l, R.id.listview, 0);
        toast("你不是管理员，没有权限修改");
        ShadowToast.reset();
        click(row(l, R.id.listview, 0), "删除");
        toast("你不是管理员，没有权限修改");

        // No editor was started, and the server's string is unchanged.
        assertNull(shadowOf(l).getNextStartedActivity());
        assertEquals("07:30-1-3-1111100", stored("861700000000009"));
    }
}
