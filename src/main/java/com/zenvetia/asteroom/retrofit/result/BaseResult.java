package com.zenvetia.asteroom.retrofit.result;

/**
 * The portal's reply: error_code ("0" when it succeeded, see ErrorCodesEnum), message and data.
 */
public class BaseResult<T> {
    private String error_code;
    private String message;
    private T data;

    public String getError_code() {
        return error_code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
