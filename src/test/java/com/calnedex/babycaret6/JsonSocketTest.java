package com.calnedex.babycaret6;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.calnedex.babycaret6.activity.BabyCareApplication;
import com.calnedex.babycaret6.bean.Gps_User;
import com.dratara.jsom.AsyncJsonResponseHandler;
import com.dratara.jsom.JsonResponse;
import com.dratara.jsom.JsonSocket;
import com.dratara.jsom.Jsonparam;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules of com.dratara.jsom.JsonSocket that the account jobs rest on, against the stand-in watch server. */
@RunWith(RobolectricTestRunner.class)
public class JsonSocketTest {

    /** Records each callback as "success|failure code message"; a slow one pauses after each packet written. */
    static class Reply implements AsyncJsonResponseHandler {
        final BlockingQueue<String> got = new LinkedBlockingQueue<String>();
        final CountDownLatch writing = new CountDownLatch(1);
        boolean slow;

        public void onSuccess(JsonResponse r) {
            got.add("success " + r.getCode() + " " + r.getMessage());
        }

        public void onFailure(JsonResponse r) {
            got.add("failure " + r.getCode() + " " + r.getMessage());
        }

        public void onProcess(int count) {
            writing.countDown();
            try {
                Thread.sleep(slow && count < 100 ? 300 : 0);
            } catch (InterruptedException e) {
            }
        }

        String next() throws InterruptedException {
            String s = got.poll(10, SECONDS);
            assertNotNull("no reply", s);
            return s;
        }
    }

    @BeforeClass
    public static void servers() throws Exception {
        Host.servers();
    }

    @After
    public void logOut() {
        json().exit();
    }

    static JsonSocket json() {
        Host.until(() -> BabyCareApplication.getInstance().json != null);
        return BabyCareApplication.getInstance().json;
    }

    /** A users request as the T screens build it. */
    static Jsonparam users(String method, String name, String pass) {
        Gps_User u = new Gps_User();
        u.setGpsname(name);
        u.setPass(pass);
        Jsonparam p = new Jsonparam("users", method, name, "123456", "1");
        p.add(u);
        return p;
    }

    /** Sends (or, for login, dologin) and returns the reply. */
    static String call(Jsonparam p) throws Exception {
        Reply r = new Reply();
        if (p.getMethod().equals("login")) {
            json().dologin(p, r);
        } else {
            json().send(p, r);
        }
        return r.next();
    }

    static void register(String name, String pass) throws Exception {
        assertEquals("success 0 注册成功", call(users("regist", name, pass)));
    }

    static final String LONG = new String(new char[3000]).replace('\0', 'p');

    @Test
    public void requestsLongerThanOnePacketReachTheServerWhole() throws Exception {
        register("acct_long", LONG);
        assertEquals("success 0 登录成功", call(users("login", "acct_long", LONG)));
    }

    @Test
    public void eachRequestInFlightGetsItsOwnReplyAsSuccessOrFailure() throws Exception {
        register("acct_inc", "pw");
        Reply known = new Reply(), unknown = new Reply();
        known.slow = true;
        json().send(users("find_password", "acct_inc", LONG), known);
        known.writing.await(10, SECONDS); // the second goes out while the first pauses between its packets
        json().send(users("find_password", "acct_nobody", null), unknown);
        assertEquals("success 0 密码已发送到您的邮箱", known.next());
        assertEquals("failure 1 用户不存在", unknown.next());
    }

    @Test
    public void beforeLoginOnlyAccountRequestsAreSent() throws Exception {
        json().exit();
        call(users("find_password", "acct_nobody", null)); // connects again: the next two share one connection
        Reply device = new Reply();
        json().send(new Jsonparam("device", "get_device", "acct_nobody", "", "1"), device);
        Thread.sleep(300);
        assertEquals("failure 1 用户不存在", call(users("find_password", "acct_nobody", null)));
        // Had it been sent, the server's "not logged in" reply would have come first on the same connection.
        assertTrue(device.got.toString(), device.got.isEmpty());
    }
}
