/*
 * Base of the order states: it holds the manager, the context and the game callback, moves an
 * order on through the manager, and ends it through finish.
 */
package com.bytedance.pipo.game.impl.state;

import com.bytedance.pipo.game.api.ExtraInfo;
import com.bytedance.pipo.game.api.PipoResult;
import com.bytedance.pipo.game.impl.GooglePayManager;
import com.bytedance.pipo.game.impl.PayCallback;
import com.bytedance.pipo.game.impl.PayContext;
import com.bytedance.pipo.game.impl.event.PayEventTracker;
import com.bytedance.pipo.game.impl.model.PayOrder;
import com.bytedance.pipo.game.impl.model.PayStep;

/**
 * One step of an order. When it is done the order goes on to the state GooglePayManager builds
 * for getStep(), or ends with a result that goes to the monitor and the game.
 */
public abstract class PayState {
    protected final GooglePayManager manager;
    protected final PayContext payContext;
    protected final PayCallback callback;

    protected PayState(GooglePayManager manager, PayContext payContext, PayCallback callback) {
        this.manager = manager;
        this.payContext = payContext;
        this.callback = callback;
    }

    /** The step the order goes to from this state; for the upload states, the upload again. */
    public abstract PayStep getStep();

    public abstract void execute(PayOrder order);

    /**
     * The manager picks the next state from this one, and that state runs at once on the calling
     * thread.
     */
    protected void next(PayOrder order) {
        manager.getNextState(this).execute(order);
    }

    /**
     * The order is marked and saved before the result leaves, so the monitor and the game never
     * see a result ahead of the stored state. A failure is tracked under getStep(), the step the
     * order was heading to.
     */
    protected void finish(PayOrder order, PipoResult result) {
        if (result.isSuccess()) {
            order.markCompleted();
        } else {
            order.markFailed();
            PayEventTracker.getInstance().trackFailure(order, result, getStep());
        }
        manager.updateOrderState(order);
        // The result carries the channel and request, so listeners need not look at the order.
        result.setChannel(order.getChannel()).setRequest(order.getRequest());
        ExtraInfo extraInfo = order.getExtraInfo();
        // The monitor is optional and is told before the game's callback.
        if (order.getMonitor() != null) {
            order.getMonitor().onResult(result, extraInfo);
        }
        callback.onResult(result, extraInfo);
    }
}
