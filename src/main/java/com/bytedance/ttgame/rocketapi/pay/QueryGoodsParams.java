/*
 * Public fields the caller fills before a goods query; unset strings stay null and the flag false.
 */
package com.bytedance.ttgame.rocketapi.pay;

/** Whose goods to query: the game server, the role, the player and the product type. */
public class QueryGoodsParams {
    public String serverId;
    public String roleId;
    public String sdkOpenId;
    public String productType;
    public boolean isDoCurrencyAdapt;
}
