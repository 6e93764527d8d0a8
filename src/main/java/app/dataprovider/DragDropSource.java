package app.dataprovider;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.dratazo.sdk.core.ui.manager.UnitManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.unit.ProxyElement;

/**
 * The drag-and-drop unit. When draggable, the user drags it with a finger; released over one of
 * its drop targets (the units listed in dropUnits) it stays there, the target is recorded in
 * dropIds and the script gets OBJECT_DRAG_DROP with the target's id. Released elsewhere, or once
 * it sits on max targets, it goes back to where the drag began.
 */
public class DragDropSource extends TransformableView {
    public ArrayList<String> dropUnits = new ArrayList<>();
    public List<String> dropIds = new ArrayList<>();
    public ArrayList<DragDropSource> dropTargets = new ArrayList<>();
    public boolean draggable = false;
    public int max = 1;
    public String payload = null;
    private float downX;
    private float downY;
    private float startX;
    private float startY;

    public DragDropSource(Context context) {
        super(context);
    }

    public void setDraggable(Number draggable) {
        this.draggable = draggable != null && draggable.intValue() != 0;
    }

    public void setMax(Number max) {
        this.max = max == null ? 1 : max.intValue();
    }

    /**
     * Looks up the drop target units named in dropUnits; ids without a unit are left out.
     */
    public void refreshDropTargets() {
        dropTargets.clear();
        for (String id : dropUnits) {
            ProxyElement unit = ((UnitManager) manager).getUnit(id);
            if (unit instanceof DragDropSource) {
                dropTargets.add((DragDropSource) unit);
            }
        }
    }

    /**
     * Forgets the drop on the target; with no drop left the unit goes back to its place.
     */
    public void resetDrop(String targetId) {
        dropIds.remove(targetId);
        if (dropIds.isEmpty()) {
            setTranslationX(0);
            setTranslationY(0);
        }
    }

    /**
     * Drops the unit where it is: on the target whose area is closest to its own and that it
     * overlaps most, among the targets it overlaps and is not on yet.
     */
    public boolean drop() {
        Rect box = getBoundingBox();
        ArrayList<DragDropSource> hits = new ArrayList<>();
        for (DragDropSource target : dropTargets) {
            if (target != this && !dropIds.contains(target.proxyId) && Rect.intersects(box, target.getBoundingBox())) {
                hits.add(target);
            }
        }
        if (hits.isEmpty() || dropIds.size() >= max) {
            setTranslationX(startX);
            setTranslationY(startY);
            resetDrop(null);
            return false;
        }
        Collections.sort(hits, new BoundingBoxComparator(this, box.width() * box.height()));
        payload = hits.get(0).proxyId;
        dropIds.add(payload);
        post(new DragDropNotifier(this));
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return draggable || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!draggable) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                startX = getTranslationX();
                startY = getTranslationY();
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Screen movement over the ancestors' scale (the root's fit) is movement in the parent.
                float scaleX = 1, scaleY = 1;
                for (ViewParent parent = getParent(); parent instanceof View; parent = parent.getParent()) {
                    scaleX *= ((View) parent).getScaleX();
                    scaleY *= ((View) parent).getScaleY();
                }
                setTranslationX(startX + (event.getRawX() - downX) / scaleX);
                setTranslationY(startY + (event.getRawY() - downY) / scaleY);
                break;
            case MotionEvent.ACTION_UP:
                drop();
                break;
            case MotionEvent.ACTION_CANCEL:
                resetDrop(null);
                break;
            default:
                break;
        }
        return true;
    }
}
