/*
 * The callback carries no value, so a listener must look its id up again.
 */
package com.bytedance.ttgame.main.internal.cache;

public interface IRemoteConfigListener {
    void onUpdate();
}
