/*
 * Exposes one eagerly created instance, static for Java callers, whose reset() copies the device
 * id and install id from the payment context's device config into PipoProtect.
 */
package com.bytedance.pipo.iap.common.ability.util

import com.bytedance.pipo.payment.common.lib.support.PaymentContext

/**
 * Per-request state of the common params: reset() reloads the device ids the security service
 * reports risk with.
 */
class AbilityUtil private constructor() {
    companion object {
        @JvmStatic
        val instance = AbilityUtil()
    }

    fun reset() {
        // The config is read on every call, so ids changed since the last reset are picked up.
        val ids = PaymentContext.instance.config.deviceConfig
        com.bytedance.pipo.sec.PipoProtect.setDeviceInfo(ids.deviceId, ids.installId)
    }
}
