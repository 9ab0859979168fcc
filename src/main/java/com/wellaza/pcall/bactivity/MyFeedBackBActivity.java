/*
 * Loads the current user's past feedback and shows each entry as one text row of content and time.
 * The request carries the user id, a timestamp and a token signed from that same id and time. The
 * reply is read the same way as when feedback is sent, and the rows are built only on a positive
 * code.
 */
package com.wellaza.pcall.bactivity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.wellaza.pcall.R;
import com.wellaza.pcall.util.HttpCallback;
import com.wellaza.pcall.util.HttpUtils;
import com.wellaza.pcall.util.RequestSigner;
import com.wellaza.pcall.util.UiUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的反馈：当前用户提交过的反馈
 */
public class MyFeedBackBActivity extends BaseBActivity {
    private ListView feedbackListView;
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_b_my_feedback);
        toolbar_title.setText(R.string.my_feedback);
        toolbar_iv_left.setVisibility(View.VISIBLE);
        toolbar_iv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });
        feedbackListView = (ListView) findViewById(R.id.lv_feedback);
        emptyView = (TextView) findViewById(R.id.tv_feedback_empty);
        // The ListView shows this view whenever it has no adapter or an empty one, so it is
        // visible while loading and when nothing comes back.
        feedbackListView.setEmptyView(emptyView);
        loadFeedback();
    }

    private void loadFeedback() {
        long curtime = new Date().getTime();
        Map<String, String> params = new HashMap<>();
        params.put("userid", mUserId + "");
        params.put("timestamp", curtime + "");
        params.put("token", RequestSigner.signWithCounter(mUserId, curtime));
        HttpUtils.post(mContext, "DCGetFeedBack.ashx", params, new HttpCallback() {
            @Override
            public void onSuccess(String json) {
                // -999 remains only if the body is not valid JSON. A reply that lacks code counts
                // as success, because the default is 1.
                int errorCode = -999;
                String errorMsg = "";
                List<String> items = new ArrayList<>();
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    errorCode = jsonObject.optInt("code", 1);
                    errorMsg = jsonObject.optString("des");
                    JSONArray result = jsonObject.optJSONArray("result");
                    // A missing result array gives an empty list. A malformed entry throws and
                    // ends the loop, keeping the entries read so far.
                    for (int i = 0; result != null && i < result.length(); i++) {
                        JSONObject item = result.getJSONObject(i);
                        // Each row joins Content and AddTime with a newline; missing fields become
                        // empty strings.
                        items.add(item.optString("Content") + "\n" + item.optString("AddTime"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (errorCode > 0) {
                    // A fresh adapter is set on each successful load.
                    feedbackListView.setAdapter(new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, items));
                } else if (errorCode == -999) {
                    UiUtils.showToastRes(mContext, R.string.connct_error);
                } else if (!TextUtils.isEmpty(errorMsg)) {
                    UiUtils.showToast(mContext, errorMsg);
                }
            }
        });
    }
}
