package com.prinevan.eatwhereman.domain;

/**
 * A keyed choice, such as a venue category: _id, key and the title shown.
 */
public class SimpleDomain {
    private int _id;
    private String key;
    private String title;

    public int get_id() {
        return _id;
    }

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
