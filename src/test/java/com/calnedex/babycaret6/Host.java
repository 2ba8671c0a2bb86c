/*
 * Holds the shared helpers of the job tests. It starts the WatchServer and WsServer once per JVM,
 * runs the paused main looper until a condition holds, and creates the screens the app starts.
 * Requests go through the app's own JsonSocket client, with Reply collecting the answers, so
 * accounts, binds and logins are made as the screens would make them. home and homeFromLoginReply
 * chain register, login and bind to reach TMainActivity. The remaining helpers act as the user:
 * menu rows, list taps, text search for clickable views, dialog confirms, toast waits and finger
 * drags built from MotionEvents.
 */
package com.calnedex.babycaret6;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calnedex.babycaret6.activity.BabyCareApplication;
import com.calnedex.babycaret6.activity.TLoginActivity;
import com.calnedex.babycaret6.activity.TMainActivity;
import com.calnedex.babycaret6.bean.Gps_Devices;
import com.calnedex.babycaret6.bean.Gps_User;
import com.calnedex.babycaret6.utils.PreferencesUtils;
import com.dratara.jsom.AsyncJsonResponseHandler;
import com.dratara.jsom.JsonBase;
import com.dratara.jsom.JsonResponse;
import com.dratara.jsom.JsonSocket;
import com.dratara.jsom.Jsonparam;
import com.google.gson.Gson;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import watchserver.WatchServer;
import watchserver.WsServer;

/**
 * The host's part for tests: the stand-in servers on this machine, the main looper, the next started screen; and the
 * steps that the job tests share (accounts and watches through the app's requests, the home screen, taps and drags).
 */
public final class Host {
    /**
     * Set once by servers() and shared by every test class in the JVM; tests push positions and
     * binds through it.
     */
    public static WatchServer watch;
    public static WsServer ws;
    /** The password of the accounts that account() makes. */
    private static final String PASSWORD = "pw";

    /**
     * Holds only static members and is never instantiated.
     */
    private Host() {
    }

    /** Starts the stand-in servers once per JVM on the host that the app's setting names (the pom sets 127.0.0.1). */
    public static synchronized void servers() throws Exception {
        // The null check under the class lock starts both servers only once, however many classes
        // call this. The host comes from the babycaret6.host system property.
        if (watch == null) {
            String host = System.getProperty("babycaret6.host");
            watch = WatchServer.start(host, 2012, 8500);
            ws = WsServer.start(host, 7397);
        }
    }

    /** Runs the main looper (and its clock) until the condition holds, for at most 10 s of real time. */
    public static void until(BooleanSupplier condition) {
        // The deadline is wall-clock time. The condition is checked first, so one that already
        // holds returns at once without running the looper.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Each round advances the main looper's clock by 20 ms and runs what is due, then
            // sleeps 10 ms of real time so the server and client threads can answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the next screen that the app starts and creates it as the system would. */
    public static <T extends Activity> T next(Class<T> type) {
        // A one-slot array lets the lambda hand out the intent. getNextStartedActivity removes it,
        // so each started screen is returned only once.
        Intent[] next = new Intent[1];
        until(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return open(next[0], type);
    }

    /** Creates the screen that the intent starts as the system would, after checking that it is type. */
    public static <T extends Activity> T open(Intent intent, Class<T> type) {
        // Fails with the started class's name when the app opened a different screen.
        if (!intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("started " + intent.getComponent().getClassName());
        }
        // setup takes the screen through create, start, resume and visible.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The texts of the visible TextViews (and Buttons) under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        // A GONE or INVISIBLE view hides its whole subtree. Empty texts are left out, and the rest
        // come in depth-first order.
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** Records each reply of the app's client as "success|failure code message"; last is the latest reply. */
    public static class Reply implements AsyncJsonResponseHandler {
        /**
         * Holds every reply in arrival order; next() takes them one at a time.
         */
        final BlockingQueue<String> got = new LinkedBlockingQueue<String>();
        /**
         * volatile, so the test thread polling it inside until sees a value written by the thread
         * that runs the callback.
         */
        volatile JsonResponse last;

        public void onSuccess(JsonResponse r) {
            last = r;
            got.add("success " + r.getCode() + " " + r.getMessage());
        }

        public void onFailure(JsonResponse r) {
            last = r;
            got.add("failure " + r.getCode() + " " + r.getMessage());
        }

        /**
         * Progress counts are not recorded.
         */
        public void onProcess(int count) {
        }

        String next() throws InterruptedException {
            // Blocks for up to 10 s without running the main looper; null means nothing arrived in
            // that time.
            String s = got.poll(10, SECONDS);
            assertNotNull("no reply", s);
            return s;
        }
    }

    /** The app's socket client, once BabyCareApplication's init thread has made it. */
    public static JsonSocket json() {
        // Runs the looper while waiting for the init thread's client.
        until(() -> BabyCareApplication.getInstance().json != null);
        return BabyCareApplication.getInstance().json;
    }

    /** Runs the step (a tap that sends) while the app has no socket client yet, as before its init thread has run. */
    public static void unconnected(Runnable step) {
        // The client is fetched first, waiting if need be. It is put back in finally even when the
        // step throws, so later steps and tests keep it.
        JsonSocket json = json();
        BabyCareApplication.getInstance().json = null;
        try {
            step.run();
        } finally {
            BabyCareApplication.getInstance().json = json;
        }
    }

    /** A users request as the T screens build it. */
    public static Jsonparam users(String method, String name, String pass) {
        Gps_User u = new Gps_User();
        u.setGpsname(name);
        u.setPass(pass);
        u.setEmail_addr(name + "@test.com"); // TRegisterActivity requires one
        // The account name goes both into the request and into the user body below.
        Jsonparam p = new Jsonparam("users", method, name, "123456", "1");
        p.add(u);
        return p;
    }

    /** Sends the request, with body when given, as the screens do: a login through dologin. */
    private static Reply send(Jsonparam p, JsonBase body) throws Exception {
        Reply r = new Reply();
        // The body is added after anything the caller already put in the request.
        if (body != null) {
            p.add(body);
        }
        // A login goes through dologin and everything else through send, the same split the
        // screens use.
        if (p.getMethod().equals("login")) {
            json().dologin(p, r);
        } else {
            json().send(p, r);
        }
        return r;
    }

    /** Sends the request (with body when given) and waits for its reply. */
    public static JsonResponse call(Jsonparam p, JsonBase body) throws Exception {
        Reply r = send(p, body);
        // Returns the first reply, success or failure, without checking its code.
        until(() -> r.last != null);
        return r.last;
    }

    /** Sends the request and returns its reply as "success|failure code message". */
    public static String reply(Jsonparam p) throws Exception {
        return send(p, null).next();
    }

    /** call, checking that the server took the request. */
    private static JsonResponse accepted(Jsonparam p, JsonBase body) throws Exception {
        JsonResponse r = call(p, body);
        // Code "0" counts as accepted, and the server's message becomes the failure text.
        assertEquals(r.getMessage(), "0", r.getCode());
        return r;
    }

    /** Registers name with TRegisterActivity's request; fails unless the server takes it. */
    public static void register(String name, String pass) throws Exception {
        // Requires this exact reply: success with code 0 and the message 注册成功.
        assertEquals("success 0 注册成功", reply(users("regist", name, pass)));
    }

    /** Registers name and logs it in with TRegisterActivity's and TLoginActivity's requests. */
    public static void account(String name) throws Exception {
        register(name, PASSWORD);
        // The login runs on the shared client, so later bind requests belong to this account.
        accepted(users("login", name, PASSWORD), null);
    }

    /** Binds imei to the logged-in account with TBindWatchActivity's request. */
    public static JsonResponse bind(String imei) throws Exception {
        Gps_Devices d = new Gps_Devices();
        d.setImei(imei);
        // The first account to bind an IMEI becomes its admin. homeFromLoginReply reads an empty
        // iparam in this reply as a watch already held by another admin.
        return accepted(new Jsonparam("device", "add", "", "123456", "1"), d);
    }

    /** Logs user in and has the watch imei, bound to another admin, join its watches (push 268). */
    public static void share(String imei, String user) throws Exception {
        account(user);
        // Push 268 joins the watch to the account just logged in, with no bind request.
        watch.push("268", imei);
    }

    /** Logs name out of the requests' session and in on the login screen; returns the home screen it opens. */
    public static TMainActivity login(String name) {
        // Ends the client's session first, so the login screen logs in anew rather than on top of
        // the last account.
        json().exit();
        TLoginActivity login = Robolectric.buildActivity(TLoginActivity.class).setup().get();
        type(login, R.id.tet_name, name);
        type(login, R.id.tet_password, PASSWORD);
        // login(null) sends the typed name and the shared password; the home screen is the next
        // activity started.
        login.login(null);
        return next(TMainActivity.class);
    }

    /** A new account that binds the watches (as their admin), then logs in on the login screen. */
    public static TMainActivity home(String name, String... imeis) throws Exception {
        // Binds while the session from account() is still open, before login() ends it.
        account(name);
        for (String imei : imeis) {
            bind(imei);
        }
        return login(name);
    }

    /**
     * A new account user that binds imei (one with another admin joins through push 268), logs in again and opens the
     * home screen with that login reply, as TLoginActivity does.
     */
    public static TMainActivity homeFromLoginReply(String user, String imei) throws Exception {
        BabyCareApplication app = BabyCareApplication.getInstance();
        // Stores the user name in preferences, as the login screen would.
        PreferencesUtils.putString(app, "UserName", user);
        account(user);
        // An empty iparam in the bind reply means the watch already has an admin, so push 268
        // joins it to this account instead.
        if (bind(imei).getIparam().isEmpty()) {
            watch.push("268", imei);
        }
        // A second login gives a reply that includes the watch. It goes to TMainActivity under
        // "JsonResponse", as TLoginActivity passes it.
        Intent i = new Intent(app, TMainActivity.class).putExtra("JsonResponse",
                accepted(users("login", user, PASSWORD), null));
        return Robolectric.buildActivity(TMainActivity.class, i).setup().get();
    }

    /** A fresh IMEI. */
    public static String imei() {
        // Adds the last ten decimal digits of nanoTime to 860000000000000, giving 15 digits; for
        // example, a nanoTime of 1234567890123 gives 860004567890123.
        return String.valueOf(860000000000000L + System.nanoTime() % 10000000000L);
    }

    /** The watch as the server keeps it (TDeviceSetting's get_device request). */
    public static Gps_Devices stored(String imei) throws Exception {
        // Asks for one device, with its IMEI in strparam.
        Jsonparam p = new Jsonparam("device", "get_device", "", "", "100");
        p.setStrparam(imei);
        Gson g = new Gson();
        // The first iparam item comes back as whatever the client parsed. Writing it to JSON and
        // reading it back turns it into a Gps_Devices.
        return g.fromJson(g.toJson(call(p, null).getIparam().get(0)), Gps_Devices.class);
    }

    /** Opens the home screen's slide menu (its 菜单 button) and taps a row; returns the intent of the screen it starts. */
    public static Intent menu(TMainActivity main, int row) {
        // mRight opens the slide menu. The returned intent is taken off the started queue and is
        // null when the tap started nothing.
        main.mRight.performClick();
        tap(main.findViewById(R.id.tleft_menu_list), row);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** menu(main, row), returning the screen that it opens. */
    public static <T extends Activity> T menu(TMainActivity main, int row, Class<T> type) {
        return open(menu(main, row), type);
    }

    /** Hands the finished screen's result to the screen that opened it. */
    public static void back(Activity parent, Activity child) {
        // The child must have finished. The parent receives the child's result with the child's
        // own intent as the request.
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Taps a row of the list. */
    public static void tap(ListView list, int row) {
        // The child index is used as the adapter position and as the id, which holds while the
        // list is scrolled to its top.
        list.performItemClick(list.getChildAt(row), row, row);
    }

    /** Row i of a list in a screen or a dialog (laid out first). */
    public static View row(Object in, int list, int i) {
        ListView l = (in instanceof Activity ? ((Activity) in).getWindow().getDecorView() : (View) in)
                .findViewById(list);
        // populateItems lays out the rows, which a list inside a dialog has not done yet.
        shadowOf(l).populateItems();
        return l.getChildAt(i);
    }

    /** Taps row i of a list in a screen or a dialog (laid out first). */
    public static void tap(Object in, int list, int i) {
        // The row's parent is the ListView itself.
        tap((ListView) row(in, list, i).getParent(), i);
    }

    /** Types text into the screen's field. */
    public static void type(Activity a, int field, String text) {
        ((TextView) a.findViewById(field)).setText(text);
    }

    /** The clickable view under v that shows the text (or holds a TextView that does). */
    public static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            // A match that is not clickable gives its parent, which covers a label inside a
            // clickable row. A view with no View parent is returned as it is.
            return v.isClickable() || !(v.getParent() instanceof View) ? v : (View) v.getParent();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                // Non-clickable hits are passed over so the search goes on, and the first
                // clickable one in depth-first order wins.
                if (found != null && found.isClickable()) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the view under v that shows the text. */
    public static void click(View v, String text) {
        View b = find(v, text);
        // The missing text becomes the failure message.
        assertNotNull(text, b);
        b.performClick();
    }

    /** Clicks the screen's view that shows the text. */
    public static void click(Activity a, String text) {
        click(a.getWindow().getDecorView(), text);
    }

    /** Taps 确定 (positiveButton) on the latest dialog. */
    public static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
    }

    /** Types into the latest dialog's field (unless text is null) and taps its 确定. */
    public static void confirm(int field, String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        // A null text leaves the field as it is and only taps 确定.
        if (text != null) {
            ((TextView) d.findViewById(field)).setText(text);
        }
        confirm();
    }

    /** Waits for the toast text that a reply shows. */
    public static void toast(String text) {
        // Only the latest toast is compared, so if it already shows the text this returns at once.
        until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A finger from (x0, y0) to (x1, y1); a tap when they are equal. */
    public static void drag(View v, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        // The points are start, midpoint, end, and end again for the up. All four events share the
        // down time t and follow it 1 ms apart.
        float[][] at = {{x0, y0}, {(x0 + x1) / 2, (y0 + y1) / 2}, {x1, y1}, {x1, y1}};
        int[] action = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            // For a tap the two moves are left out, so only down and up are sent. drag(v, 300, h,
            // 50, h) sends down at x 300, moves at 175 and 50, and up at 50.
            if (i == 0 || i == 3 || x0 != x1 || y0 != y1) {
                v.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action[i], at[i][0], at[i][1], 0));
            }
        }
    }

    /** Drags a picker up far enough to reach its last entry. */
    public static void dragToLast(View picker) {
        // Sweeps 10000 px upward, from y 1000 to y -9000.
        drag(picker, 10, 1000, 10, -9000);
    }
}
