/*
 * A mutable holder filled through setters; only accountType can be read back through this class,
 * and any field never set stays 0 or null.
 */
package com.sf.sdk.data;

/**
 * One account bound to the current user, as /user/detail lists it.
 */
public class SFAccount {
    private int accountType;
    private String name;
    private String loginName;
    /**
     * newAccount is an int flag kept exactly as given, with no check on its value.
     */
    private int newAccount;

    public int getAccountType() {
        return accountType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public void setNewAccount(int newAccount) {
        this.newAccount = newAccount;
    }
}
