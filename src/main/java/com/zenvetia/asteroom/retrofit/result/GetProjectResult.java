package com.zenvetia.asteroom.retrofit.result;

/**
 * data is one project, in the record shape of a ProjectResult page.
 */
public class GetProjectResult extends BaseResult<ProjectResult.DataBean.RecordsBean> {
}
