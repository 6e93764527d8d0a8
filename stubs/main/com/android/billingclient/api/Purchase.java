// Stand-in for Google Play Billing's Purchase: the purchase JSON, read through the member names the
// app calls (c = the JSON, a() = the product ids).
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/** One purchase on the account. */
public final class Purchase {
    public final JSONObject c;

    public Purchase(String originalJson) throws JSONException {
        this.c = new JSONObject(originalJson);
    }

    /** The product ids the purchase covers. */
    public ArrayList<String> a() {
        ArrayList<String> products = new ArrayList<>();
        if (c.has("productId")) {
            products.add(c.optString("productId"));
        }
        return products;
    }

    public String getPurchaseToken() {
        return c.optString("purchaseToken");
    }

    /** Purchase states. */
    public static final class PurchaseState {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;

        private PurchaseState() {
        }
    }
}
