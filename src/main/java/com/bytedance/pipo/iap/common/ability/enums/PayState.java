/*
 * The pay steps an order moves through, stored on OrderData.
 */
package com.bytedance.pipo.iap.common.ability.enums;

public enum PayState {
    PerformPay, AmazonPay, ValidateReceipt, ExtraValidateReceipt, Consume
}
