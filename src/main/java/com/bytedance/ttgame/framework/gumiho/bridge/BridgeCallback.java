/*
 * BridgeErrorCode.ERROR is the one failure code defined here.
 */
package com.bytedance.ttgame.framework.gumiho.bridge;

/**
 * Result channel of a bridge call: a code and a JSON string.
 */
public interface BridgeCallback {
    void onResult(int code, String result);
}
