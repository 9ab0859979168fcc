/*
 * Reports whether any signing certificate of the given installed package has a SHA-1 fingerprint
 * equal to the release fingerprint in AppConstants. It returns false rather than throwing.
 */
package com.wellaza.pcall.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.wellaza.pcall.bapplication.AppConstants;

import java.security.MessageDigest;

/**
 * 签名校验：安装包的签名证书 SHA-1 须与发布证书一致
 */
public class SignatureVerifier {

    public static boolean isSignatureValid(Context context, String packageName) {
        try {
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
            for (Signature signature : signatures) {
                byte[] digest = MessageDigest.getInstance("SHA-1").digest(signature.toByteArray());
                StringBuilder hex = new StringBuilder();
                for (byte b : digest) {
                    // The hex is uppercase with no separators, so the constant must be the 40 hex
                    // digits without colons; the comparison ignores case.
                    hex.append(String.format("%02X", b & 0xff));
                }
                if (hex.toString().equalsIgnoreCase(AppConstants.RELEASE_SIGNATURE_SHA1)) {
                    return true;
                }
            }
        } catch (Exception e) {
            // An unknown package or a digest failure ends in false, the same as a mismatch.
            e.printStackTrace();
        }
        return false;
    }
}
