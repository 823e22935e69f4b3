/*
 * Pairs each worker message with the int what code that the handler switches on.
 */
package com.bytedance.common.jato.adrenalin;

/**
 * The worker handler's message codes.
 */
public enum AdrenalinMessage {
    START(1),
    STOP(2),
    FORCE_STOP(3);

    public final int what;

    AdrenalinMessage(int what) {
        this.what = what;
    }
}
