/*
 * The contract of the security service that PaymentContext holds. init binds it to an app, a
 * region and device ids; the other methods report risk, give the pay env and encrypt or decrypt
 * strings.
 */
package com.bytedance.pipo.payment.common.lib.support.service;

import android.content.Context;

import com.bytedance.pipo.payment.common.lib.enums.RegionType;

public interface SecurityService {
    boolean isEnabled();

    boolean isDynamicKeyEnabled();

    void init(Context context, String appId, RegionType region, String did, String iid, String kmsHost);

    void reportRiskInfo(String scene);

    String getPayEnv();

    String encrypt(String rawData);

    String decrypt(String encryptedData);

    String getKid();
}
