/*
 * Handler bound to another handler's looper. It forwards each message it handles to that target
 * and names itself from a prefix plus the target's class name.
 */
package com.bytedance.common.jato.boost.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class ProxyHandler extends Handler {
    private Handler target;
    private String name;

    public Handler getTarget() {
        return target;
    }

    public ProxyHandler(Looper looper) {
        super(looper);
    }

    public final void bind(String prefix, Handler target) {
        this.target = target;
        name = prefix + target.getClass().getSimpleName();
    }
    @Override
    public void handleMessage(Message msg) {
        // Messages handled before bind is called are dropped.
        if (target != null) {
            target.handleMessage(msg);
        }
    }

    @Override
    public String toString() {
        // Null until bind is called.
        return name;
    }
}
