/*
 * Entry point the game calls. init wires up GameCore, the reporter, the pay service callback and
 * the activity lifecycle hook, in that order. The other methods delegate to PayLauncher,
 * PaySourceManager, MinorsVerifier, ProductQuery and GameCore. Results come back through the
 * PayResultCallback that initPayCallback installs, which builds a PayResult from each PipoResult
 * and ExtraInfo for the stored callbacks. Those two callbacks are plain fields, overwritten by
 * launchPay and setCompensateCallback.
 */
package com.bytedance.pipo.game.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.bytedance.pipo.game.CompensateCallback;
import com.bytedance.pipo.game.ErrorMapper;
import com.bytedance.pipo.game.GameCallback;
import com.bytedance.pipo.game.GameCore;
import com.bytedance.pipo.game.InitConfig;
import com.bytedance.pipo.game.PayLauncher;
import com.bytedance.pipo.game.PayResultReporter;
import com.bytedance.pipo.game.ProductCallback;
import com.bytedance.pipo.game.ProductQuery;
import com.bytedance.pipo.game.RewardsListener;
import com.bytedance.pipo.game.api.ErrorResult;
import com.bytedance.pipo.game.api.ExtraInfo;
import com.bytedance.pipo.game.api.InitFinishCallback;
import com.bytedance.pipo.game.api.PayInfo;
import com.bytedance.pipo.game.api.PayResultCallback;
import com.bytedance.pipo.game.api.PipoResult;
import com.bytedance.pipo.game.impl.model.PayResult;
import com.bytedance.pipo.game.impl.net.GameLogger;
import com.bytedance.pipo.game.impl.source.payment.PaySourceManager;
import com.bytedance.pipo.game.minors.MinorsCallback;
import com.bytedance.pipo.game.minors.MinorsVerifier;

import java.util.List;

/**
 * Singleton facade over GameCore, payment sources and reporting. It keeps only the latest pay
 * callback and the latest compensate callback.
 */
public class GooglePayFacade {
    /**
     * Written by launchPay and read by onPayCallback. Until the first launchPay it is null, and
     * pay results are then only reported.
     */
    private GameCallback listener;
    /**
     * Null until setCompensateCallback is called; compensate results are then only logged.
     */
    private CompensateCallback compensateCallback;

    private GooglePayFacade() {
    }

    public static GooglePayFacade getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Replaces the pay service's result callback. It reads GameCore's init config, so
     * GameCore.init must run first.
     */
    private void initPayCallback() {
        // The anonymous callback reads listener and compensateCallback when each result arrives,
        // not when it is installed, so later calls to the setters still take effect.
        GameCore.getInstance().getInitConfig().payService.setPayResultCallback(new PayResultCallback() {
            @Override
            public void onInitCallback(PipoResult googlePayResult) {
                GameLogger.log("{GooglePay}","onInitCallback " + (googlePayResult == null ? "" : googlePayResult.toString()));
                PayResultReporter.reportInit(googlePayResult);
                // Init is reported first and GameCore is told afterwards; the game's pay listener
                // plays no part in init.
                GameCore.getInstance().onInitFinished();
            }

            @Override
            public void onPayCallback(PipoResult googlePayResult, ExtraInfo extraInfo) {
                //extraInfo 可能为null
                GameLogger.log("{GooglePay}", "pay onPayCallback " + (googlePayResult == null ? "googlePayResult is empty, " : googlePayResult.toString()) + ", info " + extraInfo);
                // Success needs a result, isSuccess and extraInfo together. A successful result
                // without extraInfo takes the failure path.
                if (googlePayResult != null && googlePayResult.isSuccess() && (extraInfo != null)) {
                    // The order id, product id and token are copied from extraInfo unchanged.
                    PayResult payResult = PayResult.createSuccess();
                    payResult.setOrderId(extraInfo.getOrderId());
                    payResult.setProductId(extraInfo.getProductId());
                    payResult.setPurchaseToken(extraInfo.getPurchaseToken());
                    // listener is the callback from the most recent launchPay. A second launchPay
                    // before this result arrives redirects it to the newer callback.
                    if (listener != null) {
                        listener.onPaySuccess(payResult);
                    }
                    // The event is sent whether or not a listener is set.
                    PayResultReporter.reportPaySuccess(googlePayResult, extraInfo);
                } else {
                    String category = googlePayResult != null && googlePayResult.getDetail() != null ? googlePayResult.getDetail().getCategory() : "";
                    // A missing result is mapped as code -1 with an empty message. The category is
                    // empty when the detail is absent.
                    ErrorResult mappedResult = ErrorMapper.map(googlePayResult == null ? -1 : googlePayResult.getCode(), googlePayResult != null ? googlePayResult.getMessage() : "");
                    // The game's failure carries ErrorMapper's code, message and detail, together
                    // with the category read from the incoming result.
                    PayResult failure = PayResult.createFailure(mappedResult.getCode(), mappedResult.getMessage(), mappedResult.getDetail(), category);
                    if (googlePayResult != null) {
                        // The mapped error is written back before reporting, so reportPayFailure
                        // gets a result carrying it.
                        googlePayResult.setErrorResult(mappedResult);
                    }
                    // Ids are copied only when extraInfo is present. Otherwise the failure reaches
                    // the game without them being set here.
                    if (extraInfo != null) {
                        failure.setOrderId(extraInfo.getOrderId());
                        failure.setProductId(extraInfo.getProductId());
                        failure.setPurchaseToken(extraInfo.getPurchaseToken());
                    }
                    if (listener != null) {
                        listener.onPayFailed(failure);
                    }
                    // With a null extraInfo, the reporter leaves out order_id and product_id.
                    PayResultReporter.reportPayFailure(googlePayResult, extraInfo);
                }
            }

            @Override
            public void onCompensateCallback(PipoResult googlePayResult, ExtraInfo extraInfo) {
                //extraInfo 可能为null
                if (googlePayResult == null || !googlePayResult.isSuccess() || extraInfo == null) {
                    GameLogger.log("{GooglePay}", "onCompensateCallback fail");
                    if (compensateCallback != null) {
                        // A null result falls back to ErrorMapper.PAY_FAILED and a fixed message.
                        // A failed result passes its own code unmapped, unlike on the pay path.
                        int code = googlePayResult != null ? googlePayResult.getCode() : ErrorMapper.PAY_FAILED;
                        String msg = googlePayResult != null ? googlePayResult.getMessage() : "Compensate failed";
                        compensateCallback.onFailed(code, msg);
                    }
                    // Compensation results never reach PayResultReporter, in either branch.
                    return;
                }
                GameLogger.log("{GooglePay}","onCompensateCallback " + googlePayResult.toString() + ", info " + extraInfo);
                // Built the same way as a pay success, but delivered to compensateCallback.
                PayResult payResult = PayResult.createSuccess();
                payResult.setOrderId(extraInfo.getOrderId());
                payResult.setProductId(extraInfo.getProductId());
                payResult.setPurchaseToken(extraInfo.getPurchaseToken());

                if (compensateCallback != null) {
                    compensateCallback.onSuccess(payResult);
                }
            }
        });
    }

    public void launchPay(Activity activity, PayInfo payInfo, GameCallback payCallback) {
        // Stored before launching, so a callback that fires during launchPay still finds it.
        this.listener = payCallback;
        PayLauncher.getInstance().launchPay(activity, payInfo, payCallback);
        // The start event is sent only after PayLauncher returns, so it comes after any result
        // delivered during the launch itself.
        PayResultReporter.reportPayStart(payInfo);
    }

    /**
     * Delegates straight to PaySourceManager. callback receives either the goods or the mapped
     * error.
     */
    public void initPayment(Context context, String pid, String areaCode, boolean isSandbox, InitFinishCallback callback) {
        PaySourceManager.getInstance().init(context, pid, areaCode, isSandbox, callback);
    }

    public void verifyMinors(String birthday, String blackBox, MinorsCallback callback) {
        MinorsVerifier.verify(birthday, blackBox, callback);
    }

    public void verifyMinorsToken(String token, MinorsCallback callback) {
        MinorsVerifier.verifyToken(token, callback);
    }

    /**
     * Results reach productCallback through ProductQuery, not through the pay callbacks.
     */
    public void queryProductDetails(List<String> skuList, ProductCallback productCallback) {
        ProductQuery.query(skuList, productCallback);
    }

    /**
     * Replaces any earlier callback; null silences compensate results.
     */
    public void setCompensateCallback(CompensateCallback compensateCallback) {
        this.compensateCallback = compensateCallback;
    }

    public void compensate(String openId, String roleId, String serverId) {
        // Results arrive later in onCompensateCallback, going to whichever callback is set at that
        // time.
        GameCore.getInstance().compensate(openId, roleId, serverId);
    }

    public void setRewardsListener(RewardsListener listener) {
        // Not stored in the facade; GameCore holds it.
        GameCore.getInstance().setRewardsListener(listener);
    }

    private void addLifeCycleCallback(InitConfig config) {
        // Registers only when config.context is an Application. Otherwise, resumed activities
        // never reach GameCore.onResume.
        if (config.context instanceof Application) {
            Application application = (Application) config.context;

            GameLogger.log("{GooglePay}","addLifeCycleCallback " + config.context);

            // Only onActivityResumed does anything; the other callbacks are empty.
            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                }

                @Override
                public void onActivityStarted(Activity activity) {

                }

                @Override
                public void onActivityResumed(Activity activity) {
                    GameLogger.log("{GooglePay}", "onActivityResumed " + activity);
                    // Runs on every resume of any activity in the app, not only the one that
                    // launched the pay.
                    GameCore.getInstance().onResume();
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

                }
            });
        }
    }

    /**
     * GameCore.init must come before initPayCallback, which reads its config. Calling init again
     * registers another lifecycle callback, so onResume runs once per registration.
     */
    public void init(InitConfig config) {
        GameCore.getInstance().init(config);
        // The start time is taken after GameCore.init, so the reported init duration leaves that
        // call out.
        PayResultReporter.init();
        initPayCallback();
        // Registered last, so resumes reach GameCore only after it has been initialized.
        addLifeCycleCallback(config);
    }

    /**
     * Holder idiom: the instance is created on the first getInstance, and class initialization
     * makes that thread-safe.
     */
    private static class SingletonHolder {
        private static final GooglePayFacade instance = new GooglePayFacade();
    }
}
