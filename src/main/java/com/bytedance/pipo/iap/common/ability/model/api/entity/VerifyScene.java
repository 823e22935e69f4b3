/*
 * Names the scene in which a receipt validation runs.
 */
package com.bytedance.pipo.iap.common.ability.model.api.entity;

public enum VerifyScene {
    NORMAL, UNKNOWN
}
