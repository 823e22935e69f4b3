/*
 * Builds the JSON body of a receipt-validation call from its ValidateReceiptInfo, one key per
 * field.
 */
package com.bytedance.pipo.iap.common.ability.model.api.entity

import org.json.JSONObject

class ValidateReceiptRequest(val info: ValidateReceiptInfo) : BaseRequest() {
    override fun getBizContent(): String = JSONObject().apply {
        put("merchant_id", info.merchantId)
        put("merchant_user_id", info.merchantUserId)
        // The map goes into the body as a JSON string, not as a nested object, so pipo_context
        // arrives as text. A null map drops the key, because org.json removes a key that is put
        // with null.
        put("pipo_context", info.pipoContext?.let { JSONObject(it).toString() })
        put("pipo_trade_order_id", info.pipoTradeOrderId)
        put("original_channel_order_id", info.originalChannelOrderId)
        put("channel_order_id", info.channelOrderId)
        put("channel_sku_id", info.channelSkuId)
        put("channel_token", info.channelToken)
        put("channel_app_id", info.channelAppId)
        put("trade_platform", info.tradePlatform)
        // risk_info is handled the same way: it is sent as JSON text, or left out when null.
        put("risk_info", info.riskInfo?.let { JSONObject(it).toString() })
        put("device_id", info.deviceId)
        put("verify_scene", info.verifyScene)
    }.toString()
}
