/*
 * Mutable fields, copied one to one from the store's result.
 */
package com.bytedance.ttgame.channelapi;

/** The outcome of a channel's purchase query. */
public class IIapResult {
    public boolean isSuccess;
    public int mCode;
    public String mMessage;
}
