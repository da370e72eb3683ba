/*
 * Reply checked only through error_code and message; its data is left untyped.
 */
package com.zenvetia.asteroom.retrofit.result;

public class ForgetPasswordResult extends BaseResult<Object> {
}
