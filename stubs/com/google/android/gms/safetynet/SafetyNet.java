/*
 * Stands in for Google Play services' SafetyNet reCAPTCHA, which cannot run here (no Play services
 * under Robolectric): only what RegisterActivity calls.
 */
package com.google.android.gms.safetynet;

import android.content.Context;

public class SafetyNet {
    public static SafetyNetClient getClient(Context context) {
        return new SafetyNetClient();
    }
}
