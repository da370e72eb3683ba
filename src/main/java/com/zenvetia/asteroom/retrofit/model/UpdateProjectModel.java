package com.zenvetia.asteroom.retrofit.model;

/**
 * Partial project update: null values are left out of the JSON, and the server keeps those
 * fields as they are. status is a ProjectStatusEnum code.
 */
public class UpdateProjectModel {
    private String name;
    private String description;
    private String status;
    private Boolean isTemplate;
    private String templateId;
    private String address;
    private String latitude;
    private String longitude;

    public UpdateProjectModel(String name, String description, String status, Boolean isTemplate,
                              String templateId, String address, String latitude, String longitude) {
        this.name = name;
        this.description = description;
        this.status = status;
        this.isTemplate = isTemplate;
        this.templateId = templateId;
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
