/*
 * Robolectric tests of GooglePlayAuthorizeService.sendAuth, the Google Play sign-in that yields an
 * auth code. setUp fills the Google Play platform id and web client id in
 * AccountConstants.AuthConfig and builds an Activity. playServicesInstalled adds the
 * com.google.android.gms package before creating and initialising a service. sendAuth idles the
 * main looper so that the answer is set before the test reads it. Answer keeps the Bundle given to
 * onSuccess or the object given to onError, whichever arrives.
 */
package com.bytedance.ttgame.sdk.module.account.platform.google_play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.bytedance.sdk.account.platform.base.b;
import com.bytedance.sdk.account.platform.base.d;
import com.bytedance.ttgame.library.module_manager.ModuleManager;
import com.bytedance.ttgame.sdk.module.account.platform.api.AccountConstants;
import com.bytedance.ttgame.sdk.module.account.platform.api.IThirdAuthorizeService;
import com.google.android.gms.games.PlayGames;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayAuthorizeServiceTest {
    private Activity activity;

    static class Answer implements b {
        Bundle success;
        d error;

        @Override
        public void onSuccess(Bundle bundle) {
            success = bundle;
        }

        @Override
        public void onError(d error) {
            this.error = error;
        }
    }

    @Before
    public void setUp() {
        ModuleManager.INSTANCE.init(RuntimeEnvironment.getApplication());
        // These static fields outlive a single test, so setUp resets them each time; the change to
        // googlePlayId in the second test therefore does not carry over.
        AccountConstants.AuthConfig.googlePlayPlatFormId = "1";
        AccountConstants.AuthConfig.googlePlayId = "web-client";
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private Answer sendAuth(IThirdAuthorizeService service) {
        Answer answer = new Answer();
        service.sendAuth(activity, new HashMap<>(), answer);
        shadowOf(Looper.getMainLooper()).idle();
        return answer;
    }

    private IThirdAuthorizeService playServicesInstalled() {
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        // The package is registered in the shadow package manager before init, so the service
        // starts with Play services present.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gms);
        IThirdAuthorizeService service = new GooglePlayAuthorizeService();
        service.init(RuntimeEnvironment.getApplication());
        return service;
    }

    @Test
    public void signInGivesAnAuthCode() {
        PlayGames.setDeviceAccount("player-1");
        IThirdAuthorizeService service = playServicesInstalled();
        assertTrue(service.isParamsConfigured());

        Answer answer = sendAuth(service);
        // The code begins with code-player-1, which ties it to the device account set above.
        assertTrue(answer.success.getString("authCode").startsWith("code-player-1"));
    }

    @Test
    public void withoutPlayServicesOrAccountOrClientIdTheCallbackHearsTheError() {
        PlayGames.setDeviceAccount(null);
        GooglePlayAuthorizeService notStarted = new GooglePlayAuthorizeService();
        // A service that was never initialised answers with the string code -105021.
        assertEquals("-105021", sendAuth(notStarted).error.platformErrorCode);

        IThirdAuthorizeService service = playServicesInstalled();
        // Once started but with no device account, sign-in is reported as a cancel rather than
        // with a code.
        assertTrue(sendAuth(service).error.isCancel);

        PlayGames.setDeviceAccount("player-1");
        // An empty web client id makes sign-in fail even when a device account is present.
        AccountConstants.AuthConfig.googlePlayId = "";
        // a failed task answers the callback with its status
        assertEquals("10", sendAuth(service).error.platformErrorCode);
    }
}
