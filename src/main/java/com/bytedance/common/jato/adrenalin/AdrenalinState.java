/*
 * The two states a worker can be in: stopped or running.
 */
package com.bytedance.common.jato.adrenalin;

public enum AdrenalinState {
    STOPPED,
    RUNNNING
}
