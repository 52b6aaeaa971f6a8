package network;

/**
 * The result of an announcement request.
 */
public interface AnnouncementCallback<T> {
    void onSuccess(T result);

    void onFailed(String code, String errorMsg);
}
