/*
 * Base class for HttpUtils.post results; onStart is optional and receives the request before it is
 * sent.
 */
package com.wellaza.pcall.util;

import com.lzy.okgo.request.base.Request;

/**
 * 网络请求回调，均在主线程执行。连接失败或非 2xx 时 onSuccess 收到的内容无法解析为 JSON。
 */
public abstract class HttpCallback {
    public void onStart(Request request) {
    }

    public abstract void onSuccess(String responseInfo);
}
