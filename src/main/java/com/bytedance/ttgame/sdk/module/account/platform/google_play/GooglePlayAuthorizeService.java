/*
 * Connects the SDK's third-party login interface to Google Play Games sign-in. init records the
 * platform id, icon and text color, and starts the Play Games SDK once if a platform id is set or
 * seamless login is enabled. sendAuth checks Google Play services, builds a sign-in client from
 * the activity and chains asynchronous tasks: isAuthenticated, then signIn only if needed, then
 * requestServerSideAccess for a server auth code. The outcome arrives only through the callback,
 * as onSuccess with a Bundle holding "authCode" or as onError through processException or a cancel
 * error. The gamesSignInClient field carries the client between these steps, so the sign-in and
 * auth-code methods rely on sendAuth having set it first.
 */
package com.bytedance.ttgame.sdk.module.account.platform.google_play;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.sdk.account.platform.base.a_2;
import com.bytedance.sdk.account.platform.base.b;
import com.bytedance.sdk.account.platform.base.d;
import com.bytedance.ttgame.library.api_common.annotations.ServiceVariant;
import com.bytedance.ttgame.library.module_manager.ModuleManager;
import com.bytedance.ttgame.main.internal.log.GLogPathData;
import com.bytedance.ttgame.main.internal.log.IGLogService;
import com.bytedance.ttgame.module.apimonitor.ModuleApiMonitor;
import com.bytedance.ttgame.sdk.module.account.api.ITTSeamlessLoginService;
import com.bytedance.ttgame.sdk.module.account.platform.api.AccountConstants;
import com.bytedance.ttgame.sdk.module.account.platform.api.IThirdAuthorizeService;
import com.bytedance.ttgame.sdk.module.account.platform.api.Platform;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.Map;

@ServiceVariant(variant = "google_play")
public class GooglePlayAuthorizeService implements IThirdAuthorizeService {
    private final static String TAG = "GooglePlayGames";
    /**
     * Message sent with code -105999 for any failure that is not an ApiException.
     */
    private final static String GSDK_CLIENT_OTHER_MESSAGE = "Google Play Games sdk occured an unknown error.";
    /**
     * Each interface method of this class reports entry and exit to this monitor, on every return
     * path.
     */
    public final ModuleApiMonitor moduleApiMonitor = new ModuleApiMonitor();
    /**
     * Replaced on each sendAuth call; the sign-in and auth-code steps read this field when they
     * run, not a client captured at the start.
     */
    private GamesSignInClient gamesSignInClient;
    /**
     * Stored only when init starts the Play Games SDK and stays null otherwise;
     * isGooglePlayServiceAvailable passes it on as it is.
     */
    private Context context;
    /**
     * Guards PlayGamesSdk.initialize so that repeated init calls start the SDK only once.
     */
    private boolean inited = false;

    @Override
    public void init(Context context) {
        moduleApiMonitor.onApiEnter("account:impl:platform_google_play", "com.bytedance.ttgame.sdk.module.account.platform.api.IThirdAuthorizeService", "com.bytedance.ttgame.sdk.module.account.platform.google_play.GooglePlayAuthorizeService","init", new String[]{"android.content.Context"}, "void");
        // Platform metadata is set on every call, even when the SDK itself is not started.
        Platform.GooglePlay.setPlatformId(AccountConstants.AuthConfig.googlePlayPlatFormId);
        Platform.GooglePlay.setIconId(R.drawable.icon_google_play);
        Platform.GooglePlay.setTextColorId(R.color.gsdk_account_text_color_google_play);
        // isParamsConfigured reads the platform id set just above, so those lines must come first.
        if (isParamsConfigured() || isSeamlessLoginEnabled()) {
            if (!inited) {
                PlayGamesSdk.initialize(context);
                inited = true;
                this.context = context;
            }
        }
        moduleApiMonitor.onApiExit("account:impl:platform_google_play", "com.bytedance.ttgame.sdk.module.account.platform.api.IThirdAuthorizeService", "com.bytedance.ttgame.sdk.module.account.platform.google_play.GooglePlayAuthorizeService","init", new String[]{"android.content.Context"}, "void");
    }


    @Override
    public a_2 sendAuth(Activity activity, Map<String, Object> map, b callback) {
        moduleApiMonitor.onApiEnter("account:impl:platform_google_play", "com.bytedance.ttgame.sdk.module.account.platform.api.IThirdAuthorizeService", "com.bytedance.ttgame.sdk.module.account.platform.google_play.GooglePlayAuthorizeService","sendAuth", new String[]{"android.app.Activity", "java.util.Map", "com.bytedance.sdk.account.platform.base.AuthorizeCallback"}, "com.bytedance.sdk.account.platform.base.ActivityResultHandler");
        // Fails fast with the fixed code -105021 and a localized message, and starts no Play Games
        // task.
        if (!isGooglePlayServiceAvailable()) {
            d error = new d();
            error.platformErrorCode = String.valueOf(-105021);
            error.platformErrorMsg = activity.getApplication().getResources().getString(R.string.gsdk_account_google_play_service_not_available);
            callback.onError(error);
            moduleApiMonitor.onApiExit("account:impl:platform_google_play", "com.bytedance.ttgame.sdk.module.account.platform.api.IThirdAuthorizeService", "com.bytedance.ttgame.sdk.module.account.platform.google_play.GooglePlayAuthorizeService","sendAuth", new String[]{"android.app.Activity", "java.util.Map", "com.bytedance.sdk.account.platform.base.AuthorizeCallback"}, "com.bytedance.sdk.account.platform.base.ActivityResultHandler");
            return null;
        }

        // The client is built from the activity passed in, for this sign-in and its auth-code
        // request.
        gamesSignInClient = PlayGames.getGamesSignInClient(activity);

        // Asks whether the player is already signed in; if so it goes straight to the auth code,
        // otherwise an interactive signIn is started.
        gamesSignInClient.isAuthenticated().addOnCompleteListener(new OnCompleteListener<AuthenticationResult>() {
            @Override
            public void onComplete(Task<AuthenticationResult> task) {
                try {
                    // A failed task's ApiException is mapped onto the callback by processException.
                    if (!task.isSuccessful()) {
                        Log.d(TAG, "isAuthenticated: isSuccessful = " + task.isSuccessful());
                        // The log service is optional: it is looked up twice and the error is
                        // logged only when it is present.
                        if (ModuleManager.INSTANCE.getService(IGLogService.class) != null) {
                            ModuleManager.INSTANCE.getService(IGLogService.class).e("gsdk_account", new GLogPathData.Builder("login")
                                    .setCurrentClass(GooglePlayAuthorizeService.class.getSimpleName())
                                    .setCurrentMethod("sendAuth")
                                    .setCurrentLogic("isSuccessful: " + task.isSuccessful())
                                    .build());
                        }
                        processException(task.getException(), callback);
                    } else {
                        // The task succeeded here, so getResult only unwraps the result; for a
                        // failed task it would throw the ApiException.
                        AuthenticationResult authenticationResult = task.getResult(ApiException.class);
                        if (authenticationResult.isAuthenticated()) {
                            Log.d(TAG, "isAuthenticated: authenticated");
                            getAuthCode(callback);
                        } else {
                            Log.d(TAG, "isAuthenticated: not authenticated");
                            signInGooglePlayGameGame(callback);
                        }
                    }
                } catch (Exception e) {
                    processException(e, callback);
                }
            }
        });
        moduleApiMonitor.onApiExit("account:impl:platform_google_play", "com.bytedance.ttgame.sdk.module.account.platform.api.IThirdAuthorizeService", "com.bytedance.ttgame.sdk.module.account.platform.google_play.GooglePlayAuthorizeService","sendAuth", new String[]{"android.app.Activity", "java.util.Map", "com.bytedance.sdk.account.platform.base.AuthorizeCallback"}, "com.bytedance.sdk.account.platform.base.ActivityResultHandler");
        // Both paths return null; the result is delivered only through the callback.
        return null;
    }

    @Override
    public boolean isParamsConfigured() {
        moduleApiMonitor.onApiEnter("account:impl:platform_google_play", "com.bytedance.ttgame.sdk.module.account.platform.api.IThirdAuthorizeService", "com.bytedance.ttgame.sdk.module.account.platform.google_play.GooglePlayAuthorizeService","isParamsConfigured", new String[]{}, "boolean");
        // Configured means a non-empty Google Play platform id, as set by init from
        // AccountConstants.
        boolean ret = !TextUtils.isEmpty(Platform.GooglePlay.getPlatformId());
        moduleApiMonitor.onApiExit("account:impl:platform_google_play", "com.bytedance.ttgame.sdk.module.account.platform.api.IThirdAuthorizeService", "com.bytedance.ttgame.sdk.module.account.platform.google_play.GooglePlayAuthorizeService","isParamsConfigured", new String[]{}, "boolean");
        return ret;
    }

    /**
     * Runs the Play Games sign-in flow. Success leads to getAuthCode, and a result that is still
     * not authenticated is reported as a cancel that carries no error code.
     */
    private void signInGooglePlayGameGame(b callback) {
        gamesSignInClient.signIn().addOnCompleteListener(new OnCompleteListener<AuthenticationResult>() {
            @Override
            public void onComplete(Task<AuthenticationResult> task) {
                try {
                    if (!task.isSuccessful()) {
                        Log.d(TAG, "signIn: isSuccessful = " + task.isSuccessful());
                        if (ModuleManager.INSTANCE.getService(IGLogService.class) != null) {
                            ModuleManager.INSTANCE.getService(IGLogService.class).e("gsdk_account", new GLogPathData.Builder("login")
                                    .setCurrentClass(GooglePlayAuthorizeService.class.getSimpleName())
                                    .setCurrentMethod("signInGooglePlayGameGame")
                                    .setCurrentLogic("isSuccessful: " + task.isSuccessful())
                                    .build());
                        }
                        processException(task.getException(), callback);
                    } else {
                        AuthenticationResult authenticationResult = task.getResult(ApiException.class);
                        if (authenticationResult.isAuthenticated()) {
                            Log.d(TAG, "signIn: authenticated");
                            getAuthCode(callback);
                        } else {
                            Log.d(TAG, "signIn: not authenticated (canceled)");
                            d error = new d();
                            error.isCancel = true;
                            callback.onError(error);
                        }
                    }
                } catch (ApiException apiException) {
                    processException(apiException, callback);
                }
            }
        });
    }

    /**
     * Asks for a server auth code for the configured web client id; false means no new refresh
     * token is forced.
     */
    private void getAuthCode(b callback) {
        String webClientId = AccountConstants.AuthConfig.googlePlayId;
        gamesSignInClient.requestServerSideAccess(webClientId, false)
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        try {
                            if (!task.isSuccessful()) {
                                Log.d(TAG, "requestServerSideAccess: isSuccessful = " + task.isSuccessful());
                                if (ModuleManager.INSTANCE.getService(IGLogService.class) != null) {
                                    ModuleManager.INSTANCE.getService(IGLogService.class).e("gsdk_account", new GLogPathData.Builder("login")
                                            .setCurrentClass(GooglePlayAuthorizeService.class.getSimpleName())
                                            .setCurrentMethod("getAuthCode")
                                            .setCurrentLogic("isSuccessful: " + task.isSuccessful())
                                            .build());
                                }
                                processException(task.getException(), callback);
                            } else {
                                String authCode = task.getResult(ApiException.class);
                                Log.d(TAG, "authCode received");
                                Bundle bundle = new Bundle();
                                // The code is handed over under the key "authCode", which readers
                                // of the Bundle must use.
                                bundle.putString("authCode", authCode);
                                callback.onSuccess(bundle);
                            }
                        } catch (ApiException apiException) {
                            processException(apiException, callback);
                        }
                    }
                });
    }

    /**
     * Maps a failure onto callback.onError. An ApiException keeps its status code and message:
     * status 16 gives an error flagged isCancel, while status 7 gives the same error without the
     * flag. Anything else, including null, becomes code -105999 with the generic message and is
     * logged.
     */
    private void processException(Exception e, b callback) {
        if (e instanceof ApiException) {
            d error = new d(((ApiException) e).getStatusCode(), ((ApiException) e).getStatus().getStatusMessage());
            // status code 16: the request was canceled
            if (((ApiException) e).getStatusCode() == 16) {
                error.isCancel = true;
            }
            callback.onError(error);
        } else {
            d error = new d();
            error.platformErrorCode = String.valueOf(-105999);
            error.platformErrorMsg = GSDK_CLIENT_OTHER_MESSAGE;
            // The error is sent before logging, so the callback runs even when no log service
            // exists.
            callback.onError(error);
            if (ModuleManager.INSTANCE.getService(IGLogService.class) != null) {
                ModuleManager.INSTANCE.getService(IGLogService.class).e("gsdk_account", new GLogPathData.Builder("login")
                        .setCurrentClass(this.getClass().getSimpleName())
                        .setCurrentMethod("processException")
                        .setCurrentLogic("exception: " + e)
                        .build());
            }
        }
    }

    /**
     * True only for ConnectionResult.SUCCESS; any other status, or a thrown exception, gives
     * false.
     */
    public boolean isGooglePlayServiceAvailable() {
        boolean ret = false;
        try {
            ret = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
        } catch (Exception e) {
            Log.d(TAG, "e: " + e.getMessage());
            e.printStackTrace();
        }
        return ret;
    }

    private boolean isSeamlessLoginEnabled() {
        ITTSeamlessLoginService service = ModuleManager.INSTANCE.getService(ITTSeamlessLoginService.class);
        // A missing seamless login service counts as disabled.
        if (service == null) {
            return false;
        } else {
            return service.isSeamlessLoginEnabled();
        }
    }
}
