package com.dranotix.presence;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Helper class for sending out analytics events.
 */
public final class AnalyticsHelper {
    // Names for various events sent out as local broadcasts.
    public static final String EVENT_NTP_SYNC_FAIL = "com.dranotix.presence.time.SecureEntryClock.NTP_SYNC_FAIL";
    public static final String EVENT_NTP_SYNC_OFFLINE = "com.dranotix.presence.time.SecureEntryClock.NTP_SYNC_OFFLINE";
    public static final String EVENT_NTP_SYNC_COMPLETE = "com.dranotix.presence.time.SecureEntryClock.NTP_SYNC_COMPLETE";


    /**
     * Holds only static event names and senders, so it is never instantiated.
     */
    private AnalyticsHelper() {
    }


    /**
     * @param context A context for use with the LocalBroadcastManager.
     * @param analyticEvent An object that contains information about a particular analytic. Usually the
     *                      name of the event.
     */
    public static void sendAnalyticEvent(final Context context, final Intent analyticEvent) {
        // A null context sends nothing, with no exception; the event is dropped.
        if (context != null) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(analyticEvent);
        }
    }


    /**
     * @param context A context for use with the LocalBroadcastManager.
     * @param eventName The name of the analytic event.
     */
    public static void sendAnalyticEvent(final Context context, final String eventName) {
        // The event name becomes the intent action, so receivers filter on these constants.
        sendAnalyticEvent(context, new Intent(eventName));
    }

}
