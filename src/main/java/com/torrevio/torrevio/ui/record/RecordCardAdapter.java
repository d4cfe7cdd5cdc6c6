/*
 * Feeds a list of record cards from a RecordListController. getCount and getItem read the
 * controller's list on every call, while getView resolves each row to the shared RecordData in
 * RecordData.mapRecords and binds it through a recycled ViewHolder. Row taps either hand the whole
 * list to the player service and play the tapped record, open the full player, the artist page or
 * comments, toggle like, or show DialogRecordMoreFragment. Like changes go out as a local
 * broadcast so that other screens can refresh.
 */
package com.torrevio.torrevio.ui.record;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrevio.torrevio.R;
import com.torrevio.torrevio.TorreVioApplication;
import com.torrevio.torrevio.controller.RecordListController;
import com.torrevio.torrevio.model.RecordData;
import com.torrevio.torrevio.model.images.ImageCacheManager;
import com.torrevio.torrevio.network.Network;
import com.torrevio.torrevio.ui.PlayerFullActivity;
import com.torrevio.torrevio.ui.comment.CommentActivity;
import com.torrevio.torrevio.ui.mypage.MyPageActivity;
import com.torrevio.torrevio.model.images.RoundedCornerNetworkImageView;
import com.torrevio.torrevio.util.Utils;

public class RecordCardAdapter extends BaseAdapter implements RecordInterface {
    
	private final String TAG = RecordCardAdapter.class.getSimpleName();
	private LayoutInflater inflater = null;
	private Context mContext = null;
	private Fragment fragment = null;
	/**
	 * The list is read from the controller on every call rather than copied, so counts and items
	 * always follow its current contents.
	 */
	RecordListController recordListController;

	public RecordCardAdapter(Context context,
			RecordListController recordListController, Fragment fragment) {
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		this.recordListController = recordListController;
		this.fragment = fragment;
	}

	@Override
	public int getCount() {
		return recordListController.getRecordList().size();
	}

	@Override
	public RecordData getItem(int position) {
		return (RecordData) recordListController.getRecordList().get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so a row's id changes whenever the list shifts.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final View v;
		final ViewHolder viewHolder;

		// The row binds the map's shared instance rather than the list entry, so hit and like
		// changes made here are seen by every other holder of that record.
		final RecordData record = RecordData.mapRecords
				.get(getItem(position).recordID);

		// A new row inflates the layout and looks up each child once, then stores the holder as
		// the view's tag; a recycled row just reads that tag back.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			v = inflater.inflate(R.layout.item_record_card, null);

			viewHolder.img_music = (RoundedCornerNetworkImageView) v
					.findViewById(R.id.img_record);
			viewHolder.img_music
					.setDefaultImageResId(R.drawable.music_default);
			viewHolder.img_has_video = (ImageView) v
					.findViewById(R.id.img_has_video);

			viewHolder.card_info = (RelativeLayout) v
					.findViewById(R.id.card_info);
			viewHolder.txt_music_title = (TextView) v
					.findViewById(R.id.txt_music_title);
			viewHolder.txt_artist_name = (TextView) v
					.findViewById(R.id.txt_music_artist);
			viewHolder.txt_listen_count = (TextView) v
					.findViewById(R.id.stat_txt_listen);
			viewHolder.txt_like_count = (TextView) v
					.findViewById(R.id.stat_txt_like);
			viewHolder.txt_comment_count = (TextView) v
					.findViewById(R.id.stat_txt_comment);

			viewHolder.mPlayButton = (ImageButton) v
					.findViewById(R.id.btn_card_play);
			viewHolder.icon_like_count = (ImageView) v
					.findViewById(R.id.img_icon_like);

			viewHolder.btn_like = (RelativeLayout) v
					.findViewById(R.id.layout_like);
			viewHolder.btn_refly = (RelativeLayout) v
					.findViewById(R.id.layout_refly);
			viewHolder.btn_more = (RelativeLayout) v
					.findViewById(R.id.layout_more);

			viewHolder.mLock = (ImageView) v.findViewById(R.id.img_lock);

			v.setTag(viewHolder);
		} else {
			v = convertView;
			viewHolder = (ViewHolder) v.getTag();
		}

		// Everything below runs for new and recycled rows alike, and listeners are rebound on each
		// call so that their closures capture this position's record, not the record the view
		// showed before.
		if (viewHolder != null) {
			viewHolder.img_music.setImageUrl(
					Network.getBaseUrlWithSuffix(Utils.encodeUrl(record.image)), 
					ImageCacheManager.getInstance()
					.getImageLoader());
			// The holder is tagged onto the image so the click handler can find the row's counters
			// from the clicked view.
			viewHolder.img_music.setTag(viewHolder);
			viewHolder.img_music.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					ViewHolder viewHolder = (ViewHolder) view.getTag();

					// The local hit count goes up only when checkAlreadyHit returns false; for
					// example, a record at 41 becomes 42 and is redrawn through setHit, and later
					// taps leave it at 42 while the service reports it as counted.
					if (!TorreVioApplication.playerService
							.checkAlreadyHit(record)) {
						record.hit++;
						setHit(viewHolder, record.hit);
					}
					// The whole list becomes the playlist before the tapped record is played, so
					// playback continues through this list.
					TorreVioApplication.playerService
					.setPlayList(
							recordListController.getRecordList());
					TorreVioApplication.playerService
					.playRecordByDataInPlayList(record);
				}
			});

			// The video badge shows only when the record has a youtube value.
			if (record.youtube != null)
				viewHolder.img_has_video.setVisibility(View.VISIBLE);
			else
				viewHolder.img_has_video.setVisibility(View.GONE);

			viewHolder.mPlayButton.setTag(viewHolder);
			viewHolder.mPlayButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					ViewHolder viewHolder = (ViewHolder) view.getTag();

					if (!TorreVioApplication.playerService
							.checkAlreadyHit(record)) {
						record.hit++;
						setHit(viewHolder, record.hit);
					}
					TorreVioApplication.playerService
							.setPlayList(recordListController.getRecordList());
					TorreVioApplication.playerService
							.playRecordByDataInPlayList(record);
				}
			});

			viewHolder.txt_music_title.setText(record.title);
			viewHolder.txt_music_title.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							PlayerFullActivity.class);
					intent.putExtra("recordData", record);
					mContext.startActivity(intent);
				}
			});
			viewHolder.txt_artist_name.setText(record.getArtistName());
			viewHolder.txt_artist_name.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, MyPageActivity.class);
					intent.putExtra("idname", record.getArtistIdname());
					intent.putExtra("position", 1);
					mContext.startActivity(intent);
				}
			});

			// Counts are rewritten on every bind because a recycled row still shows the numbers of
			// its previous record.
			setHit(viewHolder, record.hit);

			setLikeInfo(viewHolder, record);

			setCommentInfo(viewHolder, record);

			viewHolder.btn_like.setTag(viewHolder);
			viewHolder.btn_like.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					ViewHolder viewHolder = (ViewHolder) view.getTag();

					// Only a successful toggle restyles the row and tells other screens to
					// refresh. The shared record the row shows is the one toggled.
					boolean isLike = record.clickLike();

					if (isLike) {
						setLikeInfo(viewHolder, record);

						Intent intentBroadcast = new Intent(
								"com.torrevio.torrevio.broadcast.record.update");
						LocalBroadcastManager.getInstance(mContext)
								.sendBroadcast(intentBroadcast);
					}
				}
			});
			viewHolder.btn_more.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The adapter's context must be an Activity here, or the cast throws.
					Activity activity = (Activity) mContext;
					DialogFragment newFragment = DialogRecordMoreFragment
							.newInstance(record);
					newFragment.show(activity.getFragmentManager(), "dialog");
				}
			});

			viewHolder.btn_refly.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(mContext, CommentActivity.class);
					intent.putExtra("recordID", record.recordID);
					intent.putExtra("imageUrl", record.image);
					intent.putExtra("reflyCount", record.comment);
					// The extra carries the list index plus one, so the first row sends 1.
					intent.putExtra("position", position + 1);
					mContext.startActivity(intent);
				}
			});

			// This is the last listener set on the artwork, so tapping the image opens the full
			// player for this record.
			viewHolder.img_music.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							PlayerFullActivity.class);
					intent.putExtra("recordData", record);
					mContext.startActivity(intent);
				}
			});

			// The lock icon shows only when isPublic equals 2 and is hidden for any other value.
			if (record.isPublic == 2)
				viewHolder.mLock.setVisibility(View.VISIBLE);
			else
				viewHolder.mLock.setVisibility(View.GONE);

		}
		return v;
	}

	/**
	 * Uses the active icon and colour when liked and the plain ones otherwise; the like number is
	 * hidden when like is 0 or below, so a record with 0 likes shows only the icon and one with 3
	 * shows the formatted 3.
	 */
	void setLikeInfo(ViewHolder viewHolder, RecordData record) {
		if (record.isLike) {
			viewHolder.icon_like_count
					.setImageResource(R.drawable.card_icon_like_active);
			viewHolder.txt_like_count.setTextColor(mContext.getResources()
					.getColor(R.color.btn_like_active));
		} else {
			viewHolder.icon_like_count
					.setImageResource(R.drawable.card_icon_like);
			viewHolder.txt_like_count.setTextColor(mContext.getResources()
					.getColor(R.color.btn_like));
		}

		if (record.like > 0) {
			viewHolder.txt_like_count.setVisibility(View.VISIBLE);
			setLike(viewHolder, record.like);
		} else {
			viewHolder.txt_like_count.setVisibility(View.GONE);
		}
	}

	/**
	 * The comment number is hidden when comment is 0 or below and is otherwise written through
	 * setComment.
	 */
	void setCommentInfo(ViewHolder viewHolder, RecordData record) {
		if (record.comment > 0) {
			viewHolder.txt_comment_count.setVisibility(View.VISIBLE);
			setComment(viewHolder, record.comment);
		} else {
			viewHolder.txt_comment_count.setVisibility(View.GONE);
		}
	}

	/**
	 * Unlike likes and comments, the listen count is always shown, including 0.
	 */
	public void setHit(ViewHolder viewHolder, int hit) {
		viewHolder.txt_listen_count.setText(Utils.coolFormat(hit));
	}

	public void setLike(ViewHolder viewHolder, int like) {
		viewHolder.txt_like_count.setText(Utils.coolFormat(like));
	}

	public void setComment(ViewHolder viewHolder, int comment) {
		viewHolder.txt_comment_count.setText(Utils.coolFormat(comment));
	}

	/**
	 * Caches a row's child views once per inflated layout so that rebinding a recycled row needs
	 * no further findViewById calls.
	 */
	class ViewHolder {
		public RoundedCornerNetworkImageView img_music;
		public ImageView img_has_video;

		public RelativeLayout card_info; // 음악 제목, 아티스트, 조회수
		public TextView txt_music_title;
		public TextView txt_artist_name;
		public TextView txt_listen_count;
		public TextView txt_like_count;
		public TextView txt_comment_count;

		public ImageButton mPlayButton;
		public ImageView icon_like_count;

		public RelativeLayout btn_like; // 좋아요 버튼
		public RelativeLayout btn_refly; // 댓글 버튼
		public RelativeLayout btn_more;

		public ImageView mLock;

	}

}
