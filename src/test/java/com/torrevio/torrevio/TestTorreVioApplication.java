/*
 * First makes sure a server URL exists, then clears the app's process-wide statics so that each
 * test starts like a fresh process. After that it fakes the media player and the microphone and
 * makes one Play services action unbindable. It registers the PlayerService and RecorderService
 * binders for bindService before the real onCreate runs, and afterwards creates and starts both
 * services.
 */
package com.torrevio.torrevio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.torrevio.stubserver.ApiServer;
import com.torrevio.torrevio.controller.AlbumListController;
import com.torrevio.torrevio.controller.RecordListController;
import com.torrevio.torrevio.model.AuthUserData;
import com.torrevio.torrevio.model.RecordData;
import com.torrevio.torrevio.model.RequestManager;
import com.torrevio.torrevio.model.UserData;
import com.torrevio.torrevio.network.Network;
import com.torrevio.torrevio.ui.BaseActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * The app under Robolectric, which uses this class in place of TorreVioApplication by its name.
 * It points the app at the replacement API server (started once for the whole run unless the
 * torrevio.server property names one), then does what Android does when the application binds
 * and starts its services: each service is created, started, and its binder handed to the
 * application's connection.
 */
public class TestTorreVioApplication extends TorreVioApplication {

    /**
     * Stays null when the torrevio.server property was already set, in which case the run uses
     * that outside server.
     */
    private static ApiServer server;

    /** The replacement API server of this run, when the run started it. */
    public static ApiServer server() {
        return server;
    }

    /** The replacement API server the app talks to in this run. */
    public static synchronized String serverUrl() throws IOException {
        // Only the first call starts a server. The property it sets lasts for the JVM, so later
        // application instances reuse the same server. Port 0 lets it take any free port, and
        // synchronized keeps two callers from starting two.
        if (System.getProperty("torrevio.server") == null) {
            server = new ApiServer(0);
            server.start();
            System.setProperty("torrevio.server", server.url());
        }
        return System.getProperty("torrevio.server");
    }

    /**
     * Each test is a new start of the app's process: the static state that the app keeps for the
     * life of its process begins anew.
     */
    private static void newProcess() throws ReflectiveOperationException {
        try {
            // the last run's requests end with its process and answer nothing
            RequestQueue queue = RequestManager.getRequestQueue();
            // Every pending request is cancelled, so that a reply meant for the last test cannot
            // reach this one's listeners, and then the queue's threads are stopped.
            queue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
            queue.stop();
        } catch (IllegalStateException firstRun) {
            // no queue yet
        }
        // These TorreVioApplication statics are private, hence reflection; clearing them drops the
        // last test's services and intents.
        for (String field : new String[]{"playerService", "recorderService", "playerServiceIntent", "recorderServiceIntent"}) {
            Field f = TorreVioApplication.class.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        }
        Field recorder = RecorderService.class.getDeclaredField("mAudioRecorder");
        recorder.setAccessible(true);
        recorder.set(null, null);
        // LocalBroadcastManager keeps its singleton in mInstance, so after clearing it the next
        // getInstance makes a new one and receivers registered in earlier tests are gone.
        Field localBroadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        localBroadcasts.setAccessible(true);
        localBroadcasts.set(null, null);
        AuthUserData.userData = null;
        UserData.mapUsers.clear();
        RecordData.mapRecords.clear();
        BaseActivity.actList.clear();
        RecordListController.globalListRecordAdapter = null;
        AlbumListController.globalListAlbumAdapter = null;
        PlayerService.hitMusicIds = new ArrayList<>();
        Network.resetRecordListQuery();
        Const.resetAppLink();
    }

    @Override
    public void onCreate() {
        try {
            serverUrl();
            newProcess();
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Robolectric's media player decodes nothing: every source plays as three minutes of sound
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                // 180000 ms of duration and no preparation delay.
                return new ShadowMediaPlayer.MediaInfo(180000, 0);
            }
        });
        // the microphone gives 16-bit mono silence at 44.1 kHz, as fast as a real one records it
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                try {
                    // Sleeps as long as a real recorder needs to fill the buffer: 44100 samples a
                    // second at 2 bytes each is 88200 bytes a second, so a 4410-byte read waits 50
                    // ms.
                    Thread.sleep(sizeInBytes * 1000L / 88200);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                // Every requested byte is reported as read.
                return sizeInBytes;
            }
        });
        // a device without Play services refuses the advertising-id service the Facebook SDK binds
        shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // host runs before super.onCreate so that the binders are already in place when it binds.
        // The services are created and started only afterwards.
        ServiceController<PlayerService> player = host(PlayerService.class);
        ServiceController<RecorderService> recorder = host(RecorderService.class);
        super.onCreate();
        // No flags and start id 1.
        player.create().startCommand(0, 1);
        recorder.create().startCommand(0, 1);
    }

    private <T extends Service> ServiceController<T> host(Class<T> service) {
        ServiceController<T> controller = Robolectric.buildService(service);
        Intent intent = new Intent(this, service);
        // The binder comes from the controller's own service instance, so the object the app binds
        // to is the same one that create and startCommand later run.
        shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(this, service), controller.get().onBind(intent));
        return controller;
    }
}
