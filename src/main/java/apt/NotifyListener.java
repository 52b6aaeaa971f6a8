package apt;

import android.view.View;

/**
 * Lets a template act on the host activity it is attached to.
 */
public interface NotifyListener {
    void setContentView(View view);

    void setContentViewId(int layoutResID);

    void onDetach();
}
