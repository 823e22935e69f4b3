/*
 * Declares a downloader for a resource list: it is initialised from a DownloadConfig2, queries
 * ResInfo entries by name, label or download state, groups resources into int-identified batches,
 * and starts, pauses, prioritises and clears those batches while reporting through registered
 * listeners. Batch ids are the int values returned by the createBatch and deprecated download
 * methods, and they go back into every per-batch call, listener registration included.
 * DownloadConfig2 can only be made through its nested Builder, whose build step replaces null
 * settings with empty defaults. BatchDownloadInfo is a plain holder of a batch's total and
 * downloaded byte counts.
 */
package com.bytedance.hades.tgrp.api;

import org.json.JSONObject;

public interface TGRPDownloader {

    // 组优先级相关策略有:
    int POLICY_FIFO = 0;
    /**
     * The group-priority policies are the plain values 0 and 1 rather than bit flags.
     */
    int POLICY_LIFO = 1;

    // 资源能否被打断相关策略:
    int POLICY_LOW_INTERRUPT = 0x1 << 1;
    /**
     * Together with POLICY_LOW_INTERRUPT (0x1 << 1 = 2), these are the distinct single bits 4, 8
     * and 16, so none of them collides with bit 0, which is the value of POLICY_LIFO.
     */
    int POLICY_EQUAL_INTERRUPT = 0x1 << 2;
    int POLICY_FLEX_INTERRUPT = 0x1 << 3;
    int POLICY_COMBINE = 0x1 << 4;

    /**
     * Takes a DownloadConfig2, which in practice comes from DownloadConfig2.Builder.build()
     * because the config's constructor is private.
     */
    void init(DownloadConfig2 initInfo);

    boolean isInited();

    boolean isIniting();

    boolean isResFileDownloaded(String resName);

    boolean isResFileDownloaded(ResInfo resInfo);

    boolean isResFileCorrect(String resName);

    boolean isResFileCorrect(ResInfo resInfo);

    ResInfo[] getResInfoList();

    ResInfo[] getResInfoListByLabel(String label);

    ResInfo[] getDownloadedResInfoList();

    ResInfo[] getNotDownloadedResInfoList();

    ResInfo getResInfo(String resName);

    /**
     * 批量下载所有资源
     * @return 批量下载所有资源BatchId, 根据BatchId可以设置监听
     */
    @Deprecated
    int downloadAllRes();

    @Deprecated
    int downloadAllRes(TGRPBatchDownloadListener listener, boolean needStrictContent);

    @Deprecated
    int downloadAllRes(TGRPBatchDownloadListener listener);

    /**
     * Takes a batch id; the ResCheckListener registered through registerResCheckListener is keyed
     * by the same id.
     */
    int resCheck(int batchId);

    int getDownloadingBatchId();

    int getResCount();

    /**
     * 暂停当前Downloader下载
     */
    void pauseDownload();

    /**
     * 暂停当前Downloader下载
     */
    void pauseDownload(int batchId);

    /**
     * 指定下载label的资源
     *
     * @param appLabel 文件label
     * @return 下载任务BatchId, 根据BatchId可以设置监听
     */
    @Deprecated
    int downloadByLabel(String appLabel);

    /**
     * 指定下载label的资源
     *
     * @param appLabel 文件label
     * @return 下载任务BatchId, 根据BatchId可以设置监听
     */
    @Deprecated
    int downloadByLabel(String appLabel, TGRPBatchDownloadListener listener, boolean needStrictContent);

    @Deprecated
    int downloadByLabel(String appLabel, TGRPBatchDownloadListener listener);

    /**
     * @param resInfoList 需要下载的 ResInfo 列表
     */
    //指定ResInfo列表的下载
    @Deprecated
    int downloadResList(ResInfo[] resInfoList);

    @Deprecated
    int downloadResList(ResInfo[] resInfoList, TGRPBatchDownloadListener listener, boolean needStrictContent);

    @Deprecated
    int downloadResList(ResInfo[] resInfoList, TGRPBatchDownloadListener listener);

    /**
     * @param resDirectory 需要下载的资源的目录
     */
    //指定资源目录的下载
    @Deprecated
    int downloadResInDirectory(String resDirectory);

    @Deprecated
    int downloadResInDirectory(String resDirectory, TGRPBatchDownloadListener listener, boolean needStrictContent);

    @Deprecated
    int downloadResInDirectory(String resDirectory, TGRPBatchDownloadListener listener);

    //创建一批下载任务
    int createBatchByAllRes(boolean needStrictContent);

    /**
     * Each createBatch overload returns an int batch id of the kind that startDownload,
     * setPriority, excludeResFromBatch and the per-batch listener registrations accept.
     */
    int createBatchByAllRes();

    int createBatchByLabel(String appLabel, boolean needStrictContent);
    int createBatchByLabel(String appLabel);

    int createBatchByResList(ResInfo[] resInfoList, boolean needStrictContent);
    int createBatchByResList(ResInfo[] resInfoList);

    int createBatchByDirectory(String resDirectory, boolean needStrictContent);
    int createBatchByDirectory(String resDirectory);

    void startDownload(int batchId);

    /**
     * Takes several batch ids in one call; getDownloadingBatchSequence reports ids of the same
     * kind.
     */
    void startDownload(int[] batchIds);

    BatchDownloadInfo getBatchDownloadInfo(int batchId);

    int excludeResFromBatch(int batchId, ResInfo[] resInfoList);

    void setBatchPreDownload(int batchId, boolean isPreDownload);

    void setBatchStage(int batchId, boolean start);

    void setPriority(int batchId, int priority);

    /**
     * 不同文件不同priority
     * @param resIndex 对应资源协议里的index
     */
    void setPriority(int batchId, int resIndex, int priority);

    // 清理不在batch之内的文件
    void clearResNotInBatch();

    void clearBatchInfo();

    void clearBatchInfo(int batchId);

    /**
     * 获取当前的下载队列
     * @return int[] 队列内为正在下载的batch id
     */
    int[] getDownloadingBatchSequence();

    /**
     * Configuration passed to init. Its fields are public, but instances come only from Builder
     * because the constructor is private, and the getters return the fields directly.
     */
    class DownloadConfig2 {
        public String appName;
        //资源列表协议
        public String[] resList;

        public String getAppName() {
            return appName;
        }

        public String[] getResList() {
            return resList;
        }

        public String[] getPreloadList() {
            return preloadList;
        }

        public String[] getIgnoreList() {
            return ignoreList;
        }

        public String getAppBaseResJson() {
            return appBaseResJson;
        }

        public String getConfig() {
            return config;
        }

        //预置文件列表协议
        public String[] preloadList;

        //下载过程中忽略的文件列表协议
        public String[] ignoreList;

        /**
         * A JSON string that defaults to the empty object "{}" when the builder leaves it null.
         */
        public String appBaseResJson;

        public String config;

        public JSONObject getHeaders() {
            return headers;
        }

        /**
         * Headers collected by Builder.addHeader as a JSONObject; the constructor replaces null
         * with an empty JSONObject.
         */
        public JSONObject headers;

        /**
         * Copies each builder setting and replaces null with an empty default: appName and config
         * become "", the three string lists become zero-length arrays, appBaseResJson becomes "{}"
         * and headers becomes a new JSONObject. For example, new Builder(null).build() gives
         * appName "" and a resList of length 0. The arrays and the headers object are shared by
         * reference with the builder, so editing them after build() also changes this config.
         */
        private DownloadConfig2(Builder builder) {
            appName = builder.appName == null ? "" : builder.appName;
            resList = builder.resList == null ? new String[0] : builder.resList;
            preloadList = builder.preloadList == null ? new String[0] : builder.preloadList;
            ignoreList = builder.ignoreList == null ? new String[0] : builder.ignoreList;
            appBaseResJson = builder.appBaseResJson == null ? "{}" : builder.appBaseResJson;
            headers = builder.headers == null ? new JSONObject() : builder.headers;
            config = builder.config == null ? "" : builder.config;
        }

        /**
         * A mutable fluent builder: each setter stores its argument as given, including null, and
         * returns the same builder so calls chain.
         */
        public static class Builder {
            public String appName;
            public String[] resList;
            public String[] preloadList;
            public String[] ignoreList;
            public String appBaseResJson;
            public JSONObject headers;
            public String config;

            /**
             * appName is the only constructor argument, but null is accepted here and turned into
             * "" by build().
             */
            public Builder(String appName) {
                this.appName = appName;
            }

            /**
             * Creates the headers object lazily on the first call, so a builder that never gets a
             * header keeps it null until build() substitutes an empty one. A repeated key replaces
             * the earlier value.
             */
            public Builder addHeader(String key, String value) {
                if (headers == null) {
                    headers = new JSONObject();
                }
                // Any Throwable from put is printed and swallowed, so that header is skipped while
                // the builder is still returned for chaining.
                try {
                    headers.put(key, value);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                return this;
            }

            public Builder setResList(String[] resList) {
                this.resList = resList;
                return this;
            }

            /**
             * Can be called more than once; each call makes a new DownloadConfig2 from the
             * builder's current values, and all such configs share the builder's arrays and
             * headers object.
             */
            public DownloadConfig2 build() {
                return new DownloadConfig2(this);
            }

            public Builder appBaseResJson(String baseResJson) {
                this.appBaseResJson = baseResJson;
                return this;
            }

            public Builder setPreloadList(String[] preloadList) {
                this.preloadList = preloadList;
                return this;
            }

            public Builder setIgnoreList(String[] ignoreList) {
                this.ignoreList = ignoreList;
                return this;
            }

            public Builder config(String config) {
                this.config = config;
                return this;
            }
        }
    }

    /**
     * Plain holder of a batch's byte counts as returned by getBatchDownloadInfo; both fields start
     * at 0.
     */
    class BatchDownloadInfo {
        public long totalBytes;
        public long downloadedBytes;
    }

    /**
     * 删除某个Res, 返回是否删除成功
     */
    boolean deleteRes(ResInfo inResInfo);
    boolean deleteRes(String resName);

    void setFileSystem(long fsId);

    /**
     * Registration methods return TGRPDownloader, which allows chained calls. Global and init
     * listeners are unregistered without an argument, while batch, patch and res-check listeners
     * are registered and unregistered per batch id.
     */
    TGRPDownloader registerGlobalDownloadListener(TGRPGlobalDownloadListener globalListener);
    TGRPDownloader unregisterGlobalDownloadListener();

    TGRPDownloader registerBatchListener(int batchId, TGRPBatchDownloadListener batchListener);
    TGRPDownloader unregisterBatchListener(int batchId);

    TGRPDownloader registerInitListener(TGRPInitListener initListener);
    TGRPDownloader unregisterInitListener();

    TGRPDownloader registerPatchListener(int batchId, TGRPPatchListener patchListener);
    TGRPDownloader unregisterPatchListener(int batchId);

    TGRPDownloader registerResCheckListener(int batchId,  ResCheckListener resCheckListener);
    TGRPDownloader unregisterResCheckListener(int batchId);

    /**
     * These configuration setters also return TGRPDownloader, so they can be chained with the
     * registrations above.
     */
    TGRPDownloader setRetryTime(int retryTime);
    TGRPDownloader setMaxParallelCount(int maxParallelCount);
    TGRPDownloader setOnlyWifi(boolean onlyWifi);
    TGRPDownloader setThrottleNetSpeed(long netSpeed);

    /**
     * Byte totals come in three scopes that match the ways a batch can be formed: a ResInfo list,
     * a label, or all resources.
     */
    long getListResDataTotalBytes(ResInfo[] resInfoList);
    long getTotalBytesByLabel(String label);

    long getAllResDataTotalBytes();
    long getAllResDataDownloadedBytes();

    long getListResDataDownloadedBytes(ResInfo[] resInfoList);

    long getDownloadedBytesByLabel(String label);
}
