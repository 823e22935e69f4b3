/*
 * Describes the state of a single download task. fromJson fills only the id, status, speed and
 * byte counters. The URL, names, path, checksum, error details and notification flag are fetched
 * on demand from DownloaderImpl by id, using keys from PropertyIndex with category 0. Several
 * getters keep the fetched value in a field and query again only while it is still empty, so the
 * id must be set before those getters are called.
 */
package com.bytedance.hades.downloader.api.data;

import android.text.TextUtils;

import com.bytedance.hades.downloader.impl.DownloaderImpl;

import org.json.JSONObject;

public class DownloadInfo {
    private int    id = 0;
    private int status;
    private String url;
    private int transientSpeed = 0;
    private long  curBytes = 0L;
    private long totalBytes = 0L;
    private String savePath;
    private String notificationName;
    private String fileName;
    /**
     * -1 means not yet read; isShowNotification replaces it with the parsed property.
     */
    private int showNotification = -1;//0为不显示 1为显示

    //key的顺序不要改动
    public interface PropertyIndex{
        int KEY_URL = 1;
        int KEY_MD5 = 2;
        int KEY_FILE_NAME = 3;
        int KEY_SAVE_PATH = 4;
        int KEY_ERR_CODE = 5;
        int KEY_ERR_MSG = 6;
        int KEY_RESERVED = 7;
        int KEY_SHOW_NOTIFICATION = 8;
        int KEY_NOTIFICATION_NAME = 9;
    }

    /**
     * Passes 0 as the last argument where DownloadMultiInfo passes 1, so the same key numbers look
     * up single-download properties here.
     */
    private String getProperty(int id,int key){
        return DownloaderImpl.getInstance().getProperty(id,key,0);
    }

    public long getCurBytes() {
        return curBytes;
    }

    /**
     * A missing or non-numeric property leaves the result at 0. The error code is fetched anew on
     * every call and is not cached.
     */
    public int getErrCode(){
        int errCode = 0;
        try {
            errCode = Integer.parseInt(getProperty(id,PropertyIndex.KEY_ERR_CODE));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return errCode;
    }

    public String getErrMsg() {
        return getProperty(id,PropertyIndex.KEY_ERR_MSG);
    }

    /**
     * Fetched once and kept. A null or empty result is fetched again on the next call.
     */
    public String getFileName() {
        if(TextUtils.isEmpty(fileName)){
            fileName = getProperty(id,PropertyIndex.KEY_FILE_NAME);
        }
        return fileName;
    }

    public int getId() {
        return id;
    }

    public String getMd5(){
        return getProperty(id,PropertyIndex.KEY_MD5);
    }

    public String getNotificationName() {
        if(TextUtils.isEmpty(notificationName)){
            notificationName = getProperty(id,PropertyIndex.KEY_NOTIFICATION_NAME);
        }
        return notificationName;
    }

    public String getSavePath() {
        if(TextUtils.isEmpty(savePath)){
            savePath = getProperty(id,PropertyIndex.KEY_SAVE_PATH);
        }
        return savePath;
    }

    public int getStatus() {
        return status;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public int getTransientSpeed() {
        return transientSpeed;
    }

    public String getUrl() {
        if(TextUtils.isEmpty(url)){
            url = getProperty(id,PropertyIndex.KEY_URL);
        }
        return url;
    }

    public boolean isShowNotification() {
        // If parsing fails, the field stays -1, so the lookup is retried on the next call and
        // false is returned in the meantime. For example, the property "1" gives true and "0"
        // gives false.
        if(showNotification == -1){
            try {
                showNotification = Integer.parseInt(getProperty(id,PropertyIndex.KEY_SHOW_NOTIFICATION));
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return showNotification == 1;
    }

    public void setCurBytes(long curBytes) {
        this.curBytes = curBytes;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public void setTransientSpeed(int transientSpeed) {
        this.transientSpeed = transientSpeed;
    }

    @Override
    public String toString(){
        // Calls getUrl, so printing an info may query DownloaderImpl and cache the URL.
        return "id= " + getId() + "\n" +
                "url= " + getUrl() + "\n" +
                "status= " + getStatus() + "\n" +
                "curBytes= " + getCurBytes() + "\n" +
                "totalBytes= " + getTotalBytes();
    }

    /**
     * Returns null when the text is not valid JSON or parsing fails in any other way.
     */
    public static DownloadInfo fromJson(String jsonStr){

        try {
            return  fromJson(new JSONObject(jsonStr));
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }

    public static DownloadInfo fromJson(JSONObject json){
        if(json != null){
          final DownloadInfo info = new DownloadInfo();

            // optInt and optLong yield 0 for missing or non-numeric keys, so an empty object gives
            // an info with id 0 and zero counters.
            info.id = json.optInt("id");
            info.status = json.optInt("status");
            info.transientSpeed = json.optInt("transient_speed");
            info.curBytes = json.optLong("cur_bytes");
            info.totalBytes = json.optLong("total_bytes");
            return info;
        }

        return null;
    }
}
