/*
 * Keeps a static list of city codes that callers can test against, starting from one built-in
 * code. loadAvailableCities asks the server for the current list and, when the reply carries a
 * non-empty cities array, swaps the whole list in; isAvailableCity then reads whichever list is
 * current at the time of the call.
 */
package com.zenvolix.financing.client.controller;

import com.android.volley.VolleyError;
import com.zenvolix.financing.client.http.FinancingHttpClient;
import com.zenvolix.financing.client.http.JsonResponses;
import com.zenvolix.financing.network.ApiClient;
import com.zenvolix.financing.network.ApiErrorInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityRegistry {

    private static String[] cities = {"0571"};

    /**
     * Returns true only for an exact, case-sensitive match; null or empty codes are always false.
     */
    public static boolean isAvailableCity(String cityCode) {
        if (cityCode != null && !cityCode.isEmpty()) {
            for (int i=0; i < cities.length; i++) {
                if (cities[i].equals(cityCode)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void loadAvailableCities() {
        FinancingHttpClient http = FinancingHttpClient.getInstance();
        http.getTaxiAvailableCity(null, "taxi_available_cities", new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String requestTag, JSONObject response) {
                if (JsonResponses.isSuccess(response) && JsonResponses.hasData(response)) {
                    JSONObject data = JsonResponses.getData(response);
                    if (data != null && data.has("cities")) {
                        try {
                            JSONArray array = data.optJSONArray("cities");
                            // A missing or empty array keeps the current list instead of clearing
                            // it.
                            if (array != null && array.length() > 0) {
                                // Builds into a local array and assigns the field only after every
                                // entry is read, so a JSONException part way through leaves the
                                // previous list in place.
                                String[] cities = new String[array.length()];
                                for (int i = 0; i< array.length(); i++) {
                                    cities[i] = array.getString(i);
                                }
                                CityRegistry.cities = cities;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // A failed request also keeps the current list.
            @Override
            public void onError(String requestTag, VolleyError error) {

            }

            @Override
            public String[] getErrorArgs(String requestTag, ApiErrorInfo errorResponse) {
                return new String[0];
            }
        });
    }
}
