/*
 * Drives a map canvas from percentage properties and reports the map's state back in the same
 * terms through a PlaybackSyncer. setPropertyValue maps 0–100 values of x, y and zoom onto scrolls
 * inside the layer bounds and onto the min–max zoom range, and maps a markers value onto a name in
 * the list that setMarkers sorts. syncToPlayback computes the inverse percentages from the current
 * view. When the node is attached or becomes visible without an engine, an EngineCreateTask runs
 * before an EngineStartTask, always on the main thread. Each setPropertyValue call keeps the
 * syncer's externalChange flag set until IdleResetTask finds 100 ms without calls.
 */
package app.dataprovider;

import android.content.Context;
import android.graphics.PointF;
import android.os.Looper;
import android.view.MotionEvent;

import geo.GeoBounds;
import layers.MapLayer;
import mapcore.MapController;
import mapcore.MapSurface;
import mapview.MapCanvas;
import sync.PlaybackSyncer;
import sync.SyncTarget;
import tileconfig.TileConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

public final class MapWidget extends SceneNode implements SyncTarget {
    /**
     * Only set to null in this class. allocate, onAttach and onVisible test it, but the x, y and
     * zoom paths of setPropertyValue dereference it without a check.
     */
    public MapCanvas mapEngine;
    /**
     * Its bounds are the layer extent used as the pan range. setBounds writes layerBounds into it
     * when it is non-null, and the x and y paths read it without a check.
     */
    public MapLayer viewport;
    /**
     * Created on first use by getSyncable, so read it through that method because the field may
     * still be null.
     */
    public PlaybackSyncer syncState;
    /**
     * -1 while no IdleResetTask is pending, otherwise the wall-clock ms of the latest
     * setPropertyValue call.
     */
    public long lastTouchTime;

    public String defaultMarker;
    public String pendingMarker;
    /**
     * Default to 0 and 18 and accept any Number. The zoom mappings shift each bound by 0.99 before
     * use.
     */
    public Number minZoom;
    public Number maxZoom;
    /**
     * North, east, south and west, as parsed by setBounds.
     */
    public GeoBounds layerBounds;

    /**
     * Marker keys ordered by each marker's name. The markers property picks an entry from this
     * list by index.
     */
    public ArrayList<String> markerNames;

    public MapWidget(Context context) {
        super(context);
        this.mapEngine = null;
        this.viewport = null;
        this.syncState = null;
        this.lastTouchTime = -1L;
        this.defaultMarker = null;
        this.pendingMarker = null;
        this.minZoom = 0;
        this.maxZoom = 18;
        this.markerNames = new ArrayList<String>();
    }

    @Override
    public void allocate() {
        super.allocate();
        if (this.mapEngine != null) {
            SyncTask task = new SyncTask(this);
            // Runs the task inline on the main thread and posts it to the view's queue from any
            // other thread, so the work always happens on the main thread.
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                task.run();
            } else {
                this.post(task);
            }
        }
    }

    /**
     * Zooms to markers[name].extent, whose n, e, s and w values may be numbers or numeric strings.
     * Nothing happens if markers is null or if the entry or its extent is not a map; a missing
     * side or an unparseable string throws.
     */
    public final void applyExtent(String name) {
        GeoBounds bounds = null;
        Object value = this.markers != null ? this.markers.get(name) : null;

        if (value instanceof Map) {
            Object extentObj = ((Map) value).get("extent");
            if (extentObj instanceof Map) {
                Map extent = (Map) extentObj;
                Object north = extent.get("n");
                Object east = extent.get("e");
                Object south = extent.get("s");
                Object west = extent.get("w");

                if (north instanceof String) {
                    north = Double.parseDouble((String) north);
                }
                if (east instanceof String) {
                    east = Double.parseDouble((String) east);
                }
                if (south instanceof String) {
                    south = Double.parseDouble((String) south);
                }
                if (west instanceof String) {
                    west = Double.parseDouble((String) west);
                }

                bounds = new GeoBounds(
                        ((Number) north).doubleValue(),
                        ((Number) east).doubleValue(),
                        ((Number) south).doubleValue(),
                        ((Number) west).doubleValue());

                this.mapEngine.zoomToBounds(bounds, false, true, false);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Touches are refused, and never reach the children, while user interaction is off.
        if (!this.getUserInteraction()) {
            return false;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public PlaybackSyncer getSyncable() {
        if (this.syncState == null) {
            this.syncState = new PlaybackSyncer(this);
        }
        return this.syncState;
    }

    @Override
    public void onAttach() {
        super.onAttach();
        // Engine work is skipped unless super.onAttach left the node attached.
        if (!this.attached) {
            return;
        }
        if (this.mapEngine == null) {
            EngineCreateTask task = new EngineCreateTask(this);
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                task.run();
            } else {
                this.post(task);
            }
        }
        // Queued after the create task, so on either thread path the start task runs after
        // creation.
        EngineStartTask startTask = new EngineStartTask(this);
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            startTask.run();
        } else {
            this.post(startTask);
        }
    }

    @Override
    public void setPropertyValue(String name, float value, boolean force) {
        // Set on every call, markers included. It stays set until IdleResetTask sees 100 ms
        // without calls.
        this.getSyncable().externalChange = true;

        if (name.equals("markers")) {
            // The value is clamped to 0 to 100 and mapped onto the sorted names. With 5 names, 60
            // gives round(60 * 4 / 100) = 2. An empty list gives -1, so nothing is triggered.
            float clamped = Math.max(Math.min(value, 100.0F), 0.0F);
            int index = Math.round(clamped * (this.markerNames.size() - 1) / 100.0F);
            int clampedIndex = Math.max(0, index);
            int markerIndex = Math.min(clampedIndex, this.markerNames.size() - 1);
            if (markerIndex >= 0 && markerIndex < this.markerNames.size()) {
                String markerName = this.markerNames.get(markerIndex);
                // Posted, so the marker fires after this call returns.
                this.post(new TriggerMarkerTask(this, markerName));
            }
        } else {
            // Requires viewport and mapEngine to be non-null.
            GeoBounds target = this.viewport.bounds;
            GeoBounds screenBounds = this.mapEngine.getBoundingBox();
            float zoomLevel = this.mapEngine.getZoomLevel();

            PointF offset = null;
            PointF origin = null;
            PointF sizeH = null;
            PointF sizeW = null;

            if (target != null && screenBounds != null) {
                // Project the layer bounds and the visible bounding box to pixel coordinates
                PointF topLeft     = TileConfig.toPixels(target.north, target.west, zoomLevel, null);
                PointF topRight    = TileConfig.toPixels(target.south, target.east, zoomLevel, null);
                PointF bottomLeft  = TileConfig.toPixels(screenBounds.north, screenBounds.west, zoomLevel, null);
                PointF bottomRight = TileConfig.toPixels(screenBounds.south, screenBounds.east, zoomLevel, null);

                // origin and offset are the layer's north-west and south-east corners in pixels;
                // sizeH and sizeW are the same corners of the visible box.
                origin = topLeft;
                offset = topRight;
                sizeH  = bottomLeft;
                sizeW  = bottomRight;
            }

            if (name.equals("x") && origin != null && offset != null && sizeH != null && sizeW != null) {
                // Pan horizontally within the layer bounds
                float availableWidth = offset.x - origin.x - (sizeW.x - sizeH.x);
                // availableWidth is the layer width minus the visible width. Example: origin.x 0,
                // offset.x 1000, sizeH.x 200, sizeW.x 600 and value 50 give 600, then panX = 300 +
                // 0 - 200 = 100. The visible left edge moves from 200 to 300.
                int panX = (int) (availableWidth * value / 100.0F + origin.x - sizeH.x);
                MapController viewport = this.mapEngine.controller;
                viewport.scrollBy(panX, 0, false);
            } else if (name.equals("y") && origin != null && offset != null && sizeH != null && sizeW != null) {
                // Pan vertically within the layer bounds
                float availableHeight = offset.y - origin.y - (sizeW.y - sizeH.y);
                // y is inverted: value 100 scrolls the visible top edge to the layer's north edge,
                // and 0 moves it as far south as the range allows.
                int panY = (int) (availableHeight * (100.0F - value) / 100.0F + origin.y - sizeH.y);
                MapController viewport = this.mapEngine.controller;
                viewport.scrollBy(0, panY, false);
            } else if (name.equals("zoom") && this.minZoom != null) {
                // Zoom — interpolate between minZoom and maxZoom
                float minLevel = this.minZoom.floatValue() + 0.99F;
                float maxLevel = this.maxZoom.floatValue() + 0.99F;
                float targetZoom = minLevel + (maxLevel - minLevel) * value / 100.0F;
                targetZoom = (float) Math.round(targetZoom);
                // Nothing is done when the map already sits at the rounded target level.
                if (zoomLevel != targetZoom) {
                    MapController viewport = this.mapEngine.controller;
                    viewport.flinging = false;
                    viewport.stopAnimation();
                    viewport.map.setZoom(targetZoom, null, null);
                    viewport.flinging = false;
                }
            }
        }

        // Only the first call of a burst schedules IdleResetTask. Later calls just refresh
        // lastTouchTime, which the task checks before rescheduling itself.
        if (this.lastTouchTime == -1L) {
            this.postDelayed(new IdleResetTask(), 100L);
        }
        this.lastTouchTime = System.currentTimeMillis();
    }

    /**
     * Clears the syncable's externalChange flag once no property change has arrived for 100 ms.
     */
    public final class IdleResetTask implements Runnable {
        @Override
        public final void run() {
            long currentTime = System.currentTimeMillis();
            // Example: calls at 0 and 80 ms. The check at 100 ms sees 20 ms and reposts; the check
            // at 200 ms sees 120 ms and clears the flag.
            if (currentTime - MapWidget.this.lastTouchTime > 100L) {
                MapWidget.this.lastTouchTime = -1L;
                MapWidget.this.getSyncable().externalChange = false;
            } else {
                MapWidget.this.postDelayed(this, 100L);
            }
        }
    }

    /**
     * Stores the marker, and only while the node is attached and visible posts a TriggerMarkerTask
     * for it.
     */
    public void setDefMarker(String markerName) {
        this.defaultMarker = markerName;
        if (this.attached && this.visible) {
            TriggerMarkerTask task = new TriggerMarkerTask(this, markerName);
            this.post(task);
        }
    }

    /**
     * Rebuilds markerNames from the marker keys, ordered by each value's "name" entry, by sorting
     * [key, value] pairs with MarkerNameComparator. The sort throws if a value is not a map, or if
     * a name is missing when two entries are compared.
     */
    @Override
    public void setMarkers(Map markers) {
        super.setMarkers(markers);

        ArrayList<ArrayList<Object>> pairs = new ArrayList<ArrayList<Object>>();

        for (Object keyObj : markers.keySet()) {
            String key = (String) keyObj;
            ArrayList<Object> pair = new ArrayList<Object>();
            pair.add(key);
            pair.add(markers.get(key));
            pairs.add(pair);
        }

        Collections.sort(pairs, new MarkerNameComparator());

        long size = pairs.size();
        // Capacity is size + 5 + size / 10, which is 27 for 20 markers.
        ArrayList<String> names = new ArrayList<String>((int) (size + 5L + size / 10L));

        for (ArrayList<Object> pair : pairs) {
            names.add((String) pair.get(0));
        }

        this.markerNames = names;
    }

    /**
     * Accepts a Number, a numeric string (parsed to Double) or null, which becomes 18; any other
     * type fails the cast. The engine is updated only while the node is visible and attached.
     */
    public void setMaxZoom(Object zoom) {
        Object zoomValue;
        if (zoom instanceof String) {
            zoomValue = Double.parseDouble((String) zoom);
        } else {
            if (zoom == null) {
                zoom = 18;
            }
            zoomValue = zoom;
        }
        this.maxZoom = (Number) zoomValue;
        if (this.visible && this.attached) {
            this.mapEngine.setMaxZoomLevel(this.maxZoom.floatValue());
        }
    }

    /**
     * Same rules as setMaxZoom, with 0 as the null default.
     */
    public void setMinZoom(Object zoom) {
        Object zoomValue;
        if (zoom instanceof String) {
            zoomValue = Double.parseDouble((String) zoom);
        } else {
            if (zoom == null) {
                zoom = 0;
            }
            zoomValue = zoom;
        }
        this.minZoom = (Number) zoomValue;
        if (this.visible && this.attached) {
            this.mapEngine.setMinZoomLevel(this.minZoom.floatValue());
        }
    }

    /**
     * Same create-then-start sequence as onAttach, gated on visibility instead of attachment.
     */
    @Override
    public void onVisible() {
        super.onVisible();
        if (this.visible) {
            if (this.mapEngine == null) {
                EngineCreateTask task = new EngineCreateTask(this);
                if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                    task.run();
                } else {
                    this.post(task);
                }
            }
            EngineStartTask startTask = new EngineStartTask(this);
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                startTask.run();
            } else {
                this.post(startTask);
            }
        }
    }

    /**
     * Inverse of setPropertyValue: turns the current zoom and visible box into the 0–100 zoom, x
     * and y values, so a value set there reads back the same up to rounding. All three syncs run
     * even after one returns true. The result is true if any of them returned true, and false
     * without an engine.
     */
    @Override
    public boolean syncToPlayback(boolean animate, boolean immediate) {
        MapSurface engine = this.mapEngine;
        PointF rightEdge = null;
        PointF leftEdge = null;
        PointF topEdge = null;
        PointF bottomEdge = null;

        if (engine != null) {
            GeoBounds target = this.viewport.bounds;
            GeoBounds screenBounds = this.mapEngine.getBoundingBox();
            float zoomLevel = this.mapEngine.getZoomLevel();

            if (target != null && screenBounds != null) {
                // Same corners as in setPropertyValue: leftEdge and topEdge belong to the layer,
                // bottomEdge and rightEdge to the visible box.
                leftEdge   = TileConfig.toPixels(target.north, target.west, zoomLevel, null);
                topEdge    = TileConfig.toPixels(target.south, target.east, zoomLevel, null);
                bottomEdge = TileConfig.toPixels(screenBounds.north, screenBounds.west, zoomLevel, null);
                rightEdge  = TileConfig.toPixels(screenBounds.south, screenBounds.east, zoomLevel, null);
            }

            boolean result = false;

            if (this.minZoom != null) {
                float min = this.minZoom.floatValue() + 0.99F;
                float max = this.maxZoom.floatValue() + 0.99F;
                // Example: min 0, max 18 and level 10 give (10 - 0.99) * 100 / 18 ≈ 50.06.
                float range = (zoomLevel - min) * 100.0F / (max - min);
                if (this.getSyncable().sync("zoom", range, animate, immediate)) {
                    result = true;
                }
            }

            if (leftEdge != null && topEdge != null && bottomEdge != null && rightEdge != null) {
                // Example: layer x 0 to 1000 and visible x 300 to 700 give 300 * 100 / 600 = 50. A
                // visible box as wide as the layer makes the divisor 0, so the float result is
                // infinite or NaN.
                if (this.getSyncable().sync("x",
                        ((bottomEdge.x - leftEdge.x) * 100.0F) / (topEdge.x - leftEdge.x - (rightEdge.x - bottomEdge.x)),
                        animate, immediate)) {
                    result = true;
                }

                if (this.getSyncable().sync("y",
                        100.0F - (((bottomEdge.y - leftEdge.y) * 100.0F) / (topEdge.y - leftEdge.y - (rightEdge.y - bottomEdge.y))),
                        animate, immediate)) {
                    result = true;
                }
            }

            return result;
        }

        return false;
    }

    /**
     * Parses four comma-separated numbers, spaces allowed, in north, east, south, west order. null
     * is ignored, and fewer parts or non-numbers throw. viewport picks up the bounds only if it
     * already exists.
     */
    public void setBounds(String bounds) {
        if (bounds != null) {
            String[] sides = bounds.split(",");
            this.layerBounds = new GeoBounds(Double.parseDouble(sides[0].trim()), Double.parseDouble(sides[1].trim()),
                    Double.parseDouble(sides[2].trim()), Double.parseDouble(sides[3].trim()));
            if (this.viewport != null) {
                this.viewport.bounds = this.layerBounds;
            }
        }
    }

    @Override
    public void setUserInteraction(Boolean interaction) {
        super.setUserInteraction(interaction);
        // The engine's copy of the flag is updated only if the engine exists; dispatchTouchEvent
        // checks the flag itself.
        MapCanvas engine = this.mapEngine;
        if (engine != null) {
            engine.interactive = interaction;
        }
    }

}
