/*
 * Shows an announcement as a dialog. onCreate stacks the subclass's createContent view above a
 * close button in a padded vertical layout, then sizes the window through updateLayout. Subclasses
 * build their views from info(), which reads the response given to setData, so setData must run
 * before the dialog is first shown.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.common.common.R;
import com.common.common.announcement.net.AnnouncementGetInfoResponse;

/**
 * The announcement dialog: the announcement's own content above a close button, sized to the
 * screen (re-laid out when the screen turns).
 */
public abstract class AnnouncementDialog extends Dialog {
    /**
     * Set by setData and read through info() by subclasses while their content is built.
     */
    protected AnnouncementGetInfoResponse response;

    protected AnnouncementDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void setData(AnnouncementGetInfoResponse response) {
        this.response = response;
    }

    protected AnnouncementGetInfoResponse.AnnouncementInfoDTO info() {
        return response.getData().getAnnouncementInfoDTO();
    }

    /** The announcement's own views. */
    protected abstract View createContent(Context context);

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        // 16 density-independent pixels converted to screen pixels, e.g. 32 at density 2.0.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        root.addView(createContent(context), new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Button close = new Button(context);
        close.setText(R.string.announcement_close);
        // Closing only dismisses the dialog; nothing else is told.
        close.setOnClickListener(v -> dismiss());
        root.addView(close);
        setContentView(root);
        updateLayout(context);
    }

    /** Width: 85% of a portrait screen, 60% of a landscape one. */
    public void updateLayout(Context context) {
        Window window = getWindow();
        // Nothing is sized while the dialog has no window.
        if (window == null) {
            return;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        boolean landscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // E.g. a screen 1080 pixels wide in portrait gives 918; one 2340 wide in landscape gives
        // 1404. The height follows the content.
        int width = (int) (metrics.widthPixels * (landscape ? 0.6f : 0.85f));
        window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
