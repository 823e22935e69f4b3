/*
 * Reads the host app's label and package info through the Context's package manager. Both version
 * getters go through packageInfo, which turns a null context or a failed lookup into null, so each
 * getter falls back without throwing.
 */
package com.bytedance.ttgame.sdk.module.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Name and version of the host app, from the package manager. Missing values give "" and 0.
 */
public final class AppInfoUtil {
    private AppInfoUtil() {
    }

    public static String getAppName(Context context) {
        if (context == null) {
            return "";
        }
        // loadLabel resolves the label resource through the package manager instead of returning a
        // raw resource id.
        CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
        return label == null ? "" : label.toString();
    }

    public static String getAppVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static long getAppVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        // The long form includes versionCodeMajor in its high bits, so it can exceed the int
        // versionCode.
        return info == null ? 0 : info.getLongVersionCode();
    }

    private static PackageInfo packageInfo(Context context) {
        if (context == null) {
            return null;
        }
        try {
            // Flag 0 asks for no extra sections; the lookup is for the running app's own package.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
