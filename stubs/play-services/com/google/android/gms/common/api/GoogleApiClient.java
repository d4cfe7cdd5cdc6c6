// Stand-in for Google Play services' GoogleApiClient (not served by any registry here).
// Only the members the app calls; no service is reached.
package com.google.android.gms.common.api;

import android.content.Context;

public class GoogleApiClient {

    public static class Api {
    }

    public static class Builder {

        public Builder(Context context) {
        }

        public Builder addApi(Api api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }

    /**
     * Empty in this stub; the library connects to Play services asynchronously.
     */
    public void connect() {
    }

    public void disconnect() {
    }
}
