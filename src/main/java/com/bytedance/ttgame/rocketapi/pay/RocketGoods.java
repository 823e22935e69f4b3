/*
 * Pairs the query's error with the goods Data; the constructor sets both and checks neither for
 * null.
 */
package com.bytedance.ttgame.rocketapi.pay;

import com.bytedance.ttgame.base.GSDKError;

/** The goods on sale (under the JSON name of the pay stack's goods result) and the query's error. */
public class RocketGoods {
    public GSDKError gsdkError;
    public Data rocketGoods;

    public RocketGoods(GSDKError gsdkError, Data rocketGoods) {
        this.gsdkError = gsdkError;
        this.rocketGoods = rocketGoods;
    }
}
