/*
 * Tests log in as a fresh watch, have the watch push codes through Host.watch.push, and check the
 * broadcast the application sends for each code along with the vibration and sound that come with
 * it. push() notes how many broadcasts exist, clears the player list and the vibrator state,
 * pushes, and waits for a new broadcast. It then checks the side effects and returns that
 * broadcast. The MediaPlayer shadow listeners are installed first, so every player created during
 * a push is collected.
 */
package com.calnedex.babycaret6;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import com.calnedex.babycaret6.activity.BabyCareApplication;
import com.calnedex.babycaret6.bean.GpsMessageCenter;
import com.calnedex.babycaret6.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.util.DataSource;

/** BabyCareApplication.handler: what each pushed code from the stand-in watch becomes (broadcast, sound, vibration). */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final BabyCareApplication app = BabyCareApplication.getInstance();
    /**
     * Filled by the create listener, and cleared at the start of each push so it holds only that
     * push's players.
     */
    private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
    /**
     * Set once per test and used by every push.
     */
    private String imei;

    @BeforeClass
    public static void servers() throws Exception {
        Host.servers();
    }

    @After
    public void exit() {
        app.json.exit();
    }

    @Test
    public void eachCodeIsBroadcastUnderItsActionAndTheWatchNoticesOfFourKindsRingTheBundledSound() throws Exception {
        // Gives every media source a 1000 ms duration, so players can be prepared and started
        // under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        imei = Host.imei();
        // The login name is "u" plus the imei from its sixth character on, so each run's account
        // follows its own watch.
        Host.homeFromLoginReply("u" + imei.substring(5), imei);
        Uri ring = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Uri froggys = Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.froggys);

        Intent text = push(ring, "2", "你好");
        assertEquals("chat_text.com", text.getAction());
        assertEquals("你好", ((GpsMessageCenter) text.getSerializableExtra("text")).getMessage());
        // A text push also sets this watch's moneycount to "1".
        assertEquals("1", PreferencesUtils.getString(app, "moneycount" + imei));

        // The SOS code plays the bundled froggys sound, where the text above used the default
        // notification sound.
        Intent sos = push(froggys, "00400000", "SOS");
        assertEquals("chat_message.com", sos.getAction());
        assertEquals(400000, ((GpsMessageCenter) sos.getSerializableExtra("message")).getMsgtype());
        // Code 00200000 is broadcast with msgtype 200000, but it comes with no sound or vibration.
        assertEquals(200000, ((GpsMessageCenter) push(null, "00200000", "电量").getSerializableExtra("message")).getMsgtype());

        // Code 267 is broadcast under add_device.com, carrying the watch's imei and the user who
        // asked.
        Intent ask = push(ring, "267", "u2");
        assertEquals("add_device.com", ask.getAction());
        assertEquals(imei, ask.getStringExtra("device"));
        assertEquals("u2", ask.getStringExtra("add_device"));

        // The notification choices of TUpdateNotificationActivity silence the pushes: 手机推送 alone, then sound and vibration.
        PreferencesUtils.putString(app, "Notification", "0");
        // Notification "0" silences the push, but the broadcast is still sent.
        push(null, "2", "推送关");
        PreferencesUtils.putString(app, "Notification", "1");
        PreferencesUtils.putString(app, "NotificationSound", "0");
        PreferencesUtils.putString(app, "NotificationVibration", "0");
        // Notifications are back on, but with sound and vibration both "0" the push stays silent.
        push(null, "2", "静音");
    }

    /** Pushes what about the watch and returns the broadcast; sound null: it must come silently. */
    private Intent push(Uri sound, String what, String... args) {
        // n is the broadcast count before the push, and so also the index of the new broadcast
        // returned at the end.
        int n = shadowOf(app).getBroadcastIntents().size();
        players.clear();
        ShadowVibrator.reset();
        Host.watch.push(what, imei, args);
        Host.until(() -> shadowOf(app).getBroadcastIntents().size() > n);
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // A push with sound vibrates for 1000 ms, and a silent push does not vibrate at all.
        assertEquals(sound == null ? 0 : 1000, shadowOf(vibrator).getMilliseconds());
        assertEquals(sound == null ? 0 : 1, players.size());
        if (sound != null) {
            // The one player must have the expected sound as its source and must have been
            // started.
            assertEquals(DataSource.toDataSource(app, sound), shadowOf(players.get(0)).getDataSource());
            assertTrue(shadowOf(players.get(0)).getState() == ShadowMediaPlayer.State.STARTED);
        }
        return shadowOf(app).getBroadcastIntents().get(n);
    }
}
