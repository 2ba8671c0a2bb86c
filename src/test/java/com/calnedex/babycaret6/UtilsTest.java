package com.calnedex.babycaret6;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.calnedex.babycaret6.utils.NetManager;
import com.calnedex.babycaret6.utils.PreferencesUtils;
import com.calnedex.babycaret6.utils.TimeUtils;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The rules of the utils that the screens rely on. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void preferencesGiveNullForAKeyNeverWritten() {
        assertNull(PreferencesUtils.getString(RuntimeEnvironment.getApplication(), "phone_num"));
    }

    @Test
    public void timeUtilsFormats() {
        assertEquals(LocalDate.now().toString(), TimeUtils.getCurrentDate());
        assertEquals(LocalDate.now().minusDays(1).toString(), TimeUtils.getLastDay());
        long t = LocalDateTime.of(2016, 3, 1, 8, 5, 9).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        assertEquals(t, TimeUtils.getTime("2016-03-01 08:05:09"));
        assertEquals(0, TimeUtils.getTime("2016-03-01"));
        assertEquals("2016-03-01 08:05", TimeUtils.getTimeToMinutes(t));
    }

    @Test
    public void netManagerSaysNoWhenTheNetworkIsDown() {
        Context app = RuntimeEnvironment.getApplication();
        NetManager net = NetManager.instance();
        net.init(app);
        assertTrue(net.isNetworkConnected());
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertFalse(net.isNetworkConnected());
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(net.isNetworkConnected());
    }
}
