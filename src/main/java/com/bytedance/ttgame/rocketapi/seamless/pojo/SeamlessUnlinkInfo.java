/*
 * scene defaults to 0, the same value UnlinkAccountCallback reports when no info is given.
 */
package com.bytedance.ttgame.rocketapi.seamless.pojo;

/**
 * Where the game asks for the unlink; reported with the unlink events and sent to the server.
 */
public class SeamlessUnlinkInfo {
    public int scene;
}
