/*
 * Stand-in for Play Games services v2: the SDK start. The stand-in needs no set-up.
 */
package com.google.android.gms.games;

import android.content.Context;

public class PlayGamesSdk {
    /**
     * Empty here; the real call sets up the SDK.
     */
    public static void initialize(Context context) {
    }
}
