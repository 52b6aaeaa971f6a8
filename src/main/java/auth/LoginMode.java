package auth;

/**
 * How a 1.5 login runs: with the stored account, or with the login page.
 */
public enum LoginMode {
    AUTO, UI
}
