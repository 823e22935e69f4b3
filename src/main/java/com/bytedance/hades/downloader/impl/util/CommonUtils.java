/*
 * Holds two stateless helpers. One reads the app's label from its package info. The other maps an
 * IOException to a fixed negative int code by testing its runtime type.
 */
package com.bytedance.hades.downloader.impl.util;

import android.content.Context;

import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpRetryException;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.PortUnreachableException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;

import javax.net.ssl.SSLException;

import okhttp3.internal.http2.StreamResetException;

public class CommonUtils {

    /**
     * Same lookup as CronetDependAdapter.getAppLabel, but it catches only Exception. It returns ""
     * when the label was given as plain text and its resource id is 0.
     */
    public static String getAppName(Context context) {
        try {
            int id = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).applicationInfo.labelRes;
            return context.getResources().getString(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The first matching instanceof wins, so subclasses must be tested before their parents.
     * SocketTimeoutException is an InterruptedIOException and gets -503200 instead of -503999.
     * ConnectException, NoRouteToHostException and PortUnreachableException are SocketExceptions
     * and are tested before it. Any type not listed, including a plain IOException, gets -503999.
     */
    public static int getErrorCode(IOException e) {
        int errorCode;
        if (e instanceof ConnectException) {
            errorCode = -503999;
        } else if (e instanceof UnknownHostException) {
            errorCode = -503210;
        } else if (e instanceof NoRouteToHostException) {
            errorCode = -503999;
        } else if (e instanceof UnknownServiceException) {
            errorCode = -503999;
        } else if (e instanceof PortUnreachableException) {
            errorCode = -503999;
        } else if (e instanceof SocketTimeoutException) {
            errorCode = -503200;
        } else if (e instanceof SocketException) {
            errorCode = -503999;
        } else if (e instanceof HttpRetryException) {
            errorCode = -503999;
        } else if (e instanceof ProtocolException) {
            errorCode = -503999;
        } else if (e instanceof MalformedURLException) {
            errorCode = -502000;
        } else if (e instanceof FileNotFoundException) {
            errorCode = -504404;
        } else if (e instanceof InterruptedIOException) {
            errorCode = -503999;
        } else if (e instanceof UnsupportedEncodingException) {
            errorCode = -503999;
        } else if (e instanceof EOFException) {
            errorCode = -503999;
        } else if (e instanceof StreamResetException) {
            errorCode = -503999;
        } else if (e instanceof SSLException) {
            // Every SSLException subtype, such as SSLHandshakeException, also lands here and maps
            // to -504999.
            errorCode = -504999;
        } else {
            errorCode = -503999;
        }
        return errorCode;
    }
}
