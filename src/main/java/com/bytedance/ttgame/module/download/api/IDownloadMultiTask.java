/*
 * Has the single task's controls plus a second listener slot. unSubscribe and unSubscribeMulti
 * take no argument, so each clears its slot as a whole, and delete can also remove the files.
 */
package com.bytedance.ttgame.module.download.api;

/** Several files downloaded as one task; subscribe hears each file, subscribeMulti the whole. */
public interface IDownloadMultiTask {
    String getId();

    void start();

    void pause();

    void delete(boolean deleteFile);

    DownloadMultiStatusInfo queryDownloadInfo();

    void setThrottleNetSpeed(long netSpeed);

    void subscribe(IDownloadListener listener);

    void unSubscribe();

    void subscribeMulti(IDownloadMultiListener listener);

    void unSubscribeMulti();

    void setOnlyWifi(boolean onlyWifi);
}
