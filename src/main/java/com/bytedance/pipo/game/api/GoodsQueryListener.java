package com.bytedance.pipo.game.api;

/** The game's listener for the goods query; the payment source init answers it. */
public interface GoodsQueryListener extends InitFinishCallback {
}
