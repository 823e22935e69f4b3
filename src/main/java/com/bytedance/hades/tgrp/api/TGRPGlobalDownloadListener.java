/*
 * Mirrors TGRPBatchDownloadListener's start, progress and result events, each tagged with a batch
 * id so that one receiver can tell the batches apart.
 */
package com.bytedance.hades.tgrp.api;

/**
 * Sees the events of every batch of a downloader.
 */
public interface TGRPGlobalDownloadListener {
    void onGlobalStart(int batchId);

    void onGlobalProgress(int batchId, int downloadedCount, int totalCount, long downloadedSize, long totalSize);

    void onGlobalResult(int batchId, ResInfo[] succeeded, ResInfo[] failed);
}
