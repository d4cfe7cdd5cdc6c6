/*
 * Shows a list of comments as rows, each with the author's round profile image, name, time, delete
 * button and comment text where words starting with # or @ become clickable spans. getView
 * inflates a row or reuses a recycled one through its ViewHolder tag, then rebinds every field
 * from the CommentData at that position. getSpans finds the character ranges that getView wraps in
 * HashTag and CalloutLink spans. Tapping the image or name opens MyPageActivity through
 * openMyPage. Deleting is confirmed in a dialog and then handed to the hosting DiscussionActivity
 * or CommentActivity, so the adapter must be built with one of those as its Context.
 */
package com.torrevio.torrevio.ui.comment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrevio.torrevio.R;
import com.torrevio.torrevio.model.AuthUserData;
import com.torrevio.torrevio.model.CalloutLink;
import com.torrevio.torrevio.model.CommentData;
import com.torrevio.torrevio.model.HashTag;
import com.torrevio.torrevio.model.images.ImageCacheManager;
import com.torrevio.torrevio.model.images.RoundedCornerNetworkImageView;
import com.torrevio.torrevio.network.Network;
import com.torrevio.torrevio.ui.mypage.MyPageActivity;
import com.torrevio.torrevio.util.Logger;
import com.torrevio.torrevio.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommentAdapter extends BaseAdapter {

	private final String TAG = "CommentAdapter";
	
	private LayoutInflater inflater = null;
	private ArrayList<CommentData> mCommentList = null;
	/**
	 * Scratch slot reassigned at the start of every getView call to the holder of the row being
	 * bound; the click listeners do not read it, they capture the final comment and position
	 * instead.
	 */
	private ViewHolder viewHolder = null;
	private Context mContext = null;
	/**
	 * Passed unchanged as the record argument of the host activity's delete call.
	 */
	private String recordID;
	
	class ViewHolder{
		public RoundedCornerNetworkImageView mUserImage;
		public TextView 		mUserName, mCommentTime, mComment;
		public ImageView mCommentDelete;
	}
	
	/**
	 * Stores the caller's list itself rather than a copy, so getCount and getItem see later
	 * changes the caller makes to it.
	 */
	public CommentAdapter(Context c, ArrayList<CommentData> commentList, String recordID){		
		inflater = LayoutInflater.from(c);
		mContext = c;
		mCommentList = commentList;
		this.recordID = recordID;
	}
		
		
	@Override
	public int getCount() {
		return mCommentList.size();
	}
	
	@Override
	public CommentData getItem(int position) {
		return mCommentList.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// The id is just the position, so a row's id changes when an earlier comment is removed.
		return position;
	}
	
	@Override
	public View getView( final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		
		//기존 View 없을경우 inflater를 통하여 View를 만들어낸다
		if(null == v) {
			viewHolder = new ViewHolder();
			
			v = inflater.inflate(R.layout.item_comment, null);
			
			viewHolder.mUserImage = (RoundedCornerNetworkImageView) v.findViewById(R.id.img_user_img);
			viewHolder.mUserImage.setDefaultImageResId(R.drawable.profile_default);
			viewHolder.mUserImage.setCircular(true);
			
			viewHolder.mUserName = (TextView) v.findViewById(R.id.txt_file_title);
			viewHolder.mCommentTime  = (TextView) v.findViewById(R.id.txt_comment_time);
			viewHolder.mComment = (TextView) v.findViewById(R.id.txt_comment);
			
			viewHolder.mCommentDelete = (ImageView) v.findViewById(R.id.btn_comment_delete);
			
			// Keeping the holder as the view's tag lets a recycled row skip the findViewById
			// lookups on later binds.
			v.setTag(viewHolder);
		}
		else{
			viewHolder = (ViewHolder) v.getTag();
		}
		try{
			
			try {
				final CommentData comment = getItem( position );
				
				String date_string = Utils.getDateString(comment.createdAt);
				
				viewHolder.mCommentTime.setText(date_string);
				
				// The profile path is URL-encoded and appended to the network base URL before the
				// image loader fetches it.
				String url = Network.getBaseUrlWithSuffix(Utils.encodeUrl(comment.author.profile));
				viewHolder.mUserImage.setImageUrl( url, ImageCacheManager.getInstance().getImageLoader());

				viewHolder.mUserImage.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						openMyPage(comment.author.idname);
					}
				});
				
				viewHolder.mUserName.setText(comment.author.name);
				
				viewHolder.mUserName.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						openMyPage(comment.author.idname);
					}
				});

				String commentRaw = comment.text;
								
				// Both span lists are character offsets into commentRaw, the same string wrapped
				// below, so they line up with the Spannable.
				List<int[]> hashtag_positions = getSpans(commentRaw, '#');
				List<int[]> callout_positions = getSpans(commentRaw, '@');
				
				Spannable commentsContent = new SpannableString(commentRaw);
				for (int i = 0; i < hashtag_positions.size(); i++) {
					int[] span = hashtag_positions.get(i);
	
					int start = span[0];
					int end = span[1];
	
					commentsContent.setSpan(new HashTag(mContext), start, end, 0);
					
				}
				// The i-th @ span is paired with the i-th entry of comment.tags, so tags must be
				// in text order. @ words past the last tag stay plain text.
				for (int i = 0; i < callout_positions.size() && i < comment.tags.size(); i++) {
					int[] span = callout_positions.get(i);
	
					int start = span[0];
					int end = span[1];
	
					commentsContent.setSpan(new CalloutLink(mContext, comment.tags.get(i)), start, end, 0);
					
				}
				
				// Without LinkMovementMethod the TextView would not pass taps to the HashTag and
				// CalloutLink spans.
				viewHolder.mComment.setMovementMethod(LinkMovementMethod.getInstance());
				viewHolder.mComment.setText(commentsContent);
				
				
				// Only the signed-in user's own comments show the button; INVISIBLE keeps its
				// space, so row layout does not shift between authors.
				if(!comment.author.userID.equals(AuthUserData.userData.userID)){
					viewHolder.mCommentDelete.setVisibility(View.INVISIBLE);
				}
				else{
					// recycled rows may have the button hidden from another author's comment
					viewHolder.mCommentDelete.setVisibility(View.VISIBLE);
				}
				
				// Reassigned on every bind, even when hidden, so a recycled row's button always
				// deletes the comment now shown in it.
				viewHolder.mCommentDelete.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						AlertDialog.Builder alt_bld = new AlertDialog.Builder(mContext);
						alt_bld.setMessage(mContext.getString(R.string.alert_player_remove_ask)).setCancelable(false)
							.setPositiveButton(mContext.getString(R.string.alert_yes), new DialogInterface.OnClickListener() {				
								@Override
								public void onClick(DialogInterface dialog, int id) {
									// on a discussion board recordID holds the board's user id
									if (mContext instanceof DiscussionActivity)
										((DiscussionActivity) mContext).deleteComment(recordID, comment.commentID, null, position);
									else
										((CommentActivity) mContext).removeComment( comment.author.userID, comment.commentID, recordID, position);
								}
							})
							.setNegativeButton(mContext.getString(R.string.alert_no), new DialogInterface.OnClickListener() {						
								@Override
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
								}
							});
						AlertDialog alert = alt_bld.create();						
						alert.show();	
						
					}
				});
			}
			catch (Exception e) {
				// Any exception while binding skips the remaining steps, so the row is returned
				// with whatever a recycled view still held for those fields.
				e.getStackTrace();
				Logger.debug(TAG, e.toString());
			}
		}
		catch (Throwable e) {
		}

		return v;
	}
	
	
	/**
	 * Opens the author's page, passing the idname and a fixed position of 0 as extras.
	 */
	private void openMyPage(String idname){
		Intent it = new Intent(mContext, MyPageActivity.class);
		it.putExtra("idname", idname);
		it.putExtra("position", 0);
		mContext.startActivity(it);
	}
	
		
	public ArrayList<int[]> getSpans(String body, char prefix) {
		ArrayList<int[]> spans = new ArrayList<int[]>();

		// The prefix char is joined into the pattern as a literal; neither '#' nor '@' is a regex
		// metacharacter here.
		Pattern pattern = Pattern.compile(prefix + "[^\\s]+");
		Matcher matcher = pattern.matcher(body);

		// Check all occurrences
		while (matcher.find()) {
			int[] currentSpan = new int[2];
			currentSpan[0] = matcher.start();
			currentSpan[1] = matcher.end();
			spans.add(currentSpan);
		}

		return spans;
	}
	

}
