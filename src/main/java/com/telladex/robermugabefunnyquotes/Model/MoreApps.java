/*
 * Bean for one listed app. Its public no-argument constructor and get/set pairs let Firebase's
 * data mapping create it and fill each property from the child key of the same name.
 */
package com.telladex.robermugabefunnyquotes.Model;

/**
 * Another app listed on the About screen; Firebase fills it from a more_apps child.
 */
public class MoreApps {
    private String id;
    private String title;
    private String description;
    private String imgURL;
    private String appID;

    public MoreApps() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImgURL() {
        return imgURL;
    }

    public void setImgURL(String imgURL) {
        this.imgURL = imgURL;
    }

    public String getAppID() {
        return appID;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }
}
