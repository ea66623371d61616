// Stand-in for Purchase of Google Play Billing 1.x (com.android.billingclient:billing), which no
// registry here serves: a purchase read from the JSON the store returns with its signature.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class Purchase {
    private final JSONObject parsedJson;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        // The signature is dropped; the library keeps it for getSignature.
        this.parsedJson = new JSONObject(jsonPurchaseInfo);
    }

    public static class PurchasesResult {
        private final int responseCode;
        private final List<Purchase> purchasesList;

        public PurchasesResult(int responseCode, List<Purchase> purchasesList) {
            this.responseCode = responseCode;
            this.purchasesList = purchasesList;
        }

        public int getResponseCode() {
            return responseCode;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }

    public String getPurchaseToken() {
        return parsedJson.optString("purchaseToken");
    }

    /** The product id ("productId" of the JSON). */
    public String getSku() {
        return parsedJson.optString("productId");
    }
}
