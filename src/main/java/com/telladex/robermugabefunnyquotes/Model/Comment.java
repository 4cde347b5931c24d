/*
 * Plain holder of one comment's fields, all kept as text. Even id, rating, feed_id and created_at
 * are strings, so CommentsAdapter parses the rating itself and shows created_at unchanged.
 */
package com.telladex.robermugabefunnyquotes.Model;

/**
 * A comment on a post; the detail screens list them and post new ones.
 */
public class Comment {
    /**
     * id has a setter but no getter.
     */
    private String id;
    private String name;
    private String email;
    private String comment;
    /**
     * Kept as received text; text that Float.parseFloat rejects shows as zero stars in
     * CommentsAdapter.
     */
    private String rating;
    private String created_at;
    private String country;
    /**
     * Text id of the post this comment belongs to, whereas Feed keeps its own id as an int.
     */
    private String feed_id;

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getFeed_id() {
        return feed_id;
    }

    public void setFeed_id(String feed_id) {
        this.feed_id = feed_id;
    }
}
