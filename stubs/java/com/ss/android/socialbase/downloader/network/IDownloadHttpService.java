package com.ss.android.socialbase.downloader.network;

import com.ss.android.socialbase.downloader.model.HttpHeader;

import java.io.IOException;
import java.util.List;

/** Stand-in for the socialbase downloader's transport: opens a GET with the given headers, or returns null. */
public interface IDownloadHttpService {
    IDownloadHttpConnection downloadWithConnection(int retryCount, String url, List<HttpHeader> headers) throws IOException;
}
