package com.dratazo.viewer.activity.publications;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.dratazo.puZIBrbnb.R;
import com.dratazo.viewer.activity.publications.publications.PublicationsListFragment;

import e.c_2;

/**
 * Keeps the publications list disabled while the drawer is open.
 */
public class PublicationsDrawerToggle extends c_2 {

    private final PublicationsActivity activity;

    public PublicationsDrawerToggle(PublicationsActivity activity, DrawerLayout drawerLayout, Toolbar toolbar) {
        super(activity, drawerLayout, toolbar);
        this.activity = activity;
    }

    // Drawer opened: disable the publications list behind it
    @Override
    public void a() {
        f(1);

        if (f) {
            a.e(h);
        }

        // Looked up on each event. The fragment or its list view may not exist yet, and then nothing
        // is toggled.
        PublicationsListFragment listFragment = (PublicationsListFragment) activity.C().y(R.id.fragment_publications_list);
        if (listFragment != null) {
            View listView = listFragment.listView;
            if (listView != null) {
                listView.setEnabled(false);
            }
        }
    }

    // Drawer closed: enable the publications list again
    @Override
    public void d() {
        f(0);

        if (f) {
            a.e(g);
        }

        // Same lookup as in a(). A missing fragment or view leaves the list unchanged.
        PublicationsListFragment listFragment = (PublicationsListFragment) activity.C().y(R.id.fragment_publications_list);
        if (listFragment != null) {
            View listView = listFragment.listView;
            if (listView != null) {
                listView.setEnabled(true);
            }
        }
    }
}
