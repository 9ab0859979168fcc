/*
 * Pays through Alipay in three steps: it builds a quoted key=value order string for the
 * mobile.securitypay.pay service, signs it with RSA over SHA-1 using the given PKCS#8 key, and
 * hands it to the SDK's PayTask on a new thread. The SDK's result text is searched for
 * resultStatus, and only the status 9000 calls the listener, back on the UI thread. A signing
 * failure is logged and returns with no callback, and other statuses are only logged.
 */
package com.wellaza.pcall.pay.alipay;

import android.app.Activity;
import android.util.Base64;
import android.util.Log;

import com.alipay.sdk.app.PayTask;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * 支付宝支付（老版移动支付接口 mobile.securitypay.pay）
 */
public class AlipayHelper {
    private static final String TAG = "AlipayHelper";
    /**
     * Written into every order as its notify address.
     */
    private static final String NOTIFY_URL = "http://app.example/alipay_notify";

    private Activity activity;
    private String privateKey;
    private String partner;
    private String seller;
    private String subject;
    private String orderId;
    private String price;
    /**
     * Marked volatile so a listener set on one thread is seen when the callback reads it.
     */
    private volatile OnPaySuccessListener listener;

    public interface OnPaySuccessListener {
        void onPaySuccess();
    }

    public AlipayHelper(Activity activity, String privateKey, String partner, String seller,
                        String subject, String orderId, String price) {
        this.activity = activity;
        this.privateKey = privateKey;
        this.partner = partner;
        this.seller = seller;
        this.subject = subject;
        this.orderId = orderId;
        this.price = price;
    }

    public void setOnPaySuccessListener(OnPaySuccessListener listener) {
        this.listener = listener;
    }

    public void pay() {
        String orderInfo = getOrderInfo();
        String sign;
        try {
            // The Base64 signature is URL-encoded because its + / = characters would otherwise
            // clash with the key=value string.
            sign = URLEncoder.encode(sign(orderInfo, privateKey), "UTF-8");
        } catch (Exception e) {
            Log.e(TAG, "sign failed", e);
            return;
        }
        // The signature covers exactly the order string; sign and sign_type are appended after it,
        // quoted like the other fields.
        final String payInfo = orderInfo + "&sign=\"" + sign + "\"&sign_type=\"RSA\"";

        // PayTask.pay waits until the payment flow ends, so it runs off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = new PayTask(activity).pay(payInfo, true);
                String status = getValue(result, "resultStatus");
                Log.i(TAG, "pay result: " + result);
                // The constant comes first, so a null status (key not found) just means no
                // callback.
                if ("9000".equals(status)) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onPaySuccess();
                            }
                        }
                    });
                }
            }
        }).start();
    }

    // 订单信息
    private String getOrderInfo() {
        // The subject is used for both subject and body, and the fields are signed in the order
        // they are appended here.
        StringBuilder sb = new StringBuilder();
        sb.append("partner=\"").append(partner).append("\"");
        sb.append("&seller_id=\"").append(seller).append("\"");
        sb.append("&out_trade_no=\"").append(orderId).append("\"");
        sb.append("&subject=\"").append(subject).append("\"");
        sb.append("&body=\"").append(subject).append("\"");
        sb.append("&total_fee=\"").append(price).append("\"");
        sb.append("&notify_url=\"").append(NOTIFY_URL).append("\"");
        sb.append("&service=\"mobile.securitypay.pay\"");
        sb.append("&payment_type=\"1\"");
        sb.append("&_input_charset=\"utf-8\"");
        sb.append("&it_b_pay=\"30m\"");
        return sb.toString();
    }

    // RSA 签名（SHA1withRSA，PKCS#8 私钥）
    private static String sign(String content, String privateKey) throws Exception {
        // The key text is Base64-decoded into PKCS#8 bytes; bad key text throws, and pay catches
        // that and logs it.
        PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
        PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(spec);
        Signature signature = Signature.getInstance("SHA1WithRSA");
        signature.initSign(key);
        signature.update(content.getBytes("UTF-8"));
        // NO_WRAP keeps the signature on one line with no line breaks.
        return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
    }

    // 取 key={value} 中的 value
    private static String getValue(String result, String key) {
        if (result == null) {
            return null;
        }
        // For example, in "a={12};b={x}" the key "a" gives "12"; a missing key or an unclosed
        // brace gives null.
        String prefix = key + "={";
        int start = result.indexOf(prefix);
        if (start < 0) {
            return null;
        }
        start += prefix.length();
        // The value ends at the first closing brace after its start.
        int end = result.indexOf("}", start);
        if (end < 0) {
            return null;
        }
        return result.substring(start, end);
    }
}
