/*
 * Stand-in for the network library's retrofit2 (com.bytedance.retrofit2), written from its callers:
 * API interfaces become working HTTP calls through okhttp3.
 */
package com.bytedance.retrofit2.http;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** A List<Header> of request headers. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface HeaderList {
}
