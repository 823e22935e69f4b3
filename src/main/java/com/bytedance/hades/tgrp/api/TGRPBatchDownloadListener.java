/*
 * Per-batch callbacks: a start when its multi task starts, progress with counts and byte totals,
 * and a final result once the task ends.
 */
package com.bytedance.hades.tgrp.api;

public interface TGRPBatchDownloadListener {
    void onBatchStart(int batchId);

    void onBatchProgress(int batchId, int downloadedCount, int totalCount, long downloadedSize, long totalSize);

    /**
     * Splits the batch's resources into downloaded and failed arrays.
     */
    void onBatchResult(int batchId, ResInfo[] succeeded, ResInfo[] failed);
}
