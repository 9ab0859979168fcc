/*
 * Base for the app's screens. onCreate caches the activity as mContext and reads the logged-in
 * user id. setContentView colours the status bar and looks up the toolbar views. Subclasses must
 * call setContentView before touching the toolbar fields, which are null until then.
 */
package com.wellaza.pcall.bactivity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.githang.statusbar.StatusBarCompat;
import com.wellaza.pcall.R;
import com.wellaza.pcall.bapplication.AppConstants;

/**
 * 界面基类：登录用户 id、状态栏颜色、标题栏控件
 */
public class BaseSimpleBActivity extends Activity {
    protected Context mContext;
    /**
     * 0 when no user id is saved, as after logout.
     */
    protected long mUserId;
    /** 为 false 时不设置状态栏颜色 */
    protected boolean mIsStatusBar = true;
    protected ImageView toolbar_iv_left;
    protected TextView toolbar_title;
    protected TextView toolbar_tv_right;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mUserId = getSharedPreferences(AppConstants.PREF_USERINFO, Context.MODE_PRIVATE).getLong(AppConstants.KEY_USER_ID, 0);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The flag is read only here, so a subclass must set it false before calling
        // setContentView for it to take effect.
        if (mIsStatusBar) {
            StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.color_primary));
        }
        toolbar_iv_left = (ImageView) findViewById(R.id.iv_toolbar_left);
        toolbar_title = (TextView) findViewById(R.id.tv_toolbar_title);
        toolbar_tv_right = (TextView) findViewById(R.id.tv_toolbar_right);
    }

    /**
     * The default back action just closes the screen; subclasses can override it.
     */
    protected void onBack() {
        finish();
    }
}
