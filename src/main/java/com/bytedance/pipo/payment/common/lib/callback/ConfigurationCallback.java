package com.bytedance.pipo.payment.common.lib.callback;

/**
 * The host's configuration hook, kept with the configuration.
 */
public interface ConfigurationCallback {
}
