/*
 * Measures and reports how long one payment channel takes to initialise. start() records an uptime
 * stamp. finish() logs a pipo_channel_init event with the channel name, outcome and elapsed time.
 * The stamp is then cleared, so each start() pairs with a single finish().
 */
package com.bytedance.pipo.iap.common.ability.monitor

import android.os.SystemClock
import com.bytedance.pipo.iap.model.AbsResult
import com.bytedance.pipo.iap.model.IapPaymentMethod
import com.bytedance.pipo.payment.common.lib.BaseMonitor
import com.bytedance.pipo.payment.common.lib.support.PaymentContext
import org.json.JSONObject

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

    /**
     * Reports the channel's init result (null when the channel gave none) with the time since
     * start().
     */
    fun finish(result: AbsResult?) {
        val params = JSONObject()
        params.addField("channel", channel.channelName)
        // Only code 0 counts as success. A null result reports result "0" and code -1.
        params.addField("result", if (result?.code == 0) "1" else "0")
        params.addField("code", result?.code ?: -1)
        params.addField("error_msg", result?.message ?: "")
        params.addField("duration", takeElapsedMillis())
        PaymentContext.getInstance().getEventLogger().logEvent(CHANNEL_INIT_EVENT, params)
    }

    private fun takeElapsedMillis(): Long {
        // Without a prior start(), the stamp is 0 and the duration is reported as 0. A repeated
        // finish() also reports 0 because the stamp was reset.
        val elapsedMillis = if (startTimeMillis > 0) SystemClock.uptimeMillis() - startTimeMillis else 0
        startTimeMillis = 0
        return elapsedMillis
    }
}
