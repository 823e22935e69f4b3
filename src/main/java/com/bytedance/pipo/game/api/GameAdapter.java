/*
 * Two-method contract: onInit receives an init state as an int, and getState returns the state the
 * game holds.
 */
package com.bytedance.pipo.game.api;

/** The game's side of the pay service's init: it is told the init result and keeps the state. */
public interface GameAdapter {
    void onInit(int state);

    int getState();
}
