/*
 * A mutable holder for one row of the user center's list, filled only through setters. Each field
 * stays null, false or 0 until its setter is called.
 */
package com.common.account.bean;

/**
 * One row of the user center's list: a login type, bound or not, with its icon and account name.
 */
public class AccountBindBean {
    private String openId;
    private String unionId;
    private String name;
    private String status;
    /**
     * Whether this login type is bound to the current account; false until setBind is called.
     */
    private boolean bind;
    /**
     * An Android resource id; it stays 0 until set, and 0 is never a valid resource.
     */
    private int iconId;
    private boolean sf;
    /**
     * The login type string of the row, in the same form as LoginFormat's login types.
     */
    private String type;

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isBind() {
        return bind;
    }

    public void setBind(boolean bind) {
        this.bind = bind;
    }

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public void setSf(boolean sf) {
        this.sf = sf;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
