// Stand-in for Play services' AppSetIdClient: an app-scoped id made once per install, kept in SharedPreferences.
package com.google.android.gms.appset;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public final class AppSetIdClient {
    private final Context context;

    AppSetIdClient(Context context) { this.context = context.getApplicationContext(); }

    public Task<AppSetIdInfo> getAppSetIdInfo() {
        SharedPreferences sp = context.getSharedPreferences("gms_ids", Context.MODE_PRIVATE);
        String id = sp.getString("appset_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            sp.edit().putString("appset_id", id).apply();
        }
        // The task is already complete here; Play services completes it later.
        return Tasks.forResult(new AppSetIdInfo(id));
    }
}
