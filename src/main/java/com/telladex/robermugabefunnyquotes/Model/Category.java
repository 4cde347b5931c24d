/*
 * Holds a post category's id, name and description, with setters only, so values can be stored but
 * not read through this class.
 */
package com.telladex.robermugabefunnyquotes.Model;

/**
 * The category object of a post.
 */
public class Category {
    private int id;
    private String name;
    private String description;

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
