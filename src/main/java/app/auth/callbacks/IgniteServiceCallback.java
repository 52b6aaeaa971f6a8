/*
 * Callback reporting service connection, connection failure, authentication result and an
 * unsupported case, each through its own method.
 */
package app.auth.callbacks;

import android.content.ComponentName;
import android.os.IBinder;

public interface IgniteServiceCallback {

    void onIgniteServiceConnected(ComponentName componentName, IBinder service);

    void onIgniteServiceConnectionFailed(String message);

    void onIgniteServiceAuthenticated(String message);

    void onIgniteServiceAuthenticationFailed(String message);

    void onOdtUnsupported();

}
