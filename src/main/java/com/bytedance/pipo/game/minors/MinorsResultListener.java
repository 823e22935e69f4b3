package com.bytedance.pipo.game.minors;

/** The game's listener for a minors check. */
public interface MinorsResultListener extends MinorsCallback {
}
