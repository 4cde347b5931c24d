/*
 * Author data with two constructors: the empty one for filling field by field through the setters,
 * and one that sets only the name and thumbnail address, leaving id at zero and pic_url null.
 */
package com.telladex.robermugabefunnyquotes.Model;

/**
 * A post's author; the detail screens build one from the name and picture address in their extras.
 */
public class User {
    /**
     * id has a setter but no getter.
     */
    private int id;
    private String name;
    private String pic_url;
    private String thumbnail_url;

    public User() {
    }

    public User(String name, String thumbnail_url) {
        this.name = name;
        this.thumbnail_url = thumbnail_url;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPic_url() {
        return pic_url;
    }

    public void setPic_url(String pic_url) {
        this.pic_url = pic_url;
    }

    public String getThumbnail_url() {
        return thumbnail_url;
    }

    public void setThumbnail_url(String thumbnail_url) {
        this.thumbnail_url = thumbnail_url;
    }
}
