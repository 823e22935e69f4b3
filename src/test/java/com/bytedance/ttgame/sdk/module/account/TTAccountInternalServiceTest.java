package com.bytedance.ttgame.sdk.module.account;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.bytedance.ttgame.library.module_manager.ModuleManager;
import com.bytedance.ttgame.module.account.toutiao.account.api.ITTAccountInternalApi;
import com.bytedance.ttgame.module.account.toutiao.account.api.TTUserInfo;
import com.bytedance.ttgame.sdk.module.account.platform.api.AccountConstants;
import com.bytedance.ttgame.sdk.module.account.platform.api.Platform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TTAccountInternalServiceTest {

    @Test
    public void userIsKeptInTheAccountPreferencesAndAuthServicesStart() {
        Context app = RuntimeEnvironment.getApplication();
        ModuleManager.INSTANCE.init(app);
        ITTAccountInternalApi account = ModuleManager.INSTANCE.getService(ITTAccountInternalApi.class);
        account.initSpManager(app);
        TTUserInfo user = new TTUserInfo();
        user.userId = 7;
        user.token = "t7";
        account.setTTUserInfo(user);

        assertEquals(7, account.getTTUserInfo().userId);
        assertEquals(true, app.getSharedPreferences("gsdk_account", Context.MODE_PRIVATE).getString("tt_user_info", "").contains("t7"));
        account.setTTUserInfo(null);
        assertEquals(0, account.getTTUserInfo().userId);

        AccountConstants.AuthConfig.googlePlayPlatFormId = "gp";
        account.initAuthService(app);
        assertEquals("gp", Platform.GooglePlay.getPlatformId());
    }
}
