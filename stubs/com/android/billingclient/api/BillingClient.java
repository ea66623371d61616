// Stand-in for BillingClient of Google Play Billing 1.x (com.android.billingclient:billing),
// which no registry here serves. It stands in for a device without the billing service: setup
// finishes with BILLING_UNAVAILABLE (3), and a purchase flow is refused with that code and
// reported to the PurchasesUpdatedListener with no purchases. Nothing is ever bought.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class BillingClient {
    private static final String TAG = "BillingClient";
    private static final int BILLING_UNAVAILABLE = BillingResponse.BILLING_UNAVAILABLE;

    public interface BillingResponse {
        int OK = 0;
        int BILLING_UNAVAILABLE = 3;
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /** Reports at once that billing is unavailable. */
    public void startConnection(BillingClientStateListener listener) {
        Log.i(TAG, "Billing service unavailable on device.");
        listener.onBillingSetupFinished(BILLING_UNAVAILABLE);
    }

    /** Refuses the flow: the listener hears BILLING_UNAVAILABLE with no purchases. */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        Log.i(TAG, "Cannot buy " + params.getSku() + " (" + params.getSkuType()
                + "): billing unavailable");
        purchasesUpdatedListener.onPurchasesUpdated(BILLING_UNAVAILABLE, null);
        return BILLING_UNAVAILABLE;
    }

    /** No purchases: billing is unavailable. */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(BILLING_UNAVAILABLE, null);
    }

    public void consumeAsync(String purchaseToken, ConsumeResponseListener listener) {
        listener.onConsumeResponse(BILLING_UNAVAILABLE, purchaseToken);
    }

    public void endConnection() {
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            if (context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            if (listener == null) {
                throw new IllegalArgumentException(
                        "Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(listener);
        }
    }
}
