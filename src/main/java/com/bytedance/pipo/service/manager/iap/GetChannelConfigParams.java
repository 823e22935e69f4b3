/*
 * Request for getChannelConfigAsync; the feature list is kept as given, without a copy.
 */
package com.bytedance.pipo.service.manager.iap;

import java.util.List;

/** The channel features (store feature names) to report on. */
public class GetChannelConfigParams {
    public final List<String> features;

    public GetChannelConfigParams(List<String> features) {
        this.features = features;
    }
}
