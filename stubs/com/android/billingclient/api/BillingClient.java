// Stand-in for BillingClient of Google Play Billing 1.x (com.android.billingclient:billing),
// which no registry here serves. It stands in for the Play billing service of a user who has
// bought nothing: it connects, finds no purchases, and a purchase flow ends unpaid (the user
// cancels). Nothing is ever bought.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

public class BillingClient {
    private static final String TAG = "BillingClient";

    public interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public void startConnection(BillingClientStateListener listener) {
        // Answers OK at once, on the caller's thread; the library answers only after it binds to
        // the Play service.
        listener.onBillingSetupFinished(BillingResponse.OK);
    }

    /** Starts the flow, which ends unpaid: the listener hears USER_CANCELED with no purchases. */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        Log.i(TAG, "Purchase of " + params.getSku() + " (" + params.getSkuType() + ") not paid");
        // Called before the method returns; the library reports after the Play purchase screen
        // closes.
        purchasesUpdatedListener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
        return BillingResponse.OK;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(BillingResponse.OK, new ArrayList<>());
    }

    public void consumeAsync(String purchaseToken, ConsumeResponseListener listener) {
        listener.onConsumeResponse(BillingResponse.ITEM_NOT_OWNED, purchaseToken);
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
