/*
 * Builds the text announcement's content: a vertical pair of the info's title, at 18 sp, above its
 * content text, which the base dialog then places above its close button.
 */
package dialog;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A text announcement: title and content.
 */
public class TypeOneAnnouncementDialog extends AnnouncementDialog {

    public TypeOneAnnouncementDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected View createContent(Context context) {
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(context);
        title.setTextSize(18);
        // info() dereferences the response, so setData must have been called before the dialog is
        // created.
        title.setText(info().getTitle());
        TextView text = new TextView(context);
        text.setText(info().getContent());
        content.addView(title);
        content.addView(text);
        return content;
    }
}
