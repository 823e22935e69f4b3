/*
 * Adapters that answer the payment core's callbacks from the SDK's own services: the language and
 * region, the device and install ids, the user id, and event forwarding into the SDK's log. Each
 * string getter falls back to an empty string when a service or value is missing.
 */
package com.bytedance.ttgame.channel.adapter.v4

import android.content.Context
import com.bytedance.pipo.payment.common.lib.callback.AppUserCallback
import com.bytedance.pipo.payment.common.lib.callback.CommonCallback
import com.bytedance.pipo.payment.common.lib.callback.ConfigurationCallback
import com.bytedance.pipo.payment.common.lib.callback.DeviceCallback
import com.bytedance.pipo.payment.common.lib.callback.EventCallback
import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.main.internal.IGameSdkConfigService
import com.bytedance.ttgame.main.internal.IMainInternalService
import org.json.JSONObject
import java.util.Locale

/** The app's language and region for the payment core. */
internal class PaymentCommonCallback(private val mainService: IMainInternalService?) : CommonCallback {
    /**
     * Only the ISO language code of the JVM's default locale, without its region: for en_US this
     * gives "en".
     */
    override fun getAppLanguage(): String = Locale.getDefault().language

    /**
     * Empty when the service, its SdkConfig or the configured region is null.
     */
    override fun getAppRegion(): String = mainService?.sdkConfig?.region ?: ""
}

/** The device's ids for the payment core. */
internal class PaymentDeviceCallback(private val context: Context) : DeviceCallback {
    /**
     * Reads the main service through V4Pay rather than a constructor argument, and is empty while
     * that is null.
     */
    override fun getDeviceId(): String = V4Pay.mainService?.deviceId ?: ""

    override fun getInstallId(): String = V4Pay.mainService?.installId ?: ""
}

/** The payment core's IAP events, sent to the SDK's event log. */
internal class PaymentEventCallback : EventCallback {
    override fun onEvent(name: String, params: JSONObject?) {
        // A null params becomes an empty object, so sendLog always gets one.
        V4Pay.mainService?.sendLog(name, params ?: JSONObject())
    }
}

/** The merchant's user id: the player's unique id. */
internal class PaymentConfigCallback(private val mainService: IMainInternalService?) : AppUserCallback {
    /**
     * The value MainInternalService.storedId keeps under "unique_id", made on first use; empty
     * when the config service is absent.
     */
    override fun getUserId(): String = ModuleManager.getService(IGameSdkConfigService::class.java)?.uniqueId ?: ""
}

internal class PaymentConfigurationCallback : ConfigurationCallback

/** The payment core's own events, sent to the SDK's event log. */
internal class PipoEventCallback : EventCallback {
    override fun onEvent(name: String, params: JSONObject?) {
        V4Pay.mainService?.sendLog(name, params ?: JSONObject())
    }
}
