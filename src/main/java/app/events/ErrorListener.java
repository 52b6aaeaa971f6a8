package app.events;

/**
 Interface definition for a callback to be invoked when an error occurred.

 */
public interface ErrorListener {
    /**
     Invoked when a error occurred.
     */
    void onError(int errorCode,String message);
}
