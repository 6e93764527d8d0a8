/*
 * Builds a FlexContainerView's RecyclerView and wires it up; the container runs this task on the
 * main thread. "isScrollBar" decides where the RecyclerView comes from, "wrap" decides the layout
 * manager, and isHorizontal supplies the orientation. The task then attaches a ScrollListener, the
 * ItemAdapter over children and a TouchForwarder, and adds the list to the container. The
 * SmoothScroller is created last.
 */
package app.dataprovider;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dratazo.puZIBrbnb.R;

import java.util.ArrayList;

public final class RecyclerSetupTask implements Runnable {
    public final FlexContainerView flexContainerView;

    public RecyclerSetupTask(FlexContainerView flexContainerView) {
        this.flexContainerView = flexContainerView;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public final void run() {
        boolean horizontal = this.flexContainerView.isHorizontal();

        // Needs "isScrollBar" as a non-null Boolean. When it is true, the list is inflated from a
        // layout chosen by orientation; otherwise a plain RecyclerView that fills the container is
        // made.
        if ((boolean) this.flexContainerView.properties.get("isScrollBar") != false) {
            if (horizontal) {
                this.flexContainerView.recyclerView = (RecyclerView)LayoutInflater.from(flexContainerView.getContext()).inflate(R.layout.horizontal_recycler_view, null);
            } else {
                this.flexContainerView.recyclerView = (RecyclerView)LayoutInflater.from(flexContainerView.getContext()).inflate(R.layout.vertical_recycler_view, null);
            }
        } else {
            this.flexContainerView.recyclerView = new RecyclerView(flexContainerView.getContext(), null);
            ViewGroup.LayoutParams flexContainerParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            this.flexContainerView.recyclerView.setLayoutParams(flexContainerParams);
        }

        // The ScrollListener is given this task and reaches the container through it to update the
        // scroll totals.
        this.flexContainerView.recyclerView.i(new ScrollListener(this));

        boolean wrap = (boolean) this.flexContainerView.properties.get("wrap");

        // wrap selects a FlexboxScrollManager. isHorizontal has already flipped the direction bit
        // in this case, and horizontal picks 2 or 0 as the argument to d1.
        if(wrap) {
            flexContainerView.flexLayoutManager = new FlexboxScrollManager(this, flexContainerView.getContext());

            if(horizontal) {
                flexContainerView.flexLayoutManager.d1(2);
            } else {
                flexContainerView.flexLayoutManager.d1(0);
            }
            flexContainerView.flexLayoutManager.e1();

            // q0 is called only when s actually changes to 3.
            if (flexContainerView.flexLayoutManager.s != 3) {
                flexContainerView.flexLayoutManager.s = 3;
                flexContainerView.flexLayoutManager.q0();
            }
            flexContainerView.flexLayoutManager.c1(2);
            flexContainerView.recyclerView.setLayoutManager(flexContainerView.flexLayoutManager);
        } else {
            // Without wrap, a LinearScrollManager scrolls along the axis that isHorizontal gives.
            LinearScrollManager layoutManager = new LinearScrollManager(this, horizontal ? LinearLayoutManager.HORIZONTAL : LinearLayoutManager.VERTICAL);
            flexContainerView.getContext();
            flexContainerView.recyclerView.setLayoutManager(layoutManager);
        }

        ArrayList<SceneNode> list = flexContainerView.children;
        // The adapter receives the children list itself, not a copy, until refreshChildren
        // replaces its items.
        flexContainerView.adapter = this.flexContainerView.new ItemAdapter(list);
        flexContainerView.recyclerView.setAdapter(flexContainerView.adapter);

        this.flexContainerView.recyclerView.setOnTouchListener(new TouchForwarder(this));

        flexContainerView.addView(flexContainerView.recyclerView);

        flexContainerView.attachTo(null, "forceGestureDetection");

        Context context = flexContainerView.getContext();

        // Created after the list is attached, so it is the last field to become non-null.
        flexContainerView.smoothScroller = flexContainerView.new SmoothScroller(context);
    }
}
