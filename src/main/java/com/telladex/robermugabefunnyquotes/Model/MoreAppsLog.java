/*
 * Bean for one install record; its getters name the appID, email and timestamp keys that the
 * stored object gets.
 */
package com.telladex.robermugabefunnyquotes.Model;

/**
 * One tap on "install" of the About screen, stored under app_install_log/<appID>.
 */
public class MoreAppsLog {
    private String appID;
    private String email;
    /**
     * Epoch milliseconds; AboutTest checks that the value lies within a minute of its own clock.
     */
    private long timestamp;

    public String getAppID() {
        return appID;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
