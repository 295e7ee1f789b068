/*
 * Holds the logged-in user's details; each field but newAccount is returned exactly as set.
 * newAccount is stored as an int and read back as a boolean by isNewAccount, which is true only
 * for 1. The fixed serialVersionUID lets Java serialization restore saved instances while the
 * field set is unchanged.
 */
package com.sf.sdk.data;

import java.io.Serializable;

/**
 * The logged-in user as the SDK server returns it; accountType is the channel of the login.
 */
public class SFUser implements Serializable {
    private static final long serialVersionUID = 1L;

    private String uid;
    private String token;
    private String name;
    private String loginName;
    private String countryCode;
    private int accountType;
    /**
     * Primitive longs, so times never set read 0; no unit is fixed here, only stored and returned.
     */
    private long expiredTime;
    private long registerTime;
    private long loginTime;
    /**
     * Primitive int, reading 0 when unset; stored and returned without any check.
     */
    private int displayType;
    private int newAccount;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public int getAccountType() {
        return accountType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public long getExpiredTime() {
        return expiredTime;
    }

    public void setExpiredTime(long expiredTime) {
        this.expiredTime = expiredTime;
    }

    public long getRegisterTime() {
        return registerTime;
    }

    public void setRegisterTime(long registerTime) {
        this.registerTime = registerTime;
    }

    public long getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(long loginTime) {
        this.loginTime = loginTime;
    }

    public int getDisplayType() {
        return displayType;
    }

    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }

    /**
     * True only for exactly 1: 0, 2 or -1 all give false, so the flag must be 1 for a new account.
     */
    public boolean isNewAccount() {
        return newAccount == 1;
    }

    /**
     * Takes the raw int, so the value set and the value read back differ in type; setNewAccount(1)
     * makes isNewAccount() return true.
     */
    public void setNewAccount(int newAccount) {
        this.newAccount = newAccount;
    }
}
