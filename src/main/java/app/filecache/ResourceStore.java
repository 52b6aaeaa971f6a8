/*
 * Declares cache queries for qvw resources (whether cached, length) plus path, MIME type, URL and
 * clearing everything.
 */
package app.filecache;

import com.bykv.vk.openvk.sg.sg.sg.qvw.qvw;

public interface ResourceStore {

    boolean isCached(qvw resource);

    String getPath();

    void setPath(String path);

    String getMimeType();

    String getUrl();

    long getLength(qvw resource);

    void clearAll();
}
