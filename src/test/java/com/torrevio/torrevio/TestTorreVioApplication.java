package com.torrevio.torrevio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;

import com.torrevio.stubserver.ApiServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;

/**
 * The app under Robolectric, which uses this class in place of TorreVioApplication by its name.
 * It points the app at the replacement API server (started once for the whole run unless the
 * torrevio.server property names one), then does what Android does when the application binds
 * and starts its services: each service is created, started, and its binder handed to the
 * application's connection.
 */
public class TestTorreVioApplication extends TorreVioApplication {

    private static ApiServer server;

    /** The replacement API server the app talks to in this run. */
    public static synchronized String serverUrl() throws IOException {
        if (System.getProperty("torrevio.server") == null) {
            server = new ApiServer(0);
            server.start();
            System.setProperty("torrevio.server", server.url());
        }
        return System.getProperty("torrevio.server");
    }

    @Override
    public void onCreate() {
        try {
            serverUrl();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // Robolectric's media player decodes nothing: every source plays as three minutes of sound
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                return new ShadowMediaPlayer.MediaInfo(180000, 0);
            }
        });
        ServiceController<PlayerService> player = host(PlayerService.class);
        ServiceController<RecorderService> recorder = host(RecorderService.class);
        super.onCreate();
        player.create().startCommand(0, 1);
        recorder.create().startCommand(0, 1);
    }

    private <T extends Service> ServiceController<T> host(Class<T> service) {
        ServiceController<T> controller = Robolectric.buildService(service);
        Intent intent = new Intent(this, service);
        shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(this, service), controller.get().onBind(intent));
        return controller;
    }
}
