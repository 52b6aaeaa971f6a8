package v3;

/**
 * Marker of the login view layer's interfaces (LoginViewCallback, LoginAdapter), the ones its
 * providers are looked up by.
 */
public interface LoginViewContract {
}
