/*
 * Holds one public mutable static that stays null until assigned; the private constructor rules
 * out instances.
 */
package com.bytedance.ttgame.sdk.module.core.internal;

public final class ChannelConstants {
    private ChannelConstants() {
    }

    /** Base URL of the GSDK server; the start sets it from the settings file's "gsdk_server" URL. */
    public static String GSDK_SERVER_URL;
}
