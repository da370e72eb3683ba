/*
 * Stands in for Google Play services' SafetyNet reCAPTCHA, which cannot run here (no Play services
 * under Robolectric): only what RegisterActivity calls.
 */
package com.google.android.gms.safetynet;

public interface SafetyNetApi {
    class RecaptchaTokenResponse {
        private final String token;

        RecaptchaTokenResponse(String token) {
            this.token = token;
        }

        public String getTokenResult() {
            return token;
        }
    }
}
