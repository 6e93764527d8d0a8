package billing;

/**
 * Receives the result code of a billing call made for a product.
 */
public interface BillingListener {
    void onBillingResult(int responseCode);
}
