package com.bytedance.push;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the push SDK's message data (push-i18n), handed to the click landing as the
 * "message_data" extra: the message id and the event extra that click tracking reports.
 */
public class g_2 implements Parcelable {

    public long id;
    public String eventExtra;

    public g_2(long id, String eventExtra) {
        this.id = id;
        this.eventExtra = eventExtra;
    }

    protected g_2(Parcel in) {
        this(in.readLong(), in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(eventExtra);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<g_2> CREATOR = new Creator<g_2>() {
        @Override
        public g_2 createFromParcel(Parcel in) {
            return new g_2(in);
        }

        @Override
        public g_2[] newArray(int size) {
            return new g_2[size];
        }
    };
}
