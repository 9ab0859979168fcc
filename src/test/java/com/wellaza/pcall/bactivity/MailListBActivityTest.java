/*
 * Robolectric tests for the contacts tab hosted by MainTabBActivity. setUp starts the backend,
 * logs in a number, registers ContactsProviderStandIn under the "com.android.contacts" authority
 * and saves three contacts through ContactUtils, and tearDown stops the server so the next test
 * can start its own. Each test opens the tab through openContactsTab. The first test grants the
 * permissions and then checks letter grouping, search filtering, the letter bar and a confirmed
 * call. The second grants nothing and expects the failure text instead of the panel.
 */
package com.wellaza.pcall.bactivity;

import static com.wellaza.pcall.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.wellaza.pcall.R;
import com.wellaza.pcall.TestSupport;
import com.wellaza.pcall.adapter.ContactAdapter;
import com.wellaza.pcall.bbean.ContactMember;
import com.wellaza.pcall.standin.BackendServer;
import com.wellaza.pcall.standin.ContactsProviderStandIn;
import com.wellaza.pcall.util.ContactUtils;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MailListBActivityTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startBackend();
        TestSupport.login(server, "13900000008");
        Robolectric.setupContentProvider(ContactsProviderStandIn.class, "com.android.contacts");
        Context app = RuntimeEnvironment.getApplication();
        // The three names start with a Chinese character, a Latin letter and a digit. The numbers
        // carry spaces, dashes and a country code, so the first test sees both the grouping and
        // the number format the adapter produces.
        ContactUtils.saveContact(app, "张三", "+86 138-0000-0001");
        ContactUtils.saveContact(app, "Bob", "139 0000 0002");
        ContactUtils.saveContact(app, "123", "1234");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The dismissal assumes the dial tab's first-visit dialog is the latest alert dialog; if none
     * was shown, getLatestAlertDialog gives null and the dismiss throws. Tab index 1 is the
     * contacts tab, and its activity is reached through the tab host's current activity.
     */
    private MailListBActivity openContactsTab() {
        MainTabBActivity main = Robolectric.buildActivity(MainTabBActivity.class).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        main.getTabHost().setCurrentTab(1);
        return (MailListBActivity) main.getCurrentActivity();
    }

    @Test
    public void contactsByLetterSearchLetterBarAndCall() throws Exception {
        // The permissions are granted before openContactsTab builds the activities, so the tab
        // starts already allowed; the denied test below grants none.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.CALL_PHONE);
        MailListBActivity mail = openContactsTab();
        ListView list = mail.findViewById(R.id.lv_mlist);
        // The list carries a header, so its adapter is a HeaderViewListAdapter; unwrapping it
        // gives the ContactAdapter whose data and count the checks read.
        ContactAdapter adapter = (ContactAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        waitFor(() -> adapter.getCount() == 3);
        List<ContactMember> members = adapter.getData();
        // Expected order: "123" under "#", then Bob under B, then 张三 under Z, its pinyin initial.
        // "+86 138-0000-0001" comes back as 13800000001, without the country code or separators.
        // Joining every field into one string shows the whole order in a single failure message.
        assertEquals("123 # Bob B 张三 Z 13800000001", members.get(0).getContactName() + " " + members.get(0).getFirstLetter()
                + " " + members.get(1).getContactName() + " " + members.get(1).getFirstLetter()
                + " " + members.get(2).getContactName() + " " + members.get(2).getFirstLetter() + " " + members.get(2).getPhoneNum());

        EditText query = mail.findViewById(R.id.et_query);
        // "bo" must match "Bob" regardless of case; clearing the query must bring back all three
        // contacts.
        query.setText("bo");
        waitFor(() -> adapter.getCount() == 1 && adapter.getData().get(0).getContactName().equals("Bob"));
        query.setText("");
        waitFor(() -> adapter.getCount() == 3);

        View letterBar = mail.findViewById(R.id.right_letter);
        long now = SystemClock.uptimeMillis();
        // The bar is treated as 27 equal slots, and 26.5/27 of its height is the middle of the
        // last one. With a height of 540 that is y = 530. The dialog TextView is expected to show
        // the touched letter, Z.
        letterBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, letterBar.getHeight() * 26.5f / 27, 0));
        assertEquals("Z", ((TextView) mail.findViewById(R.id.dialog)).getText().toString());
        // Position 3 rather than data index 2, because the header takes list position 0.
        waitFor(() -> list.getSelectedItemPosition() == 3);

        // Clicking list position 3 (张三) must show a confirmation dialog. Its positive button
        // starts an activity for result with request code 101, and the URI of that activity's
        // intent holds a number that appears in the dialog message.
        list.performItemClick(null, 3, 3);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        TestSupport.clickPositive(prompt);
        ShadowActivity.IntentForResult call = shadowOf(mail).getNextStartedActivityForResult();
        assertEquals(101, call.requestCode);
        assertTrue(shadowOf(prompt).getMessage().toString().contains(call.intent.getData().getSchemeSpecificPart()));
        // The call is also entered in the dial tab's log, reached through DialBActivity's static
        // instance; the number expected there has the normalised form shown above.
        ListView dialLog = DialBActivity.getInstance().findViewById(R.id.lv_call_log);
        assertEquals("13800000001", ((com.wellaza.pcall.bbean.CallLogInfo) dialLog.getAdapter().getItem(0)).getNumber());
    }

    @Test
    public void deniedPermissionShowsFailureText() {
        // No permission is granted in this test, so Robolectric reports READ_CONTACTS as denied.
        MailListBActivity mail = openContactsTab();
        assertEquals(View.VISIBLE, mail.findViewById(R.id.tv_cantact_failed).getVisibility());
        assertEquals(View.GONE, mail.findViewById(R.id.rl_mail_panel).getVisibility());
    }
}
