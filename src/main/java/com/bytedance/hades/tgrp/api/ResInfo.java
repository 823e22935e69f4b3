/*
 * Mutable record of one listed resource, filled in when the downloader parses its list. The
 * downloaded flag is rewritten by the download, check and delete paths on other threads, hence
 * volatile.
 */
package com.bytedance.hades.tgrp.api;

/**
 * One resource of a resource list: its name (a relative path under the save path), label, url,
 * md5, size in bytes and index in the list protocol.
 */
public class ResInfo {
    public String name;
    public String label;
    public String url;
    public String md5;
    public long size;
    public int index;
    /**
     * Absolute path of the file under the downloader's save path.
     */
    public String path;
    public volatile boolean downloaded;

    @Override
    public String toString() {
        return name;
    }
}
