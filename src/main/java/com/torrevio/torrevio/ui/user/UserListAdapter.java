/*
 * Adapts a list of users to recycled item_user rows showing a profile image, name, three formatted
 * counters and a follow button. The list gives the order and user IDs, while getItem reads the
 * displayed data from the shared UserData.mapUsers. refill updates the list in place and notifies
 * the view, while setUserList only swaps the reference. checkUserList builds a filtered copy
 * without touching adapter state. In getView, child views are cached in a ViewHolder on each row's
 * tag, and listeners are rebound per row: follow clicks go through UserData.clickFollow and
 * broadcast a local user-update, and card clicks open MyPageActivity.
 */
package com.torrevio.torrevio.ui.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.app.Fragment;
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

public class UserListAdapter extends BaseAdapter{
    private final String TAG = "UserListAdapter";

    private LayoutInflater inflater = null;
    /**
     * Shared with the caller that passed it in, so refill's clear and addAll change the caller's
     * list too.
     */
    private ArrayList<UserData> mUserList = null;
    /**
     * Overwritten on each getView call; the follow listener reads its holder from the button's
     * tag, so it never depends on this field.
     */
    private ViewHolder viewHolder = null;
    private Fragment fragment = null;
    private Context mContext = null;

    /**
     * followerList is kept by reference and must not be null, since getCount reads its size.
     */
    public UserListAdapter(Context mContext, ArrayList<UserData> followerList, Fragment fragment){
        super();
        inflater = LayoutInflater.from(mContext);
        this.mUserList = followerList;
        this.fragment = fragment;
        this.mContext = mContext;
    }

    /**
     * Clears the held list in place before copying, so if items is that same list it is emptied
     * first and the adapter ends up with no rows. notifyDataSetChanged then redraws the visible
     * rows.
     */
    public void refill(ArrayList<UserData> items) {
        mUserList.clear();
        mUserList.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Returns a new list of the entries whose userID is set and leaves the adapter's list alone.
     * Example: [A with ID, null, B with no ID] gives [A]; the null entry throws on the first
     * print, and the catch logs it and leaves it out. A null argument throws at size() before the
     * loop and is not caught.
     */
    public ArrayList<UserData> checkUserList(ArrayList<UserData> followerList) {
        ArrayList<UserData> result = new ArrayList<>();
        System.out.println("Size: " + followerList.size());
        for(UserData userData : followerList) {
            try {
                System.out.println("=====a");
                System.out.println(userData.userID);
                if(userData != null) {
                    if(userData.userID != null) {
                        System.out.println("=====b");
                        result.add(userData);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Swaps the reference without notifying, so the caller must call notifyDataSetChanged
     * afterwards.
     */
    public void setUserList(ArrayList<UserData> mUserList){
        this.mUserList = mUserList;
    }

    @Override
    public int getCount() {
        return mUserList.size();
    }

    @Override
    public UserData getItem(int position) {
        // Looks the user up in the shared map by this entry's userID, so the row reflects the
        // map's current copy of that user.
        return UserData.mapUsers.get(this.mUserList.get(position).userID);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {

        // A null view means a new row: inflate it, find its child views once and store them in a
        // ViewHolder on the tag for later reuse.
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
        String imgProfileUrl = Network.getBaseUrlWithSuffix(Utils.encodeUrl(currentUser.profile));
        viewHolder.mFanImage.setImageUrl(imgProfileUrl, ImageCacheManager.getInstance().getImageLoader());
        viewHolder.mFanName.setText(currentUser.name);
        setListen(viewHolder, currentUser.totalHit);
        setRecord(viewHolder , currentUser.totalRecord);
        setFanBtn(currentUser, viewHolder);

        // Hides the follow button on the signed-in user's own row; INVISIBLE keeps its space, and
        // both branches are set because a recycled row may carry the other state.
        if(currentUser.userID.equals(AuthUserData.userData.userID)){
            viewHolder.mFanisFan.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.mFanisFan.setVisibility(View.VISIBLE);
        }

        // Listeners are set again on every bind, so a recycled row acts on the user captured for
        // its current position, not on an earlier one.
        viewHolder.mFanisFan.setTag(viewHolder);
        viewHolder.mFanisFan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewHolder holder = (ViewHolder)v.getTag();
                // The button, follower count and local user-update broadcast change only when
                // clickFollow reports true.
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
        // The follower count is redrawn here as well, so both initial binding and a follow click
        // refresh the count together with the button style.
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
