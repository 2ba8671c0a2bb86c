/*
 * Tests log in with a watch to reach the home screen, then open the address book or the
 * phone-balance screen and drive their dialogs, rows and swipes. Contacts are put on the server
 * through contacts(), which sends the same gps_contact request the book's add button sends.
 * Seeding them before the book opens makes them part of its first load, and seeding them after
 * means only a refresh brings them in. Host.until polls until a list or screen shows the expected
 * text, and toasts confirm each server reply. The @After exit() ends the session for each test.
 */
package com.calnedex.babycaret6;

import static com.calnedex.babycaret6.Host.call;
import static com.calnedex.babycaret6.Host.click;
import static com.calnedex.babycaret6.Host.confirm;
import static com.calnedex.babycaret6.Host.drag;
import static com.calnedex.babycaret6.Host.homeFromLoginReply;
import static com.calnedex.babycaret6.Host.menu;
import static com.calnedex.babycaret6.Host.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calnedex.babycaret6.activity.BabyCareApplication;
import com.calnedex.babycaret6.activity.TBabyAddressBookActivity;
import com.calnedex.babycaret6.activity.TMainActivity;
import com.calnedex.babycaret6.activity.TPhoneMoneyActivity;
import com.calnedex.babycaret6.activity.TSetPhoneActivity;
import com.calnedex.babycaret6.bean.GpsMessageCenter;
import com.calnedex.babycaret6.utils.PreferencesUtils;
import com.dratara.jsom.Jsonparam;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The watch's phone book and the balance query by operator SMS, from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class PhoneBookJobsTest {

    @BeforeClass
    public static void servers() throws Exception {
        Host.servers();
    }

    @After
    public void logout() {
        BabyCareApplication.getInstance().json.exit();
    }

    /** Adds contacts to the watch as the phone book's add does (cmd "0"), img_id counting from first. */
    private static void contacts(String imei, int first, String... names) throws Exception {
        // Row i gets number "1380000000" + i and img_id first + i. For example, first 1 with two
        // names gives 13800000000 at img_id 1 and 13800000001 at img_id 2, and up to ten names
        // keep the number at eleven digits.
        for (int i = 0; i < names.length; i++) {
            GpsMessageCenter c = new GpsMessageCenter("1380000000" + i, "" + (first + i), names[i]);
            c.setImei(imei);
            c.setCmd("0");
            // Sent through Host.call with the contact as its body, not through the book screen.
            call(new Jsonparam("gps_contact", "cmd", "", "", "1"), c);
        }
    }

    /** Fills the contact dialog (relation when given, number) and confirms it. */
    private static void fill(String relation, String number) {
        // A null relation keeps whatever the dialog already holds, as when editing a contact.
        if (relation != null) {
            ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tcontact_relative)).setText(relation);
        }
        // Types the number into the dialog and presses its confirm.
        confirm(R.id.tcontact_phoneshort, number);
    }

    @Test
    public void phoneBookShowsSosNumbersAndAddsEditsDeletesContacts() throws Exception {
        // Three contacts fill the three SOS slots, so adding a contact is allowed and new ones go
        // to the second list.
        TMainActivity main = homeFromLoginReply("book19", "861900000000019");
        contacts("861900000000019", 0, "爸爸", "妈妈", "奶奶");
        TBabyAddressBookActivity book = menu(main, 4, TBabyAddressBookActivity.class);
        ListView sos = book.findViewById(R.id.taddress_book_list);
        ListView others = book.findViewById(R.id.taddress_book_list2);
        Host.until(() -> Host.texts(sos).contains("奶奶"));

        // With three SOS numbers in place, mRight opens the contact dialog instead of refusing.
        book.mRight.performClick();
        fill("舅舅", "13900000009");
        Host.until(() -> Host.texts(others).contains("舅舅"));
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());

        // Tapping the first other contact opens its edit dialog, so only the number needs to be
        // given.
        tap(others, 0);
        fill(null, "13900000010");
        Host.until(() -> Host.texts(others).contains("13900000010"));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

        // Drags from x 300 to x 50 across the middle of the first row, which brings up that row's
        // delete button.
        float y = others.getChildAt(0).getHeight() / 2f;
        drag(others, 300, y, 50, y);
        click(others.getChildAt(0), "删除");
        confirm();
        Host.until(() -> others.getCount() == 0);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // Deleting the other contact leaves the three SOS rows as they were.
        assertEquals(3, sos.getCount());
    }

    @Test
    public void sosListIsPaddedToThreeAndOtherContactsWaitForIt() throws Exception {
        TMainActivity main = homeFromLoginReply("book3", "861900000000003");
        // Only one contact exists, so the SOS list must be padded with two placeholder rows.
        contacts("861900000000003", 0, "爸爸");
        TBabyAddressBookActivity book = menu(main, 4, TBabyAddressBookActivity.class);
        ListView sos = book.findViewById(R.id.taddress_book_list);
        Host.until(() -> sos.getCount() == 3);
        // Host.texts lists every text in the list in order: the stored contact's name and number,
        // then one label for each empty slot.
        assertEquals(Arrays.asList("爸爸", "13800000000", "SOS号码2", "SOS号码3"), Host.texts(sos));
        book.mRight.performClick();
        // Adding is refused while fewer than three SOS numbers exist.
        assertEquals("请先添加3个SOS号码", ShadowToast.getTextOfLatestToast());
        // A pull-to-refresh with the server unreachable must end in the connection-failure toast.
        Host.unconnected(() -> drag(book.findViewById(R.id.tbaby_address_refreshableview), 10, 10, 10, 500));
        Host.toast("连接失败");
    }

    @Test
    public void sosRowsThatARefreshRenumbersEachTakeTheirOwnReply() throws Exception {
        TMainActivity main = homeFromLoginReply("book33", "861900000000033");
        TBabyAddressBookActivity book = menu(main, 4, TBabyAddressBookActivity.class);
        ListView sos = book.findViewById(R.id.taddress_book_list);
        // Numbers stored from another phone at img_id 1 and 2: the refresh sends rows 0 and 1 back renumbered.
        contacts("861900000000033", 1, "爸爸", "妈妈");
        ShadowToast.reset();
        // Dragging from y 10 to y 500 pulls the list down, which starts a refresh.
        drag(book.findViewById(R.id.tbaby_address_refreshableview), 10, 10, 10, 500);
        // The replies are handled one at a time: row 1 never shows row 0's number, not even between them.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        Set<String> row1 = new LinkedHashSet<String>();
        long end = System.currentTimeMillis() + 10000;
        // Runs the main looper one task at a time and records row 1's number after each task. It
        // stops at two toasts or after ten seconds, and sleeps 5 ms whenever the looper is idle so
        // the socket replies can post.
        while (ShadowToast.shownToastCount() < 2 && System.currentTimeMillis() < end) {
            if (looper.isIdle()) {
                Thread.sleep(5);
            } else {
                looper.runOneTask();
                // A LinkedHashSet keeps each distinct number once, in the order it first showed.
                row1.add(((GpsMessageCenter) sos.getItemAtPosition(1)).getPhone_num());
            }
        }
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // Row 1 starts empty and then shows only 13800000001, the contact at img_id 2. Seeing
        // 13800000000 here would mean row 1 had taken row 0's reply.
        assertEquals("[, 13800000001]", row1.toString());
    }

    @Test
    public void balanceQueryGoesToTheChosenOperatorAndTheReplyShowsInTheChat() throws Exception {
        // This text is pushed before login and must already show when the balance screen opens.
        Host.watch.push("2", "862000000000020", "你好");
        TMainActivity main = homeFromLoginReply("money20", "862000000000020");
        TPhoneMoneyActivity money = menu(main, 5, TPhoneMoneyActivity.class);
        View screen = money.getWindow().getDecorView();
        Host.until(() -> Host.texts(screen).contains("你好"));

        click(screen, "查询话费");
        // With no operator number saved, the query opens the operator picker instead of querying.
        TSetPhoneActivity set = Host.next(TSetPhoneActivity.class);
        ListView operators = set.findViewById(R.id.listview);
        tap(operators, 0);
        click(set, "保存");
        // The first operator row stores 10086 under phone_num.
        assertEquals("10086", PreferencesUtils.getString(set, "phone_num"));

        // Now that a number is saved, the query goes out and the screen shows its waiting message.
        click(screen, "查询话费");
        Host.until(() -> Host.texts(screen).contains("正在查询中，请等待"));
        // The watch's answer comes as a type "2" push, the same type as the chat text.
        Host.watch.push("2", "862000000000020", "您的余额为10元");
        ListView chat = ((PullToRefreshListView) money.findViewById(R.id.listview)).getRefreshableView();
        Host.until(() -> {
            // Scrolls to the last row on every poll, so the newest message is laid out and its
            // text can be found.
            chat.setSelection(chat.getCount() - 1);
            return Host.texts(screen).contains("您的余额为10元");
        });
    }
}
