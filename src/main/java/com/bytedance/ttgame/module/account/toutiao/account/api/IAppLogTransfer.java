/*
 * Callers report the switch's start, then pass the check's outcome as a single boolean.
 */
package com.bytedance.ttgame.module.account.toutiao.account.api;

/**
 * Switch-login tracking: the start of a switch and the result of its check.
 */
public interface IAppLogTransfer {
    void sendSwitchLoginBegin();

    void sendSwitchLoginCheckResult(boolean result);
}
