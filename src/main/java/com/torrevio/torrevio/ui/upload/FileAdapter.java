/*
 * Lists audio files for a RecorderActivity, one row per File, showing the file name and
 * last-modified date with an expandable panel of play, share, upload and delete actions. getView
 * builds a ViewHolder per row and wires every control to one shared click listener. That listener
 * dispatches on the view id and reads either the row position or the holder from the view's tag.
 * Tapping the title swaps it for an edit field, and finishing the edit renames the file on disk
 * unless the cancel button has cleared shouldChange. Renames and deletes call the activity's
 * fileListRefresh to reload the list.
 */
package com.torrevio.torrevio.ui.upload;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.torrevio.torrevio.R;
import com.torrevio.torrevio.util.SingleToast;
import com.torrevio.torrevio.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class FileAdapter extends BaseAdapter {
	/**
	 * Besides the child views, it keeps the row's File, the file's extension and whether the
	 * action panel is open.
	 */
	class ViewHolder{
		public RelativeLayout container_file;
		public LinearLayout container_file_function;
		public ViewSwitcher switcher_file_title;
		public TextView txt_file_title;
		public EditText edit_file_title;
		public TextView txt_file_modified_date;
		public ImageView btn_file_play;
		public Button btn_cancle_edit_title;
		public LinearLayout btn_file_share;
		public LinearLayout btn_file_upload;
		public LinearLayout btn_file_delete;
		public File file;
		public String extension;
		public boolean isOpened;
	}
	/**
	 * Play, share, upload and delete index this list directly, so the positions stored in tags
	 * refer to it.
	 */
	private ArrayList<File> mFiles;
	private RecorderActivity mActivity = null;
	private Context mContext = null;
	/**
	 * Set while a title is being edited and cleared when the edit finishes.
	 */
	private ViewHolder viewHolderEditing = null;
	/**
	 * One-shot flag: cancel clears it so that the next editTitleFinish skips the rename, after
	 * which it is set back to true.
	 */
	private boolean shouldChange = true;
	public FileAdapter(Context context,  ArrayList<File> data) {
		mContext = context;
		// The context must be a RecorderActivity; any other context throws ClassCastException
		// here.
		mActivity = (RecorderActivity) context;
		mFiles = data;
	}

	@Override
	public int getCount() {
		return mFiles.size();
	}

	@Override
	public File getItem(int position) {
		return mFiles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// ListView keeps no scrap views of this ignored type, so rows are normally inflated fresh.
		// As a result, the file and extension stored in the holder at inflation match the row.
		return IGNORE_ITEM_VIEW_TYPE;
	}
	
	@Override
	public int getViewTypeCount() {
		return 1;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		final File file = getItem(position);
		final String fileName = file.getName();
		ViewHolder viewHolder;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			viewHolder = new ViewHolder();
			v = vi.inflate(R.layout.item_file, null);
			viewHolder.container_file = (RelativeLayout) v.findViewById(R.id.container_file);
			viewHolder.container_file_function = (LinearLayout) v.findViewById(R.id.container_file_function);
			viewHolder.switcher_file_title = (ViewSwitcher) v.findViewById(R.id.switcher_file_title);
			viewHolder.txt_file_title = (TextView) v.findViewById(R.id.txt_file_title);
			viewHolder.edit_file_title = (EditText) v.findViewById(R.id.edit_file_text);
			viewHolder.btn_file_play = (ImageView) v.findViewById(R.id.btn_file_play);
			viewHolder.btn_cancle_edit_title = (Button) v.findViewById(R.id.btn_cancle_edit_title);
			viewHolder.txt_file_modified_date = (TextView) v.findViewById(R.id.txt_file_modified_date);
			viewHolder.btn_file_share = (LinearLayout) v.findViewById(R.id.btn_file_share);
			viewHolder.btn_file_upload = (LinearLayout) v.findViewById(R.id.btn_file_upload);
			viewHolder.btn_file_delete = (LinearLayout) v.findViewById(R.id.btn_file_delete);
			viewHolder.file = file;
			// The extension is the text after the last dot: "take1.m4a" gives "m4a". A name with
			// no dot yields the whole name.
			viewHolder.extension = fileName.split("\\.")[fileName.split("\\.").length - 1];
			viewHolder.isOpened = false;
			v.setTag(viewHolder);
		}
		else {
			viewHolder = (ViewHolder) v.getTag();
		}
		if(viewHolder != null) {
			// Views that act on the row's own state carry the holder as their tag, while the file
			// actions carry the Integer position.
			viewHolder.container_file.setTag(viewHolder);
			viewHolder.container_file.setOnClickListener(buttonClickListener);
			viewHolder.txt_file_title.setText(fileName);
			viewHolder.edit_file_title.setText(fileName);
			viewHolder.txt_file_title.setTag(viewHolder);
			viewHolder.txt_file_title.setOnClickListener(buttonClickListener);
			final ViewHolder holder = viewHolder;
			viewHolder.edit_file_title.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
					// Any editor action, such as the keyboard's done key, ends the edit and
					// applies the rename.
					editTitleFinish(holder);
					return true;
				}
			});
			viewHolder.btn_file_play.setTag(Integer.valueOf(position));
			viewHolder.btn_file_play.setOnClickListener(buttonClickListener);
			Date date = new Date(file.lastModified());
			viewHolder.txt_file_modified_date.setText(Utils.getDateString(date));
			viewHolder.btn_cancle_edit_title.setTag(viewHolder);
			viewHolder.btn_cancle_edit_title.setOnClickListener(buttonClickListener);
			viewHolder.btn_file_share.setTag(Integer.valueOf(position));
			viewHolder.btn_file_share.setOnClickListener(buttonClickListener);
			viewHolder.btn_file_upload.setTag(Integer.valueOf(position));
			viewHolder.btn_file_upload.setOnClickListener(buttonClickListener);
			viewHolder.btn_file_delete.setTag(Integer.valueOf(position));
			viewHolder.btn_file_delete.setOnClickListener(buttonClickListener);
		}
		return v;
	}
	private View.OnClickListener buttonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.container_file:
				ViewHolder viewHolderOpen = (ViewHolder) v.getTag();
				if(viewHolderOpen.isOpened == true)
				{
					viewHolderOpen.isOpened = false;
					viewHolderOpen.container_file_function.setVisibility(View.GONE);
				}
				else {
					viewHolderOpen.isOpened = true;
					// Opening resets the panel's vertical offset and fades it in from fully
					// transparent; closing hides it at once.
					viewHolderOpen.container_file_function.setTranslationY(0);
					viewHolderOpen.container_file_function.setVisibility(View.VISIBLE);
					viewHolderOpen.container_file_function.setAlpha(0);
					viewHolderOpen.container_file_function.animate().alpha(1);
				}
				break;
			case R.id.btn_file_play:
				int playPosition = (Integer) v.getTag();
				// Any current playback is stopped before the chosen file starts.
				mActivity.stopPlayingAudioFile();
				mActivity.playAudioFile(mFiles.get(playPosition).getAbsolutePath());
				break;
			case R.id.txt_file_title:
				editTitle((ViewHolder) v.getTag());
				break;
			case R.id.btn_cancle_edit_title:
				ViewHolder viewHolderCancel = (ViewHolder) v.getTag();
				// Clearing the flag before finishing makes the edit end without a rename.
				shouldChange = false;
				editTitleFinish(viewHolderCancel);
				break;
			case R.id.btn_file_share:
				int sharePosition = (Integer) v.getTag();
				Intent shareIntent = new Intent(Intent.ACTION_SEND);  
				shareIntent.setType("audio/*");
				shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///" + mFiles.get(sharePosition).getAbsolutePath()));
				mContext.startActivity(Intent.createChooser(shareIntent, "Share Sound File"));
				break;
			case R.id.btn_file_upload:
				int uploadPosition = (Integer) v.getTag();
				Intent uploadIntent = new Intent(mContext, UploadActivity.class);
				uploadIntent.putExtra("filePath", mFiles.get(uploadPosition).getAbsolutePath());
				mContext.startActivity(uploadIntent);
				// The recorder activity finishes after it launches the upload screen.
				mActivity.finish();
				break;
			case R.id.btn_file_delete:
				final int deletePosition = (Integer) v.getTag();
				// Deletion waits for a yes/no dialog that cannot be cancelled. Only yes removes
				// the file, shows a toast and refreshes the list.
				AlertDialog.Builder alt_bld = new AlertDialog.Builder(mActivity);
				alt_bld.setMessage(mContext.getString(R.string.alert_player_remove_ask))
				.setCancelable(false)
				.setPositiveButton(mContext.getString(R.string.alert_yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						mFiles.get(deletePosition).delete();
						SingleToast.show(mActivity, mActivity.getString(R.string.alert_player_remove_success), Toast.LENGTH_SHORT);
						mActivity.fileListRefresh();
					}
				})
				.setNegativeButton(mContext.getString(R.string.alert_no), new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int id){
						dialog.cancel();
					}
				});
				AlertDialog alert = alt_bld.create();
				alert.setIcon(R.drawable.ic_launcher);
				alert.show();
				break;
			default:
				break;
			}
		}
	};
	void editTitle(ViewHolder viewHolder) {
		// Showing the switcher's next child replaces the title text with the edit field;
		// editTitleFinish swaps it back with showPrevious.
		viewHolder.switcher_file_title.showNext();
		viewHolder.btn_cancle_edit_title.setVisibility(View.VISIBLE);
		viewHolder.edit_file_title.requestFocus();
		viewHolderEditing = viewHolder;
	}
	void editTitleFinish(ViewHolder viewHolder) {
		viewHolder.switcher_file_title.showPrevious();
		viewHolder.btn_cancle_edit_title.setVisibility(View.GONE);
		viewHolderEditing = null;
		if(shouldChange) {
			// The new path keeps the parent directory and the old extension: typing "song" for a
			// file in /dir with extension m4a gives /dir/song.m4a. The list is then refreshed to
			// show the new name.
			File newName = new File(viewHolder.file.getParent() + File.separator + viewHolder.edit_file_title.getText() + "." + viewHolder.extension);
			viewHolder.file.renameTo(newName);
			mActivity.fileListRefresh();
		}
		shouldChange = true;
	}
}
