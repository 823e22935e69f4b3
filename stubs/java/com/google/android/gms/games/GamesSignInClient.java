/*
 * Stand-in for Play Games services v2: sign-in. signIn signs in the device's account and answers
 * not authenticated (as a cancelled sign-in) when there is none. Server auth codes are issued
 * only to a signed-in player and for a given web client id.
 */
package com.google.android.gms.games;

import android.text.TextUtils;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class GamesSignInClient {
    public Task<AuthenticationResult> isAuthenticated() {
        return new Task<>(new AuthenticationResult(PlayGames.signedIn), null);
    }

    public Task<AuthenticationResult> signIn() {
        PlayGames.signedIn = PlayGames.deviceAccount != null;
        return isAuthenticated();
    }

    public Task<String> requestServerSideAccess(String serverClientId, boolean forceRefreshToken) {
        if (TextUtils.isEmpty(serverClientId)) {
            return new Task<>(null, new ApiException(new Status(10, "DEVELOPER_ERROR: no server client id")));
        }
        if (!PlayGames.signedIn) {
            return new Task<>(null, new ApiException(new Status(4, "SIGN_IN_REQUIRED")));
        }
        // Made up locally; the real client returns a server-issued code that a backend can
        // exchange for tokens.
        return new Task<>("code-" + PlayGames.deviceAccount + "-" + UUID.randomUUID(), null);
    }
}
