/*
 * Stand-in for the network library's retrofit2 (com.bytedance.retrofit2), written from its callers:
 * API interfaces become working HTTP calls through okhttp3.
 */
package com.bytedance.retrofit2.mime;

import java.io.IOException;
import java.io.InputStream;

/** A raw response body, read as a stream. */
public interface TypedInput {
    InputStream in() throws IOException;
}
