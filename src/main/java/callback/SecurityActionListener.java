package callback;

/**
 * Listener of the user center (account security view): exit login, cancel the account, or a
 * visitor's row clicked to bind an account.
 */
public interface SecurityActionListener extends LoginCallback {
    void onExitLogin();

    void onCancelAccount();

    void onSecurityOk();
}
