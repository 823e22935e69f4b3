/*
 * userId and userType stay 0 until filled; LoginPlatformUtil turns a userType into a platform
 * name.
 */
package com.bytedance.ttgame.rocketapi.seamless.pojo;

/**
 * One account linked to the Play Games player; passed back to seamlessLogin to log in with it.
 */
public class SeamlessLoginInfo {
    public long userId;
    public int userType;
}
