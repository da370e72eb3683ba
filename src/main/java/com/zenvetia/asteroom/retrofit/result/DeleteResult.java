/*
 * Portal reply read only for error_code and message; data stays an untyped Object.
 */
package com.zenvetia.asteroom.retrofit.result;

public class DeleteResult extends BaseResult<Object> {
}
