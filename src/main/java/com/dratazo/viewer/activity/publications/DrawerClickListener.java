/*
 * Forwards each click to the drawer layout it was built with and does nothing when that layout is
 * null.
 */
package com.dratazo.viewer.activity.publications;

import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

public final class DrawerClickListener implements View.OnClickListener {
    public final DrawerLayout drawerLayout;

    @Override
    public void onClick(View v) {
        if (drawerLayout != null) {
            drawerLayout.t();
        }
    }

    public DrawerClickListener(DrawerLayout drawerLayout) {
        this.drawerLayout = drawerLayout;
    }
}
