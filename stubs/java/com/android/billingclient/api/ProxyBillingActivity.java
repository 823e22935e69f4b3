/* Stand-in for Play Billing's ProxyBillingActivity (com.android.billingclient.api): the purchase panel.
 * The stand-in store answers the flow itself; the panel only opens and closes. */
package com.android.billingclient.api;

import android.app.Activity;
import android.os.Bundle;

public class ProxyBillingActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Closes at once and returns no result, unlike Play Billing's activity, which opens the
        // store's purchase screen and passes its outcome back.
        finish();
    }
}
