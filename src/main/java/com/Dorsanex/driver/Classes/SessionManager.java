/*
 * Stores session values in a private preferences file named DorsanexSession: the push token is
 * read from it, and a flag records whether a taxi has been set.
 */
package com.Dorsanex.driver.Classes;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionManager {

    private static final String PREF_NAME = "DorsanexSession";
    private static final String KEY_FIREBASE_ID = "firebaseid";
    private static final String KEY_TAXI_SET = "istaxiset";

    SharedPreferences pref;
    SharedPreferences.Editor editor;

    public SessionManager(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        editor = pref.edit();
    }

    // the push token, stored here by the push service; "" while it has stored none
    public String getfirebaseid() {
        return pref.getString(KEY_FIREBASE_ID, "");
    }

    /**
     * commit() writes to disk synchronously, so the flag is saved before this returns. The one
     * editor made in the constructor serves every write.
     */
    public void IsTaxiSet(boolean isset) {
        editor.putBoolean(KEY_TAXI_SET, isset).commit();
    }

    /**
     * Returns false until IsTaxiSet has been called.
     */
    public boolean isTaxiIn() {
        return pref.getBoolean(KEY_TAXI_SET, false);
    }
}
