/*
 * Portal reply whose data carries only the new project's id, through getId.
 */
package com.zenvetia.asteroom.retrofit.result;

public class NewProjectResult extends BaseResult<NewProjectResult.DataBean> {
    public static class DataBean {
        private String id;

        public String getId() {
            return id;
        }
    }
}
