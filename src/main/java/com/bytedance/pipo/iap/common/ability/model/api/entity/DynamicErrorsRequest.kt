/*
 * Asks for the error guides of one product, sending only its channel sku id.
 */
package com.bytedance.pipo.iap.common.ability.model.api.entity

import org.json.JSONObject

class DynamicErrorsRequest(private val productId: String) : BaseRequest() {
    override fun getBizContent(): String = JSONObject().put("channel_sku_id", productId).toString()
}
