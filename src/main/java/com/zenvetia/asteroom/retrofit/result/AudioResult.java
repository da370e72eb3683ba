/*
 * Portal reply whose data holds one fileId string, exposed by getFileId.
 */
package com.zenvetia.asteroom.retrofit.result;

public class AudioResult extends BaseResult<AudioResult.DataBean> {
    public static class DataBean {
        private String fileId;

        public String getFileId() {
            return fileId;
        }
    }
}
