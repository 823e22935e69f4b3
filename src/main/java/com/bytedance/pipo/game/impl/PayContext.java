/*
 * Wraps one Handler bound to the main looper, and create is the only way to build one, so every
 * runnable it is given runs on the main thread.
 */
package com.bytedance.pipo.game.impl;

import android.os.Handler;
import android.os.Looper;

/** Where the pay stack's results and retries run: the main thread. */
public class PayContext {
    private final Handler main;

    private PayContext(Handler main) {
        this.main = main;
    }

    public static PayContext create() {
        return new PayContext(new Handler(Looper.getMainLooper()));
    }

    public void post(Runnable runnable) {
        main.post(runnable);
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        main.postDelayed(runnable, delayMillis);
    }
}
