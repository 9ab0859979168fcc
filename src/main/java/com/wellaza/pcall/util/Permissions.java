/*
 * Groups the runtime permissions that are requested together: both contacts permissions, which
 * match ContactUtils' query and writes, and the call permission.
 */
package com.wellaza.pcall.util;

import android.Manifest;

/**
 * 各功能所需权限
 */
public class Permissions {
    public static final String[] CONTACTS_PERMISSIONS = {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};
    public static final String[] CALL_PHONE_PERMISSIONS = {Manifest.permission.CALL_PHONE};
}
