/*
 * Stands in for Google Play services' SafetyNet reCAPTCHA, which cannot run here (no Play services
 * under Robolectric): only what RegisterActivity calls.
 */
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    private final int statusCode;

    public ApiException(int statusCode) {
        super(CommonStatusCodes.getStatusCodeString(statusCode));
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
