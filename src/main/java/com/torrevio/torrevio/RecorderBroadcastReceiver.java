/*
 * Declares a wakeful broadcast receiver whose onReceive is empty, so any broadcast it gets has no
 * effect.
 */
package com.torrevio.torrevio;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class RecorderBroadcastReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
