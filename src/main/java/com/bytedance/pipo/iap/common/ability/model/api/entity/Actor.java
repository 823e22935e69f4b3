/*
 * Sent by its name in the actor field of a close-trade request.
 */
package com.bytedance.pipo.iap.common.ability.model.api.entity;

/** Who closed a trade. */
public enum Actor {
    CHANNEL, USER, MERCHANT
}
