package com.common.account.bean;

/**
 * A login type's icons by drawable name: on the login page, and without background in the user
 * center's list.
 */
public class LoginIconBean {
    private final String iconName;
    private final String noBgIconName;

    public LoginIconBean(String iconName, String noBgIconName) {
        this.iconName = iconName;
        this.noBgIconName = noBgIconName;
    }

    public String getIconName() {
        return iconName;
    }

    public String getNoBgIconName() {
        return noBgIconName;
    }
}
