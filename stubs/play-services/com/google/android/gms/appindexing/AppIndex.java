// Stand-in for Google Play services App Indexing (not served by any registry here).
// Nothing is indexed or sent anywhere.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;

public final class AppIndex {

    public static final GoogleApiClient.Api API = new GoogleApiClient.Api();
}
