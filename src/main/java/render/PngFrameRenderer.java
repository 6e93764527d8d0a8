/*
 * Shows a PNG frame stretched to the view. decodeFile returns null for an unreadable file, which
 * clears the image, while a null path keeps the current image.
 */
package render;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

/**
 * Shows the frames of an image sequence stored as PNG files.
 */
public class PngFrameRenderer extends ImageView implements FrameRenderer {

    public PngFrameRenderer(Context context, String imagePath) {
        super(context);
        setScaleType(ScaleType.FIT_XY);
        setImagePath(imagePath);
    }

    @Override
    public void setImagePath(String imagePath) {
        if (imagePath != null) {
            setImageBitmap(BitmapFactory.decodeFile(imagePath));
        }
    }
}
