/*
 * Stand-in for com.google.android.gms.appset.AppSet (Google Play services app set id). Without
 * Play services the id is made here: a random UUID kept in the app's own preferences, so it stays
 * the same for the app on this device (scope SCOPE_APP).
 */
package com.google.android.gms.appset;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public final class AppSet {
    private AppSet() {
    }

    public static AppSetIdClient getClient(Context context) {
        return () -> {
            SharedPreferences prefs = context.getSharedPreferences("appset_id_standin", Context.MODE_PRIVATE);
            String id = prefs.getString("id", null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                prefs.edit().putString("id", id).apply();
            }
            return new Task<>(new AppSetIdInfo(id, AppSetIdInfo.SCOPE_APP), true);
        };
    }
}
