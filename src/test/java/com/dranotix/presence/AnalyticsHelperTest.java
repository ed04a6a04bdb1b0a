/*
 * Checks that sendAnalyticEvent sends the event as a local broadcast whose action is the event
 * name, and that a call with a null context sends nothing and throws nothing.
 */
package com.dranotix.presence;

import static org.junit.Assert.assertEquals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsHelperTest {

    @Test
    public void eventReachesLocalReceiverAndNullContextSendsNothing() {
        final Context context = RuntimeEnvironment.getApplication();
        final List<String> received = new ArrayList<>();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(final Context receiverContext, final Intent intent) {
                received.add(intent.getAction());
            }
        }, new IntentFilter(AnalyticsHelper.EVENT_NTP_SYNC_COMPLETE));

        AnalyticsHelper.sendAnalyticEvent(null, AnalyticsHelper.EVENT_NTP_SYNC_COMPLETE);
        AnalyticsHelper.sendAnalyticEvent(context, AnalyticsHelper.EVENT_NTP_SYNC_COMPLETE);
        // LocalBroadcastManager delivers through a main-thread handler, so the looper must run
        // before the list is read.
        ShadowLooper.idleMainLooper();

        // A single entry shows that the null-context call added nothing.
        assertEquals(List.of(AnalyticsHelper.EVENT_NTP_SYNC_COMPLETE), received);
    }
}
