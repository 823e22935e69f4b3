/*
 * The region values the security service takes; PaymentContext.init derives one from Region.
 */
package com.bytedance.pipo.payment.common.lib.enums;

public enum RegionType {
    SG, VA
}
