/*
 * Portal reply whose data carries a single string, id, read through getId.
 */
package com.zenvetia.asteroom.retrofit.result;

public class AddPanoResult extends BaseResult<AddPanoResult.DataBean> {
    public static class DataBean {
        private String id;

        public String getId() {
            return id;
        }
    }
}
