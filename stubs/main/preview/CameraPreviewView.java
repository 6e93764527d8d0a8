// Stands in for the camera library's preview view (preview.CameraPreviewView): it draws the latest
// preview frame's grey levels, scaled to the view.
package preview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/** Shows the camera preview. */
public final class CameraPreviewView extends View {
    private Bitmap bitmap;

    public CameraPreviewView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }

    /** Shows the frame; may be called from any thread. */
    public void showFrame(Frame frame) {
        int width = frame.size.width;
        int height = frame.size.height;
        int[] pixels = new int[width * height];
        for (int index = 0; index < pixels.length; index++) {
            int grey = frame.data[index] & 0xff;
            pixels[index] = Color.rgb(grey, grey, grey);
        }
        final Bitmap next = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                bitmap = next;
                invalidate();
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, null, new Rect(0, 0, getWidth(), getHeight()), null);
        }
    }
}
