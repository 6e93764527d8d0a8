/*
 * Exercises the publications list screen on the default channel: opening a publication by title,
 * the drawer and back behaviour, the channel menu, the search popup with its dim layer, and
 * refresh. startList builds a new AppDriver over a content folder and follows every start whose
 * class name begins with com.dratazo.viewer. It returns only once "Town History" is shown, so each
 * test starts from a loaded list. The refresh test first copies the stub content into a temporary
 * folder so it can add a publication there. tearDown stops whichever driver the test created.
 */
package com.dratazo.viewer.activity.publications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toolbar;

import androidx.drawerlayout.widget.DrawerLayout;

import com.dratazo.puZIBrbnb.R;
import com.dratazo.viewer.activity.publication.PublicationActivity;
import com.dratazo.viewer.activity.publications.publications.PublicationsListFragment;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import start.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class PublicationsScreenTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private AppDriver app;

    /** Starts the app on the default channel (content from the folder) and waits for its list. */
    private PublicationsActivity startList(File content) throws IOException {
        app = new AppDriver(content);
        // Following the viewer's own activities lets a tap really open PublicationActivity, while
        // other starts, such as the home intent, are only recorded.
        app.follows = name -> name.startsWith("com.dratazo.viewer");
        app.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        PublicationsActivity list = app.waitFor(() -> app.last(PublicationsActivity.class), 10000);
        app.waitFor(() -> AppDriver.texts(list).contains("Town History"), 5000);
        return list;
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void listOpensWithNoActivityOpen() throws IOException {
        // The driver is built directly rather than through startList, so no activity is open when
        // the static launch runs.
        app = new AppDriver(new File("stubs/content"));
        PublicationsActivity.launch();
        app.waitFor(() -> app.last(PublicationsActivity.class), 10000);
    }

    @Test
    public void listShowsThePublicationsByTitleAndATapOpensOne() throws IOException {
        PublicationsActivity list = startList(new File("stubs/content"));
        View listView = list.findViewById(R.id.fragment_publications_list);
        // Index 0 holds a text that comes before the list entries, so only positions 1 to 3 are
        // compared; the titles appear in alphabetical order.
        assertEquals(List.of("City Walks", "Reading Club Picks", "Town History"), AppDriver.texts(list).subList(1, 4));

        AppDriver.tap(listView, "Reading Club Picks");

        PublicationActivity opened = app.waitFor(() -> app.last(PublicationActivity.class), 5000);
        // The tapped title belongs to the publication with id reading-club.
        assertEquals("reading-club", opened.publication.getId());
    }

    @Test
    public void drawerOpensFromTheMenuIconClosesWithBackThenBackGoesHome() throws IOException {
        PublicationsActivity list = startList(new File("stubs/content"));
        DrawerLayout drawer = list.findViewById(R.id.drawer_layout);
        // Keeps the list fragment's view to check that it is disabled while the drawer is open.
        View listView = ((PublicationsListFragment) list.C().y(R.id.fragment_publications_list)).listView;

        ((Toolbar) list.findViewById(R.id.main_toolbar)).getChildAt(0).performClick();
        assertTrue(drawer.o());
        assertFalse(listView.isEnabled());

        // The first back closes the drawer and re-enables the list.
        list.onBackPressed();
        assertFalse(drawer.o());
        assertTrue(listView.isEnabled());

        // With the drawer closed, back leaves the screen by starting a home intent; the step lets
        // that start be recorded.
        list.onBackPressed();
        app.step();
        assertTrue(app.startedIntents.get(app.startedIntents.size() - 1).hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void navigationMenuListsTheChannelsAndPickingOneShowsItsList() throws IOException {
        PublicationsActivity list = startList(new File("stubs/content"));
        View menu = list.findViewById(R.id.fragment_navigation_menu);
        ((DrawerLayout) list.findViewById(R.id.drawer_layout)).t();
        app.step();
        // Channel names appear in the order the menu lays them out.
        assertEquals(List.of("City Library", "Harbour Festival", "Coming Soon", "Town Archive", "Samples"), texts(menu));

        AppDriver.tap(menu, "Town Archive");

        // Waits for a PublicationsActivity other than the first one.
        PublicationsActivity archive = app.waitFor(() -> app.last(PublicationsActivity.class) != list
                ? app.last(PublicationsActivity.class) : null, 10000);
        app.waitFor(() -> AppDriver.texts(archive).contains("Town History"), 5000);
        // The archive channel holds Town History but not City Walks.
        assertFalse(AppDriver.texts(archive).contains("City Walks"));
    }

    @Test
    public void searchShowsMatchingTitlesAndDismissingHidesTheDimLayer() throws IOException {
        PublicationsActivity list = startList(new File("stubs/content"));

        shadowOf(list).clickMenuItem(R.id.action_search);

        View dim = list.findViewById(R.id.publications_background_dim);
        assertEquals(View.VISIBLE, dim.getVisibility());
        // The search popup is taken to be the newest window.
        View popup = AppDriver.windows().get(AppDriver.windows().size() - 1);
        EditText query = editText(popup);
        query.setText("to");
        // The query is the first text, and "to" matches only Town History, ignoring case.
        assertEquals(List.of("to", "Town History"), texts(popup));
        query.setText("");
        // An empty query leaves no texts at all, neither results nor the query.
        assertEquals(List.of(), texts(popup));

        // Touching outside dismisses the popup; after one step the dim layer must be gone.
        AppDriver.touchOutside(popup);
        app.step();
        assertEquals(View.GONE, dim.getVisibility());
    }

    @Test
    public void refreshFollowsAChangeOnTheServer() throws IOException {
        File content = folder.newFolder("content");
        copy(new File("stubs/content"), content);
        PublicationsActivity list = startList(content);
        // A new publication in the "main" channel, written after the list has loaded, so only a
        // refresh can show it.
        File added = new File(content, "publications/open-air-cinema");
        added.mkdirs();
        Files.writeString(new File(added, "publication.json").toPath(),
                "{\"id\": \"open-air-cinema\", \"title\": \"Open-Air Cinema\", \"channels\": [\"main\"], \"updatedAt\": 1}");

        shadowOf(list).clickMenuItem(R.id.action_refresh);

        app.waitFor(() -> AppDriver.texts(list).contains("Open-Air Cinema"), 5000);
    }

    private static List<String> texts(View root) {
        List<String> texts = new java.util.ArrayList<>();
        AppDriver.collect(root, texts);
        return texts;
    }

    /**
     * Depth-first search for the first EditText, returning null if there is none; the loop
     * condition ends at once on views that are not groups.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Recursive copy in which each target file must not exist yet, since Files.copy without
     * options fails on an existing file.
     */
    private static void copy(File from, File to) throws IOException {
        for (File child : from.listFiles()) {
            File target = new File(to, child.getName());
            if (child.isDirectory()) {
                target.mkdirs();
                copy(child, target);
            } else {
                Files.copy(child.toPath(), target.toPath());
            }
        }
    }
}
