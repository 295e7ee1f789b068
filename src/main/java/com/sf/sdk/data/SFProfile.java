/*
 * Holds a player's profile on one login channel; each getter returns what its setter last stored,
 * with no validation.
 */
package com.sf.sdk.data;

/**
 * Profile of the player on a login channel.
 */
public class SFProfile {
    /**
     * Primitive int, so an unset account type reads 0 rather than null.
     */
    private int accountType;
    private String accountId;
    private String name;
    private String email;
    private String picture;
    /**
     * Held as an SFSize next to the picture string; it is null until set, so callers reading its
     * width or height must check it first.
     */
    private SFSize pictureSize;

    public int getAccountType() {
        return accountType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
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

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public SFSize getPictureSize() {
        return pictureSize;
    }

    public void setPictureSize(SFSize pictureSize) {
        this.pictureSize = pictureSize;
    }
}
