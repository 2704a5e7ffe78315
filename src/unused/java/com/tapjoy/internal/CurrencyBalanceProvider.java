package com.tapjoy.internal;

import android.content.SharedPreferences;

import com.tapjoy.TJEarnedCurrencyListener;
import com.tapjoy.TJGetCurrencyBalanceListener;

import java.util.Map;

import org.json.JSONObject;

import unnamed.dg0;

public final class CurrencyBalanceProvider extends ApiRequest {

    public final RequestClient client;

    public CurrencyBalanceProvider() {
        this.client = new RequestClient();
    }

    /**
     * Blocks until the response returns. earnedListener hears only of rises over the last stored
     * balance.
     */
    public final void fetchCurrencyBalance(TJGetCurrencyBalanceListener listener, TJEarnedCurrencyListener earnedListener, SharedPreferences preferences) {
        RequestClient client = this.client;
        String url = dg0.i(baseUrl, "managed_currency/get/v2");
        Map parameters = buildParameters();
        String body = buildBody().toString();
        client.getClass();
        ClientResponse response = RequestClient.send(parameters, url, body);
        try {
            // A null body parses as an empty object, so success is false and the failure callback
            // runs.
            JSONObject json = new JSONObject(response.body != null ? response.body : "{}");
            boolean success = json.optBoolean("success");
            String currencyName = json.optString("currency_name");
            int balance = json.optInt("balance");
            json.optString("message");
            if (currencyName == null) {
                currencyName = "";
            }
            if (!success) {
                if (listener != null) {
                    listener.onGetCurrencyBalanceResponseFailure("Failed to get currency balance");
                    return;
                }
                return;
            }
            // -9999 means no stored balance, so the first response never reports earnings. For
            // example, stored 100 and new 150 reports 50.
            int lastBalance = preferences.getInt("last_currency_balance", -9999);
            if (lastBalance != -9999 && balance > lastBalance && earnedListener != null) {
                earnedListener.onEarnedCurrency(currencyName, balance - lastBalance);
            }
            // Saved even when the balance drops, so a later rise counts from the lower value.
            preferences.edit().putInt("last_currency_balance", balance).apply();
            if (listener != null) {
                listener.onGetCurrencyBalanceResponse(currencyName, balance);
                return;
            }
            return;
        } catch (Exception e) {
            if (listener != null) {
                listener.onGetCurrencyBalanceResponseFailure("Failed to get currency balance");
            }
        }
    }
}
