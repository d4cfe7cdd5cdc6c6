// Stand-in for Google Play services Analytics' Tracker (not served by any registry here).
// The app only holds trackers; it sends nothing through them.
package com.google.android.gms.analytics;

/**
 * Has none of the library Tracker's set or send methods.
 */
public class Tracker {
}
