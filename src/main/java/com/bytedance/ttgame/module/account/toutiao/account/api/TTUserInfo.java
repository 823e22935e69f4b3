/*
 * A plain mutable holder with public fields and no checks on their values.
 */
package com.bytedance.ttgame.module.account.toutiao.account.api;

/**
 * The logged-in user; userId 0 means nobody is logged in.
 */
public class TTUserInfo {
    public long userId;
    public int userType;
    public String token;
}
