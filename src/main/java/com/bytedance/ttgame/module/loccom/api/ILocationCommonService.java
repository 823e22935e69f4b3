/*
 * Implemented by LocationCommonService, which answers from telephony data and returns null when
 * that data is missing.
 */
package com.bytedance.ttgame.module.loccom.api;

import android.content.Context;

import com.bytedance.ttgame.sdk.module.location.model.Location;

public interface ILocationCommonService {
    /** Where the device is, or null when it is unknown. */
    Location getLocationInfo(Context context);
}
