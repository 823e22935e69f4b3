/*
 * Searches PLATFORMS for a matching user type. With only GooglePlay listed, 11 gives
 * "google_play", and any other value, such as 5, gives "unknown".
 */
package com.bytedance.ttgame.sdk.module.account.platform.api;

/**
 * Names the login platform of a user type, as the login events report it.
 */
public class LoginPlatformUtil {
    private static final Platform[] PLATFORMS = {Platform.GooglePlay};

    public static String getPlatformNameByUserType(int userType) {
        for (Platform platform : PLATFORMS) {
            if (platform.getUserType() == userType) {
                return platform.getPlatformName();
            }
        }
        return "unknown";
    }
}
