/*
 * The two outcomes of a minors request; MinorsVerifier calls exactly one of them per request, on
 * the main thread.
 */
package com.bytedance.pipo.game.minors;

import com.bytedance.pipo.game.api.PayError;

/** Result of a minors check: the pay server's answer as JSON text, or the mapped error. */
public interface MinorsCallback {
    void onSuccess(String result);

    void onFailed(PayError error);
}
