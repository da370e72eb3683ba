/*
 * Reply used only for error_code and message; data is an untyped Object.
 */
package com.zenvetia.asteroom.retrofit.result;

public class ResendConfirmEmailResult extends BaseResult<Object> {
}
