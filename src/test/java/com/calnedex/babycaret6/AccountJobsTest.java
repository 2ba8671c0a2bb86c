/*
 * Drives the account screens with Robolectric: each test registers an account or saves
 * credentials, builds a screen, types into its fields and clicks its buttons, then takes the
 * activity it starts with Host.next and checks the toasts, the saved preferences and the server's
 * reply to a login. The server is started once for the class, and the connection's exit runs after
 * every test, so no login carries over between tests. autoLogin is shared by the tests that need
 * the main screen: it seeds the UserName and PassWord preferences before SplashActivity is built.
 */
package com.calnedex.babycaret6;

import static com.calnedex.babycaret6.Host.click;
import static com.calnedex.babycaret6.Host.confirm;
import static com.calnedex.babycaret6.Host.json;
import static com.calnedex.babycaret6.Host.menu;
import static com.calnedex.babycaret6.Host.register;
import static com.calnedex.babycaret6.Host.reply;
import static com.calnedex.babycaret6.Host.tap;
import static com.calnedex.babycaret6.Host.toast;
import static com.calnedex.babycaret6.Host.type;
import static com.calnedex.babycaret6.Host.users;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.calnedex.babycaret6.activity.SplashActivity;
import com.calnedex.babycaret6.activity.TChangePasswordActivity;
import com.calnedex.babycaret6.activity.TForgetPasswordActivity;
import com.calnedex.babycaret6.activity.TLoginActivity;
import com.calnedex.babycaret6.activity.TMainActivity;
import com.calnedex.babycaret6.activity.TRegisterActivity;
import com.calnedex.babycaret6.activity.TRegisterActivity_Captcha;
import com.calnedex.babycaret6.activity.TUserDataActivity;
import com.calnedex.babycaret6.utils.PreferencesUtils;

import java.time.Duration;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The account jobs through their screens, against the stand-in watch server. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Runs once, before any Activity is built, so every test can reach the server through Host.
     */
    @BeforeClass
    public static void servers() throws Exception {
        Host.servers();
    }

    @After
    public void logOut() {
        // Ends the connection after each test so that one test's login state cannot leak into the
        // next.
        json().exit();
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** With a saved account the splash screen logs in and opens the main screen. */
    private static TMainActivity autoLogin(String name, String pass) throws Exception {
        // Registers first because the splash screen's login must succeed before TMainActivity
        // opens; the saved pair then matches the account.
        register(name, pass);
        PreferencesUtils.putString(app(), "UserName", name);
        PreferencesUtils.putString(app(), "PassWord", pass);
        // setup takes the splash through create, start and resume, where it starts its login;
        // Host.next returns the main screen it opens.
        Robolectric.buildActivity(SplashActivity.class).setup();
        return Host.next(TMainActivity.class);
    }

    @Test
    public void splashLogsInWithTheSavedAccount() throws Exception {
        TMainActivity main = autoLogin("acct_saved", "pw1");
        // The menu's name field shows the saved user name, so the login used the stored account.
        assertEquals("acct_saved", ((TextView) main.findViewById(R.id.tmenu_name)).getText().toString());
    }

    @Test
    public void splashWithoutTheConnectionOpensTheLoginScreen() {
        PreferencesUtils.putString(app(), "UserName", "acct_none");
        PreferencesUtils.putString(app(), "PassWord", "pw");
        // idleFor advances the main looper by a second while still unconnected, so the splash's
        // pending work fails and falls back to the login screen.
        Host.unconnected(() -> {
            Robolectric.buildActivity(SplashActivity.class).setup();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        });
        Host.next(TLoginActivity.class);
    }

    @Test
    public void aLoginRefusedAfterTheSplashGaveUpOpensNoSecondLoginScreen() throws Exception {
        register("acct_late", "pw");
        PreferencesUtils.putString(app(), "UserName", "acct_late");
        // The saved password differs from the registered one, so the splash's login is refused.
        PreferencesUtils.putString(app(), "PassWord", "changed elsewhere");
        json().exit(); // the login has to reconnect first, which takes over a second
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Six seconds of looper time let the splash give up and open the login screen before its
        // own refused login is answered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Host.next(TLoginActivity.class);
        // Logins go out one at a time, so this one is answered after the splash's: its refusal has arrived by then.
        assertEquals("failure 1 用户名或密码错误", reply(users("login", "acct_late", "wrong")));
        shadowOf(Looper.getMainLooper()).idle();
        // No activity may start once the late refusal is handled; a second TLoginActivity started
        // from it would show up here.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void logsInOnTheLoginScreenAfterAWrongPassword() throws Exception {
        register("acct_retry", "pw2");
        TLoginActivity login = Robolectric.buildActivity(TLoginActivity.class).setup().get();
        type(login, R.id.tet_name, "acct_retry");
        type(login, R.id.tet_password, "wrong");
        // The wrong password comes first, so the server's refusal must appear as a toast before
        // the correct retry.
        click(login, "登录");
        toast("用户名或密码错误");
        // Without the connection the login fails and says so.
        Host.unconnected(() -> click(login, "登录"));
        toast("登录失败");
        type(login, R.id.tet_password, "pw2");
        click(login, "登录");
        Host.next(TMainActivity.class);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        // A successful login stores the typed password and finishes the login screen.
        assertEquals("pw2", PreferencesUtils.getString(app(), "PassWord"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void registersAfterThePhoneStep() throws Exception {
        TRegisterActivity_Captcha captcha = Robolectric.buildActivity(TRegisterActivity_Captcha.class).setup().get();
        // The number typed on this step is passed to TRegisterActivity, whose phone field is
        // checked below.
        type(captcha, R.id.tet_register, "13800000003");
        click(captcha, "下一步");
        TRegisterActivity register = Host.next(TRegisterActivity.class);
        assertEquals("13800000003", ((EditText) register.findViewById(R.id.tet_phonenumber)).getText().toString());
        type(register, R.id.tet_username, "acct_new");
        type(register, R.id.tet_password, "pw3");
        type(register, R.id.tet_repassword, "pw3");
        type(register, R.id.tet_email, "new@test.com");
        click(register, "注册");
        // Registration ends by finishing the screen; the login reply below proves the server kept
        // the new account.
        Host.until(register::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertEquals("success 0 登录成功", reply(users("login", "acct_new", "pw3")));
    }

    @Test
    public void recoversAPasswordFromTheLoginScreen() throws Exception {
        register("acct_forgot", "pw4");
        click(Robolectric.buildActivity(TLoginActivity.class).setup().get(), "忘记密码？");
        TForgetPasswordActivity forget = Host.next(TForgetPasswordActivity.class);
        // The user name goes into the phone field; the reply's toast naming the account's mail
        // comes first, and the screen's own toast comes last.
        type(forget, R.id.tet_write_phone, "acct_forgot");
        click(forget, "发送");
        Host.until(forget::isFinishing);
        assertTrue(ShadowToast.showedToast("密码已发送到您的邮箱 acct_forgot@test.com"));
        assertEquals("已发送您的邮箱地址", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changesThePasswordFromTheAccountScreen() throws Exception {
        // Menu row 0 opens the account screen, and row 1 of its list opens the password change.
        TUserDataActivity user = menu(autoLogin("acct_change", "old5"), 0, TUserDataActivity.class);
        tap(user.findViewById(R.id.tuser_data_list2), 1);
        TChangePasswordActivity change = Host.next(TChangePasswordActivity.class);
        type(change, R.id.told_password, "old5");
        type(change, R.id.tnew_password, "new5");
        type(change, R.id.tnew_repassword, "new5");
        // The first confirm runs unconnected and must fail, so the second shows that a retry after
        // a failure still saves.
        Host.unconnected(() -> click(change, "确定"));
        toast("修改失败");
        click(change, "确定");
        Host.until(change::isFinishing);
        // The new password replaces the saved one, and the server accepts it at login.
        assertEquals("new5", PreferencesUtils.getString(app(), "PassWord"));
        assertEquals("success 0 登录成功", reply(users("login", "acct_change", "new5")));
    }

    @Test
    public void logsOutFromTheAccountScreen() throws Exception {
        TMainActivity main = autoLogin("acct_logout", "pw7");
        TUserDataActivity user = menu(main, 0, TUserDataActivity.class);
        click(user, "退出登录");
        // Accepting the dialog finishes both screens, clears the saved password and leaves the
        // connection logged out.
        confirm();
        Host.next(TLoginActivity.class);
        assertTrue(main.isFinishing() && user.isFinishing());
        assertEquals("", PreferencesUtils.getString(app(), "PassWord"));
        assertFalse(json().login);
    }
}
