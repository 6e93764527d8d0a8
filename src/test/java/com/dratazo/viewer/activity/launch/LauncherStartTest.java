package com.dratazo.viewer.activity.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dratazo.sdk.external.PSCViewer;
import com.dratazo.viewer.activity.publications.PublicationsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import start.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class LauncherStartTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver(new File("stubs/content"));
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void defaultChannelWithSeveralPublicationsOpensTheList() {
        LauncherActivity launcher = app.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));

        PublicationsActivity list = app.waitFor(() -> app.last(PublicationsActivity.class), 10000);

        assertEquals("main", PSCViewer.getInstance().getCurrentChannel().getId());
        assertEquals(3, PSCViewer.getInstance().getCurrentChannel().getPublications().size());
        assertTrue(launcher.isFinishing());
        app.waitFor(() -> AppDriver.texts(list).contains("Town History"), 5000);
    }
}
