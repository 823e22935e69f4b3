/*
 * Keeps two thread-safe sets of ids in a process-wide singleton: order ids whose billing panel
 * closed with no store callback, and channel order ids whose receipt validation failed. A store
 * callback, or a later successful validation, removes the id again. startValidateIfNeeded reads
 * both sets; when either holds anything, it empties them and asks the Google channel to restore
 * unacknowledged purchases once.
 */
package com.bytedance.pipo.iap.google.helper;

import com.bytedance.pipo.iap.common.ability.model.OrderData;
import com.bytedance.pipo.iap.common.ability.model.enums.PayType;
import com.bytedance.pipo.iap.google.GoogleIapManager;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Remembers payments that may have left an unvalidated purchase behind: a billing panel that
 * closed without an answer, or a validation that failed in a way worth retrying. When there is
 * one, startValidateIfNeeded has the channel look for unacknowledged purchases, which its order
 * listener then restores.
 */
public final class RestoreOrderService {
    private static final RestoreOrderService INS = new RestoreOrderService();
    private final Set<String> unansweredOrders = ConcurrentHashMap.newKeySet();
    private final Set<String> failedValidations = ConcurrentHashMap.newKeySet();

    private RestoreOrderService() {
    }

    public static RestoreOrderService getIns() {
        return INS;
    }

    public void onGooglePanelDismiss(OrderData order) {
        // orderId is turned into a string so that this method and onGoogleCallback build the same
        // key for the same order.
        unansweredOrders.add(String.valueOf(order.orderId));
    }

    public void onGoogleCallback(OrderData order) {
        unansweredOrders.remove(String.valueOf(order.orderId));
    }

    public void onSuccessFinishedValidateReceipt(String channelOrderId) {
        if (channelOrderId != null) {
            failedValidations.remove(channelOrderId);
        }
    }

    public void onFailedFinishedValidateReceipt(PayType payType, String channelOrderId) {
        if (channelOrderId != null) {
            failedValidations.add(channelOrderId);
        }
    }

    public void startValidateIfNeeded() {
        if (unansweredOrders.isEmpty() && failedValidations.isEmpty()) {
            return;
        }
        // Both sets are cleared before the restore call, so one restore covers every remembered
        // id, and a second call does nothing until new ids arrive.
        unansweredOrders.clear();
        failedValidations.clear();
        GoogleIapManager.getInstance().restoreUnAckedOrders();
    }
}
