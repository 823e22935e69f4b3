package com.bytedance.sdk.account.platform.line;

/**
 * Auto-generated file. Such as R.java, Manifest.java
 */
public final class R {
    private R() {
    }

    /**
     * Resource type: "string"
     */
    public static final class string {
        private string() {
        }

        public static final int app_name = 2131886143;
    }
}
