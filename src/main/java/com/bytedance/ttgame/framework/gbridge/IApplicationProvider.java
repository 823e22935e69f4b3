/*
 * A single-method host interface, so a lambda can implement it.
 */
package com.bytedance.ttgame.framework.gbridge;

import android.app.Activity;

/**
 * Handed in by the game host: the activity the game currently shows.
 */
public interface IApplicationProvider {
    Activity getCurrentActivity();
}
