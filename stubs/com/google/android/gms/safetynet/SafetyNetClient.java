/*
 * Stands in for Google Play services' SafetyNet reCAPTCHA, which cannot run here (no Play services
 * under Robolectric): only what RegisterActivity calls.
 */
package com.google.android.gms.safetynet;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class SafetyNetClient {
    /** A test may set the token that the next verification answers (e.g. ""). */
    public static String nextToken;

    /** Always succeeds, with nextToken once if set, else with a random token. */
    public Task<SafetyNetApi.RecaptchaTokenResponse> verifyWithRecaptcha(String siteKey) {
        String token = nextToken != null ? nextToken : UUID.randomUUID().toString();
        nextToken = null;
        return new Task<>(new SafetyNetApi.RecaptchaTokenResponse(token));
    }
}
