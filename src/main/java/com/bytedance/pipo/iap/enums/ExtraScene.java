/*
 * Lists the validation scenes. Each constant carries a lowercase name, returned by getSceneName,
 * that is separate from its constant name().
 */
package com.bytedance.pipo.iap.enums;

/**
 * Why an order is validated: a normal purchase, a restore the host asked for, or a restore of an
 * unacknowledged purchase found on the channel.
 */
public enum ExtraScene {
    Normal("normal"),
    Host("host"),
    Restore("restore");

    private final String sceneName;

    ExtraScene(String sceneName) {
        this.sceneName = sceneName;
    }

    public String getSceneName() {
        return sceneName;
    }
}
