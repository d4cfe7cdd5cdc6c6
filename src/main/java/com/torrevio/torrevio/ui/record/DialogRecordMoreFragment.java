/*
 * Builds the per-record options popup: a title-less dialog showing a record's title, artist, like
 * and comment counts, with rows to open the player, the artist page or comments, toggle like, add
 * to an album, share, edit and delete. newInstance swaps the passed record for the shared instance
 * in RecordData.mapRecords, and onCreateView reads that instance to fill the views and hides
 * owner-only rows. onClick routes each tapped row by view id. Like changes and deletions are
 * announced through LocalBroadcastManager so that other screens can refresh.
 */
package com.torrevio.torrevio.ui.record;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torrevio.torrevio.R;
import com.torrevio.torrevio.TorreVioApplication;
import com.torrevio.torrevio.model.AuthUserData;
import com.torrevio.torrevio.model.RecordData;
import com.torrevio.torrevio.network.Network;
import com.torrevio.torrevio.ui.PlayerFullActivity;
import com.torrevio.torrevio.ui.album.DialogAddToAlbumFragment;
import com.torrevio.torrevio.ui.comment.CommentActivity;
import com.torrevio.torrevio.ui.mypage.MyPageActivity;
import com.torrevio.torrevio.ui.upload.RecordEditActivity;
import com.torrevio.torrevio.util.SingleToast;

public class DialogRecordMoreFragment extends DialogFragment implements
		OnClickListener {
	/**
	 * The shared record from RecordData.mapRecords, not the object handed to newInstance; every
	 * row action reads or changes this instance.
	 */
	public RecordData mRecordData;

	public static DialogRecordMoreFragment newInstance(RecordData mData) {
		DialogRecordMoreFragment f = new DialogRecordMoreFragment();
		// Looking the record up by recordID makes a like toggled here change the same object that
		// RecordCardAdapter rows also fetch from the map.
		f.mRecordData = RecordData.mapRecords.get(mData.recordID);
		// STYLE_NO_TITLE with theme 0 removes the dialog title bar and keeps the default dialog
		// theme.
		f.setStyle(STYLE_NO_TITLE, 0);

		return f;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dialog_record_more, container, false);

		TextView mTitle = (TextView) v.findViewById(R.id.record_popup_title);

		TextView mArtist = (TextView) v.findViewById(R.id.record_popup_artist);

		RelativeLayout mLikeLayout = (RelativeLayout) v
				.findViewById(R.id.layout_like);

		ImageView mLikeIcon = (ImageView) v
				.findViewById(R.id.record_popup_image_like);

		TextView mLikeText = (TextView) v
				.findViewById(R.id.record_popup_text_like);

		TextView mLikeCount = (TextView) v
				.findViewById(R.id.record_popup_count_like);

		RelativeLayout mCommentLayout = (RelativeLayout) v
				.findViewById(R.id.layout_comments);

		TextView mCommentCount = (TextView) v
				.findViewById(R.id.record_popup_count_comments);

		RelativeLayout mAddtoAlbumLayout = (RelativeLayout) v
				.findViewById(R.id.layout_addtoalbum);

		RelativeLayout mShareLayout = (RelativeLayout) v
				.findViewById(R.id.layout_share);

		RelativeLayout mSettingsLayout = (RelativeLayout) v
				.findViewById(R.id.layout_settings);

		RelativeLayout mDeleteLayout = (RelativeLayout) v
				.findViewById(R.id.layout_delete);

		mTitle.setOnClickListener(this);
		mArtist.setOnClickListener(this);
		mLikeLayout.setOnClickListener(this);
		mCommentLayout.setOnClickListener(this);
		mAddtoAlbumLayout.setOnClickListener(this);
		mShareLayout.setOnClickListener(this);
		mSettingsLayout.setOnClickListener(this);
		mDeleteLayout.setOnClickListener(this);

		// Only the first entry of the artist list is compared with the logged-in user, so settings
		// and delete stay visible only when that first artist is the current user.
		if (!mRecordData.artist.get(0).userID.equals(AuthUserData.userData.userID)) {
			mSettingsLayout.setVisibility(View.GONE);
			mDeleteLayout.setVisibility(View.GONE);
		}

		mTitle.setText(mRecordData.title);
		mArtist.setText(mRecordData.getArtistName());

		// The like colours and the count text are set separately, so the count shows the current
		// number whatever the like state is.
		setLikeLayout(mRecordData.isLike, mLikeIcon, mLikeText, mLikeCount);
		mLikeCount.setText(Integer.toString(mRecordData.like));
		mCommentCount.setText(Integer.toString(mRecordData.comment));

		return v;
	}

	/**
	 * Shows the active icon and the btn_like_active colour on label and count when liked, and the
	 * plain icon with gray text otherwise; it calls getResources(), so the fragment must be
	 * attached.
	 */
	public void setLikeLayout(boolean likeStatus, ImageView likeIcon,
			TextView likeText, TextView likeCount) {
		if (likeStatus) {
			likeIcon.setImageResource(R.drawable.card_icon_like_active);
			likeText.setTextColor(getResources().getColor(
					R.color.btn_like_active));
			likeCount.setTextColor(getResources().getColor(
					R.color.btn_like_active));
		} else {
			likeIcon.setImageResource(R.drawable.card_icon_like);
			likeText.setTextColor(getResources().getColor(R.color.gray));
			likeCount.setTextColor(getResources().getColor(R.color.gray));
		}
	}

	@Override
	public void onClick(View v) {
		// Every branch except delete dismisses the popup right after starting its action; delete
		// leaves that to the confirm dialog's buttons or the successful server reply.
		switch (v.getId()) {
		case R.id.record_popup_title:
			Intent intent = new Intent(getActivity().getBaseContext(),
					PlayerFullActivity.class);
			intent.putExtra("recordData", mRecordData);
			startActivity(intent);
			dismiss();
			break;
		case R.id.record_popup_artist:
			Intent artistIntent = new Intent(getActivity().getBaseContext(),
					MyPageActivity.class);
			artistIntent.putExtra("idname", mRecordData.getArtistIdname());
			startActivity(artistIntent);
			dismiss();
			break;
		case R.id.layout_like:
			// clickLike reports whether the toggle took effect; on false nothing is restyled or
			// broadcast, yet the popup still closes below. Here v is the tapped layout_like, so
			// the lookups search only its own children.
			if (mRecordData.clickLike()) {
				ImageView likeIcon = (ImageView) v
						.findViewById(R.id.record_popup_image_like);
				TextView likeText = (TextView) v
						.findViewById(R.id.record_popup_text_like);
				TextView likeCount = (TextView) v
						.findViewById(R.id.record_popup_count_like);
				likeCount.setText(Integer.toString(mRecordData.like));
				setLikeLayout(mRecordData.isLike, likeIcon, likeText, likeCount);

				// Lets other screens showing this record redraw its like state and count.
				Intent intentBroadcast = new Intent(
						"com.torrevio.torrevio.broadcast.record.update");
				LocalBroadcastManager.getInstance(getActivity())
						.sendBroadcast(intentBroadcast);
			}
			dismiss();
			break;
		case R.id.layout_comments:
			Intent commentIntent = new Intent(getActivity().getBaseContext(),
					CommentActivity.class);
			commentIntent.putExtra("recordID", mRecordData.recordID);
			commentIntent.putExtra("imageUrl", mRecordData.image);
			commentIntent.putExtra("reflyCount", mRecordData.comment);
			startActivity(commentIntent);
			dismiss();
			break;
		case R.id.layout_addtoalbum:
			DialogFragment newDialog = DialogAddToAlbumFragment
					.newInstance(mRecordData);
			newDialog.show(getFragmentManager(), "dialog");
			dismiss();
			break;
		case R.id.layout_share:
			// The link is built before the check, but nothing is sent when getShareUrl() is empty;
			// the popup closes in both cases.
			String mShareUri = "https://www.musicshare.example/"
					+ mRecordData.getShareUrl();
			if (!mRecordData.getShareUrl().equals("")) {
				Intent intent5 = new Intent();
				intent5.setAction(Intent.ACTION_SEND);
				intent5.putExtra(Intent.EXTRA_TEXT, mShareUri);
				intent5.setType("text/plain");
				startActivity(intent5);
			}
			dismiss();
			break;
		case R.id.layout_settings:
			Intent intent4 = new Intent(getActivity().getBaseContext(),
					RecordEditActivity.class);
			intent4.putExtra("record", mRecordData);
			startActivity(intent4);
			dismiss();
			break;
		case R.id.layout_delete:
			// Captured as finals so the nested alert and network callbacks, which run after
			// onClick has returned, can still reach the host activity and this popup.
			final Activity mActivity = getActivity();
			final DialogFragment fragment = this;
			AlertDialog.Builder alt_bld = new AlertDialog.Builder(mActivity);
			// setCancelable(false) stops the back key or an outside tap from closing the alert, so
			// the user has to choose yes or no.
			alt_bld.setMessage(getString(R.string.alert_player_remove_ask))
					.setCancelable(false)
					.setPositiveButton(getString(R.string.alert_yes),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// The record is dropped from the player service only after the
									// server accepts the delete; on an error nothing local changes
									// and the popup stays open.
									Network.recordDelete(mRecordData.recordID,
											new Response.Listener<String>() {

												@Override
												public void onResponse(
														String string) {

													TorreVioApplication.playerService
															.deleteRecord(mRecordData.recordID);

													SingleToast
															.show(mActivity,
																	mActivity
																			.getString(R.string.alert_player_remove_success),
																	Toast.LENGTH_SHORT);

													// The refresh broadcast lets list screens reload
													// without the deleted record.
													Intent intent = new Intent(
															"com.torrevio.torrevio.broadcast.record.refresh");
													LocalBroadcastManager
															.getInstance(
																	mActivity)
															.sendBroadcast(
																	intent);

													fragment.dismiss();
												}
											}, new Response.ErrorListener() {
												@Override
												public void onErrorResponse(
														VolleyError volleyError) {
												}
											});
								}
							})
					.setNegativeButton(getString(R.string.alert_no),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// Action for 'NO' Button
									dialog.cancel();
									// Cancelling the alert alone would leave the options popup on
									// screen, so it is dismissed as well.
									fragment.dismiss();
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
}
