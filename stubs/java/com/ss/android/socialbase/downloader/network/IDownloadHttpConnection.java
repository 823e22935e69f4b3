package com.ss.android.socialbase.downloader.network;

import java.io.IOException;
import java.io.InputStream;

/** Stand-in for the socialbase downloader's open HTTP connection, handed over by the transport. */
public interface IDownloadHttpConnection {
    InputStream getInputStream() throws IOException;

    String getResponseHeaderField(String key);

    int getResponseCode() throws IOException;

    void cancel();

    void end();
}
