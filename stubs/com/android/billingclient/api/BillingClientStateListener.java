// Stand-in for BillingClientStateListener of Google Play Billing 1.x
// (com.android.billingclient:billing), which no registry here serves: hears how
// BillingClient.startConnection went.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(int responseCode);

    void onBillingServiceDisconnected();
}
