/*
 * Stand-in for Play Games services v2: recall access, a new session for the device's Play Games
 * account (no sign-in needed); it fails when the device has no account.
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class RecallClient {
    public Task<RecallAccess> requestRecallAccess() {
        if (PlayGames.deviceAccount == null) {
            return new Task<>(null, new ApiException(new Status(4, "SIGN_IN_REQUIRED")));
        }
        return new Task<>(new RecallAccess(UUID.randomUUID().toString(), PlayGames.deviceAccount), null);
    }
}
