// Stand-in for Firebase Analytics (com.google.firebase.analytics, not served): events go to the log.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
    private static final FirebaseAnalytics instance = new FirebaseAnalytics();

    public static final class Param {
        public static final String ACHIEVEMENT_ID = "achievement_id";
        public static final String CONTENT = "content";
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return instance;
    }

    /**
     * Only writes to Logcat under the tag FA; nothing is sent to Firebase.
     */
    public void logEvent(String name, Bundle params) {
        Log.i("FA", "Logging event: " + name + ", " + params);
    }
}
