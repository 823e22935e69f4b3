/*
 * Implemented by the host app; both codes come back as plain strings.
 */
package com.bytedance.pipo.payment.common.lib.callback;

/**
 * Gives the app's current language and region codes.
 */
public interface CommonCallback {
    String getAppLanguage();

    String getAppRegion();
}
