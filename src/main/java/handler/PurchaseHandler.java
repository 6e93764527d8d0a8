package handler;

/**
 * Told when a purchase has completed.
 */
public interface PurchaseHandler {
    void onPurchaseComplete();
}
