/*
 * A check-list dialog for instruments, built from a JSON array of classes, each with an "inst"
 * list of objects holding a "name". fill() adds one heading per class and one box per instrument,
 * with the box's starting state read from
 * ProfileArtDataEditActivity.instrumentChecked[class][instrument]. save() copies the boxes back
 * into that same static structure in the same order, then tells the listener. newInstance must be
 * given the same groups that shaped instrumentChecked.
 */
package com.torrevio.torrevio.ui.user.setting;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lets the user check instruments, class by class as loadInstrumentGroups builds them; OK writes
 * them to ProfileArtDataEditActivity.instrumentChecked, whose lists follow the same order.
 */
public class InstrumentDialog extends CheckListDialog {
    private JSONArray groups;
    private InstrumentChangeListener listener;

    public static InstrumentDialog newInstance(String title, JSONArray groups) {
        InstrumentDialog dialog = new InstrumentDialog();
        dialog.title = title;
        dialog.groups = groups;
        return dialog;
    }

    public void setListener(InstrumentChangeListener listener) {
        this.listener = listener;
    }

    @Override
    void fill() {
        try {
            // The loops index groups and instrumentChecked together, so both must have the same
            // number of classes and the same number of instruments per class. Any JSON error stops
            // the filling at that point and only prints the trace.
            for (int i = 0; i < groups.length(); i++) {
                JSONObject group = groups.getJSONObject(i);
                addHeading(group.getString("class"));
                for (int j = 0; j < group.getJSONArray("inst").length(); j++) {
                    addBox(group.getJSONArray("inst").getJSONObject(j).getString("name"),
                            (Boolean) ProfileArtDataEditActivity.instrumentChecked.get(i).get(j));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    void save() {
        // The running box counter pairs the k-th box with the k-th entry of the nested lists,
        // walking class by class and then instrument by instrument. The box < boxes.size() check
        // stops the copy once the boxes run out.
        int box = 0;
        for (int i = 0; i < ProfileArtDataEditActivity.instrumentChecked.size(); i++) {
            for (int j = 0; j < ProfileArtDataEditActivity.instrumentChecked.get(i).size() && box < boxes.size(); j++) {
                ProfileArtDataEditActivity.instrumentChecked.get(i).set(j, boxes.get(box++).isChecked());
            }
        }
        // This runs only after every entry has been written, so the listener always sees the final
        // state.
        listener.onChanged();
    }
}
