// Stand-in for the store app that would answer billing calls: it answers unpaid. It owns nothing,
// gives no buy intent and consumes nothing, unless a test's own givePurchase call records a
// purchase, which getPurchases then lists and consumePurchase removes.
package com.android.vending.billing;

import android.os.Bundle;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class BillingStandIn extends IInAppBillingService.Stub {

    private static final int BILLING_UNAVAILABLE = 3;
    private static final int ITEM_NOT_OWNED = 8;

    // Purchase token -> {sku, purchase data JSON}.
    private final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();

    public synchronized String givePurchase(String sku, String orderId) {
        String token = UUID.randomUUID().toString();
        Map<String, String> data = new LinkedHashMap<String, String>();
        data.put("productId", sku);
        data.put("orderId", orderId);
        data.put("purchaseToken", token);
        String json = new JSONObject(data).toString();
        owned.put(token, new String[] { sku, json });
        return json;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) {
        Bundle reply = new Bundle();
        reply.putInt("RESPONSE_CODE", BILLING_UNAVAILABLE);
        return reply;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type,
            String continuationToken) {
        ArrayList<String> skus = new ArrayList<String>();
        ArrayList<String> data = new ArrayList<String>();
        ArrayList<String> signatures = new ArrayList<String>();
        for (String[] purchase : owned.values()) {
            skus.add(purchase[0]);
            data.add(purchase[1]);
            // Every recorded purchase is listed whatever the type asked for, each with an empty
            // signature, whereas the Play store lists only items of that type and signs each one's
            // data.
            signatures.add("");
        }
        Bundle reply = new Bundle();
        reply.putInt("RESPONSE_CODE", 0);
        reply.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        reply.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        reply.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return reply;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return owned.remove(purchaseToken) != null ? 0 : ITEM_NOT_OWNED;
    }
}
