/*
 * Shows a dialog with no title that holds a two-entry menu list, leading either to the recorder or
 * to file upload. onCreateView adds the entries to an ArrayAdapter, and the item click listener
 * maps list positions to activities, so the order of the adds must match the switch cases.
 * Choosing an entry starts its activity and dismisses the dialog.
 */
package com.torrevio.torrevio.ui.upload;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.torrevio.torrevio.R;

public class DialogUploadFragment extends DialogFragment {
    private ListView mListView;
    private ArrayAdapter<String> mAdapter;

    public static DialogUploadFragment newInstance() {
    	DialogUploadFragment frag = new DialogUploadFragment();
    	// Uses STYLE_NO_TITLE with theme 0, which keeps the default theme, so the dialog shows no
    	// title bar.
    	frag.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    	return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Shows a menu list with the recorder and file upload entries.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_menu, container, false);
        mListView = (ListView) v.findViewById(R.id.dialog_menu_list);
        mAdapter = new ArrayAdapter<String>(getActivity(), R.layout.dialog_menu_item, R.id.dialog_menu_item_text);
        mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(onClickListItem);
        
        mAdapter.add(getActivity().getString(R.string.navdrawer_item_recorder));
        mAdapter.add(getActivity().getString(R.string.navdrawer_item_upload));
        return v;
    }

	private AdapterView.OnItemClickListener onClickListItem = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Position 0 is the recorder entry and position 1 is the upload entry, matching the
			// order of the adds in onCreateView. Any other position does nothing.
			switch(position){
			case 0 :
				Intent recorderIntent = new Intent(getActivity(), RecorderActivity.class);
				DialogUploadFragment.this.startActivity(recorderIntent);	
				dismiss();
				break;
			case 1:
				Intent uploadIntent = new Intent(getActivity(), FileUploadActivity.class);
				DialogUploadFragment.this.startActivity(uploadIntent);
				dismiss();
				break;
			}
		}
	};
}
