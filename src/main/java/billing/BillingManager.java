package billing;

import android.app.Activity;

import androidx.lifecycle.AppContext;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import util.ActivityProvider;

/**
 * The app's Play Billing client: looks up the account's purchases, starts purchase flows and
 * consumes purchases, and reports each result to the listeners of the product.
 */
public final class BillingManager implements PurchasesUpdatedListener {
    private static BillingManager instance;

    public final Map<String, List<BillingListener>> listeners = new HashMap<>();
    public final Map<String, SkuDetails> skuDetails = new HashMap<>();
    public final BillingClient client;
    /** The product whose purchase flow is running. */
    public String pendingProductId;

    private BillingManager() {
        client = BillingClient.newBuilder(AppContext.application()).setListener(this).build();
    }

    public static synchronized BillingManager getInstance() {
        if (instance == null) {
            instance = new BillingManager();
        }
        return instance;
    }

    /** The account's purchase of the product, of either type, or null. */
    public Purchase getPurchase(String productId) {
        for (String type : new String[]{"inapp", "subs"}) {
            for (Purchase purchase : client.queryPurchases(type)) {
                if (purchase.a().contains(productId)) {
                    return purchase;
                }
            }
        }
        return null;
    }

    /** Consumes the account's purchase of the product, so it can be bought again. */
    public void consume(String productId) {
        Purchase purchase = getPurchase(productId);
        if (purchase != null) {
            client.consume(purchase.getPurchaseToken());
        }
    }

    /** Starts the purchase flow; with notify, the result goes to the product's listeners. */
    public void launchPurchase(String type, String productId, boolean notify) {
        pendingProductId = notify ? productId : null;
        Activity activity = ActivityProvider.getActivity();
        client.launchBillingFlow(activity, type, productId);
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        String productId = pendingProductId;
        pendingProductId = null;
        List<BillingListener> productListeners = productId != null ? listeners.get(productId) : null;
        if (productListeners != null) {
            for (BillingListener listener : new ArrayList<>(productListeners)) {
                listener.onBillingResult(responseCode);
            }
        }
    }
}
