/*
 * Adds to the base screen the stored phone number, handles to the user and setting preference
 * files, and the toolbar panel. onCreate fills these before a subclass calls setContentView. The
 * setContentView override looks up the panel after the parent class has found the other toolbar
 * views.
 */
package com.wellaza.pcall.bactivity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.wellaza.pcall.R;
import com.wellaza.pcall.bapplication.AppConstants;

/**
 * 登录后界面的基类：用户手机号、用户与设置两份存储、标题栏面板
 */
public class BaseBActivity extends BaseSimpleBActivity {
    protected String mPhoneNum;
    protected SharedPreferences mPreferences_userinfo;
    protected SharedPreferences mPreferences_setting;
    protected RelativeLayout rl_toolbar_panel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPreferences_userinfo = getSharedPreferences(AppConstants.PREF_USERINFO, Context.MODE_PRIVATE);
        mPreferences_setting = getSharedPreferences(AppConstants.PREF_SETTING, Context.MODE_PRIVATE);
        // Empty string when no phone is saved, as after logout removes it.
        mPhoneNum = mPreferences_userinfo.getString(AppConstants.KEY_PHONE, "");
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Stays null if the layout has no view with this id.
        rl_toolbar_panel = (RelativeLayout) findViewById(R.id.rl_toolbar_panel);
    }
}
