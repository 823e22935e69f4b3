/*
 * A failure carries only an integer code, and a success a map of named response fields.
 */
package com.bytedance.ttgame.module.rn.api.model;

import java.util.Map;

/** An RN API's answer; numbers arrive as Double. */
public interface RNAPICallback {
    void onFailed(int code);

    void onSuccess(Map<String, Object> response);
}
