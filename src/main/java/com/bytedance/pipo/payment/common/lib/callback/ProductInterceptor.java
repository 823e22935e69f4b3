package com.bytedance.pipo.payment.common.lib.callback;

/**
 * A host hook on products, kept by the ability hub once the service is initialized.
 */
public interface ProductInterceptor {
}
