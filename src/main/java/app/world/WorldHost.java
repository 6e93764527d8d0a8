package app.world;

/**
 * Shows one world at a time out of the project's worlds.
 */
public interface WorldHost {
    int getCurrentPosition();

    String getCurrentWorldId();

    void setCurrentPosition(int position);

    /**
     * Handles the current world as if paging had just stopped.
     */
    void settle();

    void clear();
}
