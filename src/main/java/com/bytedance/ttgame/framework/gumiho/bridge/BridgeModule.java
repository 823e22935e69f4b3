/*
 * BaseModule supplies a default name, the implementing class's full name.
 */
package com.bytedance.ttgame.framework.gumiho.bridge;

/**
 * A module whose annotated methods BridgeManager registers under the module's name.
 */
public interface BridgeModule {
    String getName();
}
