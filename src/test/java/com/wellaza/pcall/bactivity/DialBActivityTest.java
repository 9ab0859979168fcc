/*
 * Exercises the dialer screen end to end against a local BackendServer. Each test logs a phone in,
 * opens the main tabs with the dialer current and types through the on-screen keys. It then checks
 * the dialogs, toasts, started call intents and server-side binding state that follow. Replies
 * arrive on the Robolectric main looper, so the tests wait with waitFor rather than asserting
 * right after a click.
 */
package com.wellaza.pcall.bactivity;

import static com.wellaza.pcall.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.wellaza.pcall.R;
import com.sun.net.httpserver.HttpServer;
import com.wellaza.pcall.TestSupport;
import com.wellaza.pcall.bapplication.AppConstants;
import com.wellaza.pcall.bbean.CallLogInfo;
import com.wellaza.pcall.standin.BackendServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DialBActivityTest {
    /**
     * Indexed by digit: KEYS[0] is the zero key and KEYS[9] the nine key.
     */
    private static final int[] KEYS = {R.id.ll_dial_zero, R.id.tv_dial_one, R.id.ll_dial_two, R.id.ll_dial_three,
            R.id.ll_dial_four, R.id.ll_dial_five, R.id.ll_dial_six, R.id.ll_dial_seven, R.id.ll_dial_eight, R.id.ll_dial_nine};
    private BackendServer server;
    private long userId;
    private DialBActivity dial;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startBackend();
        userId = TestSupport.login(server, "13900000009");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // The cast relies on the dialer being the current tab activity right after setup.
        dial = (DialBActivity) Robolectric.buildActivity(MainTabBActivity.class).setup().get().getCurrentActivity();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void press(String keys) {
        // Every character must be a digit, since c - '0' maps '7' to index 7.
        for (char c : keys.toCharArray()) dial.findViewById(KEYS[c - '0']).performClick();
    }

    private String display() {
        return ((EditText) dial.findViewById(R.id.et_dial_show)).getText().toString();
    }

    /** Sends the display and waits for the reply's dialog, or for the call when no dialog comes. */
    private AlertDialog send(AlertDialog before) throws Exception {
        dial.findViewById(R.id.ll_dial_send).performClick();
        // Dialogs are compared by identity, so any newer dialog ends the wait.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void callBindsMiddleNumberDialsItLogsItAndFreesItOnReturn() throws Exception {
        AlertDialog explain = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(dial.getString(R.string.dial_explain), shadowOf(explain).getMessage());
        explain.dismiss();

        press("13800138000");
        // The display groups the digits 3-4-4, so 11 digits show as "138 0013 8000".
        assertEquals("138 0013 8000", display());
        AlertDialog confirm = send(explain);
        // Every digit in the message is taken as the middle number. The next assertion proves the
        // message is exactly the template around that number, so no other digits were picked up.
        String middle = shadowOf(confirm).getMessage().toString().replaceAll("\\D", "");
        assertEquals(dial.getString(R.string.dial_line_with_num, middle), shadowOf(confirm).getMessage());
        TestSupport.clickPositive(confirm);

        ShadowActivity.IntentForResult call = shadowOf(dial).getNextStartedActivityForResult();
        // The call is started for a result with request code 101 and dials the middle number, not
        // the typed one.
        assertEquals(101, call.requestCode);
        assertEquals(Intent.ACTION_CALL, call.intent.getAction());
        assertEquals("tel:" + middle, call.intent.getDataString());
        // The log records the typed number, while the call goes to the middle number.
        CallLogInfo logged = (CallLogInfo) ((ListView) dial.findViewById(R.id.lv_call_log)).getAdapter().getItem(0);
        assertEquals("13800138000", logged.getNumber());
        assertTrue(server.isBound(middle));

        // Returning from the call must make the app release the binding, which is checked on the
        // server.
        shadowOf(dial).receiveResult(call.intent, Activity.RESULT_OK, null);
        waitFor(() -> !server.isBound(middle));

        // confirmed once: the next call from the log dials at once
        ListView log = dial.findViewById(R.id.lv_call_log);
        log.performItemClick(null, 0, 0);
        waitFor(() -> shadowOf(dial).peekNextStartedActivityForResult() != null);
        // No new dialog appeared, so the confirmation is asked only once; the repeated call adds a
        // second log entry.
        assertSame(confirm, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(2, log.getAdapter().getCount());
    }

    @Test
    public void keysDeleteAndEmptySend() throws Exception {
        press("1380");
        assertEquals("138 0", display());
        dial.findViewById(R.id.ll_dial_del).performClick();
        assertEquals("138 ", display());
        dial.findViewById(R.id.ll_dial_del).performClick();
        // The delete key removes a trailing space together with the digit before it, so "138 "
        // becomes "13".
        assertEquals("13", display());
        dial.findViewById(R.id.ll_dial_del).performClick();
        dial.findViewById(R.id.ll_dial_del).performClick();
        // The third delete, on an empty display, changes nothing.
        dial.findViewById(R.id.ll_dial_del).performClick();
        assertEquals("", display());

        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        dial.findViewById(R.id.ll_dial_send).performClick();
        // A fixed pause followed by an idle gives any request time to answer; neither a dialog nor
        // a call may follow an empty send.
        Thread.sleep(200);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(dial).getNextStartedActivityForResult());

        // the explanation shows on the first visit only, and on its key
        DialBActivity again = Robolectric.buildActivity(DialBActivity.class).setup().get();
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
        again.findViewById(R.id.tv_dial_explain).performClick();
        assertEquals(again.getString(R.string.dial_explain), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void usedUpCallsOfferTheVipCentre() throws Exception {
        for (int i = 0; i < 3; i++) {
            // Three binds for the distinct numbers 13800000000 to 13800000002 come first, so the
            // dialer's bind request after them is answered with the used-up message asserted
            // below.
            TestSupport.post("DCPhoneBind.ashx", "userid", userId + "", "phonea", "13900000009", "phoneb", "1380000000" + i);
        }
        press("13800138000");
        AlertDialog buy = send(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("通话次数已用完，请购买会员", shadowOf(buy).getMessage());
        TestSupport.clickPositive(buy);
        assertEquals(VipCenterBActivity.class.getName(), shadowOf(dial).getNextStartedActivity().getComponent().getClassName());
        // The positive button opens the VIP centre and also closes the dialog.
        assertFalse(buy.isShowing());
    }

    @Test
    public void successWithoutMiddleNumberDialsNothing() throws Exception {
        HttpServer bare = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // For this test only, this server gives every path the same success reply with no middle
        // number.
        bare.createContext("/", exchange -> {
            byte[] body = "{\"code\":1,\"des\":\"绑定成功\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        bare.start();
        try {
            AppConstants.serverUrl = "http://127.0.0.1:" + bare.getAddress().getPort() + "/";
            AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
            press("13800138000");
            dial.findViewById(R.id.ll_dial_send).performClick();
            // Waiting for either outcome means a wrongly shown dialog fails the assertions below
            // instead of timing out.
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null || ShadowAlertDialog.getLatestAlertDialog() != before);
            assertEquals(dial.getString(R.string.connct_error), ShadowToast.getTextOfLatestToast());
            assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
            assertNull(shadowOf(dial).getNextStartedActivityForResult());
        } finally {
            bare.stop(0);
        }
    }
}
