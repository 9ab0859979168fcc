/*
 * Builds a WeChat app-pay request and hands it to the installed WeChat client. pay() reads the
 * WeChat app id from the settings preferences, fills a PayReq from the constructor's values plus a
 * fresh nonce and timestamp, and signs six of its fields with the merchant key. The outcome comes
 * back later through WXPayEntryActivity, which calls the static listener, so
 * setOnPaySuccessListener must run before pay().
 */
package com.wellaza.pcall.pay.wxpay;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.wellaza.pcall.bapplication.AppConstants;
import com.wellaza.pcall.util.RequestSigner;

import java.security.SecureRandom;
import java.util.Map;
import java.util.TreeMap;

/**
 * 微信支付（APP 支付，v2 MD5 签名）
 */
public class WxPayHelper {
    private static final String TAG = "WxPayHelper";

    /**
     * Shared with WXPayEntryActivity and kept until replaced, so only the latest listener hears of
     * a success.
     */
    private static OnPaySuccessListener sListener;

    private Activity activity;
    private String partner;
    private String key;
    private String body;
    private String orderId;
    private String totalFee;
    private boolean registerApp;

    public interface OnPaySuccessListener {
        void onPaySuccess();
    }

    public WxPayHelper(Activity activity, String partner, String key, String body,
                       String orderId, String totalFee, boolean registerApp) {
        this.activity = activity;
        this.partner = partner;
        this.key = key;
        this.body = body;
        this.orderId = orderId;
        this.totalFee = totalFee;
        this.registerApp = registerApp;
    }

    public static void setOnPaySuccessListener(OnPaySuccessListener listener) {
        sListener = listener;
    }

    public static OnPaySuccessListener getOnPaySuccessListener() {
        return sListener;
    }

    public void pay() {
        String appId = activity.getSharedPreferences(AppConstants.PREF_SETTING, Context.MODE_PRIVATE)
                .getString(AppConstants.prefWxIdKey, "");
        IWXAPI api = WXAPIFactory.createWXAPI(activity, appId);
        if (registerApp) {
            api.registerApp(appId);
        }

        PayReq req = new PayReq();
        req.appId = appId;
        req.partnerId = partner;
        req.prepayId = orderId;
        req.packageValue = "Sign=WXPay";
        req.nonceStr = nonceStr();
        req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        // extData is not among the signed fields below, so it does not affect the signature.
        req.extData = body + "|" + totalFee;

        // The TreeMap yields its keys in ascending order, which sign() relies on.
        Map<String, String> params = new TreeMap<String, String>();
        params.put("appid", req.appId);
        params.put("noncestr", req.nonceStr);
        params.put("package", req.packageValue);
        params.put("partnerid", req.partnerId);
        params.put("prepayid", req.prepayId);
        params.put("timestamp", req.timeStamp);
        req.sign = sign(params, key);

        // On false the failure is only logged and no callback is made from here.
        if (!api.sendReq(req)) {
            Log.w(TAG, "sendReq failed, WeChat not installed?");
        }
    }

    // 参数按名排序，拼接 key，MD5 转大写
    private static String sign(Map<String, String> params, String key) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            // Null or empty values are left out entirely, key and all.
            if (e.getValue() == null || e.getValue().length() == 0) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        // With every field set this hashes e.g.
        // "appid=A&noncestr=N&package=P&partnerid=Q&prepayid=R&timestamp=T&key=K".
        sb.append("&key=").append(key);
        return RequestSigner.md5(sb.toString()).toUpperCase();
    }

    private static String nonceStr() {
        // 16 random bytes give a 32-character hex nonce, new for each pay() call.
        byte[] bytes = new byte[16];
        new SecureRandom().nextBytes(bytes);
        return toHex(bytes);
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff maps negative bytes to 0..255 and %02x pads to two digits, e.g.
            // (byte) -1 gives "ff" and 10 gives "0a".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
