/* Stand-in for the pipo security library's PipoProtect (com.bytedance.pipo.sec), native in the product: it keeps
 * what it is given; risk reports go nowhere and the pay environment is empty. */
package com.bytedance.pipo.sec;

public final class PipoProtect {
    private static String host;
    private static String deviceId;
    private static String installId;
    private static UserConfig config;

    private PipoProtect() {
    }

    public static void setHost(String kmsHost) {
        host = kmsHost;
    }

    public static void setDeviceInfo(String did, String iid) {
        deviceId = did;
        installId = iid;
    }

    public static void init(UserConfig userConfig) {
        config = userConfig;
    }

    public static void reportRiskInfo(String scene) {
    }

    public static String getPayEnv() {
        return "";
    }
}
