/*
 * Sends user feedback: the trimmed text from the input is checked, then posted with the user id, a
 * timestamp and a token from RequestSigner built from that same id and time. The reply is read for
 * code and des. A positive code shows a success toast and closes the screen. A parse failure shows
 * a connection error, and any other code shows des when it is present.
 */
package com.wellaza.pcall.bactivity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.wellaza.pcall.R;
import com.wellaza.pcall.util.HttpCallback;
import com.wellaza.pcall.util.HttpUtils;
import com.wellaza.pcall.util.RequestSigner;
import com.wellaza.pcall.util.UiUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 意见反馈：提交用户填写的内容
 */
public class AdviceBActivity extends BaseBActivity {
    private EditText adviceEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_b_advice);
        toolbar_title.setText(R.string.add_feedback);
        toolbar_iv_left.setVisibility(View.VISIBLE);
        toolbar_iv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });
        adviceEdit = (EditText) findViewById(R.id.et_advice);
        findViewById(R.id.tv_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = adviceEdit.getText().toString().trim();
                // Input of only spaces trims to empty, so just a toast is shown and no request is
                // made.
                if (TextUtils.isEmpty(content)) {
                    UiUtils.showToastRes(mContext, R.string.advice_empty);
                    return;
                }
                sendAdvice(content);
            }
        });
    }

    private void sendAdvice(String content) {
        // This one time value goes into both the timestamp parameter and the token, so the two
        // always agree.
        long curtime = new Date().getTime();
        Map<String, String> params = new HashMap<>();
        params.put("userid", mUserId + "");
        params.put("timestamp", curtime + "");
        params.put("content", content);
        params.put("token", RequestSigner.signWithCounter(mUserId, curtime));
        HttpUtils.post(mContext, "DCAddFeedBack.ashx", params, new HttpCallback() {
            @Override
            public void onSuccess(String json) {
                // -999 survives only if the body is not valid JSON, since parsing throws before
                // code is read. It then selects the connection error toast.
                int errorCode = -999;
                String errorMsg = "";
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // A reply with no code field counts as success, because the default here is 1.
                    errorCode = jsonObject.optInt("code", 1);
                    errorMsg = jsonObject.optString("des");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Zero or a negative code other than -999 shows des, or nothing when des is empty.
                if (errorCode > 0) {
                    UiUtils.showToastRes(mContext, R.string.advice_success);
                    finish();
                } else if (errorCode == -999) {
                    UiUtils.showToastRes(mContext, R.string.connct_error);
                } else if (!TextUtils.isEmpty(errorMsg)) {
                    UiUtils.showToast(mContext, errorMsg);
                }
            }
        });
    }
}
