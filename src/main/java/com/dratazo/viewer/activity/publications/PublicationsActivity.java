/*
 * Hosts the publications list screen in a drawer layout, with a toolbar menu for search and
 * refresh. onCreate either ends the process when BaseDrawerActivity.exitRequested is set, or
 * builds the layout, sets up the drawer toggle and its tinted icon, registers with
 * RefreshListenerRegistry and posts a content sync and a list refresh. onRefresh, the
 * RefreshListener callback also called once from onCreate, posts a toolbar sync. launch sets the
 * ext_need_reload extra, which onNewIntent checks to repeat the content sync and list refresh on a
 * running instance; onDestroy clears notifications and unregisters.
 */
package com.dratazo.viewer.activity.publications;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.dratazo.puZIBrbnb.R;
import com.dratazo.sdk.external.PSCChannel;
import com.dratazo.sdk.external.PSCHelper;
import com.dratazo.sdk.external.PSCViewer;
import com.dratazo.viewer.activity.publications.publications.ListFragmentRefreshRunnable;
import com.dratazo.viewer.activity.publications.publications.PublicationsListFragment;
import com.dratazo.viewer.application.Application;

import base.BaseDrawerActivity;
import e.a_2;
import refresh.RefreshListener;
import refresh.RefreshListenerRegistry;
import search.SearchPopupWindow;
import task.ContentSyncRunnable;
import task.ToolbarSyncRunnable;
import theme.ThemeManager;

public class PublicationsActivity extends BaseDrawerActivity implements RefreshListener {

    /**
     * Set in onCreate and null before it; onCreate reads it straight after creating it.
     */
    public PublicationsDrawerToggle drawerToggle = null;

    public static void launch() {
        Application application = Application.instance;
        Context context = application.currentContext;
        if (context == null) {
            context = application.getApplicationContext();
        }

        Intent intent = new Intent(context, PublicationsActivity.class);
        // Always true here, so an instance that is already running repeats its content sync and
        // list refresh in onNewIntent.
        intent.putExtra(PSCHelper.RESOURCE().getString(R.string.ext_need_reload), true);
        // Outside an activity the screen can only be started in a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer != null && drawer.o()) {
            drawer.d();
        } else {
            // Send the app to the background by showing the home screen
            Application application = Application.instance;
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            // NEW_TASK is set for every context here, since the context may be the application
            // context rather than an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Context context = application.currentContext;
            if (context == null) {
                context = Application.instance.getApplicationContext();
            }
            context.startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Once exit is requested, the activity finishes and then kills its own process; each step
        // has its own try so a failing finish still reaches the kill, and the return skips all
        // setup.
        if (BaseDrawerActivity.exitRequested) {
            try {
                finish();
            } catch (Exception e) {
                // ignore
            }
            try {
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(10);
            } catch (Exception e) {
                // ignore
            }

            return;
        }

        // An intent carrying NO_ANIMATION also turns off the transition, since
        // overridePendingTransition(0, 0) sets no enter or exit animation.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_NO_ANIMATION) != 0) {
            overridePendingTransition(0, 0);
        }

        setContentView(R.layout.layout_main_activity);

        Toolbar toolbar = findViewById(R.id.main_toolbar);
        if (toolbar != null) {
            F().u(toolbar);

            a_2 ab = G();
            if (ab != null) {
                ab.n();
            }
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);

        drawerToggle = new PublicationsDrawerToggle(this, drawer, toolbar);

        Drawable drawable = PSCHelper.RESOURCE().getDrawable(R.drawable.app_bar_icon_menu24dp);

        // Tinted with the theme's SECONDARY color, the same role used for the menu icons.
        drawable = PSCHelper.RESOURCE().colorDrawable(drawable, ThemeManager.getInstance().getColor(ThemeManager.ThemeColorRole.SECONDARY));

        if (drawer != null) {
            drawer.a(drawerToggle);
        }

        // Use the tinted menu icon as the drawer indicator, then sync the toggle with the drawer state
        if (drawerToggle.f) {
            drawerToggle.e(drawerToggle.e_4, 0);
            drawerToggle.f = false;
        }

        // Falls back to drawerToggle.a.d() when the tinted menu icon could not be loaded.
        if (drawable == null) {
            drawerToggle.e_4 = drawerToggle.a.d();
        } else {
            drawerToggle.e_4 = drawable;
        }

        if (!drawerToggle.f) {
            drawerToggle.e(drawerToggle.e_4, 0);
        }

        if (drawerToggle.b.o()) {
            drawerToggle.f(1);
        } else {
            drawerToggle.f(0);
        }

        if (drawerToggle.f) {
            drawerToggle.e(drawerToggle.c, drawerToggle.b.o() ? drawerToggle.h : drawerToggle.g);
        }

        // The listener keeps a null drawer as it stands and then ignores clicks.
        drawerToggle.i = new DrawerClickListener(drawer);

        // Runs the toolbar sync once at creation, before the activity is added to the registry.
        onRefresh();

        RefreshListenerRegistry registry = RefreshListenerRegistry.getInstance();
        // The contains check stops the activity from being added twice; onDestroy removes it.
        if (!registry.listeners.contains(this)) {
            registry.listeners.add(this);
        }

        PublicationsListFragment listFragment = (PublicationsListFragment) C().y(R.id.fragment_publications_list);

        // onCreate runs on the UI thread, so Activity.runOnUiThread runs this content sync at
        // once, before the list refresh below is posted.
        runOnUiThread(new ContentSyncRunnable(this));

        if (listFragment != null) {
            PSCHelper.THREAD().runOnUiThread(new ListFragmentRefreshRunnable(listFragment));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_main, menu);

        int color = ThemeManager.getInstance().getColor(ThemeManager.ThemeColorRole.SECONDARY);

        MenuItem searchItem = menu.findItem(R.id.action_search);

        Drawable searchDrawable = PSCHelper.RESOURCE().getDrawable(R.drawable.app_bar_icon_search24dp);
        searchDrawable = PSCHelper.RESOURCE().colorDrawable(searchDrawable, ThemeManager.getInstance().getColor(ThemeManager.ThemeColorRole.SECONDARY));
        searchItem.setIcon(searchDrawable);

        PSCHelper.RESOURCE().colorMenu(this, menu, color);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_search) {

            FrameLayout searchBackground = findViewById(R.id.publications_background_dim);

            final View menuItemView = findViewById(id);

            SearchPopupWindow popupWindow = new SearchPopupWindow(this);

            // The dismiss listener receives the dim background, which may be null when the layout
            // has no such view.
            popupWindow.setOnDismissListener(new DismissListener(searchBackground));

            View v = popupWindow.getContentView();
            // Both specs are 0, that is UNSPECIFIED, so the content is measured at its natural
            // size before the popup is shown.
            v.measure(0, 0);

            // For content measured 400 px wide, offsetX is 260, so a 48 px item places the popup
            // at 48 - 260 = -212 px, left of the icon.
            int offsetX = (v.getMeasuredWidth() - 140);

            if (menuItemView != null) {
                popupWindow.showAsDropDown(menuItemView, menuItemView.getWidth() - offsetX, 0);
            }

            if (searchBackground != null) {
                searchBackground.setVisibility(View.VISIBLE);
            }

            return true;
        } else if (id == R.id.action_refresh) {
            PublicationsListFragment listFragment = (PublicationsListFragment) C().y(R.id.fragment_publications_list);

            if (listFragment != null) {
                PSCChannel channel = PSCViewer.getInstance().getCurrentChannel();
                // With no current channel there is nothing to synchronize, so the fragment's
                // finish callback is called directly with null.
                if (channel != null) {
                    channel.synchronize();
                } else {
                    listFragment.onChannelSynchronizationFinish(null);
                }
            }

            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Intents without the extra default to false and only replace the stored intent.
        if (intent.getBooleanExtra(PSCHelper.RESOURCE().getString(R.string.ext_need_reload), false)) {
            PublicationsListFragment listFragment = (PublicationsListFragment) C().y(R.id.fragment_publications_list);

            runOnUiThread(new ContentSyncRunnable(this));

            if (listFragment != null) {
                PSCHelper.THREAD().runOnUiThread(new ListFragmentRefreshRunnable(listFragment));
            }
        }

        // Stored after the check so that getIntent() later returns this newest intent.
        setIntent(intent);
    }

    @Override
    public void onRefresh() {
        runOnUiThread(new ToolbarSyncRunnable(this));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Clears notifications and leaves the registry before the base class tears down, so later
        // refreshes no longer reach this activity.
        PSCHelper.NOTIFICATION().clear(this);

        RefreshListenerRegistry.getInstance().listeners.remove(this);

        super.onDestroy();
    }

}
