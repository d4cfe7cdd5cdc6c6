/*
 * Fills the check list with one box per genre from 1 up, reading from and writing back to the
 * editor's static genreChecked array, then notifies the listener.
 */
package com.torrevio.torrevio.ui.user.setting;

import com.torrevio.torrevio.Const;

/**
 * Lets the user check genres; OK writes them to ProfileArtDataEditActivity.genreChecked.
 * Genre 0 is the "choose a genre" prompt, so it gets no box.
 */
public class GenreDialog extends CheckListDialog {
    private GenreChangeListener listener;

    public static GenreDialog newInstance(String title) {
        GenreDialog dialog = new GenreDialog();
        dialog.title = title;
        return dialog;
    }

    public void setListener(GenreChangeListener listener) {
        this.listener = listener;
    }

    @Override
    void fill() {
        // Box i - 1 stands for genre i: with a length of 5, genres 1 to 4 get boxes 0 to 3.
        for (int i = 1; i < ProfileArtDataEditActivity.genreChecked.length; i++) {
            addBox(Const.SELECT_GENRE_STRING[i], ProfileArtDataEditActivity.genreChecked[i]);
        }
    }

    @Override
    void save() {
        for (int i = 1; i < ProfileArtDataEditActivity.genreChecked.length; i++) {
            ProfileArtDataEditActivity.genreChecked[i] = boxes.get(i - 1).isChecked();
        }
        // setListener must have been called before OK is pressed.
        listener.onChanged();
    }
}
