package apt;

/**
 * The host's own handling of a call, run when the template does not take it over.
 */
public interface Callback<T> {
    T fallback();
}
