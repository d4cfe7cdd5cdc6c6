/*
 * Declares callbacks an implementer receives when audio focus is gained or lost.
 */
package com.torrevio.torrevio;

public interface RecordFocusable {

    void onGainedAudioFocus();


    void onLostAudioFocus(boolean canDuck);
}
