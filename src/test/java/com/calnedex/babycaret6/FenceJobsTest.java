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
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.calnedex.babycaret6.activity.BabyCareApplication;
import com.calnedex.babycaret6.activity.TBabyAddressBookActivity;
import com.calnedex.babycaret6.activity.TMainActivity;
import com.calnedex.babycaret6.activity.TPhoneMoneyActivity;
import com.calnedex.babycaret6.activity.TSafeKeeperActivity;
import com.calnedex.babycaret6.activity.TSafeKeeperListActivity;
import com.calnedex.babycaret6.bean.Gps_Devices;
import com.calnedex.babycaret6.bean.Gps_User;
import com.calnedex.babycaret6.bean.SafeZoneMode;
import com.calnedex.babycaret6.utils.PreferencesUtils;
import com.dratara.jsom.AsyncJsonResponseHandler;
import com.dratara.jsom.JsonBase;
import com.dratara.jsom.JsonResponse;
import com.dratara.jsom.Jsonparam;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J15 the fence list and J16 a fence on the map, from the home screen against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class FenceJobsTest {

    @BeforeClass
    public static void servers() throws Exception {
        Host.servers();
    }

    @After
    public void logout() {
        BabyCareApplication.getInstance().json.exit();
    }

    /** Sends one request through the app's socket client and waits for its reply. */
    static JsonResponse call(Jsonparam p, JsonBase param) throws Exception {
        AtomicReference<JsonResponse> reply = new AtomicReference<JsonResponse>();
        AsyncJsonResponseHandler h = new AsyncJsonResponseHandler() {
            public void onSuccess(JsonResponse r) {
                reply.set(r);
            }

            public void onFailure(JsonResponse r) {
                reply.set(r);
            }

            public void onProcess(int count) {
            }
        };
        p.add(param);
        if (p.getMethod().equals("login")) {
            BabyCareApplication.getInstance().json.dologin(p, h);
        } else {
            BabyCareApplication.getInstance().json.send(p, h);
        }
        Host.until(() -> reply.get() != null);
        return reply.get();
    }

    /** Registers and logs in user, binds imei (one with an admin comes through push 268), opens the home screen. */
    static TMainActivity home(String user, String imei) throws Exception {
        BabyCareApplication app = BabyCareApplication.getInstance();
        Host.until(() -> app.json != null);
        PreferencesUtils.putString(app, "UserName", user);
        Gps_User u = new Gps_User();
        u.setGpsname(user);
        u.setPass("pw");
        call(new Jsonparam("users", "regist", "test", "123456", "1"), u);
        call(new Jsonparam("users", "login", user, "123456", "100"), u);
        Gps_Devices d = new Gps_Devices();
        d.setImei(imei);
        if (call(new Jsonparam("device", "add", user, "123456", "1"), d).getIparam().isEmpty()) {
            Host.watch.push("268", imei);
        }
        Intent i = new Intent(app, TMainActivity.class);
        i.putExtra("JsonResponse", call(new Jsonparam("users", "login", user, "123456", "100"), u));
        return Robolectric.buildActivity(TMainActivity.class, i).setup().get();
    }

    /** Opens the slide menu of the home screen and picks a row. */
    static <T extends Activity> T open(TMainActivity main, int row, Class<T> type) {
        main.mRight.performClick();
        ListView menu = main.findViewById(R.id.tleft_menu_list);
        menu.performItemClick(null, row, row);
        return Host.next(type);
    }

    /** A finger from (x0, y0) to (x1, y1); a tap when they are equal. */
    static void drag(View v, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        float[][] at = {{x0, y0}, {(x0 + x1) / 2, (y0 + y1) / 2}, {x1, y1}, {x1, y1}};
        int[] action = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            if (i == 0 || i == 3 || x0 != x1 || y0 != y1) {
                v.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action[i], at[i][0], at[i][1], 0));
            }
        }
    }

    static String toast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    /** Clicks the first view under v whose text is text. */
    static boolean click(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v.performClick();
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (click(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    static SafeZoneMode fence(String imei, String name, double lat, int radius) {
        SafeZoneMode s = new SafeZoneMode(imei);
        s.setDisplay_name(name);
        s.setLat(lat);
        s.setLon(113.9);
        s.setLocation("深圳");
        s.setRadiu(radius);
        s.setStatus("0");
        return s;
    }

    @Test
    public void fenceListQueriesRefreshesDeletesAndHandsTheListHome() throws Exception {
        TMainActivity main = home("fence15", "861500000000015");
        call(new Jsonparam("location_geofence", "add", "fence15", "", "1"), fence("861500000000015", "学校", 22.5, 300));
        TSafeKeeperListActivity list = open(main, 2, TSafeKeeperListActivity.class);
        ListView rows = list.findViewById(R.id.tsafe_list);
        Host.until(() -> Host.texts(rows).contains("学校"));
        assertTrue(Host.texts(rows).contains("300米"));

        call(new Jsonparam("location_geofence", "add", "fence15", "", "1"), fence("861500000000015", "公园", 22.6, 800));
        drag(list.findViewById(R.id.tsafe_refreshableview), 100, 5, 100, 400);
        Host.until(() -> Host.texts(rows).contains("公园"));

        drag(rows, 300, rows.getChildAt(0).getHeight() / 2f, 50, rows.getChildAt(0).getHeight() / 2f);
        click(rows.getChildAt(0), "删除");
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        Host.until(() -> !Host.texts(rows).contains("学校"));
        assertEquals("删除成功", toast());

        list.onBackClick(null);
        assertEquals(106, shadowOf(list).getResultCode());
        shadowOf(main).receiveResult(new Intent(main, TSafeKeeperListActivity.class), 106, shadowOf(list).getResultIntent());
        AMap map = ((MapView) main.findViewById(R.id.tmapView)).getMap();
        assertEquals(1, map.getCircles().size());
        assertEquals(800, map.getCircles().get(0).getRadius(), 0);
    }

    @Test
    public void fenceIsPlacedOnTheMapSavedAndEdited() throws Exception {
        TMainActivity main = home("fence16", "861600000000016");
        Host.watch.push("1", "861600000000016", "22.54", "113.95");
        TSafeKeeperListActivity list = open(main, 2, TSafeKeeperListActivity.class);
        list.mRight.performClick();
        TSafeKeeperActivity add = Host.next(TSafeKeeperActivity.class);
        AMap map = ((MapView) add.findViewById(R.id.mapView)).getMap();
        Host.until(() -> map.getCircles().size() == 1);
        assertEquals(22.54, map.getCircles().get(0).getCenter().latitude, 1e-9);
        assertEquals(500, map.getCircles().get(0).getRadius(), 0);
        drag(add.findViewById(R.id.mapView), 40, 300, 40, 300);
        Host.until(() -> map.getCircles().size() == 1 && map.getCircles().get(0).getCenter().latitude != 22.54);
        assertEquals(1, map.getMapScreenMarkers().size());
        double lat = map.getCircles().get(0).getCenter().latitude;
        save(list, add, "家");
        assertEquals("添加成功", toast());
        ListView rows = list.findViewById(R.id.tsafe_list);
        Host.until(() -> Host.texts(rows).contains("家"));

        rows.performItemClick(rows.getChildAt(0), 0, 0);
        TSafeKeeperActivity edit = Host.next(TSafeKeeperActivity.class);
        AMap map2 = ((MapView) edit.findViewById(R.id.mapView)).getMap();
        Host.until(() -> map2.getCircles().size() == 1);
        assertEquals(lat, map2.getCircles().get(0).getCenter().latitude, 1e-9);
        ((SeekBar) edit.findViewById(R.id.radii_bar)).setProgress(1200);
        save(list, edit, "外婆家");
        assertEquals("修改成功", toast());
        Host.until(() -> Host.texts(rows).contains("外婆家"));
        assertTrue(Host.texts(rows).contains("1200米"));
        assertEquals(1, rows.getCount());
    }

    @Test
    public void onlyTheWatchAdminMayChangeFencesAndContactsOrAskTheOperator() throws Exception {
        home("admin9", "869900000000009");
        BabyCareApplication.getInstance().json.exit();
        TMainActivity main = home("guest9", "869900000000009");
        open(main, 2, TSafeKeeperListActivity.class).mRight.performClick();
        assertEquals("你不是管理员，没有权限修改", toast());
        open(main, 4, TBabyAddressBookActivity.class).mRight.performClick();
        assertEquals("你不是管理员，没有权限修改", toast());
        click(open(main, 5, TPhoneMoneyActivity.class).getWindow().getDecorView(), "查询话费");
        assertEquals("你不是管理员，没有权限查询", toast());
        assertNull(shadowOf(main.getApplication()).getNextStartedActivity());
    }

    /** Names the fence in the save dialog, sends it and hands the screen's result to the list. */
    private static void save(TSafeKeeperListActivity list, TSafeKeeperActivity screen, String name) {
        screen.mRight.performClick();
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tsafekeeper_name)).setText(name);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        Host.until(screen::isFinishing);
        shadowOf(list).receiveResult(new Intent(list, TSafeKeeperActivity.class), shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
    }
}
