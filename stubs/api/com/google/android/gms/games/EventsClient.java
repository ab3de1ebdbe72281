// Stand-in for Google Play Games' EventsClient (not served).
package com.google.android.gms.games;

import com.google.android.gms.games.event.EventBuffer;
import com.google.android.gms.tasks.Task;

public class EventsClient {
    public Task<AnnotatedData<EventBuffer>> load(boolean forceReload) {
        return Games.unavailable();
    }

    /**
     * Fire-and-forget; with Play services missing it reaches nothing.
     */
    public void increment(String eventId, int incrementAmount) {
    }
}
