/*
 * Tells how an order started; the value is stored on OrderData and can be changed with setPayType.
 */
package com.bytedance.pipo.iap.common.ability.model.enums;

/** NORMAL: launched by the player; EXTRA: a restored purchase. */
public enum PayType {
    NORMAL, EXTRA
}
