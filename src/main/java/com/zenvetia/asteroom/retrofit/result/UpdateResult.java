package com.zenvetia.asteroom.retrofit.result;

public class UpdateResult {
    private String error_code;
    private String message;

    public String getError_code() {
        return error_code;
    }

    public String getMessage() {
        return message;
    }
}
