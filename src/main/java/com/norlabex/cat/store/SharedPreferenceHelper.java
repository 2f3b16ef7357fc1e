/*
 * Persists the signed-in customer id and the latest AppInfoModel, stored as Gson JSON, in the
 * private preference file named store.
 */
package com.norlabex.cat.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

public class SharedPreferenceHelper {
    private static final String PREFERENCES = "store";
    private static final String CUSTOMER = "customer";
    private static final String APP_INFO_MODEL = "app_info_model";

    private final SharedPreferences sharedPreferences;

    public SharedPreferenceHelper(Context context) {
        sharedPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public String getSharedPreferenceCustomer() {
        // Gives an empty string, not null, when no customer has been saved.
        return sharedPreferences.getString(CUSTOMER, "");
    }

    public void setSharedPreferenceCustomer(String customer) {
        // apply writes to disk in the background but updates the in-memory values at once, so a
        // read right after sees the new id.
        sharedPreferences.edit().putString(CUSTOMER, customer).apply();
    }

    public void setSharedPreferenceAppInfoModel(AppInfoModel appInfoModel) {
        sharedPreferences.edit().putString(APP_INFO_MODEL, new Gson().toJson(appInfoModel)).apply();
    }
}
