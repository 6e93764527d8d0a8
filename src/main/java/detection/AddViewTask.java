package detection;

import android.view.ViewGroup;
import android.widget.ImageView;

/** Adds an image view to a group, on the thread that runs it. */
public final class AddViewTask implements Runnable {
    public final ViewGroup group;
    public final ImageView view;

    public AddViewTask(ViewGroup group, ImageView view) {
        this.group = group;
        this.view = view;
    }

    @Override
    public void run() {
        group.addView(view);
    }
}
