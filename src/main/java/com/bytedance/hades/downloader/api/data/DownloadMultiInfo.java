/*
 * Describes the state of a group download. fromJson reads the id, status, byte counters and speed.
 * Error details, file counts, notification name and flag come from DownloaderImpl by id, using
 * category 1 and the keys in MultiPropertyIndex. Caching differs per getter: the downloaded count
 * is fetched on every call, while the total count and notification values are kept once a usable
 * value arrives.
 */
package com.bytedance.hades.downloader.api.data;

import android.text.TextUtils;

import com.bytedance.hades.downloader.impl.DownloaderImpl;

import org.json.JSONObject;

public class DownloadMultiInfo {
    private int  id = 0;
    private int  status;
    private long curBytes = 0L;
    private long totalBytes = 0L;
    private int downloadedFilesCount = 0;
    private int totalFilesCount = 0;
    private String notificationName;
    private int transientSpeed = 0;
    private int showNotification = -1;//0为不显示 1为显示

    //key的顺序不要改动
    public interface MultiPropertyIndex{
        int KEY_ERR_CODE = 1;
        int KEY_ERR_MSG = 2;
        int KEY_DOWNLOADED_FILES_COUNT = 3;
        int KEY_TOTAL_FILES_COUNT = 4;
        int KEY_SHOW_NOTIFICATION = 5;
        int KEY_NOTIFICATION_NAME = 6;
    }

    public long getCurBytes() {
        return curBytes;
    }

    /**
     * Queried on every call. On a parse failure, the last value read successfully, starting at 0,
     * is returned.
     */
    public int getDownloadedFilesCount() {
        try {
            downloadedFilesCount = Integer.parseInt(getProperty(id, MultiPropertyIndex.KEY_DOWNLOADED_FILES_COUNT));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return downloadedFilesCount;
    }

    public int getErrCode(){
        int errCode = 0;
        try {
            errCode = Integer.parseInt(getProperty(id,MultiPropertyIndex.KEY_ERR_CODE));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return errCode;
    }

    public String getErrMsg() {
        return getProperty(id,MultiPropertyIndex.KEY_ERR_MSG);
    }

    public int getId() {
        return id;
    }

    public String getNotificationName() {
        if(TextUtils.isEmpty(notificationName)){
            notificationName = getProperty(id,MultiPropertyIndex.KEY_NOTIFICATION_NAME);
        }
        return notificationName;
    }

    /**
     * Category 1 selects group properties where DownloadInfo uses 0, so key 1 here means the error
     * code rather than the URL.
     */
    public String getProperty(int id,int key){
        return DownloaderImpl.getInstance().getProperty(id,key,1);
    }

    public int getStatus() {
        return status;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public int getTotalFilesCount() {
        // 0 counts as not yet read, so a group whose total really is 0 triggers a query on each
        // call. For example, the property "5" is stored, and later calls skip the lookup.
        if(totalFilesCount == 0){
            try {
                totalFilesCount = Integer.parseInt(getProperty(id,MultiPropertyIndex.KEY_TOTAL_FILES_COUNT));
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return totalFilesCount;
    }

    public int getTransientSpeed() {
        return transientSpeed;
    }

    public boolean isShowNotification() {
        // Uses the same -1 sentinel as DownloadInfo: a failed parse keeps -1 and returns false,
        // and the next call tries again.
        if(showNotification == -1){
            try {
                showNotification = Integer.parseInt(getProperty(id,MultiPropertyIndex.KEY_SHOW_NOTIFICATION));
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
        return "id= " + getId() + "\n" +
                "status= " + getStatus() + "\n" +
                "curBytes= " + getCurBytes() + "\n" +
                "totalBytes= " + getTotalBytes();
    }

    /**
     * Returns null when the text cannot be parsed as JSON.
     */
    public static DownloadMultiInfo fromJson(String jsonStr){

        try {
            return  fromJson(new JSONObject(jsonStr));
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Missing keys become 0 through optInt and optLong. File counts and names are not read from
     * the JSON here.
     */
    public static DownloadMultiInfo fromJson(JSONObject json){
        if(json != null){
          final DownloadMultiInfo info = new DownloadMultiInfo();

            info.id = json.optInt("id");
            info.status = json.optInt("status");
            info.curBytes = json.optLong("cur_bytes");
            info.totalBytes = json.optLong("total_bytes");
            info.transientSpeed = json.optInt("transient_speed");

            return info;
        }

        return null;
    }
}
