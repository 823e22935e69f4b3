/*
 * Checks what GameSdk.start leaves in ModuleManager, since @Before starts the SDK afresh for each
 * test: one instance per service that holds the app context, a main-thread executor, settings read
 * from the shipped file, and null for unknown services or variants.
 */
package com.bytedance.ttgame.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.bytedance.ttgame.library.module_manager.ModuleManager;
import com.bytedance.ttgame.main.event.IEventService;
import com.bytedance.ttgame.main.internal.ICoreInternalService;
import com.bytedance.ttgame.main.internal.IGameSdkConfigService;
import com.bytedance.ttgame.main.internal.IMainInternalService;
import com.bytedance.ttgame.main.internal.cache.ICacheService;
import com.bytedance.ttgame.main.internal.log.IGLogService;
import com.bytedance.ttgame.main.internal.net.IRetrofitService;
import com.bytedance.ttgame.module.loccom.api.ILocationCommonService;
import com.bytedance.ttgame.sdk.module.core.internal.ChannelConstants;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class GameSdkTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ModuleManager modules = ModuleManager.INSTANCE;

    @Before
    public void start() {
        GameSdk.start(app);
    }

    @Test
    public void startGivesEachServiceOnceWithTheAppContext() {
        assertSame(app, modules.getAppContext());
        for (Class<?> service : new Class<?>[]{IMainInternalService.class, ICoreInternalService.class,
                IGameSdkConfigService.class, ICacheService.class, IGLogService.class, IRetrofitService.class,
                IEventService.class, ILocationCommonService.class}) {
            assertTrue(service.getName(), service.isInstance(modules.getService(service)));
            // Two lookups returning the same object shows each service is created once, not per
            // call.
            assertSame(modules.getService(service), modules.getService(service));
        }
        IMainInternalService main = modules.getService(IMainInternalService.class);
        assertSame(app, main.getAppContext());
        AtomicBoolean ran = new AtomicBoolean();
        // The task runs only when the main looper is idled, and it records whether it ran on the
        // main looper; executor 1 gives null instead.
        main.getExecutor(3).submit(() -> ran.set(Looper.myLooper() == Looper.getMainLooper()));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ran.get());
        assertNull(main.getExecutor(1));
    }

    @Test
    public void settingsComeFromTheShippedFile() {
        IMainInternalService main = modules.getService(IMainInternalService.class);
        assertEquals("1128", main.getSdkConfig().appId);
        // pay_host follows the gsdk.server property that StartExample sets, with a fixed local URL
        // when it is unset.
        assertEquals(System.getProperty("gsdk.server", "http://127.0.0.1:18080"), main.getUrl("pay_host"));
        assertEquals(main.getUrl("gsdk_server"), ChannelConstants.GSDK_SERVER_URL);
        // An unknown URL key gives null, not an empty string.
        assertNull(main.getUrl("no_such_host"));
        assertTrue(new Gson().toJson(main.getChannelConfig()).contains("\"pay\":{\"iapKey\""));
        // The default true means this assertion passes only when the cached "gsdk_pay" object
        // holds v4_pay set to false.
        assertFalse(modules.getService(ICacheService.class).optJsonObject("gsdk_pay").optBoolean("v4_pay", true));
    }

    @Test
    public void unknownServiceOrVariantGivesNull() {
        assertNull(modules.getService(Runnable.class));
        // A known interface asked for under the variant name "google_play" still gives null.
        assertNull(modules.getService(IMainInternalService.class, "google_play"));
    }
}
