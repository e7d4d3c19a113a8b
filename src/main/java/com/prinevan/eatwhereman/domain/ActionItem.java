package com.prinevan.eatwhereman.domain;

import android.graphics.drawable.Drawable;

/**
 * An app offered in the "Complete Action using..." list: its label and icon.
 */
public class ActionItem {
    private String title;
    private Drawable icon;

    public Drawable getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
