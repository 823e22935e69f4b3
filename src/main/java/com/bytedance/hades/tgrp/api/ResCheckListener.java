/*
 * Callbacks for checking a batch's resources: a start signal, progress as counts and byte sizes,
 * then passed and failed ResInfo arrays.
 */
package com.bytedance.hades.tgrp.api;

public interface ResCheckListener {
    void onResCheckStart(int batchId);
    void onResCheckResult(int batchId, ResInfo[] checkedPassed, ResInfo[] checkedFailed);
    void onResCheckProgress(int batchId, int downloadedCount, int totalCount, long downloadedSize, long totalSize);
}
