/*
 * Builds the flat string map sent to the payment server. Subclasses supply the payload through
 * getBizContent(). toParams() copies the non-null header fields, adds the SDK version and device
 * id to the payload, and then encrypts the payload or leaves it plain.
 */
package com.bytedance.pipo.iap.common.ability.model.api.entity

import com.bytedance.pipo.payment.common.lib.support.PaymentContext
import org.json.JSONObject

abstract class BaseRequest(
    var merchantId: String? = null,
    var requestTime: String? = null,
    var sign: String? = null
) {

    fun toParams(): Map<String, String> {
        val map = HashMap<String, String>()

        merchantId?.run {
            map["merchant_id"] = this
        }

        requestTime?.run {
            map["request_time"] = this
        }

        sign?.run {
            map["sign"] = this
        }

        var bizContent = getBizContent()
        // If the payload is not a JSON object, the constructor throws, and the payload is sent
        // unchanged without the two added fields.
        try {
            val bizContentJson = JSONObject(bizContent)
            bizContentJson.put("pipo_sdk_version", "2.5.1")
            bizContentJson.put("device_id", PaymentContext.getInstance().getConfigService().getDeviceInfo().deviceId)
            bizContent = bizContentJson.toString()
        } catch (e: Exception) {
            // ignore
        }
        // An unsigned request gets its payload encrypted. is_encrypt is "0" when the encryptor
        // returns the same text.
        if (sign.isNullOrEmpty()) {
            val encryptedContent = PaymentContext.getInstance().getEncryptor().encrypt(bizContent)
            map["biz_content"] = encryptedContent
            map["is_encrypt"] = if (encryptedContent == bizContent) "0" else "1"
        } else {
            map["biz_content"] = bizContent
        }

        return map
    }

    abstract fun getBizContent(): String
}
