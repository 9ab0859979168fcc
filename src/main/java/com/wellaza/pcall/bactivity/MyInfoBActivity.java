/*
 * Shows the signed-in user's account screen (phone number, remaining call count, app version) and
 * a list of entries for buying time, help, sharing, rating the app, the rule page, clearing cache
 * and logging out. Views and click handlers are set up once in onCreate, but the account data is
 * fetched again on every onResume, so coming back from the purchase screen shows a fresh count.
 * Each fetch replaces the shared myInfo field, and a phone number in the reply is also saved into
 * the user preferences.
 */
package com.wellaza.pcall.bactivity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.wellaza.pcall.R;
import com.wellaza.pcall.bapplication.AppConstants;
import com.wellaza.pcall.bapplication.MyApplication;
import com.wellaza.pcall.bbean.MyInfo;
import com.wellaza.pcall.util.HttpCallback;
import com.wellaza.pcall.util.HttpUtils;
import com.wellaza.pcall.util.RequestSigner;
import com.wellaza.pcall.util.UiUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 我的界面
 */
public class MyInfoBActivity extends BaseBActivity {
    /**
     * Only made visible once a fetch returns a positive code; on Lollipop and later it is also
     * padded down by the status bar height.
     */
    private LinearLayout userInfoPanel;
    private RelativeLayout helpLayout, shareLayout, praiseLayout, protocolLayout, clearCacheLayout, logoutLayout;
    private TextView phoneNumText, remainCallTimeText, buyTimeText, versionCodeText, praiseText;
    /**
     * Replaced by each fetch reply; if building the JSON object throws, it keeps the value from
     * the previous fetch.
     */
    private MyInfo myInfo;
    /**
     * Kept as a field so the delayed runnable can dismiss the same dialog that the click showed.
     */
    private Dialog clearCacheDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_b_myinfo);
        initViews();
        setListeners();
    }

    private void initViews() {
        userInfoPanel = (LinearLayout) findViewById(R.id.ll_user_info_panel);
        helpLayout = (RelativeLayout) findViewById(R.id.rl_help);
        shareLayout = (RelativeLayout) findViewById(R.id.rl_share);
        praiseLayout = (RelativeLayout) findViewById(R.id.rl_praise);
        protocolLayout = (RelativeLayout) findViewById(R.id.rl_protocol);
        clearCacheLayout = (RelativeLayout) findViewById(R.id.rl_clear_cache);
        logoutLayout = (RelativeLayout) findViewById(R.id.rl_logout);
        phoneNumText = (TextView) findViewById(R.id.tv_phone_num);
        remainCallTimeText = (TextView) findViewById(R.id.tv_remain_call_time);
        buyTimeText = (TextView) findViewById(R.id.tv_buy_time);
        versionCodeText = (TextView) findViewById(R.id.tv_version_code);
        praiseText = (TextView) findViewById(R.id.tv_praise);

        // Top padding equal to the status bar height makes the panel's content start below the
        // status bar on API 21 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            userInfoPanel.setPadding(0, UiUtils.getStatusBarHeight(this), 0, 0);
        }

        versionCodeText.setText(mContext.getResources().getString(R.string.str_version, UiUtils.getVersionName(mContext)));

        // curTime and baseTime pick which praise label to show; if parsing throws, baseTime stays
        // 0, so the difference is the full epoch time and the time test passes.
        long curTime = System.currentTimeMillis();
        long baseTime = 0;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        try {
            baseTime = format.parse("2019-3-21").getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // 10 * 24 * 60 * 60 * 1000 = 864,000,000 ms, which is ten days and still fits in an int
        // before widening to long. A signed-in user (mUserId > 0) who is 11 days past baseTime
        // (950,400,000 ms) gets str_praise_time; a guest, or anyone inside the ten days, gets
        // str_praise.
        if (mUserId > 0 && curTime - baseTime > 10 * 24 * 60 * 60 * 1000) {
            praiseText.setText(R.string.str_praise_time);
        } else {
            praiseText.setText(R.string.str_praise);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here instead of in onCreate refreshes the count each time the screen comes back
        // into view.
        loadMyInfo();
    }

    private void setListeners() {
        buyTimeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, VipCenterBActivity.class);
                startActivity(intent);
            }
        });

        helpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, HelpAndFeedbackBActivity.class);
                intent.putExtra("intent_url", "http://app.example/help.html");

                startActivity(intent);
            }
        });

        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plain-text share with the str_share subject and AppConstants.shareText, shown
                // through a chooser titled str_share_to.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.str_share));
                intent.putExtra(Intent.EXTRA_TEXT, AppConstants.shareText);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(intent, getResources().getString(R.string.str_share_to)));
            }
        });

        praiseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A market: URI may have no app to handle it; the exception is caught and only
                // logged, so the tap then does nothing.
                try {
                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        protocolLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, WebViewBActivity.class);
                intent.putExtra("intent_url", "http://app.example/rule.html");
                startActivity(intent);
            }
        });

        clearCacheLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading dialog stays up for 1000 ms. Then a completion toast shows. Nothing
                // else runs in between.
                clearCacheDialog = UiUtils.showLoadingDialog(mContext);
                // The Handler is created in a click callback on the main thread, so the runnable
                // also runs there and can touch views.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        UiUtils.dismissDialog(clearCacheDialog);
                        UiUtils.showToastRes(mContext, R.string.str_clear_complete);
                    }
                }, 1000);
            }
        });

        logoutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLogoutDialog();
            }
        });
    }

    /**
     * Sends userid, timestamp and a token from RequestSigner.signWithCounter to DCGetMeCount.ashx;
     * the same curtime value is both sent and signed.
     */
    private void loadMyInfo() {
        long curtime = new Date().getTime();
        Map<String, String> params = new HashMap<>();
        params.put("userid", mUserId + "");
        params.put("timestamp", curtime + "");
        params.put("token", RequestSigner.signWithCounter(mUserId, curtime));
        HttpUtils.post(mContext, "DCGetMeCount.ashx", params, new HttpCallback() {
            @Override
            public void onSuccess(String json) {
                // -999 stays only if parsing throws early, and then the UI update below is
                // skipped. A reply without "code" defaults to 1 and counts as success.
                int errorCode = -999;
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    errorCode = jsonObject.optInt("code", 1);
                    myInfo = JSON.parseObject(jsonObject.optString("result"), MyInfo.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Any positive code is success. The inner try catches a null myInfo or a missing
                // field, and in that case the panel is already visible but the texts keep their
                // old values.
                if (errorCode > 0) {
                    try {
                        userInfoPanel.setVisibility(View.VISIBLE);
                        // A non-empty server phone is shown and saved with commit(), which writes
                        // the preferences synchronously; otherwise the base class's mPhoneNum is
                        // shown.
                        if (!TextUtils.isEmpty(myInfo.getPhone())) {
                            phoneNumText.setText(myInfo.getPhone());
                            mPreferences_userinfo.edit().putString(AppConstants.KEY_PHONE, myInfo.getPhone()).commit();
                        } else {
                            phoneNumText.setText(mPhoneNum);
                        }
                        // getTimesNow() is put into the remain_call_time_with_count format string.
                        remainCallTimeText.setText(mContext.getResources().getString(R.string.remain_call_time_with_count, myInfo.getTimesNow()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void showLogoutDialog() {
        AlertDialog.Builder builder = UiUtils.newAlertBuilder(mContext);
        builder.setMessage(R.string.dialog_exit).setTitle(R.string.str_logout)
                .setPositiveButton(R.string.str_confirm,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                // The application-level logout runs before StartAppBActivity
                                // opens. This activity is not finished here.
                                MyApplication.getInstance().logout();
                                Intent intent = new Intent(mContext, StartAppBActivity.class);
                                startActivity(intent);
                            }
                        })
                .setNegativeButton(R.string.str_cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
        builder.create().show();
    }
}
