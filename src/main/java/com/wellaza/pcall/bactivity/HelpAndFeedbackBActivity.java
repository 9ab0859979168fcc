/*
 * Adds two feedback entry points on top of a web-view screen: a toolbar button that opens the
 * user's feedback list, and a panel that opens the advice form, which asks for login first when no
 * user is signed in.
 */
package com.wellaza.pcall.bactivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.wellaza.pcall.R;
import com.wellaza.pcall.util.UiUtils;

public class HelpAndFeedbackBActivity extends WebViewBActivity {

    private LinearLayout feedbackPanel;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFeedbackView();
        initListeners();
    }


    private void initFeedbackView() {
        // The right toolbar text is set and made visible here, and the panel is shown too.
        toolbar_tv_right.setText(R.string.my_feedback);
        toolbar_tv_right.setVisibility(View.VISIBLE);
        feedbackPanel = (LinearLayout) findViewById(R.id.ll_add_feedback);
        feedbackPanel.setVisibility(View.VISIBLE);
    }

    private void initListeners() {
        toolbar_tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MyFeedBackBActivity.class);
                startActivity(intent);
            }
        });

        feedbackPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A user id of zero or below opens the login prompt instead of the advice form.
                if (mUserId <= 0) {
                    UiUtils.promptLogin(mContext);
                    return;
                }
                Intent intent = new Intent(mContext, AdviceBActivity.class);
                startActivity(intent);
            }
        });
    }

}
