/*
 * The data part of a receipt-validation answer; any field the server left out is null.
 */
package com.bytedance.pipo.iap.common.ability.model.api.entity

class ValidateReceiptData(
    val errorCode: String?,
    val errorMessage: String?,
    val verifyStatus: String?,
    val merchantUserId: String?,
    val pipoTradeOrderId: String?
)
