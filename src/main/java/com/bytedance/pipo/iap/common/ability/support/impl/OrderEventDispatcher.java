/*
 * Fans out payment and order events to registered listeners on the main thread. Each notify method
 * wraps its private dispatch method in a Runnable. The Runnable runs at once when called on the
 * main thread; otherwise it is posted to PaymentContext's main executor, so callers off the main
 * thread return before any listener runs. A dispatch first calls every listener in observers.
 * Order events then go to the order's own IapObserver, and payment-method events go to the
 * paymentMethodListener in PaymentConfig.
 */
package com.bytedance.pipo.iap.common.ability.support.impl;

import android.os.Looper;

import com.bytedance.pipo.iap.common.ability.IapResult;
import com.bytedance.pipo.iap.common.ability.interfaze.IapEventListener;
import com.bytedance.pipo.iap.common.ability.model.OrderData;
import com.bytedance.pipo.iap.common.ability.model.enums.PayType;
import com.bytedance.pipo.iap.common.ability.support.service.OrderEventService;
import com.bytedance.pipo.iap.model.IapPaymentMethod;
import com.bytedance.pipo.payment.common.lib.configuration.PaymentConfig;
import com.bytedance.pipo.payment.common.lib.support.PaymentContext;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class OrderEventDispatcher implements OrderEventService {

    /**
     * A copy-on-write list lets each dispatch iterate a snapshot. A listener added or removed
     * during a dispatch takes effect only from the next one and never causes a
     * ConcurrentModificationException.
     */
    private List<IapEventListener> observers= new CopyOnWriteArrayList<>();

    @Override
    public void addListener(IapEventListener listener) {
        // Null listeners are ignored rather than stored, so the dispatch loops meet no null entry
        // added here.
        if (listener == null) {
            return;
        }

        if (observers == null) {
            // Re-creates the list if it is ever null, so the add below cannot fail; removeListener
            // has the same guard.
            observers = new CopyOnWriteArrayList<>();
        }

        // Duplicates are detected with equals, so a listener registered twice is still called only
        // once per event.
        if (observers.contains(listener)) {
            return;
        }
        observers.add(listener);
    }

    @Override
    public void removeListener(IapEventListener iapEventListener) {
        if (iapEventListener == null) {
            return;
        }

        // Guards against a null list so remove cannot throw; a fresh empty list simply has nothing
        // to remove.
        if (observers == null) {
            observers = new CopyOnWriteArrayList<>();
        }

        // Removing a listener that was never registered does nothing.
        observers.remove(iapEventListener);
    }

    @Override
    public void notifyPaymentMethod(final IapPaymentMethod payMethod) {

        Runnable runnable = () -> {
            dispatchPaymentMethod(payMethod);
        };

        // 如果在子线程中，则切换到主线程;否则直接执行
        if (isMainThread()) {
            // On the main thread the listeners run before this method returns, so the caller sees
            // their effects at once.
            runnable.run();
        } else {
            // Posted work runs after this method returns, so listeners see the objects as they are
            // then; the lambda captures payMethod by reference, not a copy.
            PaymentContext.getInstance().getExecutors().getMainExecutor().execute(runnable);
        }
    }

    private void dispatchPaymentMethod(IapPaymentMethod payMethod) {
        // 1. 对 PipoPayment 的接入方进行分发
        if (observers != null) {
            for(IapEventListener listener : observers) {
                // A listener that throws stops the loop, so later listeners and the configured
                // listener miss this event.
                listener.onPaymentMethod(payMethod);
            }
        }

        // 2. 向配置中的监听方进行分发
        PaymentConfig config = PaymentContext.getInstance().getConfigHolder().getConfig();
        // PaymentConfig may be absent or have no paymentMethodListener; in either case this step
        // is simply skipped.
        if (config != null && config.paymentMethodListener != null) {
            config.paymentMethodListener.onPaymentMethod(payMethod);
        }
    }

    @Override
    public void notifyPaymentMethodError(final IapPaymentMethod payMethod, final IapResult error) {
        // The error is handed to listeners as given; unlike dispatchOrderError, no new IapResult
        // is built here.
        Runnable runnable = () -> {
            dispatchPaymentMethodError(payMethod, error);
        };

        if (isMainThread()) {
            runnable.run();
        } else {
            PaymentContext.getInstance().getExecutors().getMainExecutor().execute(runnable);
        }
    }

    private void dispatchPaymentMethodError(IapPaymentMethod payMethod, IapResult error) {
        // 1. 对 PipoPayment 的接入方进行分发
        if (observers != null) {
            for(IapEventListener listener : observers) {
                // Each shared listener is called before the configured paymentMethodListener.
                listener.onPaymentMethodError(payMethod, error);
            }
        }

        // 2. 向配置中的监听方进行分发
        PaymentConfig config = PaymentContext.getInstance().getConfigHolder().getConfig();
        if (config != null && config.paymentMethodListener != null) {
            // Receives the same error object that each shared listener got.
            config.paymentMethodListener.onPaymentMethodError(payMethod, error);
        }
    }

    @Override
    public void notifyOrderFailed(final OrderData orderData, final IapResult iapResult) {

        Runnable runnable = () -> {
            // The dispatch method takes the result first and the order second.
            dispatchFailedOrder(iapResult, orderData);
        };

        if (isMainThread()) {
            runnable.run();
        } else {
            PaymentContext.getInstance().getExecutors().getMainExecutor().execute(runnable);
        }
    }

    /**
     * Besides dispatchOrderClosed and dispatchOrderError, this is the only order dispatch that
     * tolerates a null orderData: listeners still receive null and only the per-order observer is
     * skipped.
     */
    private void dispatchFailedOrder(IapResult iapResult, OrderData orderData) {
        if (observers != null) {
            for(IapEventListener listener : observers) {
                listener.onOrderFailed(orderData, iapResult);
            }
            // The order's own observer is called after all shared listeners.
            if (orderData != null && orderData.getIapObserver() != null) {
                orderData.getIapObserver().onOrderFailed(orderData, iapResult);
            }
        }
    }


    @Override
    public void notifyOrder(final OrderData orderData) {

        Runnable runnable = () -> {
            dispatchOrder(orderData);
        };

        if (isMainThread()) {
            runnable.run();
        } else {
            PaymentContext.getInstance().getExecutors().getMainExecutor().execute(runnable);
        }
    }

    /**
     * orderData must not be null here, because getIapObserver is called on it without a check. The
     * same holds for every later dispatch except dispatchOrderClosed and dispatchOrderError.
     */
    private void dispatchOrder(OrderData orderData) {
        // When observers is null the order's own observer is skipped as well, since that call sits
        // inside the same check.
        if (observers != null) {
            for(IapEventListener listener : observers) {
                // The order-start event from OrderPayMonitor.start arrives here.
                listener.onOrder(orderData);
            }
            if (orderData.getIapObserver() != null) {
                orderData.getIapObserver().onOrder(orderData);
            }
        }
    }

    @Override
    public void notifyOrderResult(final OrderData orderData, final IapResult iapResult, final boolean hasConsumed) {

        Runnable runnable = () -> {
            // hasConsumed is passed unchanged to each listener and to the order's observer.
            dispatchOrderWithFlag(orderData, iapResult, hasConsumed);
        };

        if (isMainThread()) {
            runnable.run();
        } else {
            PaymentContext.getInstance().getExecutors().getMainExecutor().execute(runnable);
        }
    }

    private void dispatchOrderWithFlag(OrderData orderData, IapResult iapResult, boolean hasConsumed) {
        if (observers != null) {
            for(IapEventListener listener : observers) {
                listener.onOrderResult(orderData, iapResult, hasConsumed);
            }
            if (orderData.getIapObserver() != null) {
                orderData.getIapObserver().onOrderResult(orderData, iapResult, hasConsumed);
            }
        }
    }

    @Override
    public void notifyOrderClosed(final OrderData orderData) {

        Runnable runnable = () -> {
            dispatchOrderClosed(orderData);
        };

        if (isMainThread()) {
            runnable.run();
        } else {
            PaymentContext.getInstance().getExecutors().getMainExecutor().execute(runnable);
        }
    }

    private void dispatchOrderClosed(OrderData orderData) {
        if (observers != null) {
            for(IapEventListener listener : observers) {
                listener.onOrderClosed(orderData);
            }
            // As in dispatchFailedOrder, a null order skips only the per-order observer.
            if (orderData != null && orderData.getIapObserver() != null) {
                orderData.getIapObserver().onOrderClosed(orderData);
            }
        }
    }

    @Override
    public void notifyOrderCancelError(final OrderData orderData, final IapResult iapResult) {

        Runnable runnable = () -> {
            dispatchOrderCancelError(orderData, iapResult);
        };

        if (isMainThread()) {
            runnable.run();
        } else {
            PaymentContext.getInstance().getExecutors().getMainExecutor().execute(runnable);
        }
    }

    private void dispatchOrderCancelError(OrderData orderData, IapResult iapResult) {
        if (observers != null) {
            for(IapEventListener listener : observers) {
                listener.onOrderCancelError(orderData, iapResult);
            }
            if (orderData.getIapObserver() != null) {
                orderData.getIapObserver().onOrderCancelError(orderData, iapResult);
            }
        }
    }

    @Override
    public void notifyOrderPaid(final OrderData orderData) {

        Runnable runnable = () -> {
            // Each order event type has its own notify and dispatch pair; the pairs differ only in
            // which listener method they call.
            dispatchOrderPaid(orderData);
        };

        if (isMainThread()) {
            runnable.run();
        } else {
            PaymentContext.getInstance().getExecutors().getMainExecutor().execute(runnable);
        }
    }

    private void dispatchOrderPaid(OrderData orderData) {
        if (observers != null) {
            for(IapEventListener listener : observers) {
                listener.onOrderPaid(orderData);
            }
            if (orderData.getIapObserver() != null) {
                orderData.getIapObserver().onOrderPaid(orderData);
            }
        }
    }

    @Override
    public void notifyOrderPaidError(final OrderData orderData, final IapResult iapResult) {

        Runnable runnable = () -> {
            dispatchOrderPaidError(orderData, iapResult);
        };

        if (isMainThread()) {
            runnable.run();
        } else {
            PaymentContext.getInstance().getExecutors().getMainExecutor().execute(runnable);
        }
    }

    private void dispatchOrderPaidError(OrderData orderData, IapResult iapResult) {
        if (observers != null) {
            for(IapEventListener listener : observers) {
                listener.onOrderPaidError(orderData, iapResult);
            }
            if (orderData.getIapObserver() != null) {
                orderData.getIapObserver().onOrderPaidError(orderData, iapResult);
            }
        }
    }

    @Override
    public void notifyOrderFinish(final OrderData orderData) {

        Runnable runnable = () -> {
            dispatchOrderFinish(orderData);
        };

        if (isMainThread()) {
            runnable.run();
        } else {
            PaymentContext.getInstance().getExecutors().getMainExecutor().execute(runnable);
        }
    }

    private void dispatchOrderFinish(OrderData orderData) {
        if (observers != null) {
            for(IapEventListener listener : observers) {
                listener.onOrderFinish(orderData);
            }
            if (orderData.getIapObserver() != null) {
                orderData.getIapObserver().onOrderFinish(orderData);
            }
        }
    }

    @Override
    public void notifyOrderValidated(final OrderData orderData) {

        Runnable runnable = () -> {
            dispatchOrderValidated(orderData);
        };

        if (isMainThread()) {
            runnable.run();
        } else {
            PaymentContext.getInstance().getExecutors().getMainExecutor().execute(runnable);
        }
    }

    private void dispatchOrderValidated(OrderData orderData) {
        if (observers != null) {
            for(IapEventListener listener : observers) {
                // Validation success and failure are separate events; dispatchOrderValidateError
                // handles the failure path.
                listener.onOrderValidated(orderData);
            }
            if (orderData.getIapObserver() != null) {
                orderData.getIapObserver().onOrderValidated(orderData);
            }
        }
    }

    @Override
    public void notifyOrderFinishError(final OrderData orderData, final IapResult iapResult) {

        Runnable runnable = () -> {
            dispatchOrderFinishError(orderData, iapResult);
        };

        if (isMainThread()) {
            runnable.run();
        } else {
            PaymentContext.getInstance().getExecutors().getMainExecutor().execute(runnable);
        }
    }

    private void dispatchOrderFinishError(OrderData orderData, IapResult iapResult) {
        if (observers != null) {
            for(IapEventListener listener : observers) {
                listener.onOrderFinishError(orderData, iapResult);
            }
            if (orderData.getIapObserver() != null) {
                orderData.getIapObserver().onOrderFinishError(orderData, iapResult);
            }
        }
    }

    @Override
    public void notifyOrderEnd(OrderData orderData) {
        // Unlike the other notify methods, this parameter is not declared final, but it is never
        // reassigned, so the lambda can still capture it.
        Runnable runnable = () -> {
            dispatchOrderEnd(orderData);
        };

        if (isMainThread()) {
            runnable.run();
        } else {
            PaymentContext.getInstance().getExecutors().getMainExecutor().execute(runnable);
        }

    }

    private void dispatchOrderEnd(OrderData orderData) {
        if (observers != null) {
            for(IapEventListener listener : observers) {
                listener.onOrderEnd(orderData);
            }
            if (orderData.getIapObserver() != null) {
                orderData.getIapObserver().onOrderEnd(orderData);
            }
        }
    }

    @Override
    public void notifyOrderValidateError(final OrderData orderData, final IapResult result) {

        Runnable runnable = () -> {
            dispatchOrderValidateError(orderData, result);
        };

        if (isMainThread()) {
            runnable.run();
        } else {
            PaymentContext.getInstance().getExecutors().getMainExecutor().execute(runnable);
        }
    }

    private void dispatchOrderValidateError(OrderData orderData, IapResult result) {
        if (observers != null) {
            for(IapEventListener listener : observers) {
                // Each listener is called with the validation error, and orderData must not be
                // null.
                listener.onOrderValidateError(orderData, result);
            }
            if (orderData.getIapObserver() != null) {
                orderData.getIapObserver().onOrderValidateError(orderData, result);
            }
        }
    }

    @Override
    public void notifyOrderError(final OrderData orderData, final IapResult iapResult) {

        Runnable runnable = () -> {
            // PayStateHandler completions reach here through OrderPayMonitor.finish, whatever pay
            // state the order ended in.
            dispatchOrderError(iapResult, orderData);
        };

        if (isMainThread()) {
            runnable.run();
        } else {
            PaymentContext.getInstance().getExecutors().getMainExecutor().execute(runnable);
        }
    }

    private void dispatchOrderError(IapResult iapResult, OrderData orderData) {

        // 普通订单对外分发结果的副本
        if (orderData != null && orderData.getPayType() == PayType.NORMAL) {
            iapResult = new IapResult(iapResult);
        }

        if (observers != null) {
            for(IapEventListener listener : observers) {
                listener.onOrderError(orderData, iapResult);
            }
            // Every listener, shared or per-order, receives the same IapResult chosen above.
            if (orderData != null && orderData.getIapObserver() != null) {
                orderData.getIapObserver().onOrderError(orderData, iapResult);
            }
        }
    }

    /**
     * 是否在主线程中
     */
    private boolean isMainThread() {
        // True only on the thread that owns the main Looper, which is the Android UI thread.
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }

}
