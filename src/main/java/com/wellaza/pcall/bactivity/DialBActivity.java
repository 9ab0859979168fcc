/*
 * Runs the dialer screen: a keypad builds a formatted number, and a send key or a tap on a
 * call-log entry asks the server to bind the user's phone to the target and return a middle
 * number, which the phone then calls. The bind result picks one of several paths: a confirmation
 * dialog or a direct call, a balance dialog, a message, or a connection-error toast. Placing the
 * call stores a call-log entry as JSON in user preferences and refreshes the list, and returning
 * from the call sends a cancel request for the binding. Key sounds load on a background thread and
 * are published through volatile fields.
 */
package com.wellaza.pcall.bactivity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.wellaza.pcall.R;
import com.wellaza.pcall.adapter.CallLogAdapter;
import com.wellaza.pcall.bapplication.AppConstants;
import com.wellaza.pcall.bbean.CallLogInfo;
import com.wellaza.pcall.util.ContactUtils;
import com.wellaza.pcall.util.HttpCallback;
import com.wellaza.pcall.util.HttpUtils;
import com.wellaza.pcall.util.Permissions;
import com.wellaza.pcall.util.RequestSigner;
import com.wellaza.pcall.util.UiUtils;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 拨打电话
 */
public class DialBActivity extends BaseBActivity {
    /**
     * Holds the most recently created instance, which getInstance() returns to other classes; it
     * is set in onCreate and cleared in onDestroy.
     */
    private static DialBActivity instance;


    // 拨号
    private EditText dialShow;
    /**
     * Looked up but never read again in the shown code.
     */
    private LinearLayout dialPanel;
    private ListView callLogListView;

    // 拨号输入
    private String inputText = "";
    // 中间号码
    private String middleNumber = "";
    // 目标号码
    private String targetNumber;

    // Filled by the loader thread and published only when complete, soundPool first.
    private volatile SoundPool soundPool;
    /**
     * Maps each raw sound resource id to the id SoundPool returned when it was loaded.
     */
    private volatile Map<Integer, Integer> soundIds;
    /**
     * Re-read from settings in every onResume; false by default.
     */
    private boolean soundEnabled;
    /**
     * Replaced, not mutated in place, each time the stored JSON is parsed.
     */
    private List<CallLogInfo> callLogs;
    private CallLogAdapter callLogAdapter;

    /**
     * Returns null before any onCreate and after the current instance is destroyed.
     */
    public static DialBActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_b_dial);
        instance = this;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Pushes the toolbar panel down by the status bar height on Lollipop and later.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rl_toolbar_panel.getLayoutParams();
            params.topMargin = UiUtils.getStatusBarHeight(this);
        }
        // initViews must run before loadCallLogs, because loadCallLogs writes into the adapter
        // that initViews creates; the adapter starts with the still-null list.
        initViews();
        initListeners();
        loadCallLogs();

        // 屏蔽系统输入法
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            // On old platforms a null input type stops the field from taking keyboard input at
            // all.
            dialShow.setInputType(InputType.TYPE_NULL);
        } else {
            this.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            // setShowSoftInputOnFocus is called by reflection so the field keeps its cursor
            // without raising the soft keyboard; if the lookup fails, the error is only logged.
            try {
                Method setShowSoftInputOnFocus = EditText.class.getMethod("setShowSoftInputOnFocus", boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(dialShow, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 读取声音
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the UI thread; keys pressed before it finishes play nothing, as
                // playSound checks for that.
                loadSounds();
            }
        }).start();

        // 请求获取通讯录权限
        Acp.getInstance(mContext)
                .request(new AcpOptions.Builder()
                                .setPermissions(Permissions.CONTACTS_PERMISSIONS)
                                .setDeniedMessage(mContext.getString(R.string.denied_msg_contacts))
                                .setRationalMessage(mContext.getString(R.string.ration_msg_contacts))
                                .build()
                        , new AcpListener() {
                            @Override
                            public void onGranted() {
                            }

                            @Override
                            public void onDenied(List<String> deniedPermissions) {
                            }
                        });
        // The flag is written false before the dialog shows, so the explanation appears only on
        // the first visit.
        if (mPreferences_setting.getBoolean(AppConstants.KEY_FIRST_DIAL_EXPLAIN, true)) {
            mPreferences_setting.edit().putBoolean(AppConstants.KEY_FIRST_DIAL_EXPLAIN, false).commit();
            showExplainDialog();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reading here picks up a change made in settings while this screen was in the
        // background.
        soundEnabled = mPreferences_setting.getBoolean(AppConstants.KEY_DIAL_SOUND, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only when it still points at this object, so a newer instance that has already
        // replaced it is kept.
        if (instance == this) {
            instance = null;
        }
        // Null if the loader thread has not yet published the pool.
        if (soundPool != null) {
            soundPool.release();
        }
    }


    private void initViews() {
        toolbar_title.setText(R.string.str_tel);
        callLogListView = (ListView) findViewById(R.id.lv_call_log);
        dialPanel = (LinearLayout) findViewById(R.id.ll_dial_panel);
        dialShow = (EditText) findViewById(R.id.et_dial_show);

        // callLogs is still null here; loadCallLogs supplies the real list right after.
        callLogAdapter = new CallLogAdapter(mContext, callLogs);
        callLogListView.setAdapter(callLogAdapter);
    }

    private void initListeners() {
        callLogListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads from the adapter's own data so the position matches what is on screen.
                final CallLogInfo callLog = callLogAdapter.getData().get(position);
                Acp.getInstance(mContext)
                        .request(new AcpOptions.Builder()
                                        .setPermissions(Permissions.CALL_PHONE_PERMISSIONS)
                                        .setDeniedMessage(mContext.getString(R.string.denied_msg_call_phone))
                                        .setRationalMessage(mContext.getString(R.string.ration_msg_call_phone))
                                        .build()
                                , new AcpListener() {
                                    @Override
                                    public void onGranted() {
                                        // The target number is taken only once call permission is
                                        // granted, and the bind request follows immediately.
                                        targetNumber = callLog.getNumber();
                                        requestBind();
                                    }

                                    @Override
                                    public void onDenied(List<String> deniedPermissions) {
                                    }
                                });
            }
        });
    }

    private void loadSounds() {
        Map<Integer, Integer> soundIds = new HashMap<Integer, Integer>();
        // With a maximum of one stream, a new key sound cuts off the one still playing.
        SoundPool soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 100);
        soundIds.put(R.raw.zero, soundPool.load(this, R.raw.zero, 1));
        soundIds.put(R.raw.one, soundPool.load(this, R.raw.one, 1));
        soundIds.put(R.raw.two, soundPool.load(this, R.raw.two, 1));
        soundIds.put(R.raw.three, soundPool.load(this, R.raw.three, 1));
        soundIds.put(R.raw.four, soundPool.load(this, R.raw.four, 1));
        soundIds.put(R.raw.five, soundPool.load(this, R.raw.five, 1));
        soundIds.put(R.raw.six, soundPool.load(this, R.raw.six, 1));
        soundIds.put(R.raw.seven, soundPool.load(this, R.raw.seven, 1));
        soundIds.put(R.raw.eight, soundPool.load(this, R.raw.eight, 1));
        soundIds.put(R.raw.nine, soundPool.load(this, R.raw.nine, 1));
        soundIds.put(R.raw.piano_0, soundPool.load(this, R.raw.piano_0, 1));
        soundIds.put(R.raw.tata, soundPool.load(this, R.raw.tata, 1));
        // soundPool is assigned before soundIds; with both fields volatile, a thread that sees a
        // non-null soundIds also sees the pool.
        this.soundPool = soundPool;
        this.soundIds = soundIds;
    }

    protected void playSound(int resId) {
        // A resource id of 0 means there is no sound, so nothing plays; neither does a key pressed
        // before the sounds have loaded.
        if (resId == 0 || soundIds == null) {
            return;
        }
        // With sounds enabled, a key plays its own sound when one is mapped. With sounds off,
        // every key plays the tata sound.
        if (soundEnabled) {
            if (soundIds.get(resId) != null) {
                soundPool.play(soundIds.get(resId), 1, 1, 0, 0, 1);
            }
        } else {
            soundPool.play(soundIds.get(R.raw.tata), 1, 1, 0, 0, 1);
        }
    }

    public void doClick(View v) {
        switch (v.getId()) {
            // 拨号键
            case R.id.tv_dial_one:
                // Keys 1, 3, 5, 7 and 9 and the send key check mUserId; at zero or below they open
                // the login prompt and neither play a sound nor type.
                if (mUserId <= 0) {
                    UiUtils.promptLogin(mContext);
                    return;
                }
                playSound(R.raw.one);
                appendDigit("1");
                break;
            case R.id.ll_dial_two:
                playSound(R.raw.two);
                appendDigit("2");
                break;
            case R.id.ll_dial_three:
                if (mUserId <= 0) {
                    UiUtils.promptLogin(mContext);
                    return;
                }
                playSound(R.raw.three);
                appendDigit("3");
                break;
            case R.id.ll_dial_four:
                playSound(R.raw.four);
                appendDigit("4");
                break;
            case R.id.ll_dial_five:
                if (mUserId <= 0) {
                    UiUtils.promptLogin(mContext);
                    return;
                }
                playSound(R.raw.five);
                appendDigit("5");
                break;
            case R.id.ll_dial_six:
                playSound(R.raw.six);
                appendDigit("6");
                break;
            case R.id.ll_dial_seven:
                if (mUserId <= 0) {
                    UiUtils.promptLogin(mContext);
                    return;
                }
                playSound(R.raw.seven);
                appendDigit("7");
                break;
            case R.id.ll_dial_eight:
                playSound(R.raw.eight);
                appendDigit("8");
                break;
            case R.id.ll_dial_nine:
                if (mUserId <= 0) {
                    UiUtils.promptLogin(mContext);
                    return;
                }
                playSound(R.raw.nine);
                appendDigit("9");
                break;
            case R.id.ll_dial_zero:
                playSound(R.raw.zero);
                appendDigit("0");
                break;
            case R.id.ll_dial_del:
                playSound(R.raw.piano_0);
                // Backspace on an empty input only plays the sound.
                if (inputText.length() > 0) {
                    updateInput("", true);
                }
                break;
            case R.id.ll_dial_send:
                if (mUserId <= 0) {
                    UiUtils.promptLogin(mContext);
                    return;
                }
                // Spaces from the display format are removed, e.g. "138 0000 1234" becomes
                // "13800001234"; an empty result sends nothing.
                targetNumber = dialShow.getText().toString().replace(" ", "").trim();
                if (TextUtils.isEmpty(targetNumber)) {
                    return;
                }
                // 请求拨号权限
                Acp.getInstance(mContext)
                        .request(new AcpOptions.Builder()
                                        .setPermissions(Permissions.CALL_PHONE_PERMISSIONS)
                                        .setDeniedMessage(mContext.getString(R.string.denied_msg_call_phone))
                                        .setRationalMessage(mContext.getString(R.string.ration_msg_call_phone))
                                        .build()
                                , new AcpListener() {
                                    @Override
                                    public void onGranted() {
                                        requestBind();
                                    }

                                    @Override
                                    public void onDenied(List<String> deniedPermissions) {
                                    }
                                });
                break;

            // 说明
            case R.id.tv_dial_explain:
                playSound(R.raw.piano_0);
                showExplainDialog();
                break;

        }
    }

    private void appendDigit(String digit) {
        updateInput(digit, false);
    }

    // 输入格式为 "xxx xxxx xxxx"，删除时连同空格一起删除
    private void updateInput(String key, boolean backspace) {
        // Appending at length 3 or 8 inserts a space before the digit, e.g. "138" plus "0" gives
        // "138 0". Backspace at length 4 or 9 drops two characters, e.g. "138 " becomes "13"; at
        // any other length it drops one.
        if (!backspace) {
            if (inputText.length() == 3 || inputText.length() == 8) {
                inputText = inputText + " " + key;
            } else {
                inputText = inputText + key;
            }
        } else {
            if (inputText.length() == 4 || inputText.length() == 9) {
                inputText = inputText.substring(0, inputText.length() - 2);
            } else {
                inputText = inputText.substring(0, inputText.length() - 1);
            }
        }

        // The cursor is moved to the end so the next key press appears after the last digit.
        dialShow.setText(inputText);
        dialShow.setSelection(dialShow.length());
    }

    public void loadCallLogs() {
        // When nothing is stored, or parsing yields null, an empty list is used instead so the
        // adapter never gets null.
        callLogs = JSON.parseArray(mPreferences_userinfo.getString("key_calllog", ""), CallLogInfo.class);
        if (callLogs == null) {
            callLogs = new ArrayList<>();
        }
        callLogAdapter.setData(callLogs);
    }

    /**
     * 服务器获取中间号
     */
    private void requestBind() {
        // The same millisecond timestamp is sent as a field and fed into the token, so the two
        // stay paired.
        long timestamp = new Date().getTime();
        Map<String, String> params = new HashMap<String, String>();
        params.put("userid", mUserId + "");
        params.put("timestamp", timestamp + "");
        params.put("phonea", mPhoneNum);
        params.put("phoneb", targetNumber);
        params.put("token", RequestSigner.signWithCounter(mUserId, timestamp));

        HttpUtils.post(mContext, "DCPhoneBind.ashx", params, new HttpCallback() {
            @Override
            public void onSuccess(final String result) {
                // -999 stays if the response cannot be parsed, or if a success carries no middle
                // number, and it is shown as a connection error. A response that parses but has no
                // "code" counts as 1, which is success.
                int code = -999;
                String des = "";
                try {
                    JSONObject jObj = new JSONObject(result);
                    code = jObj.optInt("code", 1);
                    des = jObj.optString("des");
                    JSONObject jResult = jObj.optJSONObject("result");
                    // The middle number is reset to empty when the response has no result object,
                    // so a value from an earlier bind is not reused.
                    middleNumber = jResult == null ? "" : jResult.optString("MiddleNumber");
                    if (code > 0 && TextUtils.isEmpty(middleNumber)) {
                        code = -999;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    if (code > 0) {
                        // 显示拨号确认提示框
                        if (mPreferences_setting.getBoolean(AppConstants.KEY_DIAL_CONFIRM, true)) {
                            showConfirmDialog();
                        } else {
                            dialLine();
                        }
                    } else {
                        // -9 opens the balance dialog; any other code of zero or below shows the
                        // server's description, and nothing at all when that is empty.
                        if (code == -9) {
                            showBalanceDialog(des);
                        } else if (code == -999) {
                            UiUtils.showToastRes(mContext, R.string.connct_error);
                        } else {
                            if (!TextUtils.isEmpty(des)) {
                                showMessageDialog(des);
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

    }

    private void showBalanceDialog(String msg) {
        AlertDialog.Builder builder = UiUtils.newAlertBuilder(mContext);
        // An empty server message falls back to the built-in short-time text.
        builder.setMessage(TextUtils.isEmpty(msg) ? mContext.getResources().getString(R.string.dialog_time_short) : msg)
                .setPositiveButton(R.string.str_go_buy, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        Intent intent = new Intent(mContext, VipCenterBActivity.class);
                        startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false);

        builder.create().show();
    }

    private void showMessageDialog(String msg) {
        AlertDialog.Builder builder = UiUtils.newAlertBuilder(mContext);
        builder.setMessage(msg)
                .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        builder.create().show();
    }

    private void cancelBind() {
        // 取消绑定
        long timestamp = new Date().getTime();
        Map<String, String> params = new HashMap<String, String>();
        params.put("userid", mUserId + "");
        params.put("timestamp", timestamp + "");
        params.put("phonea", mPhoneNum);
        params.put("phoneb", targetNumber);
        params.put("middlenumber", middleNumber);
        params.put("token", RequestSigner.signWithCounter(mUserId, timestamp));

        HttpUtils.post(mContext, "DCPhoneCancel.ashx", params, new HttpCallback() {
            @Override
            public void onSuccess(final String result) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 101 is the request code dialLine uses for the call intent, so returning from any call it
        // started triggers the cancel request.
        if (requestCode == 101) {
            cancelBind();
        }
    }

    private void showConfirmDialog() {
        AlertDialog.Builder builder = UiUtils.newAlertBuilder(mContext);
        builder.setMessage(mContext.getResources().getString(R.string.dial_line_with_num, middleNumber))
                .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        dialLine();
                        // Confirming turns off this dialog for later calls.
                        mPreferences_setting.edit().putBoolean(AppConstants.KEY_DIAL_CONFIRM, false).commit();
                    }
                })
                .setCancelable(false);

        builder.create().show();
    }

    private void dialLine() {
        // 保存电话号码到通讯录
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            // The middle number is saved as a contact under the dial_vip_line label, and only when
            // contact-write permission is already granted.
            ContactUtils.saveContact(mContext, getResources().getString(R.string.dial_vip_line), middleNumber);
        }
        // 拨打电话
        Intent intent = new Intent(Intent.ACTION_CALL);
        // The call goes to the middle number, not to the target; the target is recorded only in
        // the call log.
        Uri data = Uri.parse("tel:" + middleNumber);
        intent.setData(data);
        startActivityForResult(intent, 101);

        // The log is re-read from preferences before the entry is added, so the saved list is the
        // base and the new entry is not lost.
        callLogs = JSON.parseArray(mPreferences_userinfo.getString("key_calllog", ""), CallLogInfo.class);
        if (callLogs == null) {
            callLogs = new ArrayList<>();
        }
        CallLogInfo log = new CallLogInfo();
        log.setNumber(targetNumber);
        log.setDate(System.currentTimeMillis());
        // Index 0 keeps the newest call at the top of the list.
        callLogs.add(0, log);
        callLogAdapter.setData(callLogs);
        mPreferences_userinfo.edit().putString("key_calllog", JSON.toJSONString(callLogs)).commit();
    }

    private void showExplainDialog() {
        AlertDialog.Builder builder = UiUtils.newAlertBuilder(mContext);
        builder.setMessage(R.string.dial_explain)
                .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        builder.create().show();
    }

}
