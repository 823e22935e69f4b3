/*
 * Marker interface that adds nothing to DownloaderDepend.
 */
package com.bytedance.hades.tgrp.api;

import com.bytedance.hades.downloader.api.DownloaderDepend;

public interface TGRPDepend extends DownloaderDepend {
}
