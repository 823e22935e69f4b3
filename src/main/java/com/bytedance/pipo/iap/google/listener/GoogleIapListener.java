package com.bytedance.pipo.iap.google.listener;

/**
 * A host listener on the Google Play channel, kept by the channel.
 */
public interface GoogleIapListener {
}
