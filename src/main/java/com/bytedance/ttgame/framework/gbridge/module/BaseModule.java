/*
 * The default name is the implementing class's full name, so two instances of one class share a
 * name.
 */
package com.bytedance.ttgame.framework.gbridge.module;

import com.bytedance.ttgame.framework.gumiho.bridge.BridgeModule;

/**
 * A game bridge module: registered with the gumiho BridgeManager, its events go out on its tunnel.
 */
public interface BaseModule extends BridgeModule {
    String getBridgeTunnel();

    @Override
    default String getName() {
        return getClass().getName();
    }
}
