/*
 * Shows a compact player bar for whatever record the application's player service reports as
 * current, and forwards its button taps to that service. While the fragment is resumed, each music
 * broadcast runs updateMiniPlayer. That method takes the record from the service and the pause
 * flag, duration and position from the intent extras. previousRecordID lets the artwork reload
 * only when the record ID changes. Taps open the full player or ask the service to rewind, toggle
 * or skip, and a toast is shown whenever the service answers false.
 */
package com.torrevio.torrevio.ui;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.torrevio.torrevio.R;
import com.torrevio.torrevio.TorreVioApplication;
import com.torrevio.torrevio.model.RecordData;
import com.torrevio.torrevio.model.images.ImageCacheManager;
import com.torrevio.torrevio.network.Network;
import com.torrevio.torrevio.util.SingleToast;
import com.torrevio.torrevio.util.Utils;

public class PlayerMiniFragment extends Fragment implements View.OnClickListener {
	private NetworkImageView mPlayerMiniBg;
	private ProgressBar mPlayerProgressBar;
	private TextView mPlayerTitle;
	private TextView mPlayerAuthor;
	private ImageButton mPlayerBackward;
	private ImageButton mPlayerPlay;
	private ImageButton mPlayerForward;
	private LinearLayout mPlayerOpen;

	/**
	 * Record ID of the last record drawn, compared on each broadcast so artwork is only set when
	 * the ID differs; clear() leaves it unchanged.
	 */
	private String previousRecordID = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		//inflate and setting view
		View v = inflater.inflate(R.layout.fragment_player_mini, null);

		mPlayerOpen = (LinearLayout) v.findViewById(R.id.btn_player_mini_open);
		mPlayerOpen.setOnClickListener(this);

		mPlayerMiniBg = (NetworkImageView) v.findViewById(R.id.img_player_mini);
		mPlayerProgressBar = (ProgressBar) v.findViewById(R.id.btn_player_mini_progress);
		mPlayerTitle = (TextView) v.findViewById(R.id.txt_record_title);
		// A TextView only runs a marquee ellipsize while selected, so this lets a long title
		// scroll if the layout asks for it.
		mPlayerTitle.setSelected(true);
		mPlayerAuthor = (TextView) v.findViewById(R.id.txt_record_author);
		mPlayerBackward = (ImageButton) v.findViewById(R.id.btn_player_mini_backward);
		mPlayerBackward.setOnClickListener(this);
		mPlayerPlay = (ImageButton) v.findViewById(R.id.btn_player_mini_play);
		mPlayerPlay.setOnClickListener(this);
		mPlayerForward = (ImageButton) v.findViewById(R.id.btn_player_mini_forward);
		mPlayerForward.setOnClickListener(this);

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered here and unregistered in onPause, so updates arrive only while the fragment
		// is resumed; the two calls must stay paired, because unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		getActivity().registerReceiver(broadcastReceiver, new IntentFilter(
				"com.torrevio.torrevio.broadcast.music"));
	}

	@Override
	public void onPause() {
		super.onPause();
		getActivity().unregisterReceiver(broadcastReceiver);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.btn_player_mini_open: {
				// The full player gets the current record as the "recordData" extra; when the
				// service has no current record, the tap does nothing.
				Intent intent = new Intent(getActivity(), PlayerFullActivity.class);
				RecordData record = TorreVioApplication.playerService.getCurrentPlaying();
				if(record != null) {
					intent.putExtra("recordData", record);
					getActivity().startActivity(intent);
				}
			} break;
			case R.id.btn_player_mini_backward: {
				// A false result from the service shows the no-backward-record message.
				if(!TorreVioApplication.playerService.processRewindRequest()) {
					SingleToast.show(
							getActivity(),
							getString(R.string.alert_player_no_backward_record),
							Toast.LENGTH_LONG);
				}
			} break;
			case R.id.btn_player_mini_play: {
				if(!TorreVioApplication.playerService.processTogglePlaybackRequest()) {
					SingleToast.show(
							getActivity(),
							getString(R.string.alert_player_no_record),
							Toast.LENGTH_LONG);
				}
			} break;
			case R.id.btn_player_mini_forward: {
				// The skip request is made with the argument true, and a false result shows the
				// no-forward-record message.
				if(!TorreVioApplication.playerService.processSkipRequest(true)) {
					SingleToast.show(
							getActivity(),
							getString(R.string.alert_player_no_forward_record),
							Toast.LENGTH_LONG);
				}
			} break;
		}
    }

	//Broadcast Receiver
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateMiniPlayer(intent);
		}
	};

	/**
	 * Redraws the bar from the service's current record and the broadcast extras; a null record
	 * blanks the bar through clear() instead.
	 */
	private void updateMiniPlayer(Intent intent) {
		RecordData recordData = TorreVioApplication.playerService.getCurrentPlaying();
		boolean isPaused = intent.getBooleanExtra("isPaused", false);
		boolean isStopped = intent.getBooleanExtra("isStopped", false);
		// Missing duration or position extras default to 0, which leaves the progress bar empty.
		int contentLength = intent.getIntExtra("duration", 0);
		int contentPosition = intent.getIntExtra("currentPosition", 0);

		if(recordData == null){
			//clear
			clear();
		}
		else {
			//load record info
			if(!previousRecordID.equals(recordData.recordID)) {
				//load bg
				if ("https://www.musicbarn.example/img/music/default_1.png".equals(recordData.image)) {
					// Three fixed image URLs map to bundled drawables and need no download; any
					// other image path is encoded, put under Network's base URL and loaded through
					// the shared image loader.
					mPlayerMiniBg.setImageResource(R.drawable.default_1);
				}
				else if ("https://www.musicbarn.example/img/music/default_2.png".equals(recordData.image)) {
					mPlayerMiniBg.setImageResource(R.drawable.default_2);
				}
				else if ("https://www.musicbarn.example/img/music/default_3.png".equals(recordData.image)) {
					mPlayerMiniBg.setImageResource(R.drawable.default_3);
				}
				else mPlayerMiniBg.setImageUrl(Network.getBaseUrlWithSuffix(Utils.encodeUrl(recordData.image)),
						ImageCacheManager.getInstance().getImageLoader());
			}
			//set title
			if(!mPlayerTitle.getText().equals(recordData.title)) {
				// setText is skipped when the text shown already equals the new title.
				mPlayerTitle.setText(recordData.title);
			}

			//set author
			if(!mPlayerAuthor.getText().equals(recordData.artist.get(0).name)) {
				mPlayerAuthor.setText(recordData.artist.get(0).name);
			}

			//set pause button
			int pause_resId = R.drawable.button_player_mini_pause;
			int play_resId = R.drawable.button_player_mini_play;
			// While paused, the button shows the play icon so a tap resumes; otherwise it shows
			// the pause icon.
			mPlayerPlay.setBackgroundResource(
					(isPaused) ? play_resId : pause_resId);

			// The bar's range is the duration itself, so a duration of 180000 with position 45000
			// fills a quarter of the bar.
			mPlayerProgressBar.setMax(contentLength);
			mPlayerProgressBar.setProgress(contentPosition);

			// Stored only after drawing, so the next broadcast for the same record skips the
			// artwork step.
			previousRecordID = recordData.recordID;
		}
	}

	/**
	 * Paints the background with the default player colour and blanks title and author with a
	 * single space; the progress bar, play button and previousRecordID are not touched.
	 */
	private void clear(){
		int id = R.color.default_player_background;
		mPlayerMiniBg.setBackgroundResource(id);
		mPlayerTitle.setText(" ");
		mPlayerAuthor.setText(" ");
	}
}
