package app.listeners;

/**
 * Listener whose start and stop hooks do nothing unless overridden.
 */
public class NoOpListener {

    public void onStart() {
        
    }

    public void onStop() {
        
    }
}
