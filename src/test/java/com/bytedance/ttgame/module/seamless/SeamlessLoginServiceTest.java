/*
 * Robolectric tests of ISeamlessLoginService. One test has the feature switched off; the other
 * walks through link, list, login and unlink against a local HTTP server that serves the account
 * endpoints. The server is started once for the class, and its URL is put in the gsdk.server
 * system property before any test runs. Each service call answers through an Answer, and await
 * pumps the main looper until one of its fields is filled, because most of these answers arrive
 * after the call returns.
 */
package com.bytedance.ttgame.module.seamless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.bytedance.ttgame.base.GSDKError;
import com.bytedance.ttgame.library.module_manager.ModuleManager;
import com.bytedance.ttgame.main.GameSdk;
import com.bytedance.ttgame.module.account.toutiao.account.api.ITTAccountInternalApi;
import com.bytedance.ttgame.module.account.toutiao.account.api.TTUserInfo;
import com.bytedance.ttgame.rocketapi.account.IAccountCallback;
import com.bytedance.ttgame.rocketapi.account.UserInfoResult;
import com.bytedance.ttgame.rocketapi.seamless.ISeamlessLoginService;
import com.bytedance.ttgame.rocketapi.seamless.pojo.SeamlessLoginInfo;
import com.bytedance.ttgame.rocketapi.seamless.pojo.SeamlessLoginResult;
import com.bytedance.ttgame.rocketapi.seamless.pojo.SeamlessUnlinkInfo;
import com.bytedance.ttgame.sdk.module.account.platform.api.AccountConstants;
import com.google.android.gms.games.PlayGames;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.AccountEndpoints;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SeamlessLoginServiceTest {
    private static StandInServer server;

    /** One call's answer: which of the two methods ran, and with what. */
    static class Answer<T> implements IAccountCallback<T> {
        /**
         * Whichever field is non-null tells which method ran; both start as null, so a null result
         * cannot be told apart from no answer.
         */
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

        Answer<T> await() throws InterruptedException {
            // This polls at most 500 times, idling the main looper and sleeping 10 ms each round,
            // so it waits about 5 s. It returns even if no answer came, in which case the caller's
            // field read throws NullPointerException.
            for (int i = 0; i < 500 && success == null && failed == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            return this;
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start(0);
        AccountEndpoints.install(server);
        // The property is set before any test calls GameSdk.start, and stopServer clears it so
        // that it does not outlive this class.
        System.setProperty("gsdk.server", server.url());
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty("gsdk.server");
        server.stop();
    }

    @Test
    public void disabledSeamlessLoginFailsEveryCall() throws Exception {
        GameSdk.start(RuntimeEnvironment.getApplication());
        // This is set after GameSdk.start, which TTAccountInternalServiceTest shows leaves the
        // flag true, so the switch-off here is what the service sees.
        AccountConstants.AuthConfig.isSeamlessLoginEnabled = false;
        ISeamlessLoginService service = ModuleManager.INSTANCE.getService(ISeamlessLoginService.class);

        assertFalse(service.isSeamlessLoginEnabled());
        Answer<GSDKError> link = new Answer<>();
        // Even with a null activity, the answer is the disabled error -105066, and it is already
        // set when the call returns, so no await is needed.
        service.linkSeamlessAccount(null, link);
        assertEquals(-105066, link.failed.getCode());
        assertEquals("Seamless login is not enabled", link.failed.getMessage());
        Answer<UserInfoResult> login = new Answer<>();
        service.seamlessLogin(new SeamlessLoginInfo(), login);
        // Login instead answers asynchronously and wraps its error in UserInfoResult.gsdkError.
        assertEquals(-105066, login.await().failed.gsdkError.getCode());
    }

    @Test
    public void linkListLoginAndUnlinkThroughTheAccountServer() throws Exception {
        GameSdk.start(RuntimeEnvironment.getApplication());
        // Linking needs both a Play Games device account and a logged-in user; here that is user
        // 42 of type 11 with its token.
        PlayGames.setDeviceAccount("player-1");
        TTUserInfo user = new TTUserInfo();
        user.userId = 42;
        user.userType = 11;
        user.token = "token-42";
        ModuleManager.INSTANCE.getService(ITTAccountInternalApi.class).setTTUserInfo(user);
        ISeamlessLoginService service = ModuleManager.INSTANCE.getService(ISeamlessLoginService.class);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        Answer<GSDKError> link = new Answer<>();
        service.linkSeamlessAccount(activity, link);
        assertEquals(0, link.await().success.getCode());

        Answer<SeamlessLoginResult> accounts = new Answer<>();
        service.getSeamlessLoginAccounts(activity, accounts);
        // The first listed account is the user 42 just linked, and it is passed straight back into
        // seamlessLogin.
        SeamlessLoginInfo account = accounts.await().success.accounts.get(0);
        assertEquals(42, account.userId);

        Answer<UserInfoResult> login = new Answer<>();
        service.seamlessLogin(account, login);
        assertEquals(42, login.await().success.userId);
        assertNotNull(login.success.token);

        Answer<GSDKError> unlink = new Answer<>();
        service.unlinkSeamlessAccount(activity, new SeamlessUnlinkInfo(), unlink);
        assertEquals(0, unlink.await().success.getCode());

        // the server refuses a second unlink: the account is no longer linked
        Answer<GSDKError> again = new Answer<>();
        service.unlinkSeamlessAccount(activity, new SeamlessUnlinkInfo(), again);
        // The generic code -105000 carries the server's own code, 1003, in getExtraErrorCode.
        assertEquals(-105000, again.await().failed.getCode());
        assertEquals(1003, again.failed.getExtraErrorCode());
    }
}
