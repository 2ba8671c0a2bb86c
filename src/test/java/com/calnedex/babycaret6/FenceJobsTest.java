/*
 * Drives the fence screens end to end. Each test logs a fresh account in with
 * Host.homeFromLoginReply and opens the fence list from row 2 of the home screen's slide menu. It
 * then adds, edits or deletes fences, either through the screens or directly through the app's
 * socket client with Host.call. Results are read from the list's row texts, the latest toast, the
 * circles and markers of the AMap, and the result code and intent the list hands back to
 * TMainActivity. The servers outlive the class, so every test uses its own account name and IMEI.
 */
package com.calnedex.babycaret6;

import static com.calnedex.babycaret6.Host.back;
import static com.calnedex.babycaret6.Host.call;
import static com.calnedex.babycaret6.Host.click;
import static com.calnedex.babycaret6.Host.confirm;
import static com.calnedex.babycaret6.Host.drag;
import static com.calnedex.babycaret6.Host.homeFromLoginReply;
import static com.calnedex.babycaret6.Host.menu;
import static com.calnedex.babycaret6.Host.tap;
import static com.calnedex.babycaret6.Host.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.SeekBar;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.calnedex.babycaret6.activity.BabyCareApplication;
import com.calnedex.babycaret6.activity.TBabyAddressBookActivity;
import com.calnedex.babycaret6.activity.TMainActivity;
import com.calnedex.babycaret6.activity.TPhoneMoneyActivity;
import com.calnedex.babycaret6.activity.TSafeKeeperActivity;
import com.calnedex.babycaret6.activity.TSafeKeeperListActivity;
import com.calnedex.babycaret6.bean.SafeZoneMode;
import com.dratara.jsom.Jsonparam;
import com.dratara.model.Gps_info;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The fence list and a fence on the map, from the home screen against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class FenceJobsTest {

    /**
     * Host.servers starts the WatchServer and WsServer only when none is running yet, so every
     * test class may call it and only the first call starts them.
     */
    @BeforeClass
    public static void servers() throws Exception {
        Host.servers();
    }

    @After
    public void logout() {
        // Ends the socket session of the test's account, so the next test's registration and login
        // start without a logged-in user.
        BabyCareApplication.getInstance().json.exit();
    }

    /**
     * Builds the body of a geofence add request. Only the IMEI, name, latitude and radius vary;
     * the longitude is always 113.9 and the status always "0". Fences at 22.5 and 22.6 are
     * therefore two separate places.
     */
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
        TMainActivity main = homeFromLoginReply("fence15", "861500000000015");
        // The fence is added with the app's own request before the list opens, so the list's first
        // query already returns it.
        call(new Jsonparam("location_geofence", "add", "fence15", "", "1"), fence("861500000000015", "学校", 22.5, 300));
        TSafeKeeperListActivity list = menu(main, 2, TSafeKeeperListActivity.class);
        ListView rows = list.findViewById(R.id.tsafe_list);
        Host.until(() -> Host.texts(rows).contains("学校"));
        // A row shows the radius followed by 米, so a fence of radius 300 reads "300米".
        assertTrue(Host.texts(rows).contains("300米"));

        call(new Jsonparam("location_geofence", "add", "fence15", "", "1"), fence("861500000000015", "公园", 22.6, 800));
        // The second fence exists only on the server. It reaches the list only through this pull
        // from y 5 down to y 400 on the refreshable view.
        drag(list.findViewById(R.id.tsafe_refreshableview), 100, 5, 100, 400);
        Host.until(() -> Host.texts(rows).contains("公园"));

        // A leftward drag from x 300 to x 50 through the middle of the first row opens it to show
        // its 删除 button; that row is 学校, the fence added first.
        drag(rows, 300, rows.getChildAt(0).getHeight() / 2f, 50, rows.getChildAt(0).getHeight() / 2f);
        click(rows.getChildAt(0), "删除");
        // The delete asks first; 确定 on the dialog sends the request.
        confirm();
        Host.until(() -> !Host.texts(rows).contains("学校"));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());

        // Leaving the list through its back handler finishes it with result code 106 and the
        // fences it still holds.
        list.onBackClick(null);
        assertEquals(106, shadowOf(list).getResultCode());
        // Hands that result to the home screen as the system would. The home screen draws one
        // circle per fence, so after 学校 is deleted only 公园's circle of 800 is left.
        shadowOf(main).receiveResult(new Intent(main, TSafeKeeperListActivity.class), 106, shadowOf(list).getResultIntent());
        AMap map = ((MapView) main.findViewById(R.id.tmapView)).getMap();
        assertEquals(1, map.getCircles().size());
        assertEquals(800, map.getCircles().get(0).getRadius(), 0);
    }

    @Test
    public void fenceIsPlacedOnTheMapSavedAndEdited() throws Exception {
        TMainActivity main = homeFromLoginReply("fence16", "861600000000016");
        // A position for the watch is pushed before the editor opens, so a new fence starts
        // centred on it.
        Host.watch.push("1", "861600000000016", "22.54", "113.95");
        TSafeKeeperListActivity list = menu(main, 2, TSafeKeeperListActivity.class);
        // The account bound the watch first, so it is the watch's admin and the list's right
        // button opens the editor.
        list.mRight.performClick();
        TSafeKeeperActivity add = Host.next(TSafeKeeperActivity.class);
        AMap map = ((MapView) add.findViewById(R.id.mapView)).getMap();
        Host.until(() -> map.getCircles().size() == 1);
        assertEquals(22.54, map.getCircles().get(0).getCenter().latitude, 1e-9);
        // A new fence's default radius is 500.
        assertEquals(500, map.getCircles().get(0).getRadius(), 0);
        // Equal start and end points make a tap. Tapping the map moves the circle's centre to that
        // point, which is why the wait looks for a latitude other than 22.54.
        drag(add.findViewById(R.id.mapView), 40, 300, 40, 300);
        Host.until(() -> map.getCircles().size() == 1 && map.getCircles().get(0).getCenter().latitude != 22.54);
        assertEquals(1, map.getMapScreenMarkers().size());
        // Kept to check that the edit screen opens the saved fence at the same place.
        double lat = map.getCircles().get(0).getCenter().latitude;
        save(list, add, "家");
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        ListView rows = list.findViewById(R.id.tsafe_list);
        Host.until(() -> Host.texts(rows).contains("家"));

        // Tapping a saved row opens the editor on that fence instead of a new one.
        tap(rows, 0);
        TSafeKeeperActivity edit = Host.next(TSafeKeeperActivity.class);
        AMap map2 = ((MapView) edit.findViewById(R.id.mapView)).getMap();
        Host.until(() -> map2.getCircles().size() == 1);
        assertEquals(lat, map2.getCircles().get(0).getCenter().latitude, 1e-9);
        ((SeekBar) edit.findViewById(R.id.radii_bar)).setProgress(1200);
        // Without the connection the save fails and says so; saved again under another name it edits the same fence.
        edit.mRight.performClick();
        // With no client the name dialog's 确定 cannot send; the client is put back afterwards.
        Host.unconnected(() -> confirm(R.id.tsafekeeper_name, "奶奶家"));
        toast("请求发送失败");
        save(list, edit, "外婆家");
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // A single row after two saves shows that the second save changed the existing fence
        // rather than adding one, and the row shows the 1200 radius set on the seek bar.
        Host.until(() -> Host.texts(rows).contains("外婆家"));
        assertTrue(Host.texts(rows).contains("1200米"));
        assertEquals(1, rows.getCount());
    }

    @Test
    public void fenceWaitsForAPlaceAndTheScreenMayBeLeftBeforeTheWatchAnswers() throws Exception {
        TMainActivity main = homeFromLoginReply("fence17", "861700000000017");
        menu(main, 2, TSafeKeeperListActivity.class).mRight.performClick();
        // Built through an ActivityController instead of Host.next, so the test can later pause,
        // stop and destroy the screen itself.
        ActivityController<TSafeKeeperActivity> add = Robolectric.buildActivity(TSafeKeeperActivity.class,
                shadowOf(main.getApplication()).getNextStartedActivity()).setup();
        // No position was pushed for this watch, so the editor shows this toast as soon as it
        // opens.
        toast("暂无位置信息");
        // The phone finds no position: the failed fix gives no place either.
        System.clearProperty("amap.location");
        click(add.get(), "手机位置");
        // Runs the phone location callback before the save is tried.
        shadowOf(Looper.getMainLooper()).idle();
        add.get().mRight.performClick();
        confirm(R.id.tsafekeeper_name, "家");
        // Saving before any place is chosen is refused with this toast.
        assertEquals("请先选择位置", ShadowToast.getTextOfLatestToast());
        // Without the connection the watch query fails and says so.
        Host.unconnected(() -> click(add.get(), "手表位置"));
        toast("请求发送失败");
        // The watch's position comes after the screen is left.
        Host.watch.push("1", "861700000000017", "22.54", "113.95");
        // With a position now on the server this query can be answered, but the screen is
        // destroyed right after, before its reply has been handled.
        click(add.get(), "手表位置");
        add.pause().stop().destroy();
        Gps_info watch = new Gps_info();
        watch.setImei("861700000000017");
        // This query waits for its own reply, which gives the server time to answer the destroyed
        // screen's query as well; idling the looper then delivers that late answer. The test has
        // no assertion and fails only if that delivery throws.
        call(new Jsonparam("gpsinfo", "query_last_location", "fence17", "123456", "1"), watch);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void onlyTheWatchAdminMayChangeFencesAndContactsOrAskTheOperator() throws Exception {
        // admin9 binds the watch first and so becomes its admin.
        homeFromLoginReply("admin9", "869900000000009");
        // Ends admin9's session. guest9's bind then finds the watch held already and joins it
        // through push 268 as a non-admin.
        BabyCareApplication.getInstance().json.exit();
        TMainActivity main = homeFromLoginReply("guest9", "869900000000009");
        // For the non-admin, adding a fence is refused with the same toast as the address book
        // below.
        menu(main, 2, TSafeKeeperListActivity.class).mRight.performClick();
        assertEquals("你不是管理员，没有权限修改", ShadowToast.getTextOfLatestToast());
        menu(main, 4, TBabyAddressBookActivity.class).mRight.performClick();
        assertEquals("你不是管理员，没有权限修改", ShadowToast.getTextOfLatestToast());
        // Row 5's phone credit query is refused with a different toast.
        click(menu(main, 5, TPhoneMoneyActivity.class), "查询话费");
        assertEquals("你不是管理员，没有权限查询", ShadowToast.getTextOfLatestToast());
        // Each menu call consumed the intent of the screen it opened, so null here shows that the
        // refused taps started no further screen.
        assertNull(shadowOf(main.getApplication()).getNextStartedActivity());
    }

    /** Names the fence in the save dialog, sends it and hands the screen's result to the list. */
    private static void save(TSafeKeeperListActivity list, TSafeKeeperActivity screen, String name) {
        // The right button opens the name dialog; its 确定 sends the fence.
        screen.mRight.performClick();
        confirm(R.id.tsafekeeper_name, name);
        // The editor finishes once the save has been answered. Its result is then handed back to
        // the list, whose rows are awaited by the callers.
        Host.until(screen::isFinishing);
        back(list, screen);
    }
}
