/*
 * Reply read for its error_code and message only; data is an untyped Object.
 */
package com.zenvetia.asteroom.retrofit.result;

public class UpdateResult extends BaseResult<Object> {
}
