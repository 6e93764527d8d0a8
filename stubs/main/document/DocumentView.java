// Stands in for the PDF viewer library's view: pages stacked top to bottom, fitted to the width, scrolled by dragging.
package document;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import source.FileSource;

/**
 * Shows a PDF document. Pages are drawn by the platform's PdfRenderer; where it is not available
 * the pages are counted from the file and shown blank.
 */
public class DocumentView extends View {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");
    private static final int GAP = 8;

    public File document;
    public int pageCount;
    private final ArrayList<Bitmap> pages = new ArrayList<>();
    private final ArrayList<float[]> pageSizes = new ArrayList<>();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final GestureDetector gestures;

    public DocumentView(Context context) {
        super(context);
        setBackgroundColor(Color.LTGRAY);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent event) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent down, MotionEvent event, float dx, float dy) {
                scrollTo(0, Math.max(0, Math.min(contentHeight() - getHeight(), getScrollY() + (int) dy)));
                return true;
            }
        });
    }

    /** Opens a document source. */
    public final class Loader {
        private final FileSource source;

        public Loader(FileSource source) {
            this.source = source;
        }

        public void load() {
            open(source.file);
        }
    }

    private void open(File file) {
        document = file;
        pages.clear();
        pageSizes.clear();
        try (ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                PdfRenderer renderer = new PdfRenderer(descriptor)) {
            for (int i = 0; i < renderer.getPageCount(); i++) {
                try (PdfRenderer.Page page = renderer.openPage(i)) {
                    Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
                    bitmap.eraseColor(Color.WHITE);
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    pages.add(bitmap);
                    pageSizes.add(new float[] {page.getWidth(), page.getHeight()});
                }
            }
        } catch (IOException | RuntimeException | LinkageError e) {
            // On any failure to open or render, the bitmaps made so far are dropped. This stub
            // then draws only blank white pages, one for each page object found by scanning the
            // file's raw bytes. A PDF viewer library would draw the document's content instead.
            pages.clear();
            countPages(file);
        }
        pageCount = pageSizes.size();
        scrollTo(0, 0);
        requestLayout();
        invalidate();
    }

    /** Without a renderer: one A4-shaped blank page per page object of the file. */
    private void countPages(File file) {
        try {
            byte[] bytes = Files.readAllBytes(file.toPath());
            Matcher matcher = PAGE.matcher(new String(bytes, StandardCharsets.ISO_8859_1));
            while (matcher.find()) {
                pageSizes.add(new float[] {595, 842});
            }
        } catch (IOException e) {
            pageSizes.clear();
        }
    }

    private int contentHeight() {
        int height = 0;
        for (float[] size : pageSizes) {
            height += (int) (getWidth() * size[1] / size[0]) + GAP;
        }
        return height;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int top = 0;
        for (int i = 0; i < pageSizes.size(); i++) {
            float[] size = pageSizes.get(i);
            Rect target = new Rect(0, top, getWidth(), top + (int) (getWidth() * size[1] / size[0]));
            if (i < pages.size()) {
                canvas.drawBitmap(pages.get(i), null, target, paint);
            } else {
                paint.setColor(Color.WHITE);
                canvas.drawRect(target, paint);
            }
            top = target.bottom + GAP;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event);
    }
}
