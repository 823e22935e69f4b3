/*
 * Sits between the order event service and the host's observers. On creation it registers itself
 * with the service so that order events reach it, and each added observer is also registered with
 * the service so it gets order events directly. Tracking points come in through the report
 * methods, and fanOut passes each one to every observer and then to the order's own observer. A
 * channel must be registered before its init result can be announced.
 */
package com.bytedance.pipo.iap.common.ability.support.impl;

import com.bytedance.pipo.iap.common.ability.IapResult;
import com.bytedance.pipo.iap.common.ability.interfaze.IapEventListener;
import com.bytedance.pipo.iap.common.ability.model.OrderData;
import com.bytedance.pipo.iap.common.ability.support.service.OrderEventService;
import com.bytedance.pipo.iap.model.IapPaymentMethod;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Fans the tracking points out to the observers and to the order's own observer; observers also
 * get the order events. An order's final result (onOrderError) is reported as its purchase result.
 */
public class EventTracker implements IapEventListener {
    /**
     * Copy-on-write collections let observers and channels be added or removed from any thread
     * while a fan-out is iterating; each iteration works on a snapshot.
     */
    private final List<IapEventListener> observers = new CopyOnWriteArrayList<>();
    private final Set<IapPaymentMethod> channels = new CopyOnWriteArraySet<>();
    private final OrderEventService eventService;

    public EventTracker(OrderEventService eventService) {
        this.eventService = eventService;
        eventService.addListener(this);
    }

    public void addObserver(IapEventListener observer) {
        // A null or repeated observer is ignored, so no observer is registered twice with the
        // event service.
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
            eventService.addListener(observer);
        }
    }

    public void removeObserver(IapEventListener observer) {
        observers.remove(observer);
        eventService.removeListener(observer);
    }

    public void registerChannel(IapPaymentMethod method) {
        channels.add(method);
    }

    /** Announces a registered channel's init result: ready on code 0, else its error. */
    public void notifyChannelResult(IapPaymentMethod method, IapResult result) {
        // Results for a channel that was never registered are dropped without any notice.
        if (!channels.contains(method)) {
            return;
        }
        if (result.isSuccess()) {
            eventService.notifyPaymentMethod(method);
        } else {
            eventService.notifyPaymentMethodError(method, result);
        }
    }

    /**
     * Represents one tracking call, which fanOut applies to each listener in turn.
     */
    private interface Point {
        void report(IapEventListener listener);
    }

    private void fanOut(OrderData order, Point point) {
        for (IapEventListener observer : observers) {
            point.report(observer);
        }
        // The order's own observer is skipped when it is already among the observers, so it hears
        // each point once.
        if (order != null && order.getIapObserver() != null && !observers.contains(order.getIapObserver())) {
            point.report(order.getIapObserver());
        }
    }

    /**
     * The tracker listens on the service, so each final order result arrives here and goes out as
     * reportPurchaseResult; a code of 0 in that result means success.
     */
    @Override
    public void onOrderError(OrderData order, IapResult result) {
        reportPurchaseResult(order, result);
    }

    @Override
    public void reportPurchaseCallStart(OrderData order) {
        fanOut(order, l -> l.reportPurchaseCallStart(order));
    }

    @Override
    public void reportPurchaseCallEnd(OrderData order, IapResult result) {
        fanOut(order, l -> l.reportPurchaseCallEnd(order, result));
    }

    @Override
    public void reportPurchaseStart(OrderData order, IapResult result) {
        fanOut(order, l -> l.reportPurchaseStart(order, result));
    }

    @Override
    public void reportUserCompletePayment(OrderData order, IapResult result) {
        fanOut(order, l -> l.reportUserCompletePayment(order, result));
    }

    @Override
    public void reportValidateReceiptStart(OrderData order) {
        fanOut(order, l -> l.reportValidateReceiptStart(order));
    }

    @Override
    public void reportValidateReceiptEnd(OrderData order, IapResult result) {
        fanOut(order, l -> l.reportValidateReceiptEnd(order, result));
    }

    @Override
    public void reportFinishTransactionStart(OrderData order) {
        fanOut(order, l -> l.reportFinishTransactionStart(order));
    }

    @Override
    public void reportFinishTransactionEnd(OrderData order, IapResult result) {
        fanOut(order, l -> l.reportFinishTransactionEnd(order, result));
    }

    @Override
    public void reportPurchaseResult(OrderData order, IapResult result) {
        fanOut(order, l -> l.reportPurchaseResult(order, result));
    }
}
