/*
 * Phone-number and verification-code sign-in screen. Two text watchers keep the phone field
 * grouped as 3-4-4 digits and enable the login button only when both fields hold text. The code
 * button posts a signed request and starts the countdown. The login button posts phone and code,
 * then stores the returned user and opens the main tab screen. Before each request, phone and code
 * are re-read from the inputs with spaces stripped, so the requests send the digits without the
 * display separators. The countdown's listener updates the code button on the UI thread and is
 * detached in onDestroy.
 */
package com.wellaza.pcall.bactivity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.wellaza.pcall.R;
import com.wellaza.pcall.bbean.UserInfo;
import com.wellaza.pcall.util.CountDownHelper;
import com.wellaza.pcall.util.HttpCallback;
import com.wellaza.pcall.util.HttpUtils;
import com.wellaza.pcall.util.RequestSigner;
import com.wellaza.pcall.util.UiUtils;
import com.wellaza.pcall.openudid.DeviceId;
import com.lzy.okgo.request.base.Request;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginBActivity extends BaseSimpleBActivity {
    private TextView loginView;

    private EditText phoneEdit;
    private EditText codeEdit;
    private TextView getCodeView;
    private TextView agreementView;
    /**
     * Digits-only copies of the two inputs, refreshed by the watchers and click handlers before
     * they are used in a request.
     */
    private String phone = "";
    private String code = "";
    /**
     * Passed to countdown.start once the server accepts a code request; while the countdown runs,
     * the code button stays disabled.
     */
    private static long countdownSeconds = 30;
    private CountDownHelper countdown;
    /**
     * Set when the login request starts and dismissed on either outcome of the login response.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Filled from the result field of a login response and saved through UiUtils.saveUserInfo when
     * the response code is positive.
     */
    private UserInfo userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_b_login);
        initViews();
        initListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches this screen from the countdown so later ticks or its finish don't update the
        // views of a destroyed activity.
        countdown.setListener(null);
    }

    private void initViews() {
         toolbar_iv_left.setVisibility(View.VISIBLE);
        toolbar_title.setText(R.string.register_or_login);
        countdown = CountDownHelper.getInstance();
        phoneEdit = (EditText) findViewById(R.id.et_phonenum);
        codeEdit = (EditText) findViewById(R.id.et_code);
        getCodeView = (TextView) findViewById(R.id.tv_get_code);
        loginView = (TextView) findViewById(R.id.tv_login);
        agreementView = (TextView) findViewById(R.id.tv_agreement);
        loginView.setText(R.string.register_or_login);
    }

    private void initListeners() {
        toolbar_iv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });

        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // count == 1 means one character was typed. Example: typing 1 after 138 gives
                // length 4, which is rewritten to 138 1 with the cursor at 5; typing a digit into
                // 138 1234 gives length 9, which becomes 138 1234 5 with the cursor at 10. setText
                // re-enters this watcher, but the replacement reports the whole new length as
                // count, so neither branch runs again.
                if (count == 1) {
                    if (s.length() == 4) {
                        phoneEdit.setText(s.subSequence(0, 3) + " " + s.charAt(3));
                        phoneEdit.setSelection(5);
                    }
                    if (s.length() == 9) {
                        phoneEdit.setText(s.subSequence(0, 8) + " " + s.charAt(8));
                        phoneEdit.setSelection(10);
                    }
                } else if (count == 0) {
                    if (s.length() == 4) {
                        phoneEdit.setText(s.subSequence(0, s.length() - 1));
                        phoneEdit.setSelection(3);
                    }
                    if (s.length() == 9) {
                        phoneEdit.setText(s.subSequence(0, s.length() - 1));
                        phoneEdit.setSelection(8);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Spaces are stripped so phone holds only digits. The login button is enabled only
                // when both fields are non-empty, and the code field's watcher runs the same
                // check, so an edit to either field updates it.
                phone = phoneEdit.getText().toString().replace(" ","").trim();
                code = codeEdit.getText().toString().trim();

                if (!TextUtils.isEmpty(phone)
                        && !TextUtils.isEmpty(code)) {
                    loginView.setEnabled(true);
                } else {
                    loginView.setEnabled(false);
                }
            }
        });

        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                phone = phoneEdit.getText().toString().replace(" ","").trim();
                code = codeEdit.getText().toString().trim();

                if (!TextUtils.isEmpty(phone)
                        && !TextUtils.isEmpty(code)) {
                    loginView.setEnabled(true);
                } else {
                    loginView.setEnabled(false);
                }
            }
        });

        getCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phone = phoneEdit.getText().toString().replace(" ", "").trim();
                // An empty phone only shows a hint. Otherwise focus moves to the code field so the
                // user can type the code next, and the request is sent.
                if (TextUtils.isEmpty(phone)) {
                    UiUtils.showToastRes(mContext, R.string.input_phone_hint);
                } else {
                    codeEdit.requestFocus();
                    UiUtils.showKeyboardDelayed(codeEdit);
                    requestCode();
                }
            }
        });
        loginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-reads both fields so the request carries their current digits even if no
                // watcher has fired since the last edit.
                phone = phoneEdit.getText().toString().replace(" ", "").trim();
                code = codeEdit.getText().toString().trim();
                login();
            }
        });

        // The countdown comes from CountDownHelper.getInstance(), and its listener is replaced
        // here and cleared in onDestroy. Each tick is posted to the UI thread so the view is only
        // touched there.
        countdown.setListener(new CountDownHelper.CountDownListener() {
            @Override
            public void onTick(final long millisUntilFinished) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // millisUntilFinished goes straight into the get_code_with_time format
                        // string. The button stays disabled until onFinish restores its label and
                        // re-enables it.
                        getCodeView.setText(getResources().getString(R.string.get_code_with_time, millisUntilFinished));
                        getCodeView.setEnabled(false);
                    }
                });
            }

            @Override
            public void onFinish() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getCodeView.setText(getResources().getString(R.string.get_code));
                        getCodeView.setEnabled(true);
                    }
                });
            }
        });

        agreementView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the agreement page in the in-app web view, passing the address under the
                // intent_url extra.
                Intent intent = new Intent(mContext, WebViewBActivity.class);
                intent.putExtra("intent_url", "http://app.example/rule.html");
                startActivity(intent);
            }
        });
    }

    /**
     * 请求验证码
     */
    private void requestCode() {
        // The one millisecond timestamp goes both into the timestamp field and into the token,
        // together with the phone and the device id, so both fields must come from this same
        // value.
        long timestamp = new Date().getTime();
        Map<String, String> map = new HashMap<>();
        String deviceId = DeviceId.getId();
        map.put("timestamp", timestamp + "");
        map.put("phone", phone);
        map.put("token", RequestSigner.sign(timestamp + "", phone, deviceId));
        // Disabled before posting so repeated taps can't send again. It is re-enabled on a
        // non-positive response or when the countdown finishes.
        getCodeView.setEnabled(false);
        HttpUtils.post(mContext, "DCSetMobileCode.ashx", map, new HttpCallback() {
                    @Override
                    public void onSuccess(String responseInfo) {

                        // -999 marks a reply that could not be parsed as JSON, and it is shown as
                        // a connection error. A JSON reply without a code field counts as 1, i.e.
                        // success. Any positive code starts the countdown and shows des if
                        // present; other codes re-enable the button.
                        int code = -999;
                        String des = "";
                        try {
                            JSONObject obj = new JSONObject(responseInfo);
                            code = obj.optInt("code", 1);
                            des = obj.optString("des");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            if (code > 0) {
                                countdown.start(countdownSeconds);
                                if (!TextUtils.isEmpty(des))
                                    UiUtils.showToast(mContext, des);
                            } else {
                                getCodeView.setEnabled(true);
                                if (code == -999) {
                                    UiUtils.showToastRes(mContext, R.string.connct_error);
                                } else if (!TextUtils.isEmpty(des)) {
                                    UiUtils.showToast(mContext, des);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
        );
    }

    private void login() {
        // Signed the same way as requestCode, with the token built from timestamp, phone and
        // device id. The verification code is sent as a plain field and is not part of the token
        // input.
        long timestamp = new Date().getTime();
        Map<String, String> map = new HashMap<>();
        String deviceId = DeviceId.getId();
        map.put("timestamp", timestamp + "");
        map.put("phone", phone);
        map.put("code", code);
        map.put("token", RequestSigner.sign(timestamp + "", phone, deviceId));
        HttpUtils.post(mContext, "DCRegister.ashx", map, new HttpCallback() {
                    @Override
                    public void onStart(Request request) {
                        super.onStart(request);
                        // Shown when the request starts; both the success and the failure branch
                        // below dismiss it through dismissDialogIfAlive, which also receives this
                        // activity.
                        progressDialog = UiUtils.showProgressDialogRes(mContext, R.string.being_login, false);
                    }

                    @Override
                    public void onSuccess(String responseInfo) {
                        int code = -999;
                        String des = "";
                        try {
                            JSONObject json = new JSONObject(responseInfo);
                            code = json.optInt("code", 1);
                            des = json.optString("des");
                            // fastjson parses the result field into UserInfo. code and des are
                            // read first, with the same -999 and default-1 rules as in
                            // requestCode.
                            userInfo = JSON.parseObject(json.optString("result"), UserInfo.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            if (code > 0) {
                                // Success path: saves the user, opens the main tabs, finishes the
                                // start screen if getInstance returns one, and finishes this
                                // screen so back doesn't return to login.
                                UiUtils.saveUserInfo(mContext, userInfo);
                                Intent intent = new Intent(mContext, MainTabBActivity.class);
                                startActivity(intent);
                                if (StartAppBActivity.getInstance() != null)
                                    StartAppBActivity.getInstance().finish();
                                UiUtils.dismissDialogIfAlive(progressDialog, LoginBActivity.this);
                                finish();

                            } else {
                                try {
                                    UiUtils.dismissDialogIfAlive(progressDialog, LoginBActivity.this);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                if (code == -999) {
                                    UiUtils.showToastRes(mContext, R.string.connct_error);
                                } else if (!TextUtils.isEmpty(des)) {
                                    UiUtils.showToast(mContext, des);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
        );
    }
}
