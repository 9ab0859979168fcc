/*
 * Contacts screen. After the contacts permission is granted, a background thread reads every
 * contact that has a name and a phone number, one entry per number, and sorts them by first pinyin
 * letter. They are shown under a search bar and a letter index. Tapping a contact asks for the
 * call permission, then posts a bind request pairing the user's number with the contact's. The
 * middle number from that response is dialed instead, after a one-time prompt, and the dial is
 * prepended to a JSON call log kept in preferences. Returning from the call (request code 101)
 * posts a cancel request; dialNumber and middleNumber carry the numbers across these steps.
 */
package com.wellaza.pcall.bactivity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.wellaza.pcall.R;
import com.wellaza.pcall.adapter.ContactAdapter;
import com.wellaza.pcall.bapplication.AppConstants;
import com.wellaza.pcall.bbean.CallLogInfo;
import com.wellaza.pcall.bbean.ContactMember;
import com.wellaza.pcall.bview.MyLetterView;
import com.wellaza.pcall.util.ContactUtils;
import com.wellaza.pcall.util.HttpCallback;
import com.wellaza.pcall.util.HttpUtils;
import com.wellaza.pcall.util.Permissions;
import com.wellaza.pcall.util.RequestSigner;
import com.wellaza.pcall.util.UiUtils;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class MailListBActivity extends BaseBActivity {

    private TextView failedView;
    private ContactAdapter adapter;
    private ListView contactList;
    private View searchBar;
    private EditText searchEdit;
    private ImageButton clearButton;
    /**
     * Null until loadContacts fills it. The adapter is created with that null value and receives
     * the loaded list later through setData.
     */
    private List<ContactMember> contacts;
    private TextView letterHint;
    private MyLetterView letterBar;
    private RelativeLayout permissionPanel;

    /**
     * The contact number chosen in the list. It is sent as phoneb in the bind and cancel requests
     * and stored in the call log.
     */
    private String dialNumber = "";
    /**
     * Taken from the bind response. It is the number actually dialed and saved as a contact, and
     * it is sent back in the cancel request.
     */
    private String middleNumber = "";
    private List<CallLogInfo> callLogs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_b_maillist);
        // From API 21 on, the toolbar panel's top margin is set to the status bar height, which
        // moves the panel below the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams)rl_toolbar_panel.getLayoutParams();
            p.topMargin = UiUtils.getStatusBarHeight(this);
        }

        initViews();
        initListeners();

        //权限请求
        Acp.getInstance(mContext)
                .request(new AcpOptions
                        .Builder()
                        .setPermissions(Permissions.CONTACTS_PERMISSIONS)
                        .setDeniedMessage(mContext.getString(R.string.denied_msg_contacts))
                        .setRationalMessage(mContext.getString(R.string.ration_msg_contacts))
                        .build(), new AcpListener() {
                    @Override
                    public void onGranted() {
                        // The contact queries run on a new thread; loadContacts posts its UI
                        // changes back through runOnUiThread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                loadContacts();
                            }
                        }).start();
                    }

                    @Override
                    public void onDenied(List<String> deniedPermissions) {
                        // On refusal the list panel is hidden and the failure text is shown in its
                        // place.
                        permissionPanel.setVisibility(RelativeLayout.GONE);
                        failedView.setVisibility(View.VISIBLE);
                    }
                });
    }

    private void initViews() {
        toolbar_title.setText(R.string.str_contacts);
        permissionPanel = (RelativeLayout) findViewById(R.id.rl_mail_panel);
        contactList = (ListView) findViewById(R.id.lv_mlist);
        failedView = (TextView) findViewById(R.id.tv_cantact_failed);
        letterHint = (TextView) findViewById(R.id.dialog);
        letterBar = (MyLetterView) findViewById(R.id.right_letter);
        letterBar.setTextView(letterHint);
        letterBar.setOnTouchingLetterChangedListener(new LetterListener());

        searchBar = LayoutInflater.from(mContext).inflate(R.layout.view_b_search_bar, null);
        searchEdit = (EditText) searchBar.findViewById(R.id.et_query);
        clearButton = (ImageButton) searchBar.findViewById(R.id.iv_search_clear);
        // The search bar is added as a list header, so it takes list position 0 and every contact
        // row is shifted by one.
        contactList.addHeaderView(searchBar);
        adapter = new ContactAdapter(mContext, contacts);
        contactList.setAdapter(adapter);
    }

    private void initListeners() {
        contactList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only a finger-driven scroll clears focus and hides the keyboard; fling and idle
                // states leave the keyboard as it is.
                if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {
                    searchEdit.clearFocus();
                    UiUtils.hideKeyboardFromView(mContext, searchEdit);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // Each keystroke re-filters the adapter, and any exception from the filter is
                    // swallowed so typing continues.
                    adapter.getFilter().filter(s.toString());
                } catch (Exception e) {
                }
                if (s.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiUtils.hideKeyboard(mContext);
                searchEdit.getText().clear();
            }
        });

        contactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Subtracts the search header. A tap on the header gives -1 and is ignored.
                final int realPosition = position - 1;
                if (realPosition < 0) {
                    return;
                }
                final ContactMember member = adapter.getData().get(realPosition);

                Acp.getInstance(mContext)
                        .request(new AcpOptions
                                .Builder()
                                .setPermissions(Permissions.CALL_PHONE_PERMISSIONS)
                                .setDeniedMessage(mContext.getString(R.string.denied_msg_call_phone))
                                .setRationalMessage(mContext.getString(R.string.ration_msg_call_phone))
                                .build(), new AcpListener() {
                            @Override
                            public void onGranted() {
                                // dialNumber is set only after the call permission is granted, and
                                // bindPhone then sends it.
                                dialNumber = member.getPhoneNum();
                                bindPhone();
                            }

                            @Override
                            public void onDenied(List<String> deniedPermissions) {

                            }
                        });
            }
        });
    }

    /**
     * Runs on a worker thread. Contacts are queried in sort_key order with localized collation.
     * Each phone number of a contact becomes its own ContactMember, so a contact with two numbers
     * appears twice.
     */
    public void loadContacts() {

        contacts = new ArrayList<>();
        Cursor cursor = null, phones = null;
        try {
            cursor = mContext.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                    null, null, null, "sort_key COLLATE LOCALIZED asc");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    if (TextUtils.isEmpty(contactName))
                        continue;
                    long contactId = cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                    String sortKey = cursor.getString(cursor.getColumnIndex("sort_key"));
                    int hasPhone = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                    String firstLetter = firstLetterOf(contactName);
                    if (hasPhone > 0) {
                        // Phone rows are fetched per contact by CONTACT_ID. This cursor is closed
                        // after each contact and reassigned for the next one.
                        phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId, null, null);
                        if (phones.moveToFirst()) {
                            do {
                                // Spaces, hyphens and +86 are removed. Example: +86 10-1234
                                // becomes 101234.
                                String phoneNo = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)).replace(" ", "")
                                        .replace("-", "").replace("+86", "");
                                ContactMember member = new ContactMember();
                                member.setContactId(contactId);
                                member.setContactName(contactName);
                                member.setPhoneNum(phoneNo);
                                member.setFirstLetter(firstLetter);
                                contacts.add(member);
                            } while (phones.moveToNext());
                        }
                        phones.close();
                    }
                }
                cursor.close();
            }
            // Collections.sort is stable, so contacts that share a first letter keep the sort_key
            // order from the query.
            Collections.sort(contacts, new ContactComparator());

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.setData(contacts);
                    permissionPanel.setVisibility(RelativeLayout.VISIBLE);
                    failedView.setVisibility(View.GONE);
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Closes what an exception left open; closing a cursor twice does no harm.
            if (cursor != null) cursor.close();
            if (phones != null) phones.close();
        }
    }

    private String firstLetterOf(String contactName) {
        StringBuffer buffer = new StringBuffer();
        // contactName is non-empty here because loadContacts skips empty names. pinyin4j returns
        // null for a character with no Chinese reading, and that character is then used itself;
        // for a character with several readings, the first reading is taken. Examples: a name
        // starting with 张 reads zhang and gives Z, Bob gives B.
        char firstChar = contactName.charAt(0);
        String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(firstChar);
        String firstLetter = pinyin == null ? null : pinyin[0];
        if (firstLetter != null) {
            buffer.append(firstLetter.charAt(0));
        } else {
            buffer.append(firstChar);
        }
        String letter = buffer.toString().toUpperCase(Locale.CHINESE);
        // Anything that is not a single letter A–Z after upper-casing, such as a digit or a
        // symbol, falls into the # group; a name like 3M gives #.
        if (letter.matches("[A-Z]")) {
            return letter;
        }
        return "#";
    }

    private void bindPhone() {
        long timestamp = new Date().getTime();
        Map<String, String> map = new HashMap<>();
        // The token is signed from the user id and the timestamp only. phonea is the user's own
        // number and phoneb is the chosen contact.
        map.put("userid", mUserId + "");
        map.put("timestamp", timestamp + "");
        map.put("phonea", mPhoneNum);
        map.put("phoneb", dialNumber);
        map.put("token", RequestSigner.signWithCounter(mUserId, timestamp));

        HttpUtils.post(mContext, "DCPhoneBind.ashx", map, new HttpCallback() {
                    @Override
                    public void onSuccess(String responseInfo) {

                        int code = -999;
                        String des = "";
                        try {
                            JSONObject json = new JSONObject(responseInfo);
                            code = json.optInt("code", 1);
                            des = json.optString("des");
                            JSONObject result = json.optJSONObject("result");
                            // MiddleNumber from the result object is what startDial dials and what
                            // cancelCall sends back.
                            middleNumber = result.optString("MiddleNumber");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            if (code > 0) {
                                // KEY_SHOW_DIAL_PROMPT defaults to true, so the prompt appears
                                // until the user confirms it once in showDialPrompt; after that,
                                // the number is dialed directly.
                                if (mPreferences_setting.getBoolean(AppConstants.KEY_SHOW_DIAL_PROMPT, true)) {
                                    showDialPrompt();
                                } else {
                                    startDial();
                                }
                            } else {
                                // Code -9 opens the purchase dialog. Other non-positive codes show
                                // des in a plain dialog when it is present, so the -999 parse
                                // sentinel with an empty des shows nothing.
                                if (code == -9) {//提示充值
                                    showBuyVipDialog(des);
                                } else if (!TextUtils.isEmpty(des)) {
                                    showMessage(des);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
        );
    }

    private void showMessage(String message) {
        AlertDialog.Builder builder = UiUtils.newAlertBuilder(mContext);
        builder.setMessage(message)
                .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    private void showBuyVipDialog(String des) {
        AlertDialog.Builder builder = UiUtils.newAlertBuilder(mContext);
        // Falls back to the dialog_time_short text when the server gave no description. The dialog
        // can't be closed with back, only with its two buttons.
        builder.setMessage(TextUtils.isEmpty(des) ? mContext.getResources().getString(R.string.dialog_time_short) : des)
                .setPositiveButton(R.string.str_go_buy, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(mContext, VipCenterBActivity.class);
                        startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false);
        builder.create().show();
    }

    private void cancelCall() {
        long timestamp = new Date().getTime();
        Map<String, String> map = new HashMap<>();
        map.put("userid", mUserId + "");
        map.put("timestamp", timestamp + "");
        map.put("phonea", mPhoneNum);
        map.put("phoneb", dialNumber);
        // Sends the same numbers as the bind, plus the middle number the bind returned; the
        // response body is not used.
        map.put("middlenumber", middleNumber);
        map.put("token", RequestSigner.signWithCounter(mUserId, timestamp));

        HttpUtils.post(mContext, "DCPhoneCancel.ashx", map, new HttpCallback() {
            @Override
            public void onSuccess(String responseInfo) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 101 is the request code startDial uses for the call intent, so returning from that call
        // triggers the cancel request.
        if (requestCode == 101) {
            cancelCall();
        }
    }

    private void showDialPrompt() {
        AlertDialog.Builder builder = UiUtils.newAlertBuilder(mContext);
        builder.setMessage(mContext.getResources().getString(R.string.dial_line_with_num, middleNumber))
                .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        startDial();
                        // Confirming dials and clears the flag, so later successful binds skip
                        // this prompt. The dialog is not cancelable, so confirming is the only way
                        // to close it.
                        mPreferences_setting.edit().putBoolean(AppConstants.KEY_SHOW_DIAL_PROMPT, false).commit();
                    }
                })
                .setCancelable(false);
        builder.create().show();
    }

    private void startDial() {
        //保存到联系人
        if (ActivityCompat
                .checkSelfPermission(mContext, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            ContactUtils.saveContact(mContext, getResources().getString(R.string.dial_vip_line), middleNumber);
        }

        //直接拨号联系人拨号中心号
        Intent dialIntent = new Intent(Intent.ACTION_CALL);
        dialIntent.setData(Uri.parse("tel:" + middleNumber));
        startActivityForResult(dialIntent, 101);//启动
        // The call log is a JSON array in user preferences, and a fresh list is started when
        // reading it yields null. The new entry holds the contact's number, not the middle number,
        // and goes in at index 0, so the list is newest first.
        callLogs = JSON.parseArray(mPreferences_userinfo.getString("key_calllog", ""), CallLogInfo.class);
        if (callLogs == null)
            callLogs = new ArrayList<>();
        CallLogInfo info = new CallLogInfo();
        info.setNumber(dialNumber);
        info.setDate(System.currentTimeMillis());
        callLogs.add(0, info);
        mPreferences_userinfo.edit().putString("key_calllog", JSON.toJSONString(callLogs)).commit();
        // If the dial screen has a live instance, it reloads the log so the new entry appears
        // there.
        if (DialBActivity.getInstance() != null)
            DialBActivity.getInstance().loadCallLogs();
    }

    /**
     * Orders by first letter, with the # group before every letter. For example, # against A gives
     * -1, B against A gives a positive value, and two # entries compare equal.
     */
    public class ContactComparator implements Comparator {
        public int compare(Object o1, Object o2) {
            return compareMembers((ContactMember) o1, (ContactMember) o2);
        }

        public int compareMembers(ContactMember m1, ContactMember m2) {
            if (m1.getFirstLetter().equals("#") && m2.getFirstLetter().equals("#")) {
                return 0;
            } else if (m1.getFirstLetter().equals("#")) {
                return -1;
            } else if (m2.getFirstLetter().equals("#")) {
                return 1;
            } else {
                return (m1.getFirstLetter()).compareTo(m2.getFirstLetter());
            }
        }
    }

    /**
     * 按字母快速定位联系人
     */
    private class LetterListener implements MyLetterView.OnTouchingLetterChangedListener {

        @Override
        public void onTouchingLetterChanged(String s) {
            // Maps the touched index letter to the adapter row of the first contact with that
            // letter.
            int index = adapter.getPositionForLetter(s.charAt(0));
            // -1 means no contact starts with that letter, and the list is then left where it is.
            // The search bar header comes first, so the row's list position is shifted by it.
            if (index != -1) {
                contactList.setSelection(index + contactList.getHeaderViewsCount());
            }
        }
    }
}
