package com.torrevio.torrevio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/**
 * The app under Robolectric, which uses this class in place of TorreVioApplication by its name.
 * It does what Android does when the application binds and starts its services: each service
 * is created, started, and its binder handed to the application's connection.
 */
public class TestTorreVioApplication extends TorreVioApplication {

    @Override
    public void onCreate() {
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
