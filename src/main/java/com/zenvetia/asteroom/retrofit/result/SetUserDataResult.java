/*
 * Portal reply checked through error_code and message alone; data is left as Object.
 */
package com.zenvetia.asteroom.retrofit.result;

public class SetUserDataResult extends BaseResult<Object> {
}
