package gsdk.impl.account.DEFAULT

import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.main.internal.IMainInternalService

/**
 * Holds back the work that needs the device id until the id is known: a callback added while the
 * id is known runs at once, others wait for onDeviceIdReady.
 */
object DeviceIdInitHelper {

    fun interface Callback {
        fun onDeviceIdReady(deviceId: String)
    }

    private val pending = mutableListOf<Callback>()

    fun addCallback(callback: Callback) {
        val deviceId = ModuleManager.getService(IMainInternalService::class.java)?.deviceId
        if (deviceId.isNullOrEmpty()) {
            synchronized(pending) { pending.add(callback) }
        } else {
            callback.onDeviceIdReady(deviceId)
        }
    }

    fun onDeviceIdReady(deviceId: String) {
        val ready = synchronized(pending) { pending.toList().also { pending.clear() } }
        ready.forEach { it.onDeviceIdReady(deviceId) }
    }
}
