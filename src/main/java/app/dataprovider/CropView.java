/*
 * A transformable view that shows one image, optionally cut to an ellipse or a parsed path shape
 * and outlined by a border. ensureImage creates the image view lazily on the UI thread, then
 * setCrop sizes, offsets and scales it from the crop map, statesInfo and local bounds, and
 * setCroppingPath rebuilds cropPath and cropBounds. loadImage hands the image view to a
 * LoadImageRunnable, whose callback reports the result through dispatchLoad. Lifecycle hooks clear
 * and drop the image on pause and destroy and load it again on resume, attach and allocate.
 * buildCropPath supplies the shape used for clipping, the border stroke and the shadow bitmap.
 */
package app.dataprovider;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;

import com.dratazo.sdk.core.ui.manager.SceneManager;

import animation.OffsetAnimation;
import app.unit.ProxyElement;
import component.WorldView;
import pathdata.PathDataParser;
import promise.LoadResult;
import util.ClearImageTask;
import util.TaskRunner;

import java.util.ArrayList;
import java.util.Map;

public final class CropView extends TransformableView {

    /**
     * Created by ensureImage and set back to null by RemoveImageRunnable, so most methods check it
     * before use.
     */
    public ImageView image;
    /**
     * Crop shape in its own coordinates, stretched to the view by buildCropPath using cropBounds;
     * null means a rounded rectangle is used instead.
     */
    public Path cropPath;
    /**
     * Recomputed by setCroppingPath whenever it produces a non-null path.
     */
    public RectF cropBounds;
    public Map source;
    public int borderColor;
    public float borderWeight;
    /**
     * Holds left, top, width and height for layout, and also type and content, which
     * setCroppingPath reads to build the clip shape.
     */
    public Map crop;
    /**
     * Receives the memory warning when a loaded bitmap does not fit the budget.
     */
    public WorldView worldView;

    public CropView(Context context) {
        super(context);

        source = null;
        cropPath = null;
        cropBounds = null;
        image = null;
        crop = null;
        worldView = null;
        clipEnabled = true;
        borderColor = 0;
        borderWeight = 0.0f;
    }

    public void setSource(Map source) {
        // Comparing before the assignment lets an unchanged source skip reloading when the image
        // view already exists, since loadImage then does nothing.
        boolean sourceChanged = this.source == null || !this.source.equals(source);
        this.source = source;
        if (attached) {
            loadImage(sourceChanged);
        }
    }

    public Map getSource() {
        return source;
    }

    public void setCrop(Map crop) {
        this.crop = crop;

        // Before ensureImage has run there is nothing to lay out; ensureImage calls setCrop again
        // with the stored crop once the image view exists.
        if (image != null) {
            int cropWidth, cropHeight, left = 0, top = 0;
            float scaleX = 1, scaleY = 1;

            // No crop means the image fills the transform size. With non-empty local bounds and a
            // state size it is laid out at the state size and scaled up: a state width of 200 and
            // a transform width of 400 give scaleX 2.
            if (((crop == null) || (crop.size() == 0))) {
                cropWidth = getTransformWidth();
                cropHeight = getTransformHeight();
                if ((localBounds != null) && (!localBounds.isEmpty()) && getStateWidth() > 0 && getStateHeight() > 0) {
                    cropWidth = getStateWidth();
                    cropHeight = getStateHeight();
                    scaleX = (float) getTransformWidth() / (float) cropWidth;
                    scaleY = (float) getTransformHeight() / (float) cropHeight;
                }

            } else if (((properties.get("statesInfo") != null) &&
                    (boolean) ((Map) properties.get("statesInfo")).get("singleCrop"))) {

                // A single-crop state lays the image out at the crop map's own size, offset by its
                // left and top, with no scaling.
                cropWidth = getWidthFor(false);
                cropHeight = getHeightFor(false);
                left = ((Number) crop.get("left")).intValue();
                top = ((Number) crop.get("top")).intValue();

            } else {
                // Otherwise the image is laid out at the statesInfo size and scaled by crop size
                // over state size: a crop width of 300 with a state width of 150 gives scaleX 2.
                cropWidth = getWidthFor(true);
                cropHeight = getHeightFor(true);
                left = ((Number) crop.get("left")).intValue();
                top = ((Number) crop.get("top")).intValue();
                scaleX = getCropTransformRatioX();
                scaleY = getCropTransformRatioY();
            }

            // A zero dimension keeps the existing layout params, though offset and scale are still
            // applied.
            if (cropWidth != 0 && cropHeight != 0) {
                ViewGroup.LayoutParams params = image.getLayoutParams();
                params.width = cropWidth;
                params.height = cropHeight;
                image.setLayoutParams(params);
            }

            image.setX(left);
            image.setY(top);
            image.setScaleX(scaleX);
            image.setScaleY(scaleY);

            // The crop map carries the shape type too, so the clip path is rebuilt on every crop
            // change.
            setCroppingPath(crop);
        }
    }

    /**
     * Crop width over statesInfo width; it is 1 when statesInfo is absent, because both calls then
     * read the crop map.
     */
    private float getCropTransformRatioX() {
        return (float) getWidthFor(false) / (float) getWidthFor(true);
    }

    private float getCropTransformRatioY() {
        return (float) getHeightFor(false) / (float) getHeightFor(true);
    }

    /**
     * The color is read from the border map itself, not from solid; a border with no solid entry
     * zeroes the weight, which turns off the stroke in dispatchDraw.
     */
    public void setBorder(Map border) {
        Map solid = (Map) border.get("solid");
        if (solid != null) {
            borderWeight = ((Number) solid.get("weight")).floatValue();
            borderColor = SceneNode.colorOf(border);
            return;
        }

        borderWeight = 0;
        borderColor = 0;
    }

    /**
     * Builds the image view at most once and picks its scale type from each binded map whose
     * property is resource, so the last such entry decides. A contentMode of 1 gives FIT_CENTER, 2
     * gives CENTER_CROP and any other number keeps FIT_XY; params that are not a map give
     * CENTER_CROP.
     */
    public static void ensureImage(CropView view) {
        if (view.image == null) {
            view.image = new ImageView(view.getContext());
            view.image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_XY;
            if (view.properties.containsKey("binded")) {
                for (Object o : ((ArrayList) view.properties.get("binded"))) {
                    if (o instanceof Map) {
                        Map map = (Map) o;
                        if (map.get("property").equals("resource")) {
                            if (map.get("params") instanceof Map) {
                                Number contentMode = (Number)((Map) map.get("params")).get("contentMode");
                                if (contentMode.intValue() == 1) {
                                    scaleType = ImageView.ScaleType.FIT_CENTER;
                                } else if (contentMode.intValue() == 2) {
                                    scaleType = ImageView.ScaleType.CENTER_CROP;
                                }
                            } else {
                                scaleType = ImageView.ScaleType.CENTER_CROP;
                            }
                        }
                    }
                }
            }
            view.image.setScaleType(scaleType);
            // A top-left pivot makes the scaling from setCrop grow the image right and down from
            // its x and y offset.
            view.image.setPivotX(0);
            view.image.setPivotY(0);
            view.addView(view.image);

            // Applies a crop set before the image view existed.
            view.setCrop(view.crop);
        }
    }

    /**
     * minus is the stroke width, halved so that a stroke centred on the rect edge stays inside the
     * view: a weight of 4 insets the rect by 2 on each side. A crop shape ignores minus and is
     * scaled from cropBounds to the current size plus bounds: the 100-wide ellipse on a view 200
     * wide with zero-width bounds gives ratioX 2.
     */
    public final Path buildCropPath(Path tmp, float minus) {
        minus = minus / 2;
        Path p = new Path();
        if (cropPath != null) {
            Matrix m = new Matrix();
            float ratioX = (getCurrentWidth() + bounds.width()) / cropBounds.width();
            float ratioY = (getCurrentHeight() + bounds.height()) / cropBounds.height();
            m.setScale(ratioX, ratioY);
            cropPath.transform(m, p);
        } else {
            p = roundedRectPath(p, new RectF(minus, minus, getCurrentWidth() + bounds.width() - minus, getCurrentHeight() + bounds.height() - minus),
                    cornerRadii.get(0).floatValue(), cornerRadii.get(1).floatValue(), cornerRadii.get(2).floatValue(), cornerRadii.get(3).floatValue());
        }
        return p;
    }

    /**
     * Adds a rectangle with corner radii (top-left, top-right, bottom-right, bottom-left) to path.
     */
    public static Path roundedRectPath(Path path, RectF rect, float topLeft, float topRight, float bottomRight, float bottomLeft) {
        // addRoundRect takes an x and y radius per corner, so each radius is repeated to give
        // circular corners.
        path.addRoundRect(rect, new float[] {topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft},
                Path.Direction.CW);
        return path;
    }

    /**
     * Returns 0 when statesInfo is absent, and callers treat 0 as having no state size.
     */
    private int getStateWidth() {
        Map map = (Map) properties.get("statesInfo");
        if (map != null) {
            return ((Number) map.get("width")).intValue();
        }
        return 0;
    }

    private int getStateHeight() {
        Map map = (Map) properties.get("statesInfo");
        if (map != null) {
            return ((Number) map.get("height")).intValue();
        }
        return 0;
    }

    /**
     * With forSingle true and statesInfo present, the state height is returned; otherwise the crop
     * map's height, so the crop map must hold one.
     */
    public final int getHeightFor(Boolean forSingle) {
        if (forSingle) {
            Map map = (Map) properties.get("statesInfo");
            if (map != null) {
                return ((Number) map.get("height")).intValue();
            }
        }
        return ((Number) crop.get("height")).intValue();
    }

    public final int getWidthFor(Boolean forSingle) {
        if (forSingle) {
            Map map = (Map) properties.get("statesInfo");
            if (map != null) {
                return ((Number) map.get("width")).intValue();
            }
        }
        return ((Number) crop.get("width")).intValue();
    }

    @Override
    public final void onPause() {
        // Clearing loaded lets onStop tell that no reload is due; the two tasks are posted in
        // order, clearing the bitmap before the image view is removed and nulled, so the next
        // loadImage builds a fresh view.
        loaded = false;
        if (image != null) {
            TaskRunner.runOnUiThread(new ClearImageTask(image));
        }
        if (image != null) {
            TaskRunner.runOnUiThread(new RemoveImageRunnable(this));
        }
    }

    @Override
    public final void onResume() {
        if (attached) {
            // With false, an existing image view is left as it is, and only a missing one is
            // created and loaded.
            loadImage(false);
        }
    }

    @Override
    public final void onDestroy() {
        if (image != null) {
            TaskRunner.runOnUiThread(new ClearImageTask(image));
        }
        super.onDestroy();
    }

    @Override
    public final void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // A zero weight draws no border; the stroke follows the clipping shape, inset by half the
        // weight when no crop shape is set.
        if (borderWeight != 0) {
            Path path = buildCropPath(null, borderWeight);
            Paint paint = new Paint();
            paint.setColor(borderColor);
            paint.setAntiAlias(true);
            paint.setStrokeWidth(borderWeight);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(path, paint);
        }
    }

    @Override
    public final void clipCanvas(Canvas canvas) {
        // A crop shape, or clipEnabled off, clips to the crop path. Otherwise the parent's clipping
        // applies.
        if (cropPath != null || !clipEnabled)
            canvas.clipPath(buildCropPath(null, 0));
        else
            super.clipCanvas(canvas);
    }

    public final boolean isMultiCrop() {
        // The boolean cast needs a multiCrop entry whenever statesInfo is present.
        return (properties.get("statesInfo") != null) && (boolean) ((Map) properties.get("statesInfo")).get("multiCrop");
    }

    @Override
    public final void onAttach() {
        super.onAttach();
        // The image view is a child view, so it is created and added on the UI thread.
        TaskRunner.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                ensureImage(CropView.this);
            }
        });
    }

    /**
     * Loads the image once the unit is allocated while attached; a unit allocated before it is
     * attached is allocated again by onAttach.
     */
    @Override
    public final void allocate() {
        super.allocate();
        if (attached) {
            loadImage(true);
        }
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent motionEvent) {
        return getUserInteraction() && super.dispatchTouchEvent(motionEvent);
    }

    /**
     * With no image view, one is created on the UI thread and loading always follows it; otherwise
     * loading starts on the calling thread only when sourceChanged is true.
     */
    public final void loadImage(Boolean sourceChanged) {
        Runnable h = new LoadImageRunnable(this);
        if (image == null) {
            TaskRunner.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    ensureImage(CropView.this);
                    h.run();
                }
            });
        } else if (sourceChanged) {
            h.run();
        }
    }

    @Override
    public final Bitmap renderBitmap(Map<String, Object> config, int width, int height) {
        // Fills the crop shape with the config color into a bitmap enlarged by width and height.
        // The fill is blurred when blur is positive and shifted by x and y minus the bounds
        // origin: x 5 with bounds.left -10 draws the shape 15 px right.
        int offsetX = ((Number)config.get("x")).intValue();
        int offsetY = ((Number)config.get("y")).intValue();
        int shadowSize = ((Number)config.get("blur")).intValue();
        Bitmap imageBitmap = Bitmap.createBitmap(bounds.width() + width, bounds.height() + height, Bitmap.Config.ARGB_8888);
        bitmapCanvas.setBitmap(imageBitmap);
        fillPaint.setColor(SceneNode.colorOf(config));
        fillPaint.setMaskFilter(shadowSize > 0 ? new BlurMaskFilter(shadowSize * 1f, BlurMaskFilter.Blur.NORMAL) : null);
        offsetX -= bounds.left;
        offsetY -= bounds.top;
        Path p = buildCropPath(null, 0.0f);
        p.offset(offsetX, offsetY);
        bitmapCanvas.drawPath(p, fillPaint);
        return imageBitmap;
    }

    /**
     * True only when statesInfo doesn't flag multiCrop and localBounds is null or empty.
     */
    public final Boolean isUncropped() {
        return !isMultiCrop() && (localBounds == null || localBounds.isEmpty());
    }

    @Override
    public final Boolean isMultiCropEnabled() {
        // True when statesInfo does not flag multiCrop.
        return !isMultiCrop();
    }

    @Override
    public final int getTransformHeight(Boolean original) {
        // For an uncropped view the original height is the state height when one is set, and
        // otherwise the parent's value.
        if (isUncropped() && original) {
            final int h = getStateHeight();
            if (h > 0)
                return h;
        }
        return super.getTransformHeight(original);
    }

    @Override
    public final int getTransformWidth(Boolean original) {
        if (isUncropped() && original) {
            final int w = getStateWidth();
            if (w > 0)
                return w;
        }
        return super.getTransformWidth(original);
    }

    @Override
    public final LoadResult createRenderer(SceneManager manager, String phyId, Map properties) {
        super.createRenderer(manager, phyId, properties);
        // The world view is kept only when it is a WorldView, and null is returned instead of the
        // parent's result.
        ProxyElement v = getWorldView();
        if (v != null && v instanceof WorldView) {
            worldView = (WorldView) v;
        }
        return null;
    }

    @Override
    public final OffsetAnimation animateTransform(Map updateMap) {
        if (isUncropped()) {
            // An uncropped view that was never laid out and has zero size takes the transform at
            // once and returns null, so no animation runs.
            if (!ViewCompat.isLaidOut(this) && (getWidth() + getHeight() == 0)) {
                setTransform(updateMap);
                return null;
            }
            return super.animateTransform(updateMap);
        }

        OffsetAnimation animation = super.animateTransform(updateMap);

        // A view that is not multi-crop and has local bounds also animates the image's offset and
        // scale: a target width of 400 on an image 200 wide ends at scaleX 2. Each frame
        // invalidates the view so the clip and border follow.
        if (!isMultiCrop() && localBounds != null && !localBounds.isEmpty() && animation != null && image != null) {
            final float translateStartX = image.getX();
            final float translateStartY = image.getY();
            final float scaleStartX = image.getScaleX();
            final float scaleFinalX = (updateMap.get("width") != null) ? ((Number) updateMap.get("width")).floatValue() / (float) image.getWidth() : 1.0f;
            final float scaleStartY = image.getScaleY();
            final float scaleFinalY = (updateMap.get("height") != null) ? ((Number) updateMap.get("height")).floatValue() / (float) image.getHeight() : 1.0f;
            animation.frameRunnables.add(new InvalidateRunnable(this));
            animation.steps.add(new ViewTranslateScaleAnimation(this, translateStartX, translateStartY, scaleFinalX, scaleStartX, scaleFinalY, scaleStartY));
        }

        return animation;
    }

    @Override
    public final void onStop() {
        // Passes loaded as sourceChanged, so an existing image view is reloaded only when loaded
        // is true, while a missing one is always recreated and loaded.
        attached = true;
        loadImage(loaded);
    }

    @Override
    public void setTransform(Map properties) {
        super.setTransform(properties);
        // setCrop(null) re-lays out the image at the transform or state size and also clears crop
        // and cropPath.
        if (image != null && !isMultiCrop() && (localBounds != null && !localBounds.isEmpty())) {
            setCrop(null);
        }
    }

    @Override
    public float getTransformRatioX() {
        if (isUncropped()) {
            return (float) getTransformWidth(false) / (float) getTransformWidth();
        }
        return super.getTransformRatioX();
    }

    @Override
    public float getTransformRatioY() {
        if (isUncropped()) {
            return (float) getTransformHeight(false) / (float) getTransformHeight();
        }
        return super.getTransformRatioY();
    }

    public void setCroppingPath(Map cropping) {
        // An empty or null map removes the crop shape and leaves cropBounds as it was.
        if (cropping == null || cropping.size() == 0) {
            cropPath = null;
            return;
        }

        switch ((String) cropping.get("type")) {
            case "ellipse":
                cropPath = new Path();
                // A circle of radius 50 centred at 50,50 fills a 100 by 100 box, which
                // buildCropPath stretches to the view's size, so it becomes an ellipse.
                cropPath.addCircle(50, 50, 50, Path.Direction.CCW);
                cropPath.close();
                break;
            case "path":
                // A path type parses the content string; any other type leaves no crop shape.
                cropPath = PathDataParser.parse((String) cropping.get("content"));
                break;
            default:
                cropPath = null;
                break;
        }

        if (cropPath != null) {
            cropBounds = new RectF();
            cropPath.computeBounds(cropBounds, true);
        }
    }

    public void setBorderColor(int color) {
        borderColor = color;
    }

    public void setBorderWeight(float weight) {
        borderWeight = weight;
    }
}
