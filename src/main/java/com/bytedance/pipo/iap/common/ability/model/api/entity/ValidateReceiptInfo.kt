/*
 * Collects the fields of a receipt-validation call, all null until set. ValidateReceiptRequest
 * writes each one under its snake_case key and leaves out the null ones. The two maps are sent as
 * nested JSON text.
 */
package com.bytedance.pipo.iap.common.ability.model.api.entity

/** What the trade server needs to validate one store receipt. */
class ValidateReceiptInfo {
    var merchantId: String? = null
    var merchantUserId: String? = null
    var pipoContext: Map<String, String>? = null
    var pipoTradeOrderId: String? = null
    var originalChannelOrderId: String? = null
    var channelOrderId: String? = null
    var channelSkuId: String? = null
    var channelToken: String? = null
    var channelAppId: String? = null
    var tradePlatform: String? = null
    var riskInfo: Map<String, String>? = null
    var deviceId: String? = null
    var verifyScene: String? = null
}
