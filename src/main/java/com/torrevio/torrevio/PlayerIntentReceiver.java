/*
 * Turns media-button broadcasts into calls on the running PlayerService, read from a static field
 * of TorreVioApplication. Each key press is acted on once, on its down event, and keys with no
 * case are ignored.
 */
package com.torrevio.torrevio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

/**
 * Receives media-button presses (headset, remote controls) and hands them to the player service.
 */
public class PlayerIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        PlayerService player = TorreVioApplication.playerService;
        // With no player service yet there is nothing to control, so the press is dropped.
        if (player == null) {
            return;
        }
        if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            KeyEvent keyEvent = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);
            // Buttons send both a down and an up event; acting only on ACTION_DOWN keeps one press
            // from toggling twice.
            if (keyEvent == null || keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
                return;
            }
            // The headset hook and the play/pause key both toggle. Next skips forward with true,
            // and previous calls the rewind request.
            switch (keyEvent.getKeyCode()) {
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    player.processTogglePlaybackRequest();
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    player.processPlayRequest();
                    break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    player.processPauseRequest();
                    break;
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    player.processStopRequest();
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    player.processSkipRequest(true);
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    player.processRewindRequest();
                    break;
            }
        }
    }
}
