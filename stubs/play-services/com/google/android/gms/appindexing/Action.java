// Stand-in for Google Play services App Indexing's Action (not served by any registry here).
// Only the members the app calls; nothing is sent anywhere.
package com.google.android.gms.appindexing;

import android.net.Uri;

public final class Action {

    public static final String TYPE_VIEW = "http://schema.org/ViewAction";

    /**
     * Arguments are ignored here; the library's Action keeps them.
     */
    public static Action newAction(String type, String title, Uri webUrl, Uri appUri) {
        return new Action();
    }
}
