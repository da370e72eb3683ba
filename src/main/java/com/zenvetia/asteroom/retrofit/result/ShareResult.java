package com.zenvetia.asteroom.retrofit.result;

/**
 * data is the share token itself.
 */
public class ShareResult {
    private String error_code;
    private String message;
    private String data;

    public String getError_code() {
        return error_code;
    }

    public String getMessage() {
        return message;
    }

    public String getData() {
        return data;
    }
}
