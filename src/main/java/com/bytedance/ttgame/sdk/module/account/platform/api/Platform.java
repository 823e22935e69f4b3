/*
 * Each platform is one shared static instance. Its name and user type are fixed when it is built.
 * platformId and the icon and text colour ids are set later through setters, so a change is seen
 * by every holder of the instance.
 */
package com.bytedance.ttgame.sdk.module.account.platform.api;

/**
 * A login platform: its name and user type, and what the login panel shows for it.
 */
public class Platform {
    /**
     * User type 11 is the value LoginPlatformUtil matches to "google_play".
     */
    public static final Platform GooglePlay = new Platform("google_play", 11);

    private final String platformName;
    private final int userType;
    private String platformId;
    private int iconId;
    private int textColorId;

    /**
     * Package-private, so only code in this package can create platforms.
     */
    Platform(String platformName, int userType) {
        this.platformName = platformName;
        this.userType = userType;
    }

    public String getPlatformName() {
        return platformName;
    }

    public int getUserType() {
        return userType;
    }

    public String getPlatformId() {
        return platformId;
    }

    public void setPlatformId(String platformId) {
        this.platformId = platformId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public void setTextColorId(int textColorId) {
        this.textColorId = textColorId;
    }
}
