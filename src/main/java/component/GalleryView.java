package component;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import components.ObjectListComponent;

/**
 * The gallery unit: its items in one row scrolling sideways (direction 0) or in one column
 * scrolling down (direction 1).
 */
public class GalleryView extends ObjectListComponent {
    public final int direction;

    public GalleryView(Context context, int direction) {
        super(context);
        this.direction = direction;
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(direction == 1 ? LinearLayoutManager.VERTICAL : LinearLayoutManager.HORIZONTAL);
    }
}
