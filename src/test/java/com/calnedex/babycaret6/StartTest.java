/*
 * Builds SplashActivity with Robolectric and expects Host.next to hand back the TLoginActivity
 * that opens after it. It prints that screen's class name, title and view texts, and passes when
 * the texts contain the app's login string.
 */
package com.calnedex.babycaret6;

import static org.junit.Assert.assertTrue;

import com.calnedex.babycaret6.activity.SplashActivity;
import com.calnedex.babycaret6.activity.TLoginActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: the app as the manifest declares it, against the stand-in servers; prints the screen that comes up. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void servers() throws Exception {
        Host.servers();
    }

    @Test
    public void startsOnTheLoginScreenWhenNoAccountIsSaved() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        TLoginActivity login = Host.next(TLoginActivity.class);
        String texts = String.join(" | ", Host.texts(login.getWindow().getDecorView()));
        System.out.println("Screen: " + login.getClass().getSimpleName() + " — " + login.getTitle());
        System.out.println("Texts: " + texts);
        // The joined texts are also the failure message, so a failing run shows what the screen
        // actually held.
        assertTrue(texts, texts.contains(login.getString(R.string.login)));
    }
}
