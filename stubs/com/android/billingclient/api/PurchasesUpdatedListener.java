// Stand-in for PurchasesUpdatedListener of Google Play Billing 1.x
// (com.android.billingclient:billing), which no registry here serves: hears the outcome of a
// purchase flow; purchases may be null.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
