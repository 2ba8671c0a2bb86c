/*
 * Tests drive the JSON socket client from Host.json() against the servers that Host.servers()
 * starts once per class. They check that a long request arrives whole, that replies in flight each
 * reach their own callback, that requests other than account requests are held back before login,
 * and that a failed download ends in its failure. Each test sends a Jsonparam with a Reply record
 * and reads the outcome with next(), or with Host.reply, which waits for one reply. The @After
 * exit() ends the session, so every test starts logged out.
 */
package com.calnedex.babycaret6;

import static com.calnedex.babycaret6.Host.json;
import static com.calnedex.babycaret6.Host.register;
import static com.calnedex.babycaret6.Host.reply;
import static com.calnedex.babycaret6.Host.users;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dratara.jsom.JsonResponse;
import com.dratara.jsom.Jsonparam;

import java.io.File;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules of com.dratara.jsom.JsonSocket that the account jobs rest on, against the stand-in watch server. */
@RunWith(RobolectricTestRunner.class)
public class JsonSocketTest {

    /** Host's reply record; a slow one pauses after each packet written, a busy one after taking its reply. */
    static class Reply extends Host.Reply {
        /**
         * Released on the first onProcess call, so a test can wait until a request has started
         * writing before it sends a second one.
         */
        final CountDownLatch writing = new CountDownLatch(1);
        /**
         * slow makes onProcess sleep 300 ms while count is below 100. busy makes onFailure sleep
         * 300 ms after taking its reply, so later replies pile up behind it.
         */
        boolean slow, busy;

        @Override
        public void onFailure(JsonResponse r) {
            // The base handling runs before the pause, so the reply is recorded first and only the
            // caller is held up.
            super.onFailure(r);
            try {
                // An interrupt only cuts the pause short and is ignored.
                Thread.sleep(busy ? 300 : 0);
            } catch (InterruptedException e) {
            }
        }

        @Override
        public void onProcess(int count) {
            writing.countDown();
            try {
                // For example, count 40 on a slow record sleeps 300 ms, and count 100 or a record
                // that is not slow sleeps 0.
                Thread.sleep(slow && count < 100 ? 300 : 0);
            } catch (InterruptedException e) {
            }
        }
    }

    @BeforeClass
    public static void servers() throws Exception {
        Host.servers();
    }

    @After
    public void logOut() {
        // Ends the shared client's session after each test, so one test's login never carries into
        // the next.
        json().exit();
    }

    /**
     * new char[3000] is all '\0', and replace turns each one into 'p', giving 3000 p's.
     */
    static final String LONG = new String(new char[3000]).replace('\0', 'p');

    @Test
    public void requestsLongerThanOnePacketReachTheServerWhole() throws Exception {
        // The long string is the password, so the success reply proves the server read every
        // character of it.
        register("acct_long", LONG);
        assertEquals("success 0 登录成功", reply(users("login", "acct_long", LONG)));
    }

    @Test
    public void eachRequestInFlightGetsItsOwnReplyAsSuccessOrFailure() throws Exception {
        register("acct_inc", "pw");
        Reply known = new Reply(), unknown = new Reply();
        known.slow = true;
        // Carries LONG as its extra argument, so this slow request is written in pieces with
        // pauses between them.
        json().send(users("find_password", "acct_inc", LONG), known);
        known.writing.await(10, SECONDS); // the second goes out while the first pauses between its packets
        json().send(users("find_password", "acct_nobody", null), unknown);
        assertEquals("success 0 密码已发送到您的邮箱 acct_inc@test.com", known.next());
        assertEquals("failure 1 用户不存在", unknown.next());
    }

    @Test
    public void repliesThatArriveTogetherEachReachTheirRequest() throws Exception {
        Reply[] r = {new Reply(), new Reply(), new Reply()};
        for (Reply each : r) {
            each.busy = true; // the next replies arrive while the reader hands this one over
            // All three go out before any reply is read, so their replies can come back close
            // together.
            json().send(users("find_password", "acct_nobody", null), each);
        }
        for (Reply each : r) {
            assertEquals("failure 1 用户不存在", each.next());
        }
    }

    @Test
    public void beforeLoginOnlyAccountRequestsAreSent() throws Exception {
        json().exit();
        reply(users("find_password", "acct_nobody", null)); // connects again: the next two share one connection
        Reply device = new Reply();
        // A device request sent while logged out. The client must not pass it to the server.
        json().send(new Jsonparam("device", "get_device", "acct_nobody", "", "1"), device);
        // Gives the client time to send the device request, had it been going to.
        Thread.sleep(300);
        assertEquals("failure 1 用户不存在", reply(users("find_password", "acct_nobody", null)));
        // Had it been sent, the server's "not logged in" reply would have come first on the same connection.
        assertTrue(device.got.toString(), device.got.isEmpty());
    }

    @Test
    public void aDownloadOfAFileTheServerLacksEndsInItsFailure() throws Exception {
        Reply r = new Reply();
        // The target is a new temp file, and the server has no none.amr, so the download must end
        // with failure code -1.
        json().downloadfile("860000000000000", "860000000000000", 0L, "none.amr",
                File.createTempFile("none", ".amr").getPath(), r);
        assertEquals("failure -1 文件不存在", r.next());
    }
}
