/*
 * Gson fills these public fields by name, so a key missing from the section leaves its field null.
 */
package com.bytedance.ttgame.module.pay.api;

/** The channel config's "pay" section (a Gson bean). */
public class PayConfig {
    public String iapKey;
    public String merchantId;
    public String httpsBaseUrl;
    public String httpsSandBoxUrl;
}
