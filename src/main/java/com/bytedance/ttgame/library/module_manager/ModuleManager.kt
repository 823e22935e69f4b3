/*
 * Lookups walk the table from top to bottom and return the first row whose interface name matches
 * and whose class implements the interface and passes the filter. Instances are cached by
 * implementation name under one lock. init must run before any lookup, because services such as
 * MainInternalService read the app context while being constructed, and a repeat init empties the
 * cache.
 */
package com.bytedance.ttgame.library.module_manager

import android.content.Context
import android.util.Log
import com.bytedance.ttgame.library.api_common.annotations.ServiceVariant

/**
 * The module registry. Each row of [table] maps a module interface to its `Proxy__` class (or the
 * bare impl where there is none). Classes are loaded by name, so a module that is not in the
 * build is skipped; each is created once, on its first lookup.
 */
object ModuleManager {
    private const val TAG = "ModuleManager"

    /**
     * Only the interface name links a row to a lookup, and each interface has one row here, so a
     * variant lookup either accepts that row's class or yields null.
     */
    private val table = listOf(
        "com.bytedance.ttgame.main.internal.IMainInternalService" to "com.bytedance.ttgame.main.internal.MainInternalService",
        "com.bytedance.ttgame.main.internal.ICoreInternalService" to "com.bytedance.ttgame.main.internal.CoreInternalService",
        "com.bytedance.ttgame.main.internal.IGameSdkConfigService" to "com.bytedance.ttgame.main.internal.GameSdkConfigService",
        "com.bytedance.ttgame.main.internal.cache.ICacheService" to "com.bytedance.ttgame.main.internal.cache.CacheService",
        "com.bytedance.ttgame.main.internal.log.IGLogService" to "com.bytedance.ttgame.main.internal.log.GLogService",
        "com.bytedance.ttgame.main.internal.net.IRetrofitService" to "com.bytedance.ttgame.main.internal.net.RetrofitService",
        "com.bytedance.ttgame.main.event.IEventService" to "com.bytedance.ttgame.main.event.EventService",
        "com.bytedance.ttgame.module.loccom.api.ILocationCommonService" to "com.bytedance.ttgame.module.loccom.LocationCommonService",
        "com.bytedance.ttgame.channelapi.IChannelPay" to "com.bytedance.ttgame.channel.adapter.ChannelAdapterPay",
        "com.bytedance.ttgame.module.pay.api.IPayService" to "gsdk.impl.pay.toutiao.PayService",
        "com.bytedance.ttgame.module.compress.api.ICompressService" to "com.bytedance.ttgame.module.compress.CompressService",
        "com.bytedance.ttgame.module.push.api.IPushService" to "com.bytedance.ttgame.module.push.Proxy__PushService",
        "com.bytedance.ttgame.rocketapi.seamless.ISeamlessLoginService" to "com.bytedance.ttgame.module.seamless.Proxy__SeamlessLoginService",
        "com.bytedance.ttgame.sdk.module.account.api.ITTSeamlessLoginService" to "com.bytedance.ttgame.sdk.module.account.Proxy__TTSeamlessLoginService",
        "com.bytedance.ttgame.sdk.module.account.platform.api.IThirdSeamlessService" to "com.bytedance.ttgame.sdk.module.account.platform.google_play.Proxy__GooglePlaySeamlessService",
        "com.bytedance.ttgame.sdk.module.account.platform.api.IThirdAuthorizeService" to "com.bytedance.ttgame.sdk.module.account.platform.google_play.GooglePlayAuthorizeService",
        "com.bytedance.ttgame.module.account.toutiao.account.api.ITTAccountInternalApi" to "com.bytedance.ttgame.sdk.module.account.TTAccountInternalService",
        "com.bytedance.ttgame.module.account.toutiao.account.api.IAppLogTransfer" to "com.bytedance.ttgame.sdk.module.account.AppLogTransferService",
        "com.bytedance.ttgame.module.download.api.IDownloadService" to "com.bytedance.ttgame.module.download.Proxy__DownloadService",
    )

    /**
     * Volatile, so a context set by init on one thread is seen by lookups on other threads without
     * taking the lock.
     */
    @Volatile
    private var appContext: Context? = null
    /**
     * Guarded by its own monitor and keyed by implementation class name, so two interfaces mapped
     * to one class would share an instance.
     */
    private val instances = HashMap<String, Any>()

    /** Called by the start with the host's Application; a new start creates the services anew. */
    fun init(context: Context) {
        appContext = context.applicationContext ?: context
        // Instances made before this call stay with whoever holds them; only later lookups get new
        // ones.
        synchronized(instances) { instances.clear() }
    }

    fun getAppContext(): Context? = appContext

    fun <T> getService(clazz: Class<T>): T? = find(clazz) { true }

    /** The implementation of [clazz] marked `@ServiceVariant(variant = variant)`. */
    fun <T> getService(clazz: Class<T>, variant: String): T? =
        find(clazz) { it.getAnnotation(ServiceVariant::class.java)?.variant == variant }

    private fun <T> find(clazz: Class<T>, accept: (Class<*>) -> Boolean): T? {
        for ((service, impl) in table) {
            if (service != clazz.name) continue
            val implClass = load(impl) ?: continue
            // A class that does not implement the interface is skipped as if missing, so the
            // lookup ends in null rather than a cast failure.
            if (!clazz.isAssignableFrom(implClass) || !accept(implClass)) continue
            return synchronized(instances) {
                // Needs a no-argument constructor. Construction runs under the lock, and Java
                // monitors are reentrant, so a constructor may look up another service. Example:
                // the first getService(IChannelPay) creates ChannelAdapterPay, and later calls
                // return that same object.
                clazz.cast(instances.getOrPut(impl) { implClass.getDeclaredConstructor().newInstance() })
            }
        }
        return null
    }

    private fun load(name: String): Class<*>? = try {
        Class.forName(name)
    } catch (e: ClassNotFoundException) {
        // Logged at debug level, and the row is treated as skipped.
        Log.d(TAG, "module not in the build: $name")
        null
    }
}
