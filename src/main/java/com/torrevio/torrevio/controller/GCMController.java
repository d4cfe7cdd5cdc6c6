/*
 * Gets a push registration id from Google Cloud Messaging for the sender id in resources, and
 * passes it to Network.androidToken. All of this runs on a background thread started by the
 * constructor. Creating the object is the whole action: nothing is kept, and outcomes are only
 * logged.
 */
package com.torrevio.torrevio.controller;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.torrevio.torrevio.R;
import com.torrevio.torrevio.network.Network;
import com.torrevio.torrevio.util.Logger;

import java.io.IOException;

/**
 * Registers this device for push messages and sends the registration id to the server. The
 * work starts when the controller is made.
 */
public class GCMController {

    private static final String TAG = Logger.makeLogTag(GCMController.class);

    public GCMController(final GoogleCloudMessaging gcm, final Context context) {
        final String senderId = context.getString(R.string.gcm_sender_id);
        // register blocks until GCM answers, so it runs off the main thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Throws IOException when registration fails; then no token is sent, and only
                    // a new controller tries again.
                    String registrationId = gcm.register(senderId);
                    Network.androidToken(registrationId, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Logger.info(TAG, "push token sent");
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Logger.error(TAG, error);
                        }
                    });
                } catch (IOException e) {
                    Logger.error(TAG, e);
                }
            }
        }).start();
    }
}
