package com.bytedance.ttgame.module.seamless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.robolectric.RuntimeEnvironment;

import com.bytedance.ttgame.base.GSDKError;
import com.bytedance.ttgame.library.module_manager.ModuleManager;
import com.bytedance.ttgame.rocketapi.account.IAccountCallback;
import com.bytedance.ttgame.rocketapi.seamless.ISeamlessLoginService;
import com.bytedance.ttgame.sdk.module.account.platform.api.AccountConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SeamlessLoginServiceTest {
    /** One call's answer: which of the two methods ran, and with what. */
    static class Answer<T> implements IAccountCallback<T> {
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

    @Test
    public void disabledSeamlessLoginFailsEveryCall() {
        ModuleManager.INSTANCE.init(RuntimeEnvironment.getApplication());
        AccountConstants.AuthConfig.isSeamlessLoginEnabled = false;
        ISeamlessLoginService service = ModuleManager.INSTANCE.getService(ISeamlessLoginService.class);

        assertFalse(service.isSeamlessLoginEnabled());
        Answer<GSDKError> link = new Answer<>();
        service.linkSeamlessAccount(null, link);
        assertEquals(-105066, link.failed.getCode());
        assertEquals("Seamless login is not enabled", link.failed.getMessage());
    }
}
