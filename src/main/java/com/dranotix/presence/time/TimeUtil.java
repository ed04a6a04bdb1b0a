/*
 * Supplies the current wall-clock time in epoch milliseconds for this package.
 */
package com.dranotix.presence.time;

final class TimeUtil {

    private TimeUtil() { }

    static long currentTime() {
        long now = System.currentTimeMillis();
        // A zero reading is treated as an unavailable clock, not a real time.
        if (now == 0) {
            throw new AssertionError("system clock error: system time unavailable");
        }
        return now;
    }
}
