/*
 * Sharing settings for one project: its ID, a flag for unlimited sharing, and a deadline kept as
 * unparsed text.
 */
package com.zenvetia.asteroom.retrofit.model;

public class ShareModel {
    private String projectId;
    private boolean isUnlimit;
    /**
     * Deadline stays raw text; nothing here checks its format or ties it to the isUnlimit flag.
     */
    private String deadline;

    public ShareModel(String projectId, boolean isUnlimit, String deadline) {
        this.projectId = projectId;
        this.isUnlimit = isUnlimit;
        this.deadline = deadline;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectID) {
        this.projectId = projectID;
    }

    /**
     * Accessor names add the usual is/set prefix to the field name isUnlimit, giving isIsUnlimit
     * and setIsUnlimit.
     */
    public boolean isIsUnlimit() {
        return isUnlimit;
    }

    public void setIsUnlimit(boolean isUnlimit) {
        this.isUnlimit = isUnlimit;
    }

    public String getDeadline() {
        return deadline;
    }

    public void setDeadline(String deadline) {
        this.deadline = deadline;
    }
}
