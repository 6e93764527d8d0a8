package refresh;

/** A screen that refreshes after a synchronization. */
public interface RefreshListener {
    void onRefresh();
}
