/*
 * Binds a list of users to recycled item_user rows, each showing a profile image, name, three
 * formatted counters and a follow button. The list supplies only the order and the user IDs.
 * getItem reads each row's data from the shared UserData.mapUsers. getView keeps each row's child
 * views in a ViewHolder on the row's tag and reattaches both click listeners on every bind. A
 * follow click goes through UserData.clickFollow, redraws the button and sends a local user-update
 * broadcast, while a card click opens MyPageActivity for that user.
 */
package com.torrevio.torrevio.ui.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrevio.torrevio.R;
import com.torrevio.torrevio.model.AuthUserData;
import com.torrevio.torrevio.model.UserData;
import com.torrevio.torrevio.model.images.ImageCacheManager;
import com.torrevio.torrevio.model.images.RoundedCornerNetworkImageView;
import com.torrevio.torrevio.network.Network;
import com.torrevio.torrevio.ui.mypage.MyPageActivity;
import com.torrevio.torrevio.util.Utils;

import java.util.ArrayList;

public class UserFeedAdapter extends BaseAdapter{
	private final String TAG = "UserListAdapter";

	private LayoutInflater inflater = null;
	/**
	 * Kept by reference and must not be null, since getCount reads its size; only the entries'
	 * userID values are used when rows are drawn.
	 */
	private ArrayList<UserData> mUserList = null;
	/**
	 * Reassigned on every getView call, so it only describes the row being bound at that moment;
	 * the follow listener therefore reads its holder from the button's tag instead.
	 */
	private ViewHolder viewHolder = null;

	private Context mContext = null;
	public UserFeedAdapter(Context mContext, ArrayList<UserData> followerList){
		super();
		inflater = LayoutInflater.from(mContext);
		this.mUserList = followerList;
		this.mContext = mContext;
	}

	/**
	 * Replaces the reference without calling notifyDataSetChanged, so the caller must notify the
	 * list for rows to redraw.
	 */
	public void setUserList(ArrayList<UserData> users){
		mUserList = users;
	}

	@Override
	public int getCount() {
		return mUserList.size();
	}

	@Override
	public UserData getItem(int position) {
		// The row shows the shared map's current copy of the user with this entry's userID, not
		// the list entry object itself.
		return UserData.mapUsers.get(this.mUserList.get(position).userID);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {

		// A null view means a new row: inflate it once, find its child views and keep them in a
		// ViewHolder on the tag, so recycled rows skip the lookups.
		if(v == null){
			viewHolder = new ViewHolder();
			v = inflater.inflate(R.layout.item_user, null);

			viewHolder.mFanImage = (RoundedCornerNetworkImageView)v.findViewById(R.id.img_fan_img);	
			viewHolder.mFanImage.setDefaultImageResId(R.drawable.profile_default);
			viewHolder.mFanImage.setCircular(true);
			viewHolder.mFanName = (TextView)v.findViewById(R.id.txt_file_title);
			viewHolder.mFanStatListen = (TextView)v.findViewById(R.id.txt_stat_listen);
			viewHolder.mFanStatFan = (TextView)v.findViewById(R.id.txt_stat_fan);
			viewHolder.mFanStatRecord = (TextView)v.findViewById(R.id.txt_stat_record);
			viewHolder.mFanisFan = (Button)v.findViewById(R.id.btn_fan);
			viewHolder.mCard = (RelativeLayout)v.findViewById(R.id.layout_card);
			v.setTag(viewHolder);
		}
		else{
			viewHolder = (ViewHolder)v.getTag();
		}

		if(viewHolder == null)	return v;		


		final UserData currentUser = getItem(position);
		System.out.println(currentUser.name +":"+ Integer.toString(currentUser.totalLike));
		String imgProfileUrl = Network.getBaseUrlWithSuffix(Utils.encodeUrl(currentUser.profile));
		viewHolder.mFanImage.setImageUrl(imgProfileUrl, ImageCacheManager.getInstance().getImageLoader());	 
		viewHolder.mFanName.setText(currentUser.name);
		setListen(viewHolder, currentUser.totalHit);
		setRecord(viewHolder , currentUser.totalRecord);
		setFanBtn(currentUser, viewHolder);
		
		// The signed-in user's own row hides the follow button; INVISIBLE keeps its space so the
		// row layout does not shift, and both branches are set because a recycled row may carry
		// the other state.
		if(currentUser.userID.equals(AuthUserData.userData.userID)){
			viewHolder.mFanisFan.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.mFanisFan.setVisibility(View.VISIBLE);
		}

		viewHolder.mFanisFan.setTag(viewHolder);
		// Listeners are replaced on every bind, so a recycled row always acts on the user captured
		// for its current position.
		viewHolder.mFanisFan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewHolder holder = (ViewHolder)v.getTag();
				// Only when clickFollow returns true are the button and follower count redrawn and
				// the user-update local broadcast sent.
				if(currentUser.clickFollow()) {
					setFanBtn(currentUser, holder);
					Intent intentBroadcast = new Intent("com.torrevio.torrevio.broadcast.user.update");
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(intentBroadcast);					
				}
			}
		});
		viewHolder.mCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, MyPageActivity.class);
				intent.removeExtra("idname");
				intent.removeExtra("position");
				intent.putExtra("idname", currentUser.idname);
				intent.putExtra("position", 0);
				mContext.startActivity(intent);
			}
		});
		return v;
	}

	public void setBackground(Button button, Drawable drawable)
	{
		// View.setBackground exists from API 16 (Jelly Bean); older devices use the deprecated
		// setBackgroundDrawable instead.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
		{
			button.setBackgroundDrawable(drawable);
		}
		else
		{
			button.setBackground(drawable);
		}
	}

	public void setFanBtn(UserData currentUser, ViewHolder viewHolder) {
		// The follower count is refreshed here as well, so one call after a follow click updates
		// both the count and the button.
		setFan(viewHolder, currentUser.totalFollower);

		if(currentUser.isFan) {
			setBackground(viewHolder.mFanisFan, mContext.getResources().getDrawable(R.drawable.button_default_blue));	   
			viewHolder.mFanisFan.setText(R.string.is_fan_true);
		} else {
			setBackground(viewHolder.mFanisFan, mContext.getResources().getDrawable(R.drawable.button_default_gray));
			viewHolder.mFanisFan.setText(R.string.is_fan_false);
		}
	}	

	public void setListen(ViewHolder holder, int listen) {
		holder.mFanStatListen.setText(Utils.coolFormat(listen));
	}

	public void setFan(ViewHolder holder, int fan) {
		holder.mFanStatFan.setText(Utils.coolFormat(fan));
	}

	public void setRecord(ViewHolder holder, int record) {
		holder.mFanStatRecord.setText(Utils.coolFormat(record));
	}	

	//viewHolder class
	class ViewHolder{
		public RelativeLayout mCard;	
		public RoundedCornerNetworkImageView mFanImage;
		public TextView mFanName;
		public TextView mFanStatListen;
		public TextView mFanStatFan;
		public TextView mFanStatRecord;
		public Button mFanisFan;
	}
}
