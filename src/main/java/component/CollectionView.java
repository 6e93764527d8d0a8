/*
 * Supplies the collection's item list with a FlexboxLayoutManager built for this view's context.
 */
package component;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayoutManager;

import components.ObjectListComponent;

/**
 * The collection unit: its items in rows that wrap, scrolling down.
 */
public class CollectionView extends ObjectListComponent {
    public CollectionView(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        // The manager is configured through e1 before being returned.
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(getContext());
        layoutManager.e1();
        return layoutManager;
    }
}
