/*
 * Hosts three tabs (dial, contacts and my), each running its own activity inside a TabHost, and
 * opens on the first tab. The tags name the tabs, and the labels come from string resources.
 */
package com.wellaza.pcall.bactivity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.wellaza.pcall.R;

/**
 * 主界面：拨号、通讯录、我的三个标签页
 */
public class MainTabBActivity extends TabActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_b_main_tab);
        TabHost tabHost = getTabHost();
        addTab(tabHost, "dial", R.string.str_tel, DialBActivity.class);
        addTab(tabHost, "contacts", R.string.str_contacts, MailListBActivity.class);
        addTab(tabHost, "my", R.string.str_my, MyInfoBActivity.class);
        tabHost.setCurrentTab(0);
    }

    private void addTab(TabHost tabHost, String tag, int labelRes, Class<?> cls) {
        // Giving the tab an Intent as content makes the TabHost launch that activity as the tab's
        // body.
        tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(getString(labelRes)).setContent(new Intent(this, cls)));
    }
}
