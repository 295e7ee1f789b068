/*
 * Mutable holder for one displayable item: its index, name, caption, tip, badge, size and image
 * URL. It has plain getters and setters only, with no validation.
 */
package com.sf.sdk.model;

import com.sf.sdk.data.SFSize;

public class ItemInfo {

    private int index;

    private String name;
    private String title;
    private String tip;
    private String badge; // 角标
    private SFSize size;
    private String imageUrl;

    public ItemInfo() {

    }

    /**
     * The caption is stored in the title field, and getCaption reads the same field.
     */
    public void setCaption(String caption) {
        this.title = caption;
    }

    public String getCaption() {
        return title;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public SFSize getSize() {
        return size;
    }

    public String getName() {
        return name;
    }

    public String getBadge() {
        return badge;
    }

    public void setBadge(String badge) {
        this.badge = badge;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSize(SFSize size) {
        this.size = size;
    }
}
