/*
 * Stand-in for Play Games services v2: a recall session and the player it belongs to.
 */
package com.google.android.gms.games;

public class RecallAccess {
    private final String sessionId;
    private final String openId;

    RecallAccess(String sessionId, String openId) {
        this.sessionId = sessionId;
        this.openId = openId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getOpenId() {
        return openId;
    }
}
