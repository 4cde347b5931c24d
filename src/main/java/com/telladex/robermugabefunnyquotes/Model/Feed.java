/*
 * Carries one post: its scalar fields plus nested FeedType, Category and User objects. Most fields
 * are strings, including type_id and commentCount, while id is an int. The fields category_id,
 * created_by, feedType and category have setters only, so they can be filled but not read through
 * this class.
 */
package com.telladex.robermugabefunnyquotes.Model;

/**
 * A post of the feed, as FeedsFragment parses it from the API and FeedAdapter binds it.
 */
public class Feed {
    /**
     * The only numeric field here; the other ids in the class are strings.
     */
    private int id;
    private String title;
    private String description;
    private String url;
    private String pic_url;
    private String type_id;
    private String category_id;
    private String created_at;
    private String created_by;
    /**
     * Kept as text, so showing the count needs no conversion, but comparing or summing it does.
     */
    private String commentCount;
    private FeedType feedType;
    private Category category;
    /**
     * Unlike feedType and category, this has a getter, so readers of a Feed can reach the author's
     * name and pictures.
     */
    private User user;

    public int getId() {
        return id;
    }

    public void setId(int id) {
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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPic_url() {
        return pic_url;
    }

    public void setPic_url(String pic_url) {
        this.pic_url = pic_url;
    }

    public String getType_id() {
        return type_id;
    }

    public void setType_id(String type_id) {
        this.type_id = type_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setCreated_by(String created_by) {
        this.created_by = created_by;
    }

    public String getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(String commentCount) {
        this.commentCount = commentCount;
    }

    public void setFeedType(FeedType feedType) {
        this.feedType = feedType;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
