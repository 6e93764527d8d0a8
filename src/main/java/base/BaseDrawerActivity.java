package base;

import e.j_2;

/** A screen with a navigation drawer. */
public class BaseDrawerActivity extends j_2 {
    /** Whether drawer screens offer the drawer; the launcher turns it off for itself. */
    public static boolean drawerEnabled = true;
    /** Set when the app is to quit: a drawer screen then ends the process instead of showing. */
    public static boolean exitRequested = false;
}
