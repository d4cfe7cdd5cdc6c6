/*
 * Shows NotificationData rows in a list, reusing row views through a ViewHolder kept in each
 * view's tag. Each bind loads the notification image by URL, sets the spannable text and formatted
 * date, and attaches a click handler. A click marks the notification checked and opens a record,
 * user or comment page chosen by notification type, with the target parsed from contentUrl.
 */
package com.torrevio.torrevio.ui.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrevio.torrevio.R;
import com.torrevio.torrevio.model.AccessPageModel;
import com.torrevio.torrevio.model.NotificationData;
import com.torrevio.torrevio.model.images.ImageCacheManager;
import com.torrevio.torrevio.network.Network;
import com.torrevio.torrevio.model.images.RoundedCornerNetworkImageView;
import com.torrevio.torrevio.util.Utils;

import java.util.ArrayList;

public class NotificationListAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;
    /**
     * Reassigned on every getView call to the holder of the row being bound; it is not read
     * outside getView.
     */
    private ViewHolder viewHolder = null;
    private Context mContext = null;

    private ArrayList<NotificationData> mNotifications = new ArrayList<>();

    public NotificationListAdapter(Context context, ArrayList<NotificationData> notifications) {
        mContext = context;
        this.inflater = LayoutInflater.from(context);
        setNotificationDatas(notifications);
    }

    public void setNotificationDatas(ArrayList<NotificationData> notifications) {
        // Only replaces the list reference; this method does not call notifyDataSetChanged.
        mNotifications = notifications;
    }

    public int getCount() {
        return mNotifications.size();
    }

    public NotificationData getItem(int position) {
        return mNotifications.get(position);
    }

    public long getItemId(int position) {
        // Uses the position as the ID, so IDs are not stable when the list changes.
        return position;
    }

    public View getView(int position, View view, ViewGroup parent) {
        View v = view;
        final NotificationData notification = getItem(position);

        if (v == null) {
            //ViewHolder생성
            viewHolder = new ViewHolder();

            v = inflater.inflate(R.layout.item_notification, null);
            viewHolder.layout_card = (RelativeLayout) v.findViewById(R.id.layout_card);
            viewHolder.img_user = (RoundedCornerNetworkImageView) v.findViewById(R.id.img_user_img);
            // The default image shows while the URL loads or if it fails to load.
            viewHolder.img_user.setDefaultImageResId(R.drawable.music_default);

            viewHolder.txt_description = (TextView) v.findViewById(R.id.txt_file_title);
            viewHolder.txt_time = (TextView) v.findViewById(R.id.txt_time);

            // Keeps the holder on the view so a recycled view skips the findViewById lookups.
            v.setTag(viewHolder);
        } else {
            //ViewHolder재사용
            viewHolder = (ViewHolder) v.getTag();
        }

        if (viewHolder != null) {
            // imageview profile
            String url = Network.getBaseUrlWithSuffix(Utils.encodeUrl(notification.image));
            url = Network.getBaseUrlWithSuffix(Utils.encodeUrl(url));
            // Loads through the shared ImageLoader from ImageCacheManager, so every row uses the
            // same loader.
            viewHolder.img_user.setImageUrl(url,  ImageCacheManager.getInstance().getImageLoader());

            // notification description
            viewHolder.txt_description.setText(notification.getNotificationText(mContext), TextView.BufferType.SPANNABLE);
            viewHolder.txt_time.setText(Utils.getDateString(notification.createdAt));

            // A new listener on each bind captures this position's notification, so a recycled
            // card opens the item it now shows.
            viewHolder.layout_card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notification.setCheck();

                    // Like and upload notifications open the record, follows open the user page
                    // with the ID name and 0, and comment or tag notifications open the record's
                    // comments. Any other type is only marked checked.
                    switch (notification.type) {
                        case LIKE_RECORD:
                        case UPLOAD_RECORD:
                            AccessPageModel.openRecordPage(AccessPageModel.getRecordIDFromUrl(notification.contentUrl), mContext);
                            break;
                        case FOLLOW_USER:
                            AccessPageModel.openMyPage(AccessPageModel.getIdnameFromUrl(notification.contentUrl), 0, mContext);
                            break;
                        case WRITE_COMMENT_TO_RECORD:
                        case TAG_RECORD:
                            AccessPageModel.openCommentPage(AccessPageModel.getRecordIDFromUrl(notification.contentUrl), mContext);
                            break;
                    }
                }
            });
        }
        return v;
    }

    class ViewHolder {
        public RelativeLayout layout_card;
        public RoundedCornerNetworkImageView img_user;
        public TextView txt_description;
        public TextView txt_time;
    }
}
