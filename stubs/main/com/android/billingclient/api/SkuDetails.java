// Stand-in for Google Play Billing's SkuDetails (the app only casts to it).
package com.android.billingclient.api;

/** Store details of one product. */
public final class SkuDetails {
}
