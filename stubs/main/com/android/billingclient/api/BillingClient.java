// Stand-in for Google Play Billing's BillingClient: there is no Play Store here, so the account owns
// nothing and a purchase flow answers BILLING_UNAVAILABLE. Only a test's own call to recordPurchase
// puts a purchase on the account.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Client of the (absent) Play Store billing service; the account's purchases are kept in memory. */
public final class BillingClient {
    private static final List<Purchase> owned = new ArrayList<>();

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Puts a purchase of the product on the account, with the purchase state of the store's JSON
     * (4 is pending); for tests only, the app never calls it.
     */
    public static Purchase recordPurchase(String productId, String skuType, int rawState) {
        try {
            JSONObject json = new JSONObject();
            json.put("productId", productId);
            json.put("type", skuType);
            json.put("purchaseState", rawState);
            json.put("purchaseToken", "token-" + productId + "-" + System.nanoTime());
            Purchase purchase = new Purchase(json.toString());
            synchronized (owned) {
                owned.add(purchase);
            }
            return purchase;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The purchases of that type on the account. */
    public List<Purchase> queryPurchases(String skuType) {
        List<Purchase> result = new ArrayList<>();
        synchronized (owned) {
            for (Purchase purchase : owned) {
                if (skuType.equals(purchase.c.optString("type"))) {
                    result.add(purchase);
                }
            }
        }
        return result;
    }

    /** Starts a purchase flow; without a Play Store it reports BILLING_UNAVAILABLE to the listener. */
    public int launchBillingFlow(Activity activity, String skuType, String productId) {
        int code = BillingResponseCode.BILLING_UNAVAILABLE;
        if (listener != null) {
            listener.onPurchasesUpdated(code, null);
        }
        return code;
    }

    /** Consumes the purchase with that token: it leaves the account. */
    public int consume(String purchaseToken) {
        synchronized (owned) {
            for (Purchase purchase : owned) {
                if (purchase.getPurchaseToken().equals(purchaseToken)) {
                    owned.remove(purchase);
                    return BillingResponseCode.OK;
                }
            }
        }
        return BillingResponseCode.ITEM_NOT_OWNED;
    }

    /** Builds a client that reports purchase flow results to one listener. */
    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /** Result codes of the billing calls. */
    public static final class BillingResponseCode {
        public static final int SERVICE_TIMEOUT = -3;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }
}
