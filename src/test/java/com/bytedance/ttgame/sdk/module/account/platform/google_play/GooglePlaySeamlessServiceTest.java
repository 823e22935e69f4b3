/*
 * Robolectric tests of the Google Play seamless service that ModuleManager provides.
 * isAuthenticated and getSessionId answer through ICallback, and both are checked for a signed-in
 * and a signed-out player. All calls are issued first and the main looper is idled once
 * afterwards, so every callback has run before the assertions. Answer records whichever method
 * fired.
 */
package com.bytedance.ttgame.sdk.module.account.platform.google_play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.bytedance.ttgame.base.GSDKError;
import com.bytedance.ttgame.framework.module.callback.ICallback;
import com.bytedance.ttgame.library.module_manager.ModuleManager;
import com.bytedance.ttgame.sdk.module.account.platform.api.IThirdSeamlessService;
import com.bytedance.ttgame.sdk.module.account.platform.pojo.SessionIdResult;
import com.google.android.gms.games.PlayGames;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GooglePlaySeamlessServiceTest {
    private IThirdSeamlessService service;
    private Activity activity;

    static class Answer<T> implements ICallback<T> {
        T success;
        T failed;

        @Override
        public void onSuccess(T result) {
            success = result;
        }

        @Override
        public void onFailed(T result) {
            failed = result;
        }
    }

    @Before
    public void setUp() {
        ModuleManager.INSTANCE.init(RuntimeEnvironment.getApplication());
        service = ModuleManager.INSTANCE.getService(IThirdSeamlessService.class);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void signedInPlayerGetsASession() {
        PlayGames.setDeviceAccount("player-1");
        // A device account plus an explicit signIn puts the player in the signed-in state, which
        // isAuthenticated then reports with code 0.
        PlayGames.getGamesSignInClient(activity).signIn();
        Answer<GSDKError> authenticated = new Answer<>();
        Answer<SessionIdResult> session = new Answer<>();
        service.isAuthenticated(activity, authenticated);
        service.getSessionId(activity, session);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, authenticated.success.getCode());
        assertEquals("player-1", session.success.playerId);
        // The session id has no fixed value, so only its non-emptiness is checked.
        assertFalse(session.success.sessionId.isEmpty());
    }

    @Test
    public void signedOutPlayerAndNoActivityFail() {
        PlayGames.setDeviceAccount(null);
        Answer<GSDKError> noActivity = new Answer<>();
        Answer<GSDKError> authenticated = new Answer<>();
        Answer<SessionIdResult> session = new Answer<>();
        // With no activity, isAuthenticated fails on its own, whatever the sign-in state.
        service.isAuthenticated(null, noActivity);
        service.isAuthenticated(activity, authenticated);
        service.getSessionId(activity, session);
        shadowOf(Looper.getMainLooper()).idle();

        // The three failures are told apart by their results: -105064 for the null activity, the
        // Play Games message for the signed-out check, and -105065 wrapped in
        // SessionIdResult.gsdkError for the session.
        assertEquals(-105064, noActivity.failed.getCode());
        assertEquals("Play Games authentication failed", authenticated.failed.getMessage());
        assertEquals(-105065, session.failed.gsdkError.getCode());
    }
}
