/*
 * A scene element that reports the purchase state of one product to the scene script through
 * triggerEvent calls. allocate adds it to BillingManager's listener list for its productId and
 * deallocate removes it, so billing results reach onBillingResult. That method shows a toast for
 * failures, consumes consumable products on OK, and then refreshes with notify set.
 * refreshPurchaseState fires a state event in every branch, while checkPurchase starts the
 * purchase flow when nothing is owned.
 */
package app.dataprovider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import billing.BillingListener;
import billing.BillingManager;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.dratazo.sdk.core.ui.manager.SceneManager;
import handler.PurchaseHandler;
import analytics.ProductRegistry;
import util.ActivityProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class PurchaseView extends BaseSceneElement implements BillingListener {
    public Boolean consumable = false;
    public String productId;
    public String productType;

    public PurchaseView(Context context) {
        super(context);
    }

    /**
     * Opens the store's subscription management page through an ACTION_VIEW intent, and does
     * nothing when no current activity is available.
     */
    public static void openSubscriptions() {
        Activity activity = ActivityProvider.getActivity();

        if (activity != null) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/account/subscriptions"));
            activity.startActivity(browserIntent);
        }
    }

    @Override
    public final void deallocate() {
        super.deallocate();

        BillingManager billingManager = BillingManager.getInstance();
        String productId = this.productId;
        if (productId != null) {
            // Only this product's list is touched, and a list left empty is removed from the map
            // so no empty entry stays behind for the product.
            List<BillingListener> listeners = billingManager.listeners.get(productId);
            if (listeners != null) {
                listeners.remove(this);
                if (listeners.size() == 0) {
                    billingManager.listeners.remove(productId);
                }
            }
        }
    }

    @Override
    public final void setAutoRender(Boolean v) {
        // A silent refresh happens only when the value changes from true to false on a loaded,
        // active element; turning auto-render on, or setting the same value again, does nothing
        // here.
        boolean oldValue = autoRender;
        autoRender = v;

        if (loaded && active) {
            if (oldValue && !v) {
                refreshPurchaseState(false);
            }
        }
    }

    @Override
    public final void onPause() {
        super.onPause();

        // On pause, a loaded element without auto-render publishes its state again, without the
        // notify events.
        if (loaded && !autoRender) {
            refreshPurchaseState(false);
        }
    }

    @Override
    public final void allocate() {
        super.allocate();

        BillingManager billingManager = BillingManager.getInstance();
        String productId = this.productId;
        if (productId != null) {
            // The list is created on first use. The contains check keeps repeated allocate calls
            // from registering this element twice, which would otherwise deliver each billing
            // result twice.
            List<BillingListener> listeners = billingManager.listeners.get(productId);
            if (listeners == null) {
                listeners = new ArrayList<>();
                billingManager.listeners.put(productId, listeners);
            }
            if (!listeners.contains(this)) {
                listeners.add(this);
            }
        }

        if (active && !autoRender) {
            refreshPurchaseState(false);
        }
    }

    public final void checkPurchase() {
        // Uses the cached purchase for productId. An owned consumable is consumed, an owned
        // non-consumable fires OBJECT_PURCHASE_COMPLETE, and a pending one fires
        // OBJECT_PURCHASE_PENDING. With no purchase, the purchase flow is launched: productType
        // "inapp" is passed through, while null or "foo" is sent as "subs".
        final Purchase p = BillingManager.getInstance().getPurchase(productId);

        if (p != null) {
            // A raw purchase state of 4 maps to pending, anything else to purchased
            int state = p.c.optInt("purchaseState", 1) != 4 ? Purchase.PurchaseState.PURCHASED : Purchase.PurchaseState.PENDING;

            if (state == Purchase.PurchaseState.PURCHASED) {
                if (consumable) {
                    BillingManager.getInstance().consume(productId);
                } else {
                    ((SceneManager) manager).evaluateScript("window.core.triggerEvent('" + proxyId + "', 'OBJECT_PURCHASE_COMPLETE')", null);
                }
            } else if (state == Purchase.PurchaseState.PENDING) {
                ((SceneManager) manager).evaluateScript("window.core.triggerEvent('" + proxyId + "', 'OBJECT_PURCHASE_PENDING')", null);
            } else {
                BillingManager.getInstance().launchPurchase("subs".equals(productType) || "inapp".equals(productType) ? productType : "subs", productId, true);
            }
        } else {
            // Unknown product types fall back to a subscription
            BillingManager.getInstance().launchPurchase("subs".equals(productType) || "inapp".equals(productType) ? productType : "subs", productId, true);
        }
    }

    /**
     * With notify false, only the state event fires: OBJECT_PURCHASED, OBJECT_PURCHASED_PENDING or
     * OBJECT_NOT_PURCHASED. With notify true, a result event (OBJECT_PURCHASE_COMPLETE,
     * OBJECT_PURCHASE_PENDING or OBJECT_PURCHASE_ERROR) fires first, so the script sees it before
     * the state event.
     */
    public final void refreshPurchaseState(Boolean notify) {
        final Purchase p = BillingManager.getInstance().getPurchase(productId);

        if (p != null) {
            int state = p.c.optInt("purchaseState", 1) != 4 ? Purchase.PurchaseState.PURCHASED : Purchase.PurchaseState.PENDING;

            if (state == Purchase.PurchaseState.PURCHASED) {
                if (notify) {
                    ProductRegistry registry = ProductRegistry.getInstance();
                    BillingManager billingManager = BillingManager.getInstance();

                    ArrayList<String> products = p.a();

                    for (String id : products) {
                        if ((SkuDetails) billingManager.skuDetails.get(id) != null) {
                            break;
                        }
                    }

                    // Every handler in the registry is told of the completion, whichever product
                    // it was registered for.
                    HashMap<String, PurchaseHandler> handlers = registry.handlers;
                    if (handlers != null && handlers.size() > 0) {
                        for (String key : registry.handlers.keySet()) {
                            PurchaseHandler handler = registry.handlers.get(key);
                            if (handler != null) {
                                handler.onPurchaseComplete();
                            }
                        }
                    }

                    ((SceneManager) manager).evaluateScript("window.core.triggerEvent('" + proxyId + "', 'OBJECT_PURCHASE_COMPLETE')", null);
                }

                ((SceneManager) manager).evaluateScript("window.core.triggerEvent('" + proxyId + "', 'OBJECT_PURCHASED')", null);
            } else if (state == Purchase.PurchaseState.PENDING) {
                if (notify) {
                    ((SceneManager) manager).evaluateScript("window.core.triggerEvent('" + proxyId + "', 'OBJECT_PURCHASE_PENDING')", null);
                }

                ((SceneManager) manager).evaluateScript("window.core.triggerEvent('" + proxyId + "', 'OBJECT_PURCHASED_PENDING')", null);
            } else {
                if (notify) {
                    ((SceneManager) manager).evaluateScript("window.core.triggerEvent('" + proxyId + "', 'OBJECT_PURCHASE_ERROR')", null);
                }

                ((SceneManager) manager).evaluateScript("window.core.triggerEvent('" + proxyId + "', 'OBJECT_NOT_PURCHASED')", null);
            }
        } else {
            if (notify) {
                ((SceneManager) manager).evaluateScript("window.core.triggerEvent('" + proxyId + "', 'OBJECT_PURCHASE_ERROR')", null);
            }

            ((SceneManager) manager).evaluateScript("window.core.triggerEvent('" + proxyId + "', 'OBJECT_NOT_PURCHASED')", null);
        }
    }

    @Override
    public final void onBillingResult(int resultCode) {
        // ITEM_ALREADY_OWNED counts as success here, so owning the item shows no error toast. The
        // toast goes through runOnUiThread because Toast needs the UI thread, whatever thread this
        // callback runs on.
        if (resultCode != BillingClient.BillingResponseCode.OK && resultCode != BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            final Activity activity = ActivityProvider.getActivity();
            if (activity != null) {
                activity.runOnUiThread(new BillingErrorToast(activity, resultCode));
            }
        } else {
            // Consumption only follows a fresh OK; an already-owned consumable is not consumed
            // here.
            if (consumable && resultCode == BillingClient.BillingResponseCode.OK) {
                BillingManager.getInstance().consume(productId);
            }
        }

        // Runs for every result code, so the script always receives a notify-mode event, and an
        // error event when no purchase is recorded.
        refreshPurchaseState(true);
    }
}
