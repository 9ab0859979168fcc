/*
 * Shows the page named by the intent_url extra in a WebView, with the toolbar back button closing
 * the screen. It skips the login base class, so it reads no phone or preference handles.
 */
package com.wellaza.pcall.bactivity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.wellaza.pcall.R;

/**
 * 网页：显示 intent_url 指向的页面
 */
public class WebViewBActivity extends BaseSimpleBActivity {
    protected WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_b_webview);
        toolbar_iv_left.setVisibility(View.VISIBLE);
        toolbar_iv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });
        webView = (WebView) findViewById(R.id.wv_content);
        // Setting a WebViewClient keeps link clicks inside this WebView instead of handing them to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        // The caller must put the address in the intent_url extra.
        webView.loadUrl(getIntent().getStringExtra("intent_url"));
    }
}
