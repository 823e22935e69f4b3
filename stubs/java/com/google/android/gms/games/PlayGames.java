/*
 * Stand-in for Play Games services v2: the clients, and the Play Games state of the device. There
 * is no Play Games account on the device and the player is signed out, unless a test's own call
 * sets an account (setDeviceAccount) and signs in (GamesSignInClient.signIn).
 */
package com.google.android.gms.games;

import android.app.Activity;

public class PlayGames {
    static String deviceAccount;
    static boolean signedIn;

    /** The player id of the device's Play Games account, null for none; signs the player out. */
    public static void setDeviceAccount(String playerId) {
        deviceAccount = playerId;
        signedIn = false;
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        // The activity is ignored here; the real client uses it to show sign-in UI.
        return new GamesSignInClient();
    }

    public static RecallClient getRecallClient(Activity activity) {
        return new RecallClient();
    }
}
