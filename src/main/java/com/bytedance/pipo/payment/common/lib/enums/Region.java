/*
 * The two regions a server configuration can serve; PaymentContext maps them onto RegionType.
 */
package com.bytedance.pipo.payment.common.lib.enums;

public enum Region {
    SG, VA
}
