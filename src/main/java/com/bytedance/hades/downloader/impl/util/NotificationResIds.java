/*
 * Returns the resource ids for the download notification: its layout and view ids, title color,
 * title style and background color, plus two framework attribute ids.
 * NotificationUtils.hasDefaultTitleColor uses the title color, the title style and both attribute
 * getters.
 */
package com.bytedance.hades.downloader.impl.util;

import com.bytedance.hades.downloader.R;

public class NotificationResIds {
    public static int getLayoutId() {
        return R.layout.download_notification_layout;
    }
    public static int getTitleColorId() {
        return R.color.download_notification_title_color;
    }
    public static int getTitleStyleId() {
        return R.style.download_style_notification_title;
    }
    public static int getRootId() {
        return R.id.download_root;
    }
    public static int getProgressId() {
        return R.id.download_progress_new;
    }
    public static int getTextId() {
        return R.id.download_text;
    }
    public static int getActionId() {
        return R.id.download_action;
    }
    public static int getIconId() {
        return R.id.download_icon;
    }
    public static int getDescId() {
        return R.id.download_desc;
    }
    public static int getSizeId() {
        return R.id.download_size;
    }
    public static int getStatusId() {
        return R.id.download_status;
    }
    public static int getResultId() {
        return R.id.download_result;
    }
    public static int getBackgroundColorId() {
        return R.color.download_notification_material_background_color;
    }
    /**
     * Unlike the getters above, these two return framework attributes from android.R.
     * hasDefaultTitleColor passes them to obtainStyledAttributes in the order textColor, textSize,
     * so index 0 reads the text color.
     */
    public static int getTextColorAttr() {
        return android.R.attr.textColor;
    }
    public static int getTextSizeAttr() {
        return android.R.attr.textSize;
    }
}
