/*
 * List adapter for recommended users, where each row shows a profile image, a name, three counts
 * and a checkbox. Check state lives in a map keyed by user ID, which setUserList fills with true.
 * The row checkbox and the whole card both flip that entry, and each flip recomputes the master
 * checkbox handed in through the constructor, so it stays checked only while every user is.
 * setUserList must run before rows are drawn, since getView and getCheck read the map.
 */
package com.torrevio.torrevio.ui.login;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrevio.torrevio.R;
import com.torrevio.torrevio.model.UserData;
import com.torrevio.torrevio.model.images.ImageCacheManager;
import com.torrevio.torrevio.model.images.RoundedCornerNetworkImageView;
import com.torrevio.torrevio.network.Network;
import com.torrevio.torrevio.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class RecommendUserListAdapter extends BaseAdapter {

    private final String TAG = RecommendUserListAdapter.class.getSimpleName();

    private LayoutInflater inflater           = null;
    private ArrayList<UserData> mUserList     = null;
    /**
     * Maps user ID to a checked flag; only setUserList creates it, so it is null until that method
     * runs.
     */
    private HashMap<String, Boolean> mCheckList = null;
    /**
     * Holds whichever holder getView touched last; each click handler reads its own holder from
     * the view tag instead.
     */
    private ViewHolder viewHolder = null;
    private Context mContext = null;
    private Fragment fragment       = null;
    private CheckBox mCheckBox = null;

    /**
     * Replaces both the list and the map and marks every user checked; duplicate IDs collapse into
     * one entry.
     */
    public void setUserList(ArrayList<UserData> userList) {
        mUserList = userList;
        mCheckList = new HashMap();
        for (UserData userData:userList){
            mCheckList.put(userData.userID, true);
        }
    }
    public void setCheck(String userID, boolean isChecked) {
        mCheckList.remove(userID);
        mCheckList.put(userID, isChecked);
    }
    /**
     * The ID must already be in the map, because the stored Boolean is unboxed on return.
     */
    public boolean getCheck(String userID) {
        return mCheckList.get(userID);
    }
    public ArrayList<UserData> getUserList() {
        return mUserList;
    }

    public RecommendUserListAdapter(Context context, ArrayList<UserData> userList, Fragment fragment, CheckBox checkBox) {
        inflater = LayoutInflater.from(context);
        mUserList = userList;
        this.fragment = fragment;
        mContext = context;
        mCheckBox = checkBox;
    }

    @Override
    public int getCount() {
        return mUserList.size();
    }

    @Override
    public UserData getItem(int position) {
        // Rows render the entry from the shared UserData.mapUsers, looked up by ID, not the list
        // element itself, so the ID must be present there too.
        return UserData.mapUsers.get(mUserList.get(position).userID);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        UserData currentUser = getItem(position);

        // A new row is inflated and its views are cached in a ViewHolder set as the tag; a
        // recycled row reuses that holder.
        if ( v == null ) {
            viewHolder = new ViewHolder();
            v = inflater.inflate(R.layout.item_user_recommend, null);

            viewHolder.mFanImage = (RoundedCornerNetworkImageView) v.findViewById(R.id.img_fan_img);
            viewHolder.mFanImage.setDefaultImageResId(R.drawable.profile_default);
            viewHolder.mFanImage.setCircular(true);
            viewHolder.mFanName = (TextView) v.findViewById(R.id.txt_file_title);
            viewHolder.mFanStatListen = (TextView) v.findViewById(R.id.txt_stat_listen);
            viewHolder.mFanStatFan = (TextView) v.findViewById(R.id.txt_stat_fan);
            viewHolder.mFanStatRecord = (TextView) v.findViewById(R.id.txt_stat_record);
            viewHolder.mCheckboxFan = (CheckBox)v.findViewById(R.id.checkBox_fan);
            viewHolder.mCard = (RelativeLayout) v.findViewById(R.id.layout_card);
            viewHolder.mUserData = currentUser;
            v.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) v.getTag();
        }

        if (viewHolder != null) {
            // a recycled view must point at the user it now shows
            viewHolder.mUserData = currentUser;
            String url = Network.getBaseUrlWithSuffix(Utils.encodeUrl(currentUser.profile));
            viewHolder.mFanImage.setImageUrl(url, ImageCacheManager.getInstance().getImageLoader());
            viewHolder.mFanName.setText(currentUser.name);
            viewHolder.mCheckboxFan.setChecked(mCheckList.get(currentUser.userID));
            // Tagging the checkbox and the card with the holder lets the listeners find the row's
            // current user even after the view is recycled for another position.
            viewHolder.mCheckboxFan.setTag(viewHolder);
            viewHolder.mCheckboxFan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewHolder viewHolder = (ViewHolder) v.getTag();
                    boolean mCheck = false;
                    // Flips the stored flag, so true becomes false and false becomes true, then
                    // writes it back and mirrors it on the checkbox.
                    if (!mCheckList.get(viewHolder.mUserData.userID)) {
                        mCheck = true;
                    } else {
                        mCheck = false;
                    }
                    mCheckList.remove(viewHolder.mUserData.userID);
                    mCheckList.put(viewHolder.mUserData.userID, mCheck);
                    viewHolder.mCheckboxFan.setChecked(mCheck);

                    setCheckAll();
                }
            });
            viewHolder.mCard.setTag(viewHolder);
            // Tapping anywhere on the card performs the same toggle as the checkbox.
            viewHolder.mCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewHolder viewHolder = (ViewHolder) v.getTag();
                    boolean mCheck = false;
                    if (!mCheckList.get(viewHolder.mUserData.userID)) {
                        mCheck = true;
                    } else {
                        mCheck = false;
                    }
                    mCheckList.remove(viewHolder.mUserData.userID);
                    mCheckList.put(viewHolder.mUserData.userID, mCheck);
                    viewHolder.mCheckboxFan.setChecked(mCheck);

                    setCheckAll();
                }
            });

            // The three stat views show totalHit, totalFollower and totalRecord, each formatted by
            // Utils.coolFormat.
            setListen(viewHolder, currentUser.totalHit);
            setFan(viewHolder, currentUser.totalFollower);
            setRecord(viewHolder, currentUser.totalRecord);
        }
        return v;
    }

    /**
     * Sets the master checkbox only when every entry in the map is true; a single false entry
     * clears it, and an empty map counts as all checked.
     */
    public void setCheckAll () {
        boolean checked = true;
        for (String key:mCheckList.keySet()) {
            if (mCheckList.get(key)) {

            } else {
                checked = false;
            }
        }
        if (checked) {
            mCheckBox.setChecked(true);
        } else {
            mCheckBox.setChecked(false);
        }

    }

    class ViewHolder {
        public RoundedCornerNetworkImageView mFanImage;
        public TextView mFanName;

        public TextView mFanStatListen;
        public TextView mFanStatFan;
        public TextView mFanStatRecord;

        public CheckBox mCheckboxFan;

        public RelativeLayout mCard;

        public UserData mUserData;
    }

    public void setBackground(Button button, Drawable drawable){
        // setBackground exists only from API 16, so older releases use the deprecated
        // setBackgroundDrawable.
        if(Build.VERSION.SDK_INT < 16){
            button.setBackgroundDrawable(drawable);
        } else {
            button.setBackground(drawable);
        }
    }

    /**
     * 재생 수 설정;
     * @param viewHolder
     */
    public void setListen(ViewHolder viewHolder, int hit) {
        viewHolder.mFanStatListen.setText(Utils.coolFormat(hit));
    }

    /**
     * 팬 수 설정;
     * @param viewHolder
     */
    public void setFan(ViewHolder viewHolder, int fan) {
        viewHolder.mFanStatFan.setText(Utils.coolFormat(fan));
    }

    /**
     * 레코드 수 설정;
     * @param viewHolder
     */
    public void setRecord(ViewHolder viewHolder, int record) {
        viewHolder.mFanStatRecord.setText(Utils.coolFormat(record));
    }
}
