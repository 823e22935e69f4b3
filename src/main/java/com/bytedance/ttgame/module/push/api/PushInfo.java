/*
 * Immutable: both fields are final and set only by the constructor, and either may be null, which
 * toString prints as null.
 */
package com.bytedance.ttgame.module.push.api;

/** What a push click carries to the game: the url to open and the extra string. */
public class PushInfo {

    private final String url;
    private final String extra;

    public PushInfo(String url, String extra) {
        this.url = url;
        this.extra = extra;
    }

    public String getUrl() {
        return url;
    }

    public String getExtra() {
        return extra;
    }

    @Override
    public String toString() {
        return "PushInfo{url='" + url + "', extra='" + extra + "'}";
    }
}
