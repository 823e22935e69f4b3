/*
 * Eager singleton: the GooglePayManager is created when the class loads, and every getInstance
 * call returns that same object.
 */
package com.bytedance.pipo.game;

import com.bytedance.pipo.game.impl.GooglePayManager;

/** Hands out the one game core: the GameApi over Google Play billing. */
public final class GameCore {
    private static final GameApi INSTANCE = new GooglePayManager();

    private GameCore() {
    }

    public static GameApi getInstance() {
        return INSTANCE;
    }
}
