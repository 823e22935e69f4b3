/*
 * Robolectric tests of the account module after GameSdk.start. They check that start fills
 * AccountConstants from the account config. They also check that the internal account service
 * keeps the current TTUserInfo and writes it to the gsdk_account preferences. Finally, they check
 * that switch-login events are logged under the gsdk_event tag. Each service is fetched from
 * ModuleManager only after start has run.
 */
package com.bytedance.ttgame.sdk.module.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.bytedance.ttgame.library.module_manager.ModuleManager;
import com.bytedance.ttgame.main.GameSdk;
import com.bytedance.ttgame.module.account.toutiao.account.api.IAppLogTransfer;
import com.bytedance.ttgame.module.account.toutiao.account.api.ITTAccountInternalApi;
import com.bytedance.ttgame.module.account.toutiao.account.api.TTUserInfo;
import com.bytedance.ttgame.sdk.module.account.platform.api.AccountConstants;
import com.bytedance.ttgame.sdk.module.account.platform.api.Platform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TTAccountInternalServiceTest {

    @Test
    public void startReadsTheAccountConfigAndKeepsTheUserInThePreferences() {
        Application app = RuntimeEnvironment.getApplication();
        GameSdk.start(app);
        assertTrue(AccountConstants.AuthConfig.isSeamlessLoginEnabled);
        assertEquals("gsdk_google_play", Platform.GooglePlay.getPlatformId());

        ITTAccountInternalApi account = ModuleManager.INSTANCE.getService(ITTAccountInternalApi.class);
        TTUserInfo user = new TTUserInfo();
        user.userId = 7;
        user.token = "t7";
        account.setTTUserInfo(user);
        assertEquals(7, account.getTTUserInfo().userId);
        // The stored preference string contains the token, so the user reached the preferences and
        // was not only held in memory.
        assertTrue(app.getSharedPreferences("gsdk_account", Context.MODE_PRIVATE).getString("tt_user_info", "").contains("t7"));
        account.setTTUserInfo(null);
        // After setting null, getTTUserInfo still returns an object, an empty user whose userId is
        // 0, because this line reads its field without a null check.
        assertEquals(0, account.getTTUserInfo().userId);
    }

    @Test
    public void switchLoginIsTracked() {
        GameSdk.start(RuntimeEnvironment.getApplication());
        IAppLogTransfer transfer = ModuleManager.INSTANCE.getService(IAppLogTransfer.class);
        transfer.sendSwitchLoginBegin();
        transfer.sendSwitchLoginCheckResult(true);
        // The boolean true reaches the log as "result":1 in the JSON that follows the event name.
        assertTrue(ShadowLog.getLogsForTag("gsdk_event").stream()
                .anyMatch(log -> log.msg.startsWith("switch_login_check_result {\"result\":1")));
    }
}
