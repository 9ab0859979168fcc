/*
 * Holds app-wide values: the server address, a storage folder, share text, and the names of two
 * preference files with their keys. The code shown uses the user id and phone keys with the
 * userinfo file, and the device id key with the setting file.
 */
package com.wellaza.pcall.bapplication;

import android.os.Environment;

/**
 * 常量与设置键
 */
public class AppConstants {
    /** 服务器地址：运行与测试把它指向本机的后台替身 */
    public static String serverUrl = "http://127.0.0.1:8080/";

    /** 发布证书的 SHA-1 摘要；本项目没有发布密钥，留空则签名校验不通过 */
    public static final String RELEASE_SIGNATURE_SHA1 = "";

    /**
     * Built once when the class loads, from the external storage root, and it ends in a slash so
     * file names can be appended directly.
     */
    public static final String appDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/pcall/";
    public static final String shareText = "我在用这个隐私号通话应用打电话，号码不外泄，推荐给你：http://app.example/";

    /**
     * File names passed to getSharedPreferences by the screens and helpers.
     */
    public static final String PREF_USERINFO = "userinfo";
    public static final String PREF_SETTING = "setting";
    public static final String KEY_USER_ID = "key_userid";
    public static final String KEY_PHONE = "key_phone";
    public static final String KEY_DEVICE_ID = "key_device_id";
    public static final String KEY_FIRST_DIAL_EXPLAIN = "key_first_dial_explain";
    public static final String KEY_DIAL_SOUND = "key_dial_sound";
    public static final String KEY_DIAL_CONFIRM = "key_dial_confirm";
    public static final String KEY_SHOW_DIAL_PROMPT = "key_show_dial_prompt";
    public static final String prefWxIdKey = "key_wx_id";
}
