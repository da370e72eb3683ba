package com.zenvetia.asteroom.retrofit.result;

/**
 * data is the share token itself.
 */
public class ShareResult extends BaseResult<String> {
}
