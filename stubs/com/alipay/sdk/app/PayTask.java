package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Billing stand-in for Alipay's PayTask (the Alipay SDK is not served). It answers unpaid
 * ("resultStatus={6001};memo={用户取消};result={}"); only a test's own call to answerPaidForTest
 * may make it answer paid.
 */
public class PayTask {
    private static final String UNPAID = "resultStatus={6001};memo={用户取消};result={}";
    private static final String PAID = "resultStatus={9000};memo={};result={success=\"true\"}";

    private static volatile String lastOrderInfo;
    private static volatile boolean answerPaid;

    public PayTask(Activity activity) {
    }

    /**
     * Unlike Alipay's PayTask, which runs the payment, this returns a fixed reply and ignores
     * isShowPayLoading.
     */
    public synchronized String pay(String orderInfo, boolean isShowPayLoading) {
        lastOrderInfo = orderInfo;
        return answerPaid ? PAID : UNPAID;
    }

    public static String getLastOrderInfo() {
        return lastOrderInfo;
    }

    /** For tests only: make the following pay() calls answer paid (true) or unpaid (false). */
    public static void answerPaidForTest(boolean paid) {
        answerPaid = paid;
    }
}
