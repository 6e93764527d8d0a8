package components;

/**
 * Opens a popup on the UI thread.
 */
public final class PopupOpenRunnable implements Runnable {
    public final PopupView popup;

    public PopupOpenRunnable(PopupView popup) {
        this.popup = popup;
    }

    @Override
    public void run() {
        popup.open();
    }
}
