package com.calnedex.babycaret6;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import watchserver.WatchServer;
import watchserver.WsServer;

/** The host's part for tests: the stand-in servers on this machine, the main looper, the next started screen. */
public final class Host {
    public static WatchServer watch;
    public static WsServer ws;

    private Host() {
    }

    /** Starts the stand-in servers once per JVM on the host that the app's setting names (the pom sets 127.0.0.1). */
    public static synchronized void servers() throws Exception {
        if (watch == null) {
            String host = System.getProperty("babycaret6.host");
            watch = WatchServer.start(host, 2012, 8500);
            ws = WsServer.start(host, 7397);
        }
    }

    /** Runs the main looper (and its clock) until the condition holds, for at most 10 s of real time. */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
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
        Intent[] next = new Intent[1];
        until(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        if (!next[0].getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("started " + next[0].getComponent().getClassName());
        }
        return Robolectric.buildActivity(type, next[0]).setup().get();
    }

    /** The texts of the visible TextViews (and Buttons) under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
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
}
