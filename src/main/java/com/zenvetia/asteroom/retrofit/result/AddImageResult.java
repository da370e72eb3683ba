/*
 * Portal reply whose data carries a single string, fileId, read through getFileId.
 */
package com.zenvetia.asteroom.retrofit.result;

public class AddImageResult extends BaseResult<AddImageResult.DataBean> {
    public static class DataBean {
        private String fileId;

        public String getFileId() {
            return fileId;
        }
    }
}
