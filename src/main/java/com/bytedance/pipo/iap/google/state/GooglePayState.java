/*
 * Runs the Google Play purchase step of a payment: setOrderData launches billing through
 * GoogleIapManager with a PurchaseCallback, which reports launch, product and purchase results
 * back into this state. The callback watches ProxyBillingActivity through application lifecycle
 * callbacks. If that activity is destroyed before Google Play delivers a purchase result, a
 * delayed message on the main-thread TimeoutHandler ends the order with a timeout unless
 * onPurchasesUpdated removes the message first. All outcomes either close the trade and call
 * complete, or hand the order to the next state. The inherited orderData, the activity, the
 * monitor and the handler are shared by all three classes.
 */
package com.bytedance.pipo.iap.google.state;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ProxyBillingActivity;
import com.bytedance.pipo.iap.common.ability.AbilityHub;
import com.bytedance.pipo.iap.common.ability.IapResult;
import com.bytedance.pipo.iap.common.ability.enums.PayState;
import com.bytedance.pipo.iap.common.ability.model.OrderData;
import com.bytedance.pipo.iap.common.ability.model.api.entity.Actor;
import com.bytedance.pipo.iap.common.ability.model.api.entity.CloseTradeRequest;
import com.bytedance.pipo.iap.common.ability.state.PayStateHandler;
import com.bytedance.pipo.iap.common.ability.support.service.InternalService;
import com.bytedance.pipo.iap.google.helper.RestoreOrderService;
import com.bytedance.pipo.iap.google.listener.PurchaseResultListener;
import com.bytedance.pipo.iap.google.model.GoogleIapProduct;
import com.bytedance.pipo.iap.model.AbsIapProduct;
import com.bytedance.pipo.iap.model.AbsResult;
import com.bytedance.pipo.payment.common.lib.support.PaymentContext;
import com.bytedance.pipo.service.manager.PaymentServiceManager;

public class GooglePayState extends PayStateHandler {

  /**
   * Not static, so the TimeoutHandler reads it through its state reference for its own log lines.
   */
  private final String TAG = GooglePayState.class.getSimpleName();
  /**
   * Cleared by unregisterLifecycle. After that, registerLifecycle and unregisterLifecycle return
   * early and getActivity returns null.
   */
  private Activity activity;
  /**
   * Assigned only when setOrderData gets past its canceled/finished check, so recordResult needs a
   * launch to have happened first.
   */
  private com.bytedance.pipo.iap.google.monitor.GooglePayMonitor monitor;
  /**
   * Timeout messages are matched by both what and the orderId object, so removal in
   * onPurchasesUpdated only cancels this order's message.
   */
  private final TimeoutHandler handler;

  public GooglePayState(InternalService service, Activity activity) {
    super(service);
    this.activity = activity;
    this.handler = new TimeoutHandler(this);
  }

  @Override
  public PayState getPayState() {
    return PayState.PerformPay;
  }

  @Override
  public void setOrderData(OrderData orderData) {
    super.setOrderData(orderData);
    if (orderData.isCanceled() || orderData.isFinished()) {
      PaymentContext.getInstance().getLogger().info(TAG, "execute failed:" + orderData.getProductId());
      return;
    }
    orderData.setPayState(getPayState());
    PaymentContext.getInstance().getLogger().info(TAG,
        "start launch google pay, productId:" + orderData.getProductId());
    monitor = new com.bytedance.pipo.iap.google.monitor.GooglePayMonitor(orderData);
    // The callback gets the orderData field set by super and the monitor just created, so later
    // results are recorded against this launch.
    com.bytedance.pipo.iap.google.GoogleIapManager.getInstance().launchPay(this.activity, orderData.getProductId(),
        orderData.isSubscription(), this.orderData, new PurchaseCallback(monitor, this.orderData));
  }

  /**
   * When validateAsync is set, the caller is completed with success at once, but execution still
   * falls through to the next state so the order keeps being processed after complete.
   */
  private void handleOrderResult(com.bytedance.pipo.iap.google.model.GoogleIapOrderData data,
      GoogleIapProduct iapProduct) {
    this.orderData.setAbsIapChannelOrderData(data);
    this.orderData.setAbsIapProduct(iapProduct);
    if (orderData.isValidateAsync()) {
      PaymentContext.getInstance().getLogger().info(TAG, "Use ValidateAsync");
      complete(IapResult.success());
    }
    // A null next state means the flow stops here, with the channel order and product already
    // attached to orderData.
    PayStateHandler payStateHandler = PaymentServiceManager.get().getIapExternalService()
        .getNextState(this);
    if (payStateHandler != null) {
      payStateHandler.setOrderData(orderData);
    }
  }

  public void reportOrder() {
    AbilityHub.getInstance().getReporter().report(orderData);
  }

  public void recordResult(int channelCallbackResult, IapResult result) {
    monitor.onPayResult(channelCallbackResult, result);
  }

  /**
   * One instance per launch. It keeps its own launch bookkeeping, while results are written to
   * GooglePayState.this.orderData.
   */
  public class PurchaseCallback implements PurchaseResultListener {
    private Message timeoutMessage;
    private BillingFlowParams billingParams;
    private boolean hasGpCallback = false;
    private boolean activityResumed = false;
    private boolean lifecycleRegistered = false;
    /**
     * Reset to 0 by setBillingParams and incremented by each nextBillingParams call. Example: one
     * nextBillingParams call makes it 1, and canRelaunch then returns false.
     */
    private int launchCount = 0;
    private final Application.ActivityLifecycleCallbacks lifecycleCallbacks;
    private final com.bytedance.pipo.iap.google.monitor.GooglePayMonitor monitor;
    private final OrderData orderData;

    public PurchaseCallback(com.bytedance.pipo.iap.google.monitor.GooglePayMonitor monitor,
        OrderData orderData) {
      this.monitor = monitor;
      this.orderData = orderData;
      // Registered on the Application, so these callbacks fire for every activity. Created and
      // destroyed only act on exactly ProxyBillingActivity, but resumed flips activityResumed for
      // any activity.
      this.lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
          // The exact class is compared, so a subclass of ProxyBillingActivity is not treated as
          // the billing panel.
          if (activity.getClass() == ProxyBillingActivity.class) {
            PaymentContext.getInstance().getLogger()
                .debug(TAG, "onActivityCreated: ProxyBillingActivity created");
            AbilityHub.getInstance().getPayObserver().onPayPanelShown(orderData);
          }
        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
          // Once any activity resumes, canRelaunch stays false for this callback.
          activityResumed = true;
        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
          // The panel closing is where the connection ends. A timeout is only armed when no
          // purchase result has arrived yet, because hasGpCallback is set by onPurchasesUpdated.
          if (activity.getClass() == ProxyBillingActivity.class) {
            com.bytedance.pipo.iap.google.GoogleIapManager.getInstance().endConnection();
            AbilityHub.getInstance().getPayObserver().onPayPanelDismissed(orderData);
            PaymentContext.getInstance()
                .getLogger()
                .debug(TAG,
                    "onActivityDestroyed hasGpCallback:"
                        + hasGpCallback
                        + " threadName:"
                        + Thread.currentThread().getName());
            if (!hasGpCallback) {
              //启动超时检查，用于检查google play是否有回调支付结果
              timeoutMessage = Message.obtain();
              timeoutMessage.what = TimeoutHandler.MSG_TIMEOUT;
              // Handler.removeMessages compares obj by reference. onPurchasesUpdated passes the
              // same this.orderData.orderId reference, which lets it cancel exactly this message.
              timeoutMessage.obj = orderData.orderId;
              PaymentContext.getInstance()
                  .getLogger()
                  .info(TAG,
                      "sendMessageDelayed with obj:" + timeoutMessage.obj);
              // The delay is the configured pay timeout in milliseconds. When it fires, the
              // TimeoutHandler completes the order unless it is already finished.
              handler.sendMessageDelayed(timeoutMessage,
                  PaymentContext.getInstance().getConfig().getPayTimeout());
              RestoreOrderService.getIns().onGooglePanelDismiss(orderData);
              PaymentContext.getInstance().getLogger().debug(TAG, "onActivityDestroyed: " +
                  "ProxyBillingActivity destroyed");
            } else {
              PaymentContext.getInstance()
                  .getLogger()
                  .debug(TAG,
                      "GP already callback when onActivityDestroyed, don't sent pay time out message");
            }
            // Runs on both branches, so the listener is dropped and the activity reference cleared
            // after the panel goes away.
            unregisterLifecycle();
          }
        }
      };
    }

    @Override
    public void onLaunch(String skuId) {
      AbilityHub.getInstance().getPayObserver().onPayLaunch(getOrderData());
    }

    @Override
    public void onResult(String skuId, AbsResult result,
        AbsIapProduct iapProduct,
        boolean isFinish) {
      // The product is stored before the code check, so it is attached even when the query failed.
      GooglePayState.this.orderData.setAbsIapProduct(iapProduct);
      IapResult resultData = IapResult.from(result);
      AbilityHub.getInstance().getPayObserver().onProductQueried(getOrderData(), resultData, isFinish);
      // Any non-zero query result is remapped to 216, the trade is closed on the channel's behalf
      // and the state completes. A zero code leaves the flow waiting for the purchase result.
      if (resultData.getCode() != 0) {
        resultData.setCode(216);
        CloseTradeRequest.execute(GooglePayState.this.orderData, resultData, Actor.CHANNEL);
        GooglePayState.this.complete(resultData);
      }
    }

    @Override
    public void onFailure(AbsResult result) {
      IapResult resultData = IapResult.from(result);
      // The monitor records the launch failure even when the code is 0. Only non-zero codes end
      // the connection, remap to 217, close the trade and complete.
      monitor.onLaunchFailed(resultData);
      if (resultData.getCode() != 0) {
        com.bytedance.pipo.iap.google.GoogleIapManager.getInstance().endConnection();
        resultData.setCode(217);
        CloseTradeRequest.execute(GooglePayState.this.orderData, resultData,
            Actor.CHANNEL);
        GooglePayState.this.complete(resultData);
      }
    }

    @Override
    public void registerLifecycle() {
      if (GooglePayState.this.activity == null) {
        return;
      }

      // Makes registration idempotent, so repeated calls do not add the same callbacks twice.
      if (lifecycleRegistered) {
        return;
      }

      lifecycleRegistered = true;
      GooglePayState.this.activity.getApplication()
          .registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    @Override
    public void unregisterLifecycle() {
      if (GooglePayState.this.activity == null) {
        return;
      }

      if (lifecycleRegistered) {
        GooglePayState.this.activity.getApplication()
            .unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        lifecycleRegistered = false;
      }

      GooglePayState.this.activity = null;
    }

    @Override
    public boolean canRelaunch() {
      // Relaunch is allowed only before any billing params have been consumed and before any
      // activity has resumed.
      return launchCount == 0 && !activityResumed;
    }

    @Override
    public Activity getActivity() {
      return GooglePayState.this.activity;
    }

    @Override
    public void setBillingParams(BillingFlowParams params) {
      this.billingParams = params;
      launchCount = 0;
    }

    @Override
    public BillingFlowParams nextBillingParams() {
      launchCount++;
      return billingParams;
    }

    @Override
    public OrderData getOrderData() {
      return orderData;
    }


    /**
     * The parameter orderData is the Google channel order and shadows nothing on the state.
     * GooglePayState.this.orderData and this.orderData refer to the OrderData objects.
     */
    @Override
    public void onPurchasesUpdated(IapResult result,
        com.bytedance.pipo.iap.google.model.GoogleIapOrderData orderData,
        GoogleIapProduct googleIapProduct) {
      // Set before the finished check, so even an ignored result stops a later panel destroy from
      // arming a timeout.
      hasGpCallback = true;
      PaymentContext.getInstance()
          .getLogger()
          .debug(TAG,
              "onPurchasesUpdated hasGpCallback:"
                  + hasGpCallback
                  + " threadName:"
                  + Thread.currentThread().getName());
      // An order already finished, for example by the timeout, ignores late results beyond the
      // flag above.
      if (GooglePayState.this.orderData.isFinished()) {
        PaymentContext.getInstance().getLogger().warn(TAG, "onPurchasesUpdated but order is finish");
        return;
      }
      int responseCode = result.getCode();

      IapResult resultWrapper;
      if (orderData != null) {
        PaymentContext.getInstance().getLogger().debug(TAG, "GooglePayState: onPurchasesUpdated originalJson " +
            "of purchase is " + orderData);
      }
      //如果google play回调了支付结果，则去掉超时检测
      GooglePayState.this.handler.removeMessages(TimeoutHandler.MSG_TIMEOUT, this.orderData.orderId);
      //通知RestoreOrderService该订单有结果回调
      RestoreOrderService.getIns().onGoogleCallback(this.orderData);

      Actor actor;
      // Code 0 with a successful order state reports the order and continues through
      // handleOrderResult. A non-success state is pending: it is recorded with detail 2034 and
      // completed with code 203. A missing channel order gives -203 and closes the trade.
      if (responseCode == 0) {
        if (orderData != null) {
          if (orderData.isOrderStateSuccess()) {
            GooglePayState.this.orderData.setAbsIapChannelOrderData(orderData);
            monitor.onPaySuccess(orderData.getOrderState());
            //上报支付结果
            reportOrder();
            handleOrderResult(orderData, googleIapProduct);
          } else {
            // pending state
            IapResult resultPending = new IapResult(1, 2034,
                "purchase is pending");
            PaymentContext.getInstance().getLogger()
                .debug(TAG, "purchase is pending, sku id:" +
                    orderData.getProductId());

            GooglePayState.this.orderData.setAbsIapChannelOrderData(orderData);
            monitor.onPayResult(orderData.getOrderState(), resultPending);
            reportOrder();
            // setCode returns the result, so the monitor saw the original code 1 while the caller
            // receives 203.
            complete(resultPending.setCode(203));
          }
        } else {
          resultWrapper = new IapResult(-203, responseCode,
              "pay successful but googleIapOrderData is null,resultMessage is " + result.getMessage());
          monitor.onPayResult(0, resultWrapper);
          CloseTradeRequest.execute(GooglePayState.this.orderData, resultWrapper, Actor.CHANNEL);
          complete(resultWrapper);
        }
      } else {
        actor = Actor.CHANNEL;
        IapResult errorResult;
        // Example: responseCode 1 yields IapResult(206, 1, message) closed with actor USER. Any
        // other non-zero code, such as 7, yields (203, 7, message) with actor CHANNEL.
        if (responseCode == 1) {
          //都按照user取消的
          errorResult = new IapResult(206, responseCode,
              result.getMessage());
          actor = Actor.USER;
        } else {
          errorResult = new IapResult(203, responseCode, result.getMessage());
        }
        monitor.onPayResult(orderData != null ? orderData.getOrderState() : 0, errorResult);
        //直接关闭交易号
        CloseTradeRequest.execute(GooglePayState.this.orderData, errorResult, actor);
        complete(errorResult);
      }

    }


    @Override
    public void onSignatureInvalid(com.bytedance.pipo.iap.google.model.GoogleIapOrderData orderData) {
      // The merchant side is the actor here. When the channel order is null, the monitor receives
      // order state -1.
      IapResult resultData = new IapResult(203, 2032,
          "pay failed because signature is invalid");
      monitor.onPayResult(orderData != null ? orderData.getOrderState() : -1, resultData);
      CloseTradeRequest.execute(GooglePayState.this.orderData, resultData,
          Actor.MERCHANT);
      complete(resultData);
    }
  }

  /**
   * Static, holding the state through a plain field that stays set for the handler's lifetime.
   */
  private static class TimeoutHandler extends Handler {

    private static final int MSG_TIMEOUT = 1435;
    GooglePayState state;

    public TimeoutHandler(GooglePayState state) {
      // Bound to the main looper, so timeouts run on the main thread regardless of which thread
      // posted them.
      super(Looper.getMainLooper());
      this.state = state;
    }

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      if (msg.what == MSG_TIMEOUT) {
        // If a purchase result or another path already finished the order, the timeout does
        // nothing.
        if (state.orderData.isFinished()) {
          PaymentContext.getInstance().getLogger().debug(state.TAG,
              "orderdata is finish! don't handle timeout");
          return;
        }
        PaymentContext.getInstance().getLogger().debug(state.TAG, "handleMessage MSG_WHAT_ON_PAY_TIME_OUT");
        state.reportOrder();
        IapResult result = new IapResult(1, 2033,
            "channel onPurchaseUpdate callback timeout");
        state.recordResult(0, result);
        // The monitor records code 1 with detail 2033 and channel state 0, then the same result is
        // changed to code 203 before complete.
        state.complete(result.setCode(203));
      }
    }
  }
}
