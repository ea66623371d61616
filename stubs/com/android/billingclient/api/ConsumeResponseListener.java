// Stand-in for ConsumeResponseListener of Google Play Billing 1.x, which no registry here serves.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(int responseCode, String purchaseToken);
}
