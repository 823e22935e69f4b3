/* Stand-in for the pipo security library's CryptTool (com.bytedance.pipo.sec), native in the product: the crypt is
 * the identity (the bytes come back as given) and there is no key id. */
package com.bytedance.pipo.sec;

public final class CryptTool {
    private CryptTool() {
    }

    public static byte[] encrypt(byte[] data) {
        return data == null ? null : data.clone();
    }

    public static byte[] decrypt(byte[] data) {
        return data == null ? null : data.clone();
    }

    public static String getKid() {
        return "";
    }
}
