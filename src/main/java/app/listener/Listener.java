/*
 * Callback reporting success, or failure with a descriptive info string.
 */
package app.listener;

public interface Listener {

    void onSuccess();

    void onFailure(String info);
}
