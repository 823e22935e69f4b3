/*
 * Idle is 0, active states are positive and halted or final states are negative, so
 * isDownloadingStatus is a sign test. START (2) and DOWNLOADING (4) count as downloading; PAUSED
 * (-2) does not.
 */
package com.bytedance.hades.downloader.api.data;

public class DownloadStatus {
    public static final int IDLE = 0;
    public static final int START = 2;
    public static final int DOWNLOADING = 4;
    public static final int FAILED = -1;
    public static final int PAUSED = -2;
    public static final int SUCCEEDED = -3;

    public static boolean isDownloadingStatus(int status) {
        return status > 0;
    }
}
