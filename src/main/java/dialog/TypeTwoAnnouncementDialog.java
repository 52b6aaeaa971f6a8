/*
 * Builds a picture announcement's content: a single ImageView showing the bitmap decoded from the
 * file given to setImagePath, keeping its aspect ratio by adjusting its bounds.
 */
package dialog;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

/**
 * A picture announcement: the downloaded picture.
 */
public class TypeTwoAnnouncementDialog extends AnnouncementDialog {
    private String imagePath;

    public TypeTwoAnnouncementDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    @Override
    protected View createContent(Context context) {
        ImageView image = new ImageView(context);
        image.setAdjustViewBounds(true);
        // setImagePath must come before the dialog is created; the file is decoded at creation, on
        // the thread that shows the dialog.
        image.setImageBitmap(BitmapFactory.decodeFile(imagePath));
        return image;
    }
}
