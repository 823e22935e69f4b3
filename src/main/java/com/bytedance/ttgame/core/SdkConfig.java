/*
 * Plain fields that Gson fills from the sdk_config section; a key that the section lacks leaves
 * null, 0 or false. PaymentCommonCallback reads region.
 */
package com.bytedance.ttgame.core;

/**
 * The SDK configuration of the game, read from the settings file's "sdk_config" section.
 */
public class SdkConfig {
    public String appId;
    public String packageName;
    public int updateVersionCode;
    public boolean mIsBoe;
    public boolean mIsSandBox;
    /** Data-center region of the game: "VA" (America) or "SG". */
    public String region;
}
