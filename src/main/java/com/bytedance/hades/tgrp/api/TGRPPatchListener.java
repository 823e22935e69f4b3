/*
 * Receives patch events per batch: a start, running counts and byte totals of patched files, and
 * the final split into patched and failed resources.
 */
package com.bytedance.hades.tgrp.api;

/**
 * Patching moves each downloaded and checked file of a batch from its temporary file into place.
 */
public interface TGRPPatchListener {
    void onPatchStart(int batchId);

    void onPatchProgress(int batchId, int patchedCount, int totalCount, long patchedSize, long totalSize);

    void onPatchResult(int batchId, ResInfo[] patched, ResInfo[] failed);
}
