/*
 * Entry point for the download service. The static init and getInstance calls forward to
 * TGRPServiceImpl, while subclasses supply TGRPDownloader instances from obtain, keyed by a uuid
 * with an optional save path and checksum, and take them back through release. Version strings
 * come from the Downloader singleton.
 */
package com.bytedance.hades.tgrp.api;

import android.content.Context;

import com.bytedance.hades.downloader.api.Downloader;
import com.bytedance.hades.tgrp.impl.TGRPServiceImpl;

public abstract class TGRPService {
    public static void init(TGRPDepend depend) {
        TGRPServiceImpl.init(depend);
    }

    public static String getApiVersion() {
        return Downloader.getApiVersion();
    }

    /**
     * Delegates to TGRPServiceImpl.getInstance(); init likewise forwards to TGRPServiceImpl.init.
     */
    public static TGRPService getInstance() {
        return TGRPServiceImpl.getInstance();
    }

    //返回一个可管理的TGRPDownloader
    public abstract TGRPDownloader obtain(Context context, String uuid);

    public abstract TGRPDownloader obtain(Context context, String uuid, String savePath);

    public abstract TGRPDownloader obtain(Context context, String uuid, String savePath, String checksum);

    public abstract void release(TGRPDownloader downloader);

    public abstract void setLogLevel(int logLevel);

    public abstract void setBatchPolicy(int policy, int specVal, boolean value);

    /**
     * Unlike the abstract members, this method reads straight from Downloader.getInstance() and is
     * shared by every subclass.
     */
    public String getSdkVersion() {
        return Downloader.getInstance().getSdkVersion();
    }

    public abstract void clearBatch(int currentBatchId);
}
