// Stand-in for IronSource's IntegrationHelper (an ad service): validation only logs the app it checks.
package com.ironsource.mediationsdk.integration;

import android.app.Activity;
import android.util.Log;

public class IntegrationHelper {

    /**
     * Only logs; IronSource's checks the integration.
     */
    public static void validateIntegration(Activity activity) {
        Log.i("IronSource", "validate integration of " + activity.getPackageName());
    }
}
