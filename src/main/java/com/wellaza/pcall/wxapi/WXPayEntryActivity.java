/*
 * Receives the result WeChat delivers after a WxPayHelper payment. Each incoming intent, whether
 * at creation or on reuse, is passed to the WeChat API, which calls onResp. A successful pay
 * response triggers the listener WxPayHelper holds, and then the activity closes. The app id comes
 * from the same preference that pay() reads.
 */
package com.wellaza.pcall.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.wellaza.pcall.bapplication.AppConstants;
import com.wellaza.pcall.pay.wxpay.WxPayHelper;

/**
 * 微信支付结果回调页（无界面）
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = "WXPayEntryActivity";

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, handle() would read the intent the activity was first created with.
        setIntent(intent);
        handle();
    }

    private void handle() {
        String appId = getSharedPreferences(AppConstants.PREF_SETTING, Context.MODE_PRIVATE)
                .getString(AppConstants.prefWxIdKey, "");
        api = WXAPIFactory.createWXAPI(this, appId);
        if (!api.handleIntent(getIntent(), this)) {
            // 不是微信的回调，直接关闭
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.i(TAG, "onResp type=" + resp.getType() + " errCode=" + resp.errCode);
        // Only a pay response with errCode 0 counts; cancellations, errors and other response
        // types finish silently.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX && resp.errCode == 0) {
            WxPayHelper.OnPaySuccessListener listener = WxPayHelper.getOnPaySuccessListener();
            if (listener != null) {
                listener.onPaySuccess();
            }
        }
        finish();
    }
}
