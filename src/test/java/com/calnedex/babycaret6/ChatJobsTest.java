/*
 * Drives the voice chat and remote photo screens. Each test logs in through homeFromLoginReply
 * with a fresh watch number from imei(), opens a screen from the home menu, and has Host.watch
 * push voices or photos to the app. Playback is observed through ShadowMediaPlayer: media() gives
 * every source a length of one second and collects each player the app creates, so a test can find
 * the player of a given file. Connection failures come either from Host.unconnected or from
 * setting the application's json field to null, and the connection is exited after each test.
 */
package com.calnedex.babycaret6;

import static com.calnedex.babycaret6.Host.homeFromLoginReply;
import static com.calnedex.babycaret6.Host.imei;
import static com.calnedex.babycaret6.Host.menu;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calnedex.babycaret6.activity.BabyCareApplication;
import com.calnedex.babycaret6.activity.TImageShowActivity;
import com.calnedex.babycaret6.activity.TMainActivity;
import com.calnedex.babycaret6.activity.TTakePhotoActivity;
import com.calnedex.babycaret6.activity.TVoiceActivity;
import com.calnedex.babycaret6.bean.Gps_Devices;
import com.calnedex.babycaret6.bean.Gps_Message;
import com.calnedex.babycaret6.bean.Receiver_Voice;
import com.calnedex.babycaret6.record.AudioManager;
import com.calnedex.babycaret6.record.AudioRecordButton;
import com.calnedex.babycaret6.utils.PreferencesUtils;
import com.dratara.jsom.JsonSocket;
import com.google.gson.Gson;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Voice chat and remote photo, opened from the home screen's menu, against the stand-in watch server. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {
    /** The players the app creates (MediaPlayer is a shadow that plays any source for 1 s). */
    private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

    @BeforeClass
    public static void servers() throws Exception {
        // Runs once for the class so every test can reach the server.
        Host.servers();
    }

    @Before
    public void media() {
        players.clear();
        // Every source reports 1000 ms, so players prepare and start without real audio.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Records each player the app creates; the playback check filters them by data source.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    @After
    public void exit() {
        // Ends the connection after each test so that no login carries over.
        BabyCareApplication.getInstance().json.exit();
    }

    @Test
    public void voiceChatShowsHistoryUploadsARecordingAndPlaysAPushedVoice() throws Exception {
        String imei = imei();
        // The login name is built from the imei's tail, so each run gets a distinct account.
        TMainActivity main = homeFromLoginReply("v" + imei.substring(5), imei);
        // Pushes a voice of 3 seconds whose content comes from a temporary file.
        Host.watch.push("4", imei, file("old", "voice-1"), "3");
        // the app counts it unread; the voice screen finds it in the history
        Host.until(() -> "1".equals(PreferencesUtils.getString(main, "voicecount" + imei)));
        // the home menu marks the voice row (6) unread, and only it
        main.onRightClick(null);
        ListView rows = main.findViewById(R.id.tleft_menu_list);
        // Waiting for more than six children makes sure getChildAt(6) exists before its unread
        // mark is checked.
        Host.until(() -> rows.getChildCount() > 6);
        assertEquals(View.GONE, rows.getChildAt(5).findViewById(R.id.unread_img).getVisibility());
        assertEquals(View.VISIBLE, rows.getChildAt(6).findViewById(R.id.unread_img).getVisibility());
        main.onRightClick(null);
        // Opening the voice screen resets the unread count for this watch to 0.
        TVoiceActivity voice = menu(main, 6, TVoiceActivity.class);
        assertEquals("0", PreferencesUtils.getString(main, "voicecount" + imei));
        ListView list = voice.findViewById(android.R.id.list);
        Host.until(() -> list.getCount() == 1 && Host.texts(list).contains("3\""));

        // Without the connection a pull-down ends its refresh, a tap on the voice and a recording say they failed.
        JsonSocket json = BabyCareApplication.getInstance().json;
        // With the connection set to null every request fails; the saved connection is put back
        // afterwards so that exit still runs on it.
        BabyCareApplication.getInstance().json = null;
        View pull = voice.findViewById(R.id.listview);
        // A drag from y 5 to 400 is the pull-down gesture; its refresh must end rather than leave
        // the refreshing label showing.
        Host.drag(pull, 100, 5, 100, 400);
        Host.toast("修改失败");
        assertFalse(Host.texts(pull).contains(voice.getString(R.string.pull_to_refresh_refreshing_label)));
        list.getChildAt(0).findViewById(R.id.faceImageLayout).performClick();
        Host.toast("读取失败");
        AudioRecordButton button = voice.findViewById(R.id.recordButton);
        Gps_Message failed = record(voice, button);
        Host.toast("发送失败");
        BabyCareApplication.getInstance().json = json;
        // The failed recording stays in the list, marked unsent.
        assertEquals(Boolean.FALSE, failed.getSendSucces());

        // The watch's voice comes in while the recording uploads (the stand-in answers the upload once its lock is free).
        String pushed = file("new", "voice-2");
        Gps_Message sent;
        // Holding the Host.watch lock delays the upload's answer, so the pushed voice arrives
        // first; four rows are the history, the failed recording, the new recording and the push.
        synchronized (Host.watch) {
            sent = record(voice, button);
            Host.watch.push("4", imei, pushed, "5");
            Host.until(() -> list.getCount() == 4);
        }
        // 2.2 s is shown and uploaded as 3 s
        assertEquals("3", sent.getVoice_length());
        // State 1 and a numeric id mark the upload's success; the sent message then sits last at
        // position 3, with the pushed voice at 2.
        Host.until(() -> Integer.valueOf(1).equals(sent.getState()));
        assertTrue(sent.getIsSend() && sent.getId().matches("\\d+"));
        assertEquals(sent, list.getItemAtPosition(3));
        Gps_Message got = (Gps_Message) list.getItemAtPosition(2);
        assertEquals(new File(pushed).getName(), got.getFileName());

        Host.until(() -> list.getLastVisiblePosition() >= 2);
        // Position 2 must be on screen before its view can be clicked; subtracting the first
        // visible position gives its child index.
        list.getChildAt(2 - list.getFirstVisiblePosition()).findViewById(R.id.faceImageLayout).performClick();
        // Playback is proven by a started player whose source is the downloaded local path; the
        // downloaded bytes must equal the pushed file's.
        DataSource local = DataSource.toDataSource(got.getLocalUrl());
        Host.until(() -> players.stream().anyMatch(p -> local.equals(shadowOf(p).getDataSource())
                && shadowOf(p).getState() == ShadowMediaPlayer.State.STARTED));
        assertArrayEquals(Files.readAllBytes(new File(pushed).toPath()), Files.readAllBytes(new File(got.getLocalUrl()).toPath()));

        // A voice that the watch sent at 12:30 (as BabyCareApplication broadcasts its push) shows 12:30.
        Receiver_Voice noon = new Gson().fromJson("{imei:'" + imei + "',to:'" + imei
                + "',file_name:'noon.amr',send_time:'2024-05-01 12:30:00',second:'1'}", Receiver_Voice.class);
        // The broadcast is limited to the app's own package; the fifth row shows the send time cut
        // to minutes.
        voice.sendBroadcast(new Intent("chat_voice.com").setPackage(voice.getPackageName()).putExtra("voice", noon));
        Host.until(() -> list.getCount() == 5);
        assertTrue(Host.texts(list.getAdapter().getView(4, null, list)).contains("2024-05-01 12:30"));
    }

    /** Records a voice of 2.2 s with the record button; returns the message that it adds to the list. */
    private static Gps_Message record(TVoiceActivity voice, AudioRecordButton button) throws Exception {
        ListView list = voice.findViewById(android.R.id.list);
        // Both events share down time t, and the up event at t+2200 gives the 2.2 s length.
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // The recorder is a shadow that writes nothing: the test records into the file it was given.
        String path = AudioManager.getInstance(voice.getFilesDir().getAbsolutePath()).getCurrentFilePath();
        Files.write(new File(path).toPath(), "amr".getBytes());
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 2200, MotionEvent.ACTION_UP, 5, 5, 0));
        // The recording is appended last to the list and holds the file the recorder was given.
        Gps_Message sent = (Gps_Message) list.getItemAtPosition(list.getCount() - 1);
        assertEquals(path, sent.getLocalUrl());
        return sent;
    }

    @Test
    public void remotePhotoAsksTheWatchShowsThePushedPhotoAndOpensItFullSize() throws Exception {
        String imei = imei();
        // Menu row 7 opens the photo screen.
        TTakePhotoActivity photo = menu(homeFromLoginReply("p" + imei.substring(5), imei), 7, TTakePhotoActivity.class);
        // Asking the watch for a photo while unconnected fails with a toast, and a pull-down must
        // likewise end its refresh.
        Host.unconnected(photo.mRight::performClick);
        Host.toast("修改失败");
        ShadowToast.reset();
        Host.unconnected(() -> Host.drag(photo.mlistview, 10, 10, 10, 500));
        Host.toast("修改失败");
        assertFalse(Host.texts(photo.mlistview).contains(photo.getString(R.string.pull_to_refresh_refreshing_label)));
        photo.mRight.performClick();
        Host.toast("发送成功,请稍后查看消息");

        // The pushed photo becomes the only row; its thumbnail loads later, hence the wait for a
        // bitmap.
        Host.watch.push("3", imei);
        ListView list = photo.mlistview.getRefreshableView();
        Host.until(() -> list.getChildCount() == 1);
        ImageView image = list.getChildAt(0).findViewById(R.id.photoImageView);
        Host.until(() -> image.getDrawable() instanceof BitmapDrawable);
        assertEquals(240, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

        image.performClick();
        // A tap on the thumbnail opens the full view, whose bitmap width differs from the list's.
        TImageShowActivity show = Host.next(TImageShowActivity.class);
        ImageView full = show.findViewById(R.id.image_show);
        assertEquals(80, ((BitmapDrawable) full.getDrawable()).getBitmap().getWidth());
        // A tap on the full image closes the screen.
        full.performClick();
        assertTrue(show.isFinishing());
    }

    /** Voice chat: a press of the record button shorter than a second says so and records nothing. */
    @Test
    public void aTooShortRecordingIsDroppedWithItsFile() {
        Gps_Devices d = new Gps_Devices();
        d.setImei(imei());
        // The voice screen is built directly with a device extra, without the home screen.
        TVoiceActivity voice = Robolectric.buildActivity(TVoiceActivity.class,
                new Intent().putExtra("device", d)).setup().get();
        AudioRecordButton button = voice.findViewById(R.id.recordButton);
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        String path = AudioManager.getInstance(voice.getFilesDir().getAbsolutePath()).getCurrentFilePath();
        // The folder for the recorder's file exists once recording starts.
        assertTrue(new File(path).getParentFile().isDirectory());
        // Lifting after 600 ms, under a second, drops the recording: its file is deleted, nothing
        // is added, and the recorder dialog shows the too-short text.
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 5, 5, 0));
        assertFalse(new File(path).exists());
        assertEquals(0, ((ListView) voice.findViewById(android.R.id.list)).getCount());
        TextView label = ShadowDialog.getLatestDialog().findViewById(R.id.recorder_dialogtext);
        assertEquals(voice.getString(R.string.tooshort), label.getText().toString());
    }

    /** A file of this machine that the stand-in watch sends. */
    static String file(String prefix, String content) throws Exception {
        // createTempFile gives every call a distinct path, so pushed voices never overwrite one
        // another; the prefix starts the file name.
        File f = File.createTempFile(prefix, ".amr");
        Files.write(f.toPath(), content.getBytes());
        return f.getPath();
    }
}
