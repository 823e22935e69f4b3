/*
 * Pairs a byte array with the native address that createBuffer returns for it when the buffer is
 * built.
 */
package com.bytedance.hades.downloader.impl.okhttp;

class JavaBuffer {
    public final byte[] data;
    public final long address;

    public JavaBuffer(int length) {
        data = new byte[length];
        address = OKHttpDownloadConnection.createBuffer(this, data, length);
    }
}
