/*
 * Builds its whole view in code: a vertical column with the title heading, whatever fill adds, and
 * an OK button, wrapped in a ScrollView so long lists scroll. Subclasses add rows only through
 * addHeading and addBox inside fill, and read the boxes list in save, where box i comes from the
 * i-th addBox call.
 */
package com.torrevio.torrevio.ui.user.setting;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A titled list of check boxes with an OK button, the shape shared by GenreDialog and
 * InstrumentDialog. OK hands the boxes to save, then closes.
 */
abstract class CheckListDialog extends DialogFragment {
    /**
     * Set by the subclass's factory before the dialog is shown, and shown as the first heading.
     */
    String title;
    private LinearLayout rows;
    final ArrayList<CheckBox> boxes = new ArrayList<>();

    /** Adds the headings and boxes, in order. */
    abstract void fill();

    /** Writes the boxes' states back to the editor and tells its listener. */
    abstract void save();

    /**
     * addHeading and addBox write into rows, which exists only from onCreateView on, so both
     * belong inside fill.
     */
    void addHeading(String text) {
        TextView heading = new TextView(getActivity());
        heading.setText(text);
        rows.addView(heading);
    }

    void addBox(String text, boolean checked) {
        CheckBox box = new CheckBox(getActivity());
        box.setText(text);
        box.setChecked(checked);
        boxes.add(box);
        rows.addView(box);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rows = new LinearLayout(getActivity());
        rows.setOrientation(LinearLayout.VERTICAL);
        // Emptied each time the view is created, so a recreated view does not keep boxes from the
        // old one.
        boxes.clear();
        addHeading(title);
        fill();
        Button ok = new Button(getActivity());
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
                dismiss();
            }
        });
        rows.addView(ok);
        ScrollView scroll = new ScrollView(getActivity());
        scroll.addView(rows);
        return scroll;
    }
}
