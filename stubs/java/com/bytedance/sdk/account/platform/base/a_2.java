/*
 * Stand-in for the account platform base library (account_platform): the handler of activity
 * results that an authorization may return; the callers only pass it on.
 */
package com.bytedance.sdk.account.platform.base;

public interface a_2 {
}
