package com.dranotix.presence.time;

/**
 * Persists a single TimeFreeze; setting replaces any earlier value, and reads return null when
 * nothing is stored.
 */
interface IStorage {

    /**
     * @return a stable value if one is found, otherwise {@code null}
     */
    TimeFreeze getStableTime();

    /**
     * sets/overwrites existing time freeze object
     *
     * @param timeFreeze an object that represents the storage element
     */
    void setStableTime(TimeFreeze timeFreeze);

    /**
     * Deletes any existing storage element
     * Call this at our own risk!!!
     */
    void purgeStorage();
}
