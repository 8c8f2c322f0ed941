/*
 * Stand-in for the store's in-app billing service, which cannot be had here. It knows no purchase
 * the user made: every product reads as not bought, and a purchase is refused with a failed
 * IabResult. Only a test's own call to setPurchased marks a product as bought.
 */
package me.taltato.sputnik.billing;

import android.app.Activity;

import java.util.HashSet;
import java.util.Set;

public class Billing {
    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(IabResult result);
    }

    /** The store's answer when it cannot sell: billing unavailable. */
    public static final int BILLING_UNAVAILABLE = 3;

    private static final Set<String> purchased = new HashSet<>();

    public static synchronized void setPurchased(String sku, boolean bought) {
        if (bought) {
            purchased.add(sku);
        } else {
            purchased.remove(sku);
        }
    }

    public synchronized boolean isPurchased(String sku) {
        return purchased.contains(sku);
    }

    public void purchase(Activity activity, String sku, OnPurchaseFinishedListener listener) {
        listener.onPurchaseFinished(new IabResult(BILLING_UNAVAILABLE, "Покупки недоступны"));
    }
}
