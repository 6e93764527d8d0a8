/*
 * Plays an image sequence frame by frame on a timeline, drawing numbered frame files from a local
 * data folder through one renderer child. createRenderer reads the frame count, composition name,
 * data url and image aspect ratio from resourceData before the superclass setup runs. Time
 * changes, scrubbed properties and animator updates are each turned into a frame index for
 * loadFrame. loadFrame fires markers, stores currentFrame and syncs progress, then draws on the
 * main thread, creating the renderer on first use once the transform has a width.
 */
package app.dataprovider;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.dratazo.sdk.core.ui.manager.SceneManager;

import promise.LoadResult;
import timing.PlaybackMath;
import render.FrameRenderer;
import render.PkmFrameRenderer;
import render.PngFrameRenderer;
import sync.PlaybackSyncer;
import util.PathUtils;
import util.PkmSupport;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

public final class SequenceAnimationView extends TimelineView {
    public FrameRenderer renderer = null;
    public int frameCount = 0;
    public int currentFrame;
    public String dataUrl = null;
    public String compositionName = null;
    public float aspectRatio = 1.f;

    public SequenceAnimationView(Context context) {
        super(context);

        this.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public final void deallocate() {
        super.deallocate();

        DetachedViewRemover initTask = new DetachedViewRemover(this);
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            initTask.run();
        } else {
            post(initTask);
        }
    }

    @Override
    public final LoadResult createRenderer(SceneManager manager, String id, Map properties) {
        Object resourceData = properties.get("resourceData");
        if (resourceData instanceof Map) {
            Map<String, Object> resourceDataMap = (Map<String, Object>) resourceData;
            Map<String, Object> metas = (Map<String, Object>) ((Map<String, Object>) resourceDataMap.get("urls")).get("metadata");
            Object multiObj = resourceDataMap.get("multi");
            this.dataUrl = (String) ((Map<String, Object>) resourceDataMap.get("urls")).get("data");
            this.frameCount = ((Number) metas.get("size")).intValue();
            this.compositionName = (String) metas.get("composition");
            if (multiObj instanceof ArrayList) {
                // With several images, only the first image's size sets the ratio; for example,
                // 1920 by 1080 gives 1080 / 1920 = 0.5625.
                float w = ((Number) ((Map<String, Object>) ((ArrayList) resourceDataMap.get("multi")).get(0)).get("ImageWidth")).floatValue();
                float h = ((Number) ((Map<String, Object>) ((ArrayList) resourceDataMap.get("multi")).get(0)).get("ImageHeight")).floatValue();
                this.aspectRatio = h / w;
            } else {
                float w = ((Number) resourceDataMap.get("ImageWidth")).floatValue();
                float h = ((Number) resourceDataMap.get("ImageHeight")).floatValue();

                if (w != 0 && h != 0) {
                    this.aspectRatio = h / w;
                } else {
                    // A zero width or height marks the ratio as unknown (-1), instead of leaving
                    // an infinite or NaN ratio, and the renderer then fills the view.
                    this.aspectRatio = -1;
                }
            }
        }

        super.createRenderer(manager, id, properties);

        return null;
    }

    @Override
    public final boolean syncToPlayback(boolean trigger, boolean force) {
        PlaybackSyncer syncable = getSyncable();
        long currentTime = getCurrentTime();
        // Progress is a percentage of the whole run. With repeatCount 2, loopCount 1, duration
        // 1000 and currentTime 500, it is (1000 + 500) * 100 / 3000 = 50. With repeatCount -1 only
        // the current loop counts, so 250 of 1000 gives 25.
        return syncable.sync("frames", (float) (((repeatCount == -1 ? 0 : loopCount * duration) + currentTime) * 100L) / (repeatCount == -1 ? duration : repeatCount * duration + duration), trigger, force);
    }

    public void setResourceData(Map resourceData) {

    }

    public void setAutoStart(Object autoStart) {
        if (autoStart instanceof Number) {
            if (((Number) autoStart).intValue() != 0) play();
        } else if (autoStart instanceof Boolean) {
            if ((Boolean) autoStart) play();
        }
    }

    public int getFrame() {
        return currentFrame;
    }

    public void setFrame(Number frame) {
        // Maps a frame index onto the timeline; for example, frame 5 of 11 frames with duration
        // 1000 gives 5 * 1000 / 10 = 500.
        setCurrentTime(frame.intValue() * this.duration / (this.frameCount - 1));
    }

    @Override
    public void setCurrentTime(final long time) {
        super.setCurrentTime(time);

        // While playing, the animator drives frames through onPlaybackUpdate, so only a paused
        // timeline derives and loads the frame here; for example, time 500 of 1000 with 11 frames
        // rounds to frame 5.
        if (!getIsPlaying()) {
            int prevFrame = currentFrame;
            currentFrame = (int) Math.round((double) (super.getCurrentTime() * (this.frameCount - 1)) / this.duration);

            if (loaded) {
                loadFrame(currentFrame, prevFrame, true);
            }
        }
    }

    @Override
    public final void seekForward(Number number) {
        float time = number.intValue();
        // The argument counts frames: 2 frames with duration 1000 and 11 frames become 2 * 100 /
        // 1000 = 0.2 before being handed to the superclass.
        super.seekForward(time * (this.duration / (float) (this.frameCount - 1)) / 1000);
    }

    @Override
    public final void seekBackward(Number number) {
        float time = number.intValue();
        super.seekBackward(time * (this.duration / (float) (this.frameCount - 1)) / 1000);
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        if (!getUserInteraction()) {
            return false;
        }

        return super.dispatchTouchEvent(event);
    }

    @Override
    public long getCurrentTime() {
        long t = super.getCurrentTime();

        // A zero time is rebuilt from currentFrame; for example, frame 5 of 11 over duration 1000
        // gives 500. With one frame or none it stays 0, so there is no division by zero.
        if (t == 0) {
            return frameCount > 1 ? currentFrame * duration / (frameCount - 1) : 0;
        }

        return t;
    }

    @Override
    public final void allocate() {
        super.allocate();

        if (loaded) {
            this.loadFrame(currentFrame, -1, false);
        }
    }

    @Override
    public final void onPlaybackUpdate(ValueAnimator animation) {
        // The animated value is scaled by the last frame index, so 0.5 with 11 frames gives frame
        // 5. An unchanged frame is skipped, so the same file is not reloaded.
        int frame = Math.round(((Number) animation.getAnimatedValue()).floatValue() * (this.frameCount - 1));

        if (frame != currentFrame) {
            loadFrame(frame, currentFrame, false);
        }
    }

    @Override
    public final void onPause() {
        if (pendingAllocation) {
            loadFrame(currentFrame, -1, false);
        }

        super.onPause();
    }

    @Override
    public final void setPropertyValue(String name, float value, boolean trigger) {
        super.setPropertyValue(name, value, trigger);

        float clamped = Math.max(Math.min(value, 100), 0);

        if (name.equals("frames")) {
            // Across repeats the range spans every loop, and the remainder picks the frame within
            // one loop. With 10 frames, repeatCount 1 and value 50, 50 * 19 / 100 = 9.5, and 9.5 %
            // 10 gives frame 9. With repeatCount -1, value 50 gives 4.5, which is frame 4.
            long cc = repeatCount != -1 ? repeatCount * frameCount : 0;
            int index = Math.max(0, (int) (clamped * (frameCount + cc - 1) / 100 % frameCount));
            index = Math.min(index, frameCount - 1);

            loadFrame(index, currentFrame, true);
        }
        else if (name.equals("markers") && !markerList.isEmpty()) {
            // Markers are picked from the unclamped value
            int index = Math.max(0, Math.round(value * (markerList.size() - 1) / 100));
            // For example, five markers and value 60 give round(2.4) = 2, while value 150 gives 6,
            // which is capped at 4.
            index = Math.min(index, markerList.size() - 1);

            loadFrame(((Number) markerList.get(index)).intValue(), currentFrame, true);
        }
    }

    public final void loadFrame(final int frame, final int prevFrame, boolean trigger) {
        // Without a data url and a composition nothing happens at all, not even marker firing or
        // syncing.
        if (dataUrl == null || compositionName == null) {
            return;
        }

        final Runnable loadFrame = new Runnable() {
            @Override
            public void run() {
                if (renderer == null) {
                    // Until the transform has a width the renderer cannot be sized, so the run
                    // returns early, and a later loadFrame tries again because renderer is still
                    // null.
                    Map param = transform.get("width") != null ? transform : null;
                    if (param == null) {
                        return;
                    }

                    final float w = ((Number) param.get("width")).floatValue();
                    final float h = ((Number) param.get("height")).floatValue();
                    final float aspectratio = h / w;

                    String imagePath = null;
                    String ext = PkmSupport.isSupported() ? ".pkm" : ".png";
                    if (dataUrl != null && compositionName != null) {
                        // The composition name plus extension is used as the format pattern, with
                        // the frame index as its argument; .pkm is chosen when PkmSupport reports
                        // support, otherwise .png.
                        imagePath = PathUtils.toLocalPath(dataUrl) + String.format(Locale.ENGLISH, "/" + compositionName + ext, currentFrame);
                    }

                    if (PkmSupport.isSupported()) {
                        renderer = new PkmFrameRenderer(getContext(), imagePath);
                    } else {
                        renderer = new PngFrameRenderer(getContext(), imagePath);
                    }

                    int newWidth = -1;
                    int newHeight = -1;

                    // Letterbox the renderer to keep the image's aspect ratio
                    if (aspectRatio != -1) {
                        // For example, a view 100 wide and 200 tall (ratio 2) with a square image
                        // (ratio 1) gets a renderer height of 100 placed at y 50; a relatively
                        // wider view instead gets a narrower width centred on x.
                        if (aspectRatio < aspectratio) {
                            newHeight = (int) (w * aspectRatio);
                            ((View) renderer).setY((h - newHeight) / 2.f);
                        } else {
                            newWidth = (int) (h * 1.0f / aspectRatio);
                            ((View) renderer).setX((w - newWidth) / 2.f);
                        }
                    }

                    // A side that was not set stays -1, which is MATCH_PARENT, so the renderer
                    // fills that side.
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(newWidth, newHeight);
                    addView((View) renderer, params);
                }

                // A hidden or fully transparent view skips the file load, except on a forced draw
                // with prevFrame -1, as sent from allocate and onPause.
                if (renderer != null && (prevFrame == -1 || (!hidden && getAlpha() != 0))) {
                    String ext = PkmSupport.isSupported() ? ".pkm" : ".png";
                    String dataPath = PathUtils.toLocalPath(dataUrl) + String.format(Locale.ENGLISH, "/" + compositionName + ext, frame);

                    renderer.setImagePath(dataPath);
                }
            }
        };

        // Markers fire against the old frame before currentFrame changes, and the sync that
        // follows reports the new position.
        fireMarkers(frame, prevFrame, trigger);

        currentFrame = frame;

        syncToPlayback(trigger, false);

        if (loaded) {
            // Drawing touches views, so it runs inline on the main thread and is posted from any
            // other thread. Before loading completes, only the state above is updated.
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                loadFrame.run();
            } else {
                post(loadFrame);
            }
        }
    }

    @Override
    public final boolean isMarkerInRange(long markerStart, long newTime, long oldTime) {
        return PlaybackMath.isInRange(markerStart, newTime, oldTime, frameCount - 1, repeatCount);
    }
}
