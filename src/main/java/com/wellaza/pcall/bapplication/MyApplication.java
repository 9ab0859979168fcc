/*
 * Keeps the running Application in a static field for code that has no Context, and clears the
 * saved login on logout.
 */
package com.wellaza.pcall.bapplication;

import android.app.Application;
import android.content.Context;

public class MyApplication extends Application {
    private static MyApplication instance;

    public static MyApplication getInstance() {
        // Null until onCreate has run.
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * 退出登录：清除保存的用户
     */
    public void logout() {
        // Removes only the id and phone, and commit writes synchronously. Screens created
        // afterwards read user id 0 and an empty phone.
        getSharedPreferences(AppConstants.PREF_USERINFO, Context.MODE_PRIVATE).edit()
                .remove(AppConstants.KEY_USER_ID)
                .remove(AppConstants.KEY_PHONE)
                .commit();
    }
}
