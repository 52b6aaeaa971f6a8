package session;

/**
 * Told of each session start: its time and status.
 */
public interface SessionCallback {
    void onResult(Long timestamp, int status);
}
