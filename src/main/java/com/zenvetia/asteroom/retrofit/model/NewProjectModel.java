package com.zenvetia.asteroom.retrofit.model;

/**
 * New project body. Location values are sent as text; null values are left out of the JSON.
 */
public class NewProjectModel {
    private String name;
    private String description;
    private boolean isTemplate;
    private String templateId;
    private String address;
    private String latitude;
    private String longitude;

    public NewProjectModel(String name, String description, boolean isTemplate, String templateId,
                           String address, String latitude, String longitude) {
        this.name = name;
        this.description = description;
        this.isTemplate = isTemplate;
        this.templateId = templateId;
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
