/*
 * Names the outcomes of validating a store receipt on the trade server.
 */
package com.bytedance.pipo.iap.common.ability.model.api.entity;

/** The server's verdict on a receipt: retry (UNKNOWN, DIRECT_RETRY) or final. */
public enum VerifyStatus {
    UNKNOWN, SUCCESS, DIRECT_RETRY, NONE_RETRY, IGNORE
}
