/*
 * Told when init ends: either success, or failure with an error code and message.
 */
package com.bytedance.hades.tgrp.api;

public interface TGRPInitListener {
    void onInitSuccess();

    void onInitFailed(int errCode, String errMsg);
}
