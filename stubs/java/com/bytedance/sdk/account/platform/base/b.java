/*
 * Stand-in for the account platform base library (account_platform): the callback of a
 * third-party authorization.
 */
package com.bytedance.sdk.account.platform.base;

import android.os.Bundle;

public interface b {
    void onSuccess(Bundle bundle);

    void onError(d error);
}
