/*
 * Robolectric tests for the user-info tab, the third tab of MainTabBActivity. setUp starts the
 * backend, logs in a number, keeps the returned user id, builds the main screen and keeps the
 * MyInfoBActivity shown in tab 2. The text and click helpers read a TextView, or click a view and
 * take the next intent started. The first test checks the shown phone, calls left and version, and
 * that a bind made on the backend lowers the count once the tab is shown again. The second checks
 * each row's target, cache clearing and logout.
 */
package com.wellaza.pcall.bactivity;

import static com.wellaza.pcall.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.wellaza.pcall.R;
import com.wellaza.pcall.TestSupport;
import com.wellaza.pcall.bapplication.AppConstants;
import com.wellaza.pcall.standin.BackendServer;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyInfoBActivityTest {
    private BackendServer server;
    private long userId;
    private MainTabBActivity main;
    private MyInfoBActivity my;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startBackend();
        // The user id is kept so that the first test can post DCPhoneBind for this user directly.
        userId = TestSupport.login(server, "13900000007");
        main = Robolectric.buildActivity(MainTabBActivity.class).setup().get();
        main.getTabHost().setCurrentTab(2);
        my = (MyInfoBActivity) main.getCurrentActivity();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String text(int id) {
        return ((TextView) my.findViewById(id)).getText().toString();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each click reads only its own
     * intent, and gets null if the click started nothing.
     */
    private Intent click(int id) {
        my.findViewById(id).performClick();
        return shadowOf(my).getNextStartedActivity();
    }

    @Test
    public void showsPhoneRemainingCallsAndVersion() throws Exception {
        // The info panel is waited for before any text is read, because its values arrive from the
        // backend after setup.
        waitFor(() -> my.findViewById(R.id.ll_user_info_panel).getVisibility() == View.VISIBLE);
        assertEquals("13900000007", text(R.id.tv_phone_num));
        // 3 is the number of free calls the backend gives a newly registered user.
        assertEquals(my.getString(R.string.remain_call_time_with_count, 3), text(R.id.tv_remain_call_time));
        assertEquals(my.getString(R.string.str_version, "1.0.0"), text(R.id.tv_version_code));

        // A bind made straight on the backend spends one call, 3 → 2. Leaving for tab 0 and coming
        // back must make the tab show the new count, which the waitFor then expects as 2.
        TestSupport.post("DCPhoneBind.ashx", "userid", userId + "", "phonea", "13900000007", "phoneb", "13800000000");
        main.getTabHost().setCurrentTab(0);
        main.getTabHost().setCurrentTab(2);
        waitFor(() -> text(R.id.tv_remain_call_time).equals(my.getString(R.string.remain_call_time_with_count, 2)));
    }

    @Test
    public void rowsOpenTheirScreensClearCacheAndLogout() {
        assertEquals(VipCenterBActivity.class.getName(), click(R.id.tv_buy_time).getComponent().getClassName());
        Intent help = click(R.id.rl_help);
        assertEquals(HelpAndFeedbackBActivity.class.getName(), help.getComponent().getClassName());
        assertEquals("http://app.example/help.html", help.getStringExtra("intent_url"));
        // Share must start a chooser that wraps an inner intent carrying AppConstants.shareText as
        // EXTRA_TEXT.
        Intent share = click(R.id.rl_share);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(AppConstants.shareText, share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("http://app.example/rule.html", click(R.id.rl_protocol).getStringExtra("intent_url"));

        my.findViewById(R.id.rl_clear_cache).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Advancing the main looper by one second must let the clearing dialog close and the
        // completion toast appear; before that, the dialog is still showing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(my.getString(R.string.str_clear_complete), ShadowToast.getTextOfLatestToast());

        my.findViewById(R.id.rl_logout).performClick();
        // Confirming the logout dialog must remove the user id from the PREF_USERINFO preferences
        // and start StartAppBActivity.
        TestSupport.clickPositive(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(my.getSharedPreferences(AppConstants.PREF_USERINFO, Context.MODE_PRIVATE).contains(AppConstants.KEY_USER_ID));
        assertEquals(StartAppBActivity.class.getName(), shadowOf(my).getNextStartedActivity().getComponent().getClassName());
    }
}
