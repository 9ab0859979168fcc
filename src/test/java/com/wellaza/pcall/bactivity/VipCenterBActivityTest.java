/*
 * Robolectric tests for VipCenterBActivity. setUp logs in, builds the activity and waits until the
 * pay button shows, which means the items have been loaded. row() renders an item as the list
 * shows it, and choosePayType clicks pay, then a payment option in the popup that opens. The
 * Alipay test first gets an unpaid answer from PayTask, then switches the static answer to paid
 * and expects the activity to finish with RESULT_OK. tearDown puts the static answer back to
 * unpaid, because static state outlives a single test in the same JVM.
 */
package com.wellaza.pcall.bactivity;

import static com.wellaza.pcall.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.wellaza.pcall.R;
import com.wellaza.pcall.TestSupport;
import com.wellaza.pcall.bapplication.AppConstants;
import com.wellaza.pcall.pay.wxpay.WxPayHelper;
import com.wellaza.pcall.standin.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VipCenterBActivityTest {
    private BackendServer server;
    private VipCenterBActivity vip;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startBackend();
        TestSupport.login(server, "13900000006");
        vip = Robolectric.buildActivity(VipCenterBActivity.class).setup().get();
        list = vip.findViewById(R.id.lv_vipcenter);
        waitFor(() -> vip.findViewById(R.id.tv_pay).getVisibility() == View.VISIBLE);
    }

    @After
    public void tearDown() {
        PayTask.answerPaidForTest(false);
        server.stop();
    }

    /** The row view of an item as the list shows it (the header is list position 0). */
    private View row(int item) {
        // A null convertView makes the adapter build a new view from its current state, so
        // isActivated() reflects the selection at the moment of the call.
        return list.getAdapter().getView(item + 1, null, list);
    }

    private View choosePayType(int id) {
        vip.findViewById(R.id.tv_pay).performClick();
        PopupWindow popup = shadowOf(vip.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View option = popup.getContentView().findViewById(id);
        option.performClick();
        return option;
    }

    @Test
    public void itemsSelectAndPayByAlipay() throws Exception {
        // The count of 5 includes the header row; item 1 starts activated as the default choice.
        assertEquals(5, list.getAdapter().getCount());
        assertTrue(row(1).isActivated());
        assertEquals("月卡会员", ((TextView) row(0).findViewById(R.id.tv_vip_title)).getText().toString());
        assertEquals(View.VISIBLE, vip.findViewById(R.id.tv_footer_des).getVisibility());
        assertEquals(View.VISIBLE, vip.findViewById(R.id.tv_footer_des1).getVisibility());

        // List position 3 is item 2 (the header is position 0); idling runs the posted work so the
        // activation moves from item 1 to item 2.
        list.performItemClick(row(2), 3, 3);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(row(2).isActivated());
        assertFalse(row(1).isActivated());

        String title = ((TextView) row(2).findViewById(R.id.tv_vip_title)).getText().toString();
        choosePayType(R.id.ll_alipay);
        // The order text passed to PayTask.pay must carry the title of the chosen item as
        // subject="…", which shows that the order was made for item 2.
        waitFor(() -> PayTask.getLastOrderInfo() != null && PayTask.getLastOrderInfo().contains("subject=\"" + title + "\""));
        // The short sleep gives the thread that called pay() time to post its reply before the
        // looper is idled; with an unpaid answer, the activity must stay open.
        Thread.sleep(200);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(vip.isFinishing());

        // From now on pay() answers paid, so a second payment must finish the activity with
        // RESULT_OK.
        PayTask.answerPaidForTest(true);
        choosePayType(R.id.ll_alipay);
        waitFor(vip::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(vip).getResultCode());
    }

    @Test
    public void weChatPayCreatesOrderAndSendsRequest() throws Exception {
        // The static listener is cleared first, so the waitFor can only pass on a listener set by
        // this payment.
        WxPayHelper.setOnPaySuccessListener(null);
        assertEquals(View.VISIBLE, choosePayType(R.id.ll_wxpay).getVisibility());
        waitFor(() -> WxPayHelper.getOnPaySuccessListener() != null);
        // The WXID that the backend puts in its order reply must be saved under prefWxIdKey in
        // PREF_SETTING.
        assertEquals("wx0000000000000000", vip.getSharedPreferences(AppConstants.PREF_SETTING, Context.MODE_PRIVATE)
                .getString(AppConstants.prefWxIdKey, null));
    }
}
