package com.bytedance.pipo.game.api;

/** How an order came in: a normal pay, a promo purchase made outside the app, or a replayed token. */
public enum PayChannel {
    /**
     * NOMAL is spelled as it stands. PipoResult carries one of these as its channel, which is null
     * when unset.
     */
    NOMAL, OOAP_PAY, EXTRA_TOKEN
}
