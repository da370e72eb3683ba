package com.zenvetia.asteroom.retrofit.result;

/**
 * data is one project, in the record shape of a ProjectResult page.
 */
public class GetProjectResult {
    private String error_code;
    private String message;
    private ProjectResult.DataBean.RecordsBean data;

    public String getError_code() {
        return error_code;
    }

    public String getMessage() {
        return message;
    }

    public ProjectResult.DataBean.RecordsBean getData() {
        return data;
    }
}
