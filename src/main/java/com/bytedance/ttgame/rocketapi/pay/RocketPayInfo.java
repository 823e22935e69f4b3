/*
 * A mutable set of public fields the game fills before paying; unset strings stay null and unset
 * ints 0, amount and roleVipLevel included.
 */
package com.bytedance.ttgame.rocketapi.pay;

/** What the game asks to buy, for which role and server, and how much it costs. */
public class RocketPayInfo {
    public String productId;
    public String extraInfo;
    public String roleId;
    public String serverId;
    public String currency;
    public int amount;
    public int goodType;
    public String sdkOpenId;
    public String appRegion;
    public String roleName;
    public String roleLevel;
    public int roleVipLevel;
    public String activity;
}
