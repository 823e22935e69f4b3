/*
 * Reads ISO country codes from TelephonyManager, preferring the network's code over the SIM's, and
 * wraps the upper-cased code in a Location.
 */
package com.bytedance.ttgame.module.loccom;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.bytedance.ttgame.module.loccom.api.ILocationCommonService;
import com.bytedance.ttgame.sdk.module.location.model.Location;

import java.util.Locale;

/** The device's country, from the mobile network or else the SIM; null when neither tells. */
public class LocationCommonService implements ILocationCommonService {
    @Override
    public Location getLocationInfo(Context context) {
        // A null context, or no telephony service from the system, both end in a null result.
        TelephonyManager telephony = context == null ? null : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony == null) {
            return null;
        }
        String country = telephony.getNetworkCountryIso();
        if (TextUtils.isEmpty(country)) {
            country = telephony.getSimCountryIso();
        }
        // Upper-cased with the root locale, so the result does not depend on the user's language:
        // "us" becomes "US".
        return TextUtils.isEmpty(country) ? null : new Location(country.toUpperCase(Locale.ROOT));
    }
}
