/*
 * Each post builds one Request to the configured server and runs it on a new background thread. It
 * always delivers the body to the callback's onSuccess on the main thread.
 */
package com.wellaza.pcall.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.request.base.Request;
import com.wellaza.pcall.bapplication.AppConstants;

import java.util.Map;

/**
 * 向服务器 POST 表单：后台线程发送，结果回到主线程
 */
public class HttpUtils {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void post(Context context, String api, Map<String, String> params, final HttpCallback callback) {
        final Request request = new Request(AppConstants.serverUrl + api, params);
        // This runs synchronously on the caller's thread, before any network work starts.
        callback.onStart(request);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body;
                try {
                    body = request.execute();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure becomes an empty body, so onSuccess is still called exactly once
                    // and must cope with an unparsable reply.
                    body = "";
                }
                final String result = body;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(result);
                    }
                });
            }
        }).start();
    }
}
