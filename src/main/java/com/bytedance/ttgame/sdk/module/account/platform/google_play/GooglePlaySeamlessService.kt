/*
 * Connects the SDK's seamless third-party account interface to Google Play Games. One method
 * checks whether the player is signed in to Play Games, and the other requests recall access to
 * get a session id and player id. Both fail at once with an error code and a localized message
 * when the activity is null. Otherwise they start a Play Games Task and report its outcome to the
 * callback from the Task's completion listener. Each method brackets its body with monitor enter
 * and exit calls, so exit is recorded when the request is dispatched, not when the callback fires.
 */
package com.bytedance.ttgame.sdk.module.account.platform.google_play

import android.app.Activity
import android.text.TextUtils
import android.util.Log

import com.bytedance.ttgame.base.GSDKError
import com.bytedance.ttgame.framework.module.callback.ICallback
import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.module.apimonitor.ModuleApiMonitor
import com.bytedance.ttgame.sdk.module.account.platform.api.IThirdSeamlessService
import com.bytedance.ttgame.sdk.module.account.platform.pojo.SessionIdResult
import com.google.android.gms.games.AuthenticationResult
import com.google.android.gms.games.PlayGames
import com.google.android.gms.games.RecallAccess
import com.google.android.gms.tasks.Task

class GooglePlaySeamlessService() : IThirdSeamlessService {

    @JvmField
    val moduleApiMonitor: ModuleApiMonitor = ModuleApiMonitor()

    companion object {
        const val TAG = "GooglePlaySeamless"
    }

    /**
     * Resolves a string resource through the application context; returns null when the context or
     * its resources are unavailable, so error messages built from it may be null.
     */
    private fun getString(resId: Int): String? {
        val appCxt = ModuleManager.getAppContext()
        if (appCxt != null && appCxt.getResources() != null) {
            return appCxt.getResources().getString(resId)
        }
        return null
    }

    /**
     * Succeeds with code 0 only when the Task succeeds and reports the player as authenticated;
     * any other outcome yields -105064 with the authentication-failed message.
     */
    override fun isAuthenticated(activity: Activity?, callback: ICallback<GSDKError?>?) {
        moduleApiMonitor.onApiEnter("account:impl:platform_google_play", "com.bytedance.ttgame.sdk.module.account.platform.api.IThirdSeamlessService", "com.bytedance.ttgame.sdk.module.account.platform.google_play.GooglePlaySeamlessService", "isAuthenticated", arrayOf<String>("android.app.Activity", "com.bytedance.ttgame.framework.module.callback.ICallback"), "void")
        Log.d(TAG, "start call isAuthenticated")
        if (activity == null) {
            Log.d(TAG, "isAuthenticated failed activity == null")
            callback?.onFailed(GSDKError(-105064, getString(R.string.gsdk_account_authentication_failed)))
            // The early return skips the exit call at the end of the method, so exit must be
            // recorded here as well.
            moduleApiMonitor.onApiExit("account:impl:platform_google_play", "com.bytedance.ttgame.sdk.module.account.platform.api.IThirdSeamlessService", "com.bytedance.ttgame.sdk.module.account.platform.google_play.GooglePlaySeamlessService", "isAuthenticated", arrayOf<String>("android.app.Activity", "com.bytedance.ttgame.framework.module.callback.ICallback"), "void")
            return
        }
        val gamesSignInClient = PlayGames.getGamesSignInClient(activity)
        // When the Task is null, no listener is attached and the callback is never invoked.
        val isAuthenticatedTask: Task<AuthenticationResult>? = gamesSignInClient.isAuthenticated()
        isAuthenticatedTask?.addOnCompleteListener { task: Task<AuthenticationResult> ->
            val isAuthenticatedResult = task.isSuccessful && task.result.isAuthenticated
            if (isAuthenticatedResult) {
                Log.d(TAG, "isAuthenticated: true")
                callback?.onSuccess(GSDKError(0, "success"))
            } else {
                Log.d(TAG, "isAuthenticated: false")
                // Repeats the lookup done by getString inline; the message may still be null.
                val appCxt = ModuleManager.getAppContext()
                var errorMessage: String? = null
                if (appCxt != null && appCxt.getResources() != null) {
                    errorMessage = appCxt.getResources().getString(R.string.gsdk_account_authentication_failed)
                }
                callback?.onFailed(GSDKError(-105064, errorMessage))
            }
        }
        // Usually runs right after the listener is registered and before the Task completes.
        moduleApiMonitor.onApiExit("account:impl:platform_google_play", "com.bytedance.ttgame.sdk.module.account.platform.api.IThirdSeamlessService", "com.bytedance.ttgame.sdk.module.account.platform.google_play.GooglePlaySeamlessService", "isAuthenticated", arrayOf<String>("android.app.Activity", "com.bytedance.ttgame.framework.module.callback.ICallback"), "void")
    }

    /**
     * Success requires a successful Task, a non-null RecallAccess and a non-empty session id.
     * Every failure reports -105065 with the session-unavailable message, carried in
     * SessionIdResult.gsdkError.
     */
    override fun getSessionId(activity: Activity?, callback: ICallback<SessionIdResult?>?) {
        moduleApiMonitor.onApiEnter("account:impl:platform_google_play", "com.bytedance.ttgame.sdk.module.account.platform.api.IThirdSeamlessService", "com.bytedance.ttgame.sdk.module.account.platform.google_play.GooglePlaySeamlessService", "getSessionId", arrayOf<String>("android.app.Activity", "com.bytedance.ttgame.framework.module.callback.ICallback"), "void")
        Log.d(TAG, "start call getSessionId")
        if (activity == null) {
            Log.d(TAG, "getSessionId failed activity == null")
            val result = SessionIdResult()
            result.gsdkError = GSDKError(-105065, getString(R.string.gsdk_account_session_id_not_available))
            callback?.onFailed(result)
            moduleApiMonitor.onApiExit("account:impl:platform_google_play", "com.bytedance.ttgame.sdk.module.account.platform.api.IThirdSeamlessService", "com.bytedance.ttgame.sdk.module.account.platform.google_play.GooglePlaySeamlessService", "getSessionId", arrayOf<String>("android.app.Activity", "com.bytedance.ttgame.framework.module.callback.ICallback"), "void")
            return
        }
        val recallClient = PlayGames.getRecallClient(activity)
        val task = recallClient.requestRecallAccess()
        // The callback fires only from this listener; a null Task leaves it uncalled.
        task?.addOnCompleteListener { task: Task<RecallAccess?> ->
            if (task.isSuccessful && task.result != null) {
                var accessResp = task.result
                // TextUtils.isEmpty treats both null and "" as empty.
                if (!TextUtils.isEmpty(accessResp?.sessionId)) {
                    Log.d(TAG, "requestRecallAccess success")
                    val result = SessionIdResult()
                    // A null or empty openId becomes "", so on success playerId is either "" or a
                    // non-empty id; for example, openId null gives playerId "".
                    result.playerId = if (TextUtils.isEmpty(accessResp?.openId)) "" else accessResp?.openId
                    // The session id was already checked as non-empty, so only the else branch
                    // applies here.
                    result.sessionId = if (TextUtils.isEmpty(accessResp?.sessionId)) "" else accessResp?.sessionId
                    result.gsdkError = GSDKError(0, "success")
                    callback?.onSuccess(result)
                } else {
                    val result = SessionIdResult()
                    Log.d(TAG, "accessResp.getSessionId() is empty: " + accessResp)
                    result.gsdkError = GSDKError(-105065, getString(R.string.gsdk_account_session_id_not_available))
                    callback?.onFailed(result)
                }
            } else {
                // Covers both a failed Task, where an exception is logged, and a successful Task
                // with a null result, where the logged exception is null.
                Log.d(TAG, "task is failed or task.getResult() is null: " + task.exception)
                val result = SessionIdResult()
                result.gsdkError = GSDKError(-105065, getString(R.string.gsdk_account_session_id_not_available))
                callback?.onFailed(result)
            }
        }
        moduleApiMonitor.onApiExit("account:impl:platform_google_play", "com.bytedance.ttgame.sdk.module.account.platform.api.IThirdSeamlessService", "com.bytedance.ttgame.sdk.module.account.platform.google_play.GooglePlaySeamlessService", "getSessionId", arrayOf<String>("android.app.Activity", "com.bytedance.ttgame.framework.module.callback.ICallback"), "void")
    }

}
