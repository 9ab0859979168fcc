/*
 * Produces MD5 signatures as 32 lowercase hex characters. sign() joins its parts with no separator
 * and appends the app key. WxPayHelper also calls md5() directly and uppercases the result.
 */
package com.wellaza.pcall.util;

import java.security.MessageDigest;

/**
 * 请求签名：对各参数与应用密钥依次拼接后取 MD5（小写十六进制）。不依赖 Android，服务器端同样可用。
 */
public class RequestSigner {
    private static final String APP_KEY = "pcall-app-key";

    public static String sign(String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            builder.append(part);
        }
        builder.append(APP_KEY);
        return md5(builder.toString());
    }

    /** 字符串 UTF-8 编码后的 MD5，小写十六进制 */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            // Every Java platform must support MD5 and UTF-8, so this only wraps an unexpected
            // checked failure.
            throw new IllegalStateException(e);
        }
    }

    public static String signWithCounter(long userId, long timestamp) {
        // Signs the decimal user id followed by the decimal timestamp, e.g. 42 and 1700000000 hash
        // "421700000000" plus the key.
        return sign(userId + "", timestamp + "");
    }
}
