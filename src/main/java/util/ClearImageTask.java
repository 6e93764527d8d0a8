package util;

import android.widget.ImageView;

/** Takes the picture out of an image view so that its memory can go. */
public final class ClearImageTask implements Runnable {
    public final ImageView image;

    public ClearImageTask(ImageView image) {
        this.image = image;
    }

    @Override
    public void run() {
        image.setImageDrawable(null);
    }
}
