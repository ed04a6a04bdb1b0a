/*
 * Maps each constant to a public NTP server hostname, which getHost returns.
 */
package com.dranotix.presence.time;

enum NTPHost {
    APPLE("time.apple.com"),
    GOOGLE("time.google.com"),
    MICROSOFT("time.microsoft.com"),
    NTP_POOL_PROJECT("pool.ntp.org");

    /**
     * Set only by the constructor; nothing reassigns it.
     */
    private String host;

    NTPHost(String host) {
        this.host = host;
    }

    public String getHost() {
        return this.host;
    }
}
