/*
 * Callback that GenreDialog calls after saving the checked genres.
 */
package com.torrevio.torrevio.ui.user.setting;

/**
 * Told when GenreDialog has written the checked genres back to the editor.
 */
public interface GenreChangeListener {
    void onChanged();
}
