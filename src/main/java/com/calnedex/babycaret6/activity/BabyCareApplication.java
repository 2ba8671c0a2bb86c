/*
 * Process-wide application object that starts the server connection and turns pushed server
 * replies into in-app broadcasts. onCreate sets up StrictMode and the image loader. It then starts
 * a worker thread that initializes the JsonApplication socket client with handler, stores the
 * client in json, and gets the WebSocketManager. handler receives each JsonResponse and picks a
 * case from its what code. It converts the first or every iparam entry into a bean through a Gson
 * round trip and broadcasts it only to this package; it may also vibrate, play a sound and raise
 * an unread counter in preferences. The remaining methods are helpers for notifications,
 * background detection, the Wi-Fi sleep policy and a wake lock.
 */
package com.calnedex.babycaret6.activity;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.StrictMode;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;

import com.google.gson.Gson;
import com.dratara.jsom.JsonApplication;
import com.dratara.jsom.JsonResponse;
import com.dratara.jsom.JsonSocket;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.calnedex.babycaret6.R;
import com.calnedex.babycaret6.bean.GpsMessageCenter;
import com.calnedex.babycaret6.bean.Gps_Devices;
import com.calnedex.babycaret6.bean.Gps_User;
import com.calnedex.babycaret6.bean.Receiver_Voice;
import com.calnedex.babycaret6.connect.WebSocketManager;
import com.calnedex.babycaret6.utils.PreferencesUtils;
import com.calnedex.babycaret6.utils.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BabyCareApplication extends Application {
    private static final String TAG = "BabycareApplication";
    /**
     * Set in onCreate; getInstance returns null before that.
     */
    private static BabyCareApplication instance;
    /**
     * Starts at -1 so the first getReqId call returns 0.
     */
    private int reqId = -1;
    /**
     * Static and assigned on the worker thread started in onCreate, so it stays null until that
     * thread gets past JsonApplication.init.
     */
    public static WebSocketManager webSocketManager = null;

    //震动
    private Vibrator vibrator;

    /**
     * Socket client from JsonApplication; null until the worker thread in onCreate has finished
     * init, which SplashActivity.login checks for.
     */
    public JsonSocket json = null;

    /**
     * Holds the last player started by playSound so the next call can release it first.
     */
    private MediaPlayer mMediaPlayer = null;

    // 系统消息提示
    private NotificationManager m_Manager;
    private Notification m_Notification;
    private PendingIntent m_PendingIntent;

    /**
     * Created lazily by acquireWakeLock and set back to null by releaseWakeLock.
     */
    private PowerManager.WakeLock mWakelock;
    // 未读消息数量
    public static int messageCount = 0;
    public static int photoCount = 0;
    public static int moneyCount = 0;
    public static int voiceCount = 0;

    public static Gps_User gps_User;

    /**
     * Created with the no-argument constructor while the application object is built, so it is
     * bound to that thread's looper and handleMessage runs there. It is handed to
     * JsonApplication.init, and each message is expected to carry a JsonResponse in obj. Any
     * exception inside is caught and printed, which ends handling of that one message.
     */
    private Handler handler = new Handler() {

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            try {
                Gson gson = new Gson();
                JsonResponse jsonresponse = new JsonResponse();
                jsonresponse = (JsonResponse) msg.obj;

                if (jsonresponse != null) {
                    // what "1" with the location message text carries a batch of device positions;
                    // each valid entry becomes its own device_loc broadcast.
                    if (jsonresponse.getWhat().equals("1")) {
                        if (jsonresponse.getMessage() != null && jsonresponse
                                .getMessage()
                                .equals(getString(R.string.location_message))) {
                            ArrayList message = jsonresponse.getIparam();
                            if (message.isEmpty() == false) {
                                for (int i = 0; i < message.size(); i++) {
                                    // Serializing the list entry back to JSON and parsing it as
                                    // Gps_Devices turns whatever object the client library stored
                                    // there into the bean.
                                    String gps = gson.toJson(jsonresponse
                                            .getIparam().get(i));
                                    Gps_Devices gps_Devices = gson.fromJson(gps,
                                            Gps_Devices.class);

                                    // An entry is dropped when lat or lon is null or empty, when
                                    // both truncate to 0 (for example "0.4" and "-0.7"), or when
                                    // lat is above 90 and lon above 180 together. A non-numeric
                                    // lat or lon makes parseDouble throw, and the outer catch then
                                    // ends the whole batch, not just this entry.
                                    if (StringUtils.isNull(gps_Devices.getLat()) == true
                                            || StringUtils.isNull(gps_Devices
                                            .getLon()) == true
                                            || StringUtils.isEmpty(gps_Devices
                                            .getLat()) == true
                                            || StringUtils.isEmpty(gps_Devices
                                            .getLon()) == true
                                            || (int) Double
                                            .parseDouble(gps_Devices
                                                    .getLat()) == 0
                                            && (int) Double
                                            .parseDouble(gps_Devices
                                                    .getLon()) == 0
                                            || Double
                                            .parseDouble(gps_Devices
                                                    .getLat()) > 90
                                            && Double
                                            .parseDouble(gps_Devices
                                                    .getLon()) > 180) {
                                        // Skips only this entry; the rest of the batch is still
                                        // broadcast.
                                        continue;
                                    } else {
                                        Intent intent = new Intent(
                                                "device_loc");
                                        // setPackage limits delivery to receivers inside this app.
                                        intent.setPackage(getPackageName());
                                        Bundle mBundle = new Bundle();
                                        mBundle.putSerializable("device",
                                                gps_Devices);// 序列化
                                        intent.putExtras(mBundle);
                                        sendBroadcast(intent);
                                    }
                                }
                            }
                        }
                    } else if (jsonresponse.getWhat().equals("4")) {
                        // what "4" is a voice item. Only the first iparam entry is used, and the
                        // unread count under voicecount plus its imei is raised after the
                        // broadcast.
                        ArrayList message = jsonresponse.getIparam();
                        if (message.isEmpty() == false) {
                            playVibrator();
                            playSound(1);
                            String gps = gson.toJson(jsonresponse.getIparam()
                                    .get(0));
                            Receiver_Voice mReceiver_Voice = gson.fromJson(gps,
                                    Receiver_Voice.class);
                            Intent intent = new Intent("chat_voice.com");
                            intent.setPackage(getPackageName());
                            Bundle mBundle = new Bundle();
                            mBundle.putSerializable("voice", mReceiver_Voice);
                            intent.putExtras(mBundle);
                            sendBroadcast(intent);
                            unread("voicecount", mReceiver_Voice.getImei());
                        }
                    } else if (jsonresponse.getWhat().equals("2")) {

                        // what "2" is a text item parsed as GpsMessageCenter; its unread count is
                        // kept under moneycount plus imei.
                        ArrayList message = jsonresponse.getIparam();
                        if (message.isEmpty() == false) {
                            GpsMessageCenter mGpsMessageCenter = new GpsMessageCenter();
                            String gps = gson.toJson(message.get(0));
                            mGpsMessageCenter = gson.fromJson(gps,
                                    GpsMessageCenter.class);
                            if (mGpsMessageCenter != null) {
                                playVibrator();
                                playSound(1);
                                Intent intent = new Intent("chat_text.com");
                                intent.setPackage(getPackageName());
                                Bundle mBundle = new Bundle();
                                mBundle.putSerializable("text", mGpsMessageCenter);
                                intent.putExtras(mBundle);
                                sendBroadcast(intent);
                                unread("moneycount", mGpsMessageCenter.getImei());

                            }
                        }

                    } else if (jsonresponse.getWhat().equals("3")) {
                        // what "3" reuses the Receiver_Voice bean for a photo item and counts it
                        // under photocount plus imei.
                        ArrayList message = jsonresponse.getIparam();
                        if (message.isEmpty() == false) {
                            playVibrator();
                            playSound(1);
                            String gps = gson.toJson(jsonresponse.getIparam()
                                    .get(0));
                            Receiver_Voice mReceiver_Voice = gson.fromJson(gps,
                                    Receiver_Voice.class);
                            Intent intent = new Intent("chat_photo.com");
                            intent.setPackage(getPackageName());
                            Bundle mBundle = new Bundle();
                            mBundle.putSerializable("photo", mReceiver_Voice);
                            intent.putExtras(mBundle);
                            sendBroadcast(intent);
                            unread("photocount", mReceiver_Voice.getImei());
                        }
                    } else {
                        // Any other what of exactly 8 characters is read as a typed message:
                        // characters 3 and 4 give the type, so "00400000" gives 40. Codes of other
                        // lengths, including "267" and "268", pass through here untouched.
                        if (jsonresponse.getWhat().length() == 8) {
                            int type = 0;
                            type = Integer.parseInt(jsonresponse.getWhat()
                                    .substring(2, 4));
                            ArrayList message = jsonresponse.getIparam();
                            if (message.isEmpty() == false) {

                                GpsMessageCenter mGpsMessageCenter = new GpsMessageCenter();
                                String gps = gson.toJson(message.get(0));
                                mGpsMessageCenter = gson.fromJson(gps,
                                        GpsMessageCenter.class);
                                // msgtype is the type times 10000, so type 40 is stored as 400000.
                                mGpsMessageCenter.setMsgtype(type * 10000);
                                if (mGpsMessageCenter != null) {
                                    Intent intent = new Intent(
                                            "chat_message.com");
                                    intent.setPackage(getPackageName());
                                    Bundle mBundle = new Bundle();
                                    mBundle.putSerializable("message",
                                            mGpsMessageCenter);
                                    intent.putExtras(mBundle);
                                    sendBroadcast(intent);
                                    // Every message of this kind is broadcast. Only types 40, 10,
                                    // 4 and 8 also vibrate and play the bundled sound through
                                    // playSound(2).
                                    switch (type) {
                                        case 40:
                                            playVibrator();
                                            playSound(2);
                                            break;

                                        case 10:
                                            playVibrator();
                                            playSound(2);
                                            break;

                                        case 4:
                                            playVibrator();
                                            playSound(2);
                                            break;

                                        case 8:
                                            playVibrator();
                                            playSound(2);
                                            break;

                                        default:
                                            break;
                                    }
                                }
                            }
                        }

                    }

                    // A second, independent check on what: "267" and "268" are handled here after
                    // the chain above did nothing for them.
                    if (jsonresponse.getWhat().equals("267")) {

                        playVibrator();
                        playSound(1);
                        // For 267 the account and message fields are passed on as plain strings
                        // rather than a parsed bean.
                        String device = jsonresponse.getAccount();
                        String add_device = jsonresponse.getMessage();
                        Intent intent = new Intent("add_device.com");
                        intent.setPackage(getPackageName());
                        Bundle mBundle = new Bundle();
                        mBundle.putString("device", device);
                        mBundle.putString("add_device", add_device);
                        intent.putExtras(mBundle);
                        sendBroadcast(intent);

                    } else if (jsonresponse.getWhat().equals("268")) {

                        ArrayList message = jsonresponse.getIparam();
                        if (message.isEmpty() == false) {
                            playVibrator();
                            playSound(1);
                            String gps = gson.toJson(message.get(0));
                            Gps_Devices gps_Devices = gson
                                    .fromJson(gps, Gps_Devices.class);
                            // Missing sex, device_set and remind are filled with "1", "" and ""
                            // before the device is broadcast as add_update.
                            if (StringUtils.isNull(gps_Devices.getSex()) == true)
                                gps_Devices.setSex("1");
                            if (StringUtils.isNull(gps_Devices.getDevice_set()) == true)
                                gps_Devices.setDevice_set("");
                            if (StringUtils.isNull(gps_Devices.getRemind()) == true)
                                gps_Devices.setRemind("");
                            Intent intent = new Intent("add_update");
                            intent.setPackage(getPackageName());
                            Bundle mBundle = new Bundle();
                            mBundle.putSerializable("device", gps_Devices);// 序列化
                            intent.putExtras(mBundle);
                            sendBroadcast(intent);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Main-thread disk and network access is only logged. A leaked SQLite object is logged and
        // then kills the process through penaltyDeath.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                .detectDiskReads().detectDiskWrites().detectNetwork()
                .penaltyLog().build());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .detectLeakedSqlLiteObjects()
                .penaltyLog().penaltyDeath().build());
        // 初始化ImageLoader
        ImageLoaderConfiguration config = ImageLoaderConfiguration
                .createDefault(this);
        ImageLoader.getInstance().init(config);

        // The socket client is set up off the main thread, so json and webSocketManager stay null
        // for a while after onCreate returns, and callers must check them.
        new Thread() {
            @Override
            public void run() {

                // The host comes from the babycaret6.host system property and falls back to the
                // default name; handler receives the pushed replies.
                JsonApplication.init(getInstance(),
                        System.getProperty("babycaret6.host", "gps-server.example"), 2012, 8500, handler);
                json = JsonApplication.getInstance();
                // After the socket client, so a failed WebSocket connect does not hold it up.
                webSocketManager = WebSocketManager.getInstance();
            }

        }.start();

    }

    public static BabyCareApplication getInstance() {
        return instance;
    }

    /**
     * Pre-increments, giving 0, 1, 2 and so on; the counter lives only as long as the process.
     */
    public int getReqId() {
        reqId++;
        return reqId;
    }

    /**
     * Counts one more unread message of watch imei in pref key+imei; its screen sets it back to "0".
     */
    private void unread(String key, String imei) {
        // A missing key counts as 0, so the first message stores "1" and a stored "3" becomes "4".
        // A non-numeric stored value makes parseInt throw into the handler's catch after the
        // broadcast was already sent.
        String n = PreferencesUtils.getString(this, key + imei);
        PreferencesUtils.putString(this, key + imei, String.valueOf(n == null ? 1 : Integer.parseInt(n) + 1));
    }

    /**
     * Vibrates for 1000 ms, unless the notification settings turned pushes or vibration off.
     */
    public void playVibrator() {
        // Only an explicit "0" disables it; a missing preference leaves vibration on.
        if ("0".equals(PreferencesUtils.getString(this, "Notification"))
                || "0".equals(PreferencesUtils.getString(this, "NotificationVibration"))) {
            return;
        }
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(1000);
    }

    /**
     * tag 1 plays the system default notification sound. Any other value plays the bundled raw
     * resource. Nothing plays when the notification settings turned pushes or the sound off.
     */
    public void playSound(int tag) {
        // Only an explicit "0" silences it; a missing preference leaves sound on.
        if ("0".equals(PreferencesUtils.getString(this, "Notification"))
                || "0".equals(PreferencesUtils.getString(this, "NotificationSound"))) {
            return;
        }
        Uri ringToneUri = null;
        if (tag == 1) {
            ringToneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        } else {
            ringToneUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.froggys);
        }
        // Releasing the previous player first means at most one sound plays at a time, and a new
        // sound cuts off one still playing.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
        try {
            // prepare is synchronous, so it blocks the calling thread until the source is ready;
            // from handler that is the thread the application was created on. If a step throws,
            // the exception is printed and the half-built player stays in mMediaPlayer until the
            // next call releases it.
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setDataSource(BabyCareApplication.this, ringToneUri);
            mMediaPlayer.setLooping(false);
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void sendNotification(String strTicker, String strTitle,
                                 String strText) {
        // Posts only while isBackground reports background; in the foreground nothing is shown.
        if (isBackground(this)) {
            m_Manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The fixed id 1023 is cancelled and reused, so at most one such notification is shown
            // and a new one replaces the old.
            m_Manager.cancel(1023);

            m_Notification = new Notification();
            m_Notification.icon = R.drawable.ic_launcher;// 应用的图标
            m_Notification.tickerText = strTicker;// 顶部提示

            m_Notification.setLatestEventInfo(this, strTitle, strText, null);
            m_Manager.notify(1023, m_Notification);
        }
    }

    /**
     * 得到应用运行信息，判断应用是否处于后台 当应用程序处于前台时，返回false 当用程序处于后台时，返回true
     */
    public static boolean isBackground(Context context) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Looks for the entry whose process name equals the package name. Only
        // IMPORTANCE_BACKGROUND counts as background; any other importance, or no matching entry,
        // gives false.
        List<ActivityManager.RunningAppProcessInfo> tasks = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : tasks) {
            if (appProcess.processName.equals(context.getPackageName())) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    //修改手机wifi 休眠中 设置
    public void setWifiDormancy(Context context) {
        // Reads the current policy, using WIFI_SLEEP_POLICY_DEFAULT when the setting is absent.
        int value = android.provider.Settings.System.getInt(
                context.getContentResolver(), "wifi_sleep_policy",
                Settings.System.WIFI_SLEEP_POLICY_DEFAULT);

        Log.d(TAG, "setWifiDormancy() returned: " + value);
        // 把原有的状态保存起来
        SharedPreferences settings = context.getSharedPreferences("wifi_sleep_policy",
                Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = settings.edit(); // 获取编辑器

        // The current value is saved before it is overwritten so restoreWifiDormancy can put it
        // back. A value saved by an earlier call that was not restored yet is kept.
        editor.putInt("configmanager", settings.getInt("configmanager", value));
        editor.commit();// 提交修改
        // 如果WIFI的休眠策略跟我们期望的不同 修改休眠策略
        if (Settings.System.WIFI_SLEEP_POLICY_NEVER != value) {
            // 休眠时也保持WIFI连接
            android.provider.Settings.System.putInt(
                    context.getContentResolver(),
                    "wifi_sleep_policy",
                    Settings.System.WIFI_SLEEP_POLICY_NEVER);
        }
    }

    // 还原WIFI休眠设置。
    public void restoreWifiDormancy(Context context) {
        SharedPreferences settings = context.getSharedPreferences("wifi_sleep_policy",
                Context.MODE_PRIVATE);
        // Falls back to WIFI_SLEEP_POLICY_DEFAULT if setWifiDormancy never saved a value.
        int value = settings.getInt("configmanager",
                Settings.System.WIFI_SLEEP_POLICY_DEFAULT);// 读取

        android.provider.Settings.System.putInt(context.getContentResolver(),
                "wifi_sleep_policy", value);
        // Removing the key lets the next setWifiDormancy save whatever policy is current at that
        // time.
        settings.edit().remove("configmanager").commit();
    }

    //获得锁，屏幕关闭时后台仍然可以工作。
    public void acquireWakeLock() {
        if (null == mWakelock) {
            // A partial wake lock keeps the CPU running while the screen is off.
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            mWakelock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    "BabycareApplication");
            // Not counted, so one releaseWakeLock frees it however often it was acquired.
            mWakelock.setReferenceCounted(false);
        }
        // Because the lock is not reference counted, repeated acquire calls just keep it held.
        mWakelock.acquire();
    }

    /*** 释放锁* */
    public void releaseWakeLock() {
        if (null != mWakelock && mWakelock.isHeld()) {
            mWakelock.release();
        }
        // Dropping the reference makes the next acquireWakeLock create a fresh lock.
        mWakelock = null;
    }
}
