/*
 * Immutable startup settings gathered through the nested Builder. build copies the builder's
 * fields, wraps the base URL and API adapter into one NetConfig, and creates a fresh PayService
 * holder whose result callback can be swapped later. The application given to the Builder becomes
 * both context and sdkConfig. Nothing is checked here, so an unset setter leaves its field null or
 * passes null into NetConfig.
 */
package com.bytedance.pipo.game;

import android.app.Application;
import android.content.Context;

import com.bytedance.pipo.game.api.ApiAdapter;
import com.bytedance.pipo.game.api.GameAdapter;
import com.bytedance.pipo.game.api.PayResultCallback;
import com.bytedance.pipo.game.impl.net.NetConfig;

/**
 * What the game core is started with: the application, the game's adapter, the pay server
 * (base URL and the host's API adapter) and the Google Play key that signs purchases (iapKey).
 */
public class InitConfig {
    public final Context context;
    /**
     * A new holder is made for each InitConfig; the reference is fixed, but the callback it holds
     * can be replaced at any time.
     */
    public final PayService payService = new PayService();
    public final GameAdapter gameAdapter;
    /** Global config: the application whose locale gives the app region. */
    public final Context sdkConfig;
    public final NetConfig netConfig;
    /** The Base64 public key of the app's Google Play license, passed to billing. */
    public final String iapKey;

    private InitConfig(Builder builder) {
        context = builder.application;
        gameAdapter = builder.gameAdapter;
        sdkConfig = builder.application;
        netConfig = new NetConfig(builder.baseUrl, builder.apiAdapter);
        iapKey = builder.iapKey;
    }

    /** Holds the callback that receives the pay service's results. */
    public static class PayService {
        /**
         * Marked volatile, so a callback set on one thread is seen by another thread that reads it
         * later, without locking.
         */
        private volatile PayResultCallback payResultCallback;

        public void setPayResultCallback(PayResultCallback payResultCallback) {
            this.payResultCallback = payResultCallback;
        }

        public PayResultCallback getPayResultCallback() {
            return payResultCallback;
        }
    }

    public static class Builder {
        private final Application application;
        private String baseUrl;
        private String iapKey;
        private GameAdapter gameAdapter;
        private ApiAdapter apiAdapter;

        public Builder(Application application) {
            this.application = application;
        }

        public Builder setBaseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public Builder setIapKey(String iapKey) {
            this.iapKey = iapKey;
            return this;
        }

        public Builder setGameAdapter(GameAdapter gameAdapter) {
            this.gameAdapter = gameAdapter;
            return this;
        }

        public Builder setApiAdapter(ApiAdapter apiAdapter) {
            this.apiAdapter = apiAdapter;
            return this;
        }

        /**
         * Can be called more than once; each call yields a new InitConfig, with its own
         * PayService, built from the builder's current values.
         */
        public InitConfig build() {
            return new InitConfig(this);
        }
    }
}
