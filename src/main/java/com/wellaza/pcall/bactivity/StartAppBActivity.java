/*
 * Entry screen shown full screen with a transparent status bar. It first checks the package
 * signature and closes if the check fails; otherwise it stores itself in a static field,
 * initialises DeviceId and sends an already signed-in user (mUserId > 0) straight to
 * MainTabBActivity. Other users get a start button that opens LoginBActivity and a link to the
 * agreement page. Each resume makes sure the app directory and its .nomedia marker exist.
 */
package com.wellaza.pcall.bactivity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.wellaza.pcall.R;
import com.wellaza.pcall.bapplication.AppConstants;
import com.wellaza.pcall.openudid.DeviceId;
import com.wellaza.pcall.util.SignatureVerifier;
import com.githang.statusbar.StatusBarCompat;

import java.io.File;
import java.io.IOException;

/**
 * Description: APP开启界面
 */
public class StartAppBActivity extends BaseSimpleBActivity {
    /**
     * Set only after the signature check passes; getInstance() returns null before that and after
     * this instance is destroyed.
     */
    private static StartAppBActivity instance;
    private TextView startButton, agreementText;

    public static StartAppBActivity getInstance() {
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
        mIsStatusBar = false;
        StatusBarCompat.setStatusBarColor(this, Color.TRANSPARENT);
        setContentView(R.layout.activity_b_start);

        // The return after finish() stops views, listeners and DeviceId from being set up when the
        // check fails.
        if (!SignatureVerifier.isSignatureValid(this, getPackageName())) {
            finish();
            return;
        }

        instance = this;
        initViews();
        setListeners();

        DeviceId.init(this);

        // Signed-in users skip this screen; finish() takes it off the back stack.
        if (mUserId > 0) {
            startActivity(new Intent(mContext, MainTabBActivity.class));
            finish();
        }
    }

    private void initViews() {
        startButton = (TextView) findViewById(R.id.tv_start_use);
        agreementText = (TextView) findViewById(R.id.tv_agreement);
    }

    private void setListeners() {
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, LoginBActivity.class);
                startActivity(intent);
            }
        });

        agreementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, WebViewBActivity.class);
                intent.putExtra("intent_url", "http://app.example/rule.html");
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        File file = new File(AppConstants.appDir);
        if (!file.exists()) {
            file.mkdirs();
        }

        // Android's media scanner skips directories that contain a .nomedia file; createNewFile is
        // only called when the file is missing, and an IOException is only logged.
        File noMediaFile = new File(file, ".nomedia");
        try {
            if (!noMediaFile.exists()) {
                noMediaFile.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only if it still points to this object, so an older instance being destroyed
        // cannot null out a newer one.
        if (instance == this) {
            instance = null;
        }
    }
}
