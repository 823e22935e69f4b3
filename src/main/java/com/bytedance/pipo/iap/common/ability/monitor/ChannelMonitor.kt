package com.bytedance.pipo.iap.common.ability.monitor

import android.os.SystemClock
import com.bytedance.pipo.iap.model.IapPaymentMethod
import com.bytedance.pipo.payment.common.lib.BaseMonitor

class ChannelMonitor(
    private val channel: IapPaymentMethod
) : BaseMonitor() {
    companion object {
        private const val CHANNEL_INIT_EVENT = "pipo_channel_init"
    }

    private val TAG = ChannelMonitor::class.java.simpleName

    private var startTimeMillis = 0L

    fun getChannel() = channel

    fun start() {
        startTimeMillis = SystemClock.uptimeMillis()
    }

    private fun takeElapsedMillis(): Long {
        // Returns 0 if start() was never called. Resetting the start time means a second call also
        // returns 0 until start() runs again.
        val elapsedMillis = if (startTimeMillis > 0) SystemClock.uptimeMillis() - startTimeMillis else 0
        startTimeMillis = 0
        return elapsedMillis
    }
}
