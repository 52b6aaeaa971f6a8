package threadinfo;

import java.util.HashMap;

/**
 * Receives the work manager's thread log lines and thread reports.
 */
public interface ThreadInfoListener {
    void onLog(String tag, String msg);

    void onThreadInfo(HashMap<String, Object> report);
}
