/*
 * Robolectric tests for the web page, help, feedback-entry and feedback-list screens, each run
 * against a fresh backend from setUp. open() builds an activity whose intent carries the page
 * address as "intent_url", and startedClass() takes the next started intent and returns its target
 * class. The help test checks that adding feedback sends a logged-out user to LoginBActivity first
 * and a logged-in one to AdviceBActivity. The last test sends empty and non-empty feedback, then
 * expects exactly the one sent item in MyFeedBackBActivity.
 */
package com.wellaza.pcall.bactivity;

import static com.wellaza.pcall.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.wellaza.pcall.R;
import com.wellaza.pcall.TestSupport;
import com.wellaza.pcall.standin.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebAndFeedbackTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startBackend();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static <T extends android.app.Activity> T open(Class<T> cls, String url) {
        return Robolectric.buildActivity(cls, new Intent().putExtra("intent_url", url)).setup().get();
    }

    private static String startedClass(android.app.Activity activity) {
        // getNextStartedActivity removes the intent it returns, so repeated calls after separate
        // clicks each see their own launch; it gives null when nothing was started.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void webPageLoadsTheGivenUrl() {
        WebViewBActivity web = open(WebViewBActivity.class, "http://app.example/rule.html");
        assertEquals("http://app.example/rule.html", shadowOf((WebView) web.findViewById(R.id.wv_content)).getLastLoadedUrl());
        web.findViewById(R.id.iv_toolbar_left).performClick();
        assertTrue(web.isFinishing());
    }

    @Test
    public void helpOffersMyFeedbackAndAddFeedbackAfterLogin() throws Exception {
        HelpAndFeedbackBActivity help = open(HelpAndFeedbackBActivity.class, "http://app.example/help.html");
        assertEquals("http://app.example/help.html", shadowOf((WebView) help.findViewById(R.id.wv_content)).getLastLoadedUrl());
        TextView right = help.findViewById(R.id.tv_toolbar_right);
        assertEquals(help.getString(R.string.my_feedback), right.getText().toString());
        right.performClick();
        assertEquals(MyFeedBackBActivity.class.getName(), startedClass(help));

        View panel = help.findViewById(R.id.ll_add_feedback);
        panel.performClick();
        // Without a login, the add-feedback panel asks through an alert dialog, and confirming it
        // must lead to LoginBActivity.
        TestSupport.clickPositive(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(LoginBActivity.class.getName(), startedClass(help));

        // A new HelpAndFeedbackBActivity is built after the login, so the check does not depend on
        // a screen created before it noticing the change.
        TestSupport.login(server, "13900000005");
        help = open(HelpAndFeedbackBActivity.class, "http://app.example/help.html");
        help.findViewById(R.id.ll_add_feedback).performClick();
        assertEquals(AdviceBActivity.class.getName(), startedClass(help));
    }

    @Test
    public void sentFeedbackIsListedAndEmptyTextIsRefused() throws Exception {
        TestSupport.login(server, "13900000004");
        AdviceBActivity advice = Robolectric.buildActivity(AdviceBActivity.class).setup().get();
        advice.findViewById(R.id.tv_send).performClick();
        // Sending empty text must be refused with the advice_empty toast.
        assertEquals(advice.getString(R.string.advice_empty), ShadowToast.getTextOfLatestToast());

        ((EditText) advice.findViewById(R.id.et_advice)).setText("two items here");
        advice.findViewById(R.id.tv_send).performClick();
        waitFor(advice::isFinishing);
        assertEquals(advice.getString(R.string.advice_success), ShadowToast.getTextOfLatestToast());

        MyFeedBackBActivity mine = Robolectric.buildActivity(MyFeedBackBActivity.class).setup().get();
        ListView list = mine.findViewById(R.id.lv_feedback);
        waitFor(() -> list.getAdapter() != null);
        // Exactly 1, because each test gets a new server with empty in-memory feedback and logs in
        // its own number.
        assertEquals(1, list.getAdapter().getCount());
        // The listed item's text must begin with the content followed by a newline.
        assertTrue(list.getAdapter().getItem(0).toString().startsWith("two items here\n"));
    }
}
