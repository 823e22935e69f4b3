/*
 * Gives each proration mode its int value through getValue. The billing modes run from 0 to 5, and
 * SERVER_ERROR takes -1 below them.
 */
package com.bytedance.pipo.iap.common.ability.model.api.entity;

/** How a subscription change is prorated, with Play Billing's values; SERVER_ERROR is not a mode. */
public enum GoogleProrationMode {
    SERVER_ERROR(-1),
    UNKNOWN_SUBSCRIPTION_UPGRADE_DOWNGRADE_POLICY(0),
    IMMEDIATE_WITH_TIME_PRORATION(1),
    IMMEDIATE_AND_CHARGE_PRORATED_PRICE(2),
    IMMEDIATE_WITHOUT_PRORATION(3),
    DEFERRED(4),
    IMMEDIATE_AND_CHARGE_FULL_PRICE(5);

    private final int value;

    GoogleProrationMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
