/*
 * Runs the fragment's refresh, for code that takes a Runnable.
 */
package com.dratazo.viewer.activity.publications.publications;

/** Refreshes the publications list. */
public final class ListFragmentRefreshRunnable implements Runnable {
    private final PublicationsListFragment fragment;

    public ListFragmentRefreshRunnable(PublicationsListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.refresh();
    }
}
