/*
 * Stand-in for Google Play's billing service, which is not rebuilt here. It serves
 * IInAppBillingService and answers as Play does for a user who has paid for nothing: no purchases,
 * the details of each product asked for, and a buy intent. Only a test's own call to
 * recordPurchase makes it report a purchase.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class InAppBillingServiceStandIn extends Service {
    private static final int RESULT_OK = 0;
    private static final int RESULT_DEVELOPER_ERROR = 5;
    private final ArrayList<String> purchases = new ArrayList<String>();

    /** For tests: records that the user bought sku, as Play would after a payment. */
    public void recordPurchase(String packageName, String sku) throws JSONException {
        // The purchase JSON has a fixed purchaseState of "0" and a token of packageName.sku, with
        // no signature; Play's real data is signed.
        purchases.add(new JSONObject().put("packageName", packageName).put("productId", sku)
                .put("purchaseTime", String.valueOf(System.currentTimeMillis()))
                .put("purchaseState", "0").put("purchaseToken", packageName + "." + sku).toString());
    }

    private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {
        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            Bundle answer = new Bundle();
            ArrayList<String> details = new ArrayList<String>();
            try {
                for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
                    // Every sku gets a price of "-", and its title and description are the sku
                    // itself, where Play returns real product details.
                    details.add(new JSONObject().put("productId", sku).put("type", type).put("price", "-")
                            .put("title", sku).put("description", sku).toString());
                }
            } catch (JSONException e) {
                answer.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
                return answer;
            }
            answer.putInt("RESPONSE_CODE", RESULT_OK);
            answer.putStringArrayList("DETAILS_LIST", details);
            return answer;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            // developerPayload and apiVersion are ignored here; Play checks the version and
            // returns an error code for one it does not support.
            Intent purchase = new Intent("com.android.vending.billing.PURCHASE")
                    .putExtra("packageName", packageName).putExtra("productId", sku);
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", RESULT_OK);
            answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(InAppBillingServiceStandIn.this, 0,
                    purchase, PendingIntent.FLAG_IMMUTABLE));
            return answer;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", RESULT_OK);
            // Only the data list is returned here. Play also returns item and signature lists and
            // a continuation token, and this stub ignores continuationToken.
            answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(purchases));
            return answer;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
