/*
 * Runnable that, when run, marks the held publication activity as loading and then asks it to load
 * its publication, in that order.
 */
package app.launch3;

import com.dratazo.viewer.activity.publication.PublicationActivity;

public final class PublicationRunnable implements Runnable {

    /**
     * The activity to drive, fixed at construction.
     */
    public final PublicationActivity activity;

    @Override
    public final void run()
    {
        activity.setLoading(Boolean.TRUE);
        activity.loadPublication();
    }

    public PublicationRunnable(PublicationActivity publicationActivity)
    {
        super();
        this.activity = publicationActivity;
    }
}
