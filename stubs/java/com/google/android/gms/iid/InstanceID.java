// Stand-in for Google Play services' InstanceID, which no registry serves: hands out a push token
// made of an id kept for this install and the sender.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

/**
 * Identifies this install; its tokens stay the same across calls for the same sender.
 */
public class InstanceID {

    private static final String PREFERENCES = "com.google.android.gms.iid";

    private static final String KEY_ID = "id";

    private final Context context;

    private InstanceID(Context context) {
        this.context = context;
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context.getApplicationContext());
    }

    /**
     * Returns "installId:authorizedEntity", the install id being made once and kept in shared
     * preferences.
     */
    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        synchronized (InstanceID.class) {
            final SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
            String id = preferences.getString(KEY_ID, null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                preferences.edit().putString(KEY_ID, id).commit();
            }
            return id + ":" + authorizedEntity;
        }
    }
}
