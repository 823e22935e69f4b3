/*
 * A constant holder that cannot be instantiated; -1 marks a failed bridge call.
 */
package com.bytedance.ttgame.framework.gumiho.bridge;

public final class BridgeErrorCode {
    public static final int ERROR = -1;

    private BridgeErrorCode() {
    }
}
