/*
 * Calls the callback synchronously on the caller's thread with the main service's device id; a
 * missing service or id passes an empty string, never null.
 */
package gsdk.impl.account.DEFAULT

import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.main.internal.IMainInternalService

/**
 * Runs the work that needs the device id with that id. The main service makes the id on its first
 * read and keeps it, so the callback runs at once.
 */
object DeviceIdInitHelper {

    fun interface Callback {
        fun onDeviceIdReady(deviceId: String)
    }

    fun addCallback(callback: Callback) {
        callback.onDeviceIdReady(ModuleManager.getService(IMainInternalService::class.java)?.deviceId.orEmpty())
    }
}
