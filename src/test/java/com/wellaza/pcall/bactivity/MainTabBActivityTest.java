/*
 * One Robolectric test walks the three tabs of MainTabBActivity after a login. Tab 0 hosts
 * DialBActivity, which shows its explanation dialog as soon as the screen is set up. Tabs 1 and 2
 * host the contacts and user-info screens. Going back to tab 0 must return the very instance
 * DialBActivity.getInstance() holds, so the dial screen is kept rather than rebuilt.
 */
package com.wellaza.pcall.bactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.wellaza.pcall.TestSupport;
import com.wellaza.pcall.standin.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainTabBActivityTest {

    @Test
    public void tabsHostDialContactsAndMyInfo() throws Exception {
        // The class has no @Before or @After, so the server is started here and stopped in the
        // finally block, which frees it even when an assertion fails.
        BackendServer server = TestSupport.startBackend();
        try {
            TestSupport.login(server, "13800000001");
            MainTabBActivity main = Robolectric.buildActivity(MainTabBActivity.class).setup().get();
            assertTrue(main.getCurrentActivity() instanceof DialBActivity);
            // the dial pad's explanation shows on its first visit, from inside the tab
            Dialog explain = ShadowDialog.getLatestDialog();
            assertNotNull(explain);
            assertTrue(explain.isShowing());

            main.getTabHost().setCurrentTab(1);
            assertTrue(main.getCurrentActivity() instanceof MailListBActivity);
            main.getTabHost().setCurrentTab(2);
            assertTrue(main.getCurrentActivity() instanceof MyInfoBActivity);
            main.getTabHost().setCurrentTab(0);
            // assertSame rather than instanceof: the dial activity reached again must be the one
            // the static getInstance() reports.
            assertSame(DialBActivity.getInstance(), main.getCurrentActivity());
            assertEquals(3, main.getTabWidget().getTabCount());
        } finally {
            server.stop();
        }
    }
}
