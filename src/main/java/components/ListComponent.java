package components;

import android.content.Context;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;

import app.dataprovider.SceneNode;
import app.dataprovider.TransformableView;
import util.TaskRunner;

/**
 * A unit that shows its item units one after the other in a scrolling list. Child units put under
 * it become items; adding or removing an item (script "addItem"/"removeItem") updates the list.
 */
public class ListComponent extends TransformableView {
    public final ItemList items = new ItemList();
    public RecyclerView list = null;

    public ListComponent(Context context) {
        super(context);
    }

    /**
     * How the items are laid out: a vertical list.
     */
    public RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(LinearLayoutManager.VERTICAL);
    }

    @Override
    public void addChild(SceneNode child, int index) {
        items.add(index < 0 || index > items.size() ? items.size() : index, child);
    }

    @Override
    public void onAttach() {
        super.onAttach();
        if (list == null) {
            list = new RecyclerView(getContext());
            list.setLayoutManager(createLayoutManager());
            list.setAdapter(new ItemAdapter());
            addView(list, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Shows the current items again.
     */
    public void refreshItems() {
        TaskRunner.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (list != null && list.getAdapter() != null) {
                    list.getAdapter().d();
                }
            }
        });
    }

    /**
     * The item units; every change shows the list again.
     */
    public final class ItemList extends ArrayList<SceneNode> {
        @Override
        public boolean add(SceneNode item) {
            super.add(item);
            refreshItems();
            return true;
        }

        @Override
        public void add(int index, SceneNode item) {
            super.add(index, item);
            refreshItems();
        }

        @Override
        public boolean addAll(Collection<? extends SceneNode> added) {
            boolean changed = super.addAll(added);
            refreshItems();
            return changed;
        }

        @Override
        public boolean remove(Object item) {
            boolean removed = super.remove(item);
            refreshItems();
            return removed;
        }

        @Override
        public void clear() {
            super.clear();
            refreshItems();
        }
    }

    /**
     * One cell per item; the item unit's view moves into the cell and is loaded when needed.
     */
    public final class ItemAdapter extends RecyclerView.Adapter {
        @Override
        public int a() {
            return items.size();
        }

        @Override
        public RecyclerView.ViewHolder f(RecyclerView parent, int viewType) {
            return new RecyclerView.ViewHolder(new FrameLayout(parent.getContext())) {
            };
        }

        @Override
        public void e(RecyclerView.ViewHolder holder, int position) {
            SceneNode item = items.get(position);
            ViewParent parent = item.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(item);
            }
            ((FrameLayout) holder.itemView).addView(item);
            if (!item.isAllocated()) {
                item.schedule(renderMode);
            }
        }

        @Override
        public void g(RecyclerView.ViewHolder holder) {
            ((FrameLayout) holder.itemView).removeAllViews();
        }
    }
}
