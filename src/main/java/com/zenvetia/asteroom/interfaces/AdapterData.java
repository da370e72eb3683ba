package com.zenvetia.asteroom.interfaces;

/**
 * One row of the project list: the viewer and editor URLs, the preview image (null when the
 * project has no pano yet) and the project's fields as the server sent them.
 */
public class AdapterData {
    public String url;
    public String editUrl;
    public String imageUrl;
    public String fileName;
    public String dateTime;
    public long fileSize;
    public String state;
    public String id;
    public int view;
    public int like;

    public AdapterData(String url, String editUrl, String imageUrl, String fileName, String dateTime,
                       long fileSize, String state, String id, int view, int like) {
        this.url = url;
        this.editUrl = editUrl;
        this.imageUrl = imageUrl;
        this.fileName = fileName;
        this.dateTime = dateTime;
        this.fileSize = fileSize;
        this.state = state;
        this.id = id;
        this.view = view;
        this.like = like;
    }
}
