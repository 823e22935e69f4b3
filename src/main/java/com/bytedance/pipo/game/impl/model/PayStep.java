/*
 * Names the pay stage a failure happened in; failure events carry it by name.
 */
package com.bytedance.pipo.game.impl.model;

public enum PayStep {
    CreateOrder, PerformPay, UploadToken, ExtraUploadToken
}
