/*
 * Only error_code and message matter here; data stays an untyped Object.
 */
package com.zenvetia.asteroom.retrofit.result;

public class UserResult extends BaseResult<Object> {
}
