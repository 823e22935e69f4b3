/*
 * Callbacks that receive the kit's debug messages as text, and its error messages as text along
 * with the throwable.
 */
package com.bytedance.common.jato;

public interface DebugListener {
    void onDebugInfo(String info);

    void onErrorInfo(String info, Throwable throwable);
}
