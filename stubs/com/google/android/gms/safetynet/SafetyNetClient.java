/*
 * Stands in for Google Play services' SafetyNet reCAPTCHA, which cannot run here (no Play services
 * under Robolectric): only what RegisterActivity calls.
 */
package com.google.android.gms.safetynet;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class SafetyNetClient {
    /** Always succeeds with a random token. */
    public Task<SafetyNetApi.RecaptchaTokenResponse> verifyWithRecaptcha(String siteKey) {
        return new Task<>(new SafetyNetApi.RecaptchaTokenResponse(UUID.randomUUID().toString()));
    }
}
