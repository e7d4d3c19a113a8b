package com.prinevan.eatwhereman.domain;

/**
 * One row of the navigation drawer.
 */
public class NavItem {
    private int id;
    private String title;

    public NavItem(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
