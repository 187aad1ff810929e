// Stand-in for Getui's PushManager (push service): one client id per install, kept in this stand-in's preferences.
package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        getClientid(context);
    }

    public String getClientid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("igexin_stub", Context.MODE_PRIVATE);
        String id = prefs.getString("clientid", null);
        if (id == null) {
            // Getui gets this id by registering with its servers, while this stub makes a random
            // 32-hex-digit id on the first call.
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("clientid", id).commit();
        }
        return id;
    }

    /** Receipt for a delivered message; there is no push server, so it is only logged. */
    public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
        Log.d("PushManager", "feedback task=" + taskid + " message=" + messageid + " action=" + actionid);
        return true;
    }
}
