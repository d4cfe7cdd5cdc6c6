/*
 * Sets up process-wide state when the app starts: RequestManager, an on-disk image cache, a
 * default cookie store, the player and recorder services, and AuthUserData from preferences. Both
 * services are started and bound here. Their static references fill in only when a binding
 * connects, asynchronously, so other code, such as the widget, checks them for null. The start and
 * stop helpers use the static intents to keep one binding per service. Analytics trackers are
 * created lazily and cached per name.
 */
package com.torrevio.torrevio;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.torrevio.torrevio.lib.ComplexPreferences;
import com.torrevio.torrevio.model.AuthUserData;
import com.torrevio.torrevio.model.RequestManager;
import com.torrevio.torrevio.model.images.ImageCacheManager;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.HashMap;

public class TorreVioApplication extends Application {
    //volley config, cache config

    // The compression quality and 0 is highly compressed and 100 is not
    // compressed at all
    private static final int DISK_IMAGECACHE_QUALITY = 100;

    // The total size of disk cache in bytes
    private static final int DISK_IMAGECACHE_SIZE = 1024 * 1024 * 10;// 10M

    // The default file format used to be stored in disk cache. Another option
    // is JPEG
    private static final Bitmap.CompressFormat DISK_IMAGECACHE_COMPRESS_FORMAT = Bitmap.CompressFormat.PNG;

    private static final String TAG = "TorreVioApplication";

    private ComplexPreferences complexPreferences = null;

    /**
     * Set in onServiceConnected and cleared by the stop helpers; null until the first binding
     * connects.
     */
    public static PlayerService playerService;
    public static RecorderService recorderService;


    /**
     * Non-null once a binding has been requested; the start helpers use it to avoid binding twice.
     */
    private static Intent playerServiceIntent = null;
    private static Intent recorderServiceIntent = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // initialize the singleton
        RequestManager.init(this);
        createImageCache();


        // Installs a process-wide in-memory cookie store used by java.net URL connections, so
        // cookies carry across requests until the process ends.
        CookieManager manager = new CookieManager();
        CookieHandler.setDefault(manager);

        // Binding is asynchronous, so the static service references are still null for the rest of
        // onCreate.
        TorreVioApplication.startPlayerService(this);
        TorreVioApplication.startRecorderService(this);

        complexPreferences= ComplexPreferences.getComplexPreferences(this.getBaseContext(), "abhan", MODE_PRIVATE);

        //get data from preference
        AuthUserData.getPreferenceData(this);

        Const.setStatic(this);

    }

    private void createImageCache() {
        ImageCacheManager.getInstance().init(this, getPackageCodePath(), DISK_IMAGECACHE_SIZE,
                DISK_IMAGECACHE_COMPRESS_FORMAT, DISK_IMAGECACHE_QUALITY);
    }

    /*** analytics start ***/
    public enum TrackerName {
        APP_TRACKER, // Tracker used only in this app.
        GLOBAL_TRACKER, // Tracker used by all the apps from a company. eg:
        // roll-up tracking.
        ECOMMERCE_TRACKER, // Tracker used by all ecommerce transactions from a
        // company.
    }

    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    /**
     * Synchronized so concurrent callers can't both create a tracker for the same name; each name
     * gets its tracker once. Names other than APP_TRACKER and GLOBAL_TRACKER are built from a
     * property id string.
     */
    synchronized public Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker t;
            if (trackerId == TrackerName.APP_TRACKER) {
                t = analytics.newTracker(R.xml.app_tracker);
            } else if (trackerId == TrackerName.GLOBAL_TRACKER) {
                t = analytics.newTracker(R.xml.global_tracker);
            } else {
                t = analytics.newTracker("UA-00000000-0");
            }
            mTrackers.put(trackerId, t);

        }
        return mTrackers.get(trackerId);
    }
    /*** analytics end ***/

    @Override
    public void onTrimMemory(int level) {
        // Only logs; no cache or memory is released here.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL)
        {
            Log.i(TAG, "critical memory condition");
        } else if (level == TRIM_MEMORY_RUNNING_LOW) {
            Log.i(TAG, "current memory low");
        }
        super.onTrimMemory(level);
    }

    public static ServiceConnection playerConnection = new ServiceConnection(){

        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast holds because PlayerService's onBind returns a MusicBinder.
            PlayerService.MusicBinder binder = (PlayerService.MusicBinder)service;
            //get service
            playerService = binder.getService();
            playerService.musicBound = true;

        }

        public void onServiceDisconnected(ComponentName name) {

            // Only the flag is cleared; playerService still points at the disconnected service.
            playerService.musicBound = false;
        }
    };

    public static ServiceConnection recorderConnection = new ServiceConnection(){

        public void onServiceConnected(ComponentName name, IBinder service) {
            RecorderService.RecorderBinder binder = (RecorderService.RecorderBinder)service;
            //get service
            recorderService = binder.getService();
            recorderService.recorderBound = true;

        }

        public void onServiceDisconnected(ComponentName name) {

            recorderService.recorderBound = false;
        }
    };

    public static void startPlayerService(Context c){
        // Binds with BIND_AUTO_CREATE and also starts the service, so it keeps running after the
        // binding is removed until stopService is called.
        if (playerServiceIntent == null && playerService == null) {
            //create the service
            playerServiceIntent = new Intent(c, PlayerService.class);
            c.bindService(playerServiceIntent, playerConnection, Context.BIND_AUTO_CREATE);
            //start the service
            c.startService(playerServiceIntent);
        }
    }

    /**
     * Same pattern as startPlayerService, for the recorder.
     */
    public static void startRecorderService(Context c){
        if (recorderServiceIntent == null && recorderService == null) {
            //create the service
            recorderServiceIntent = new Intent(c, RecorderService.class);
            c.bindService(recorderServiceIntent, recorderConnection, Context.BIND_AUTO_CREATE);
            //start the service
            c.startService(recorderServiceIntent);
        }
    }

    public static void stopPlayerService(Context c){

        if (playerServiceIntent != null) {
            // Unbinds before stopping, because a bound service isn't destroyed by stopService
            // alone; nulling both fields lets a later start bind again.
            c.unbindService(playerConnection);
            c.stopService(playerServiceIntent);
            playerServiceIntent = null;
            playerService = null;
        }
    }

    public static void stopRecorderService(Context c){

        // Mirrors stopPlayerService for the recorder, resetting the intent and reference so the
        // next start rebinds.
        if (recorderServiceIntent != null) {
            c.unbindService(recorderConnection);
            c.stopService(recorderServiceIntent);
            recorderServiceIntent = null;
            recorderService = null;
        }
    }

    public ComplexPreferences getComplexPreference() {
        return complexPreferences;
    }


}
