/*
 * Static mutable fields with no initializers: the flag starts false and the ids null until
 * assigned, and every reader sees the latest value.
 */
package com.bytedance.ttgame.sdk.module.account.platform.api;

/**
 * Account settings read at call time.
 */
public class AccountConstants {
    public static class AuthConfig {
        public static boolean isSeamlessLoginEnabled;
        /** Platform id of Google Play Games on the account server; empty when not configured. */
        public static String googlePlayPlatFormId;
        /** Web client id for which Play Games issues server auth codes. */
        public static String googlePlayId;
    }
}
