/*
 * Callback interface that InstrumentDialog calls after saving the checked instruments.
 */
package com.torrevio.torrevio.ui.user.setting;

/**
 * Told when InstrumentDialog has written the checked instruments back to the editor.
 */
public interface InstrumentChangeListener {
    void onChanged();
}
