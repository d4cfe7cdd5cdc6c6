/*
 * Binds a list of feed entries to ListView rows, choosing a row layout from each entry's feed
 * type. On first use, getView inflates a row and caches its child views in a ViewHolder stored as
 * the row's tag. On every call it fills the header (profile image, description, time) and then,
 * per type, a nested one-record or one-user list and the like, comment, add-to-album and share
 * actions. ListView only recycles a row for a position of the same view type, so binding can rely
 * on the holder fields that the matching inflate branch looked up. A like tap changes the shared
 * RecordData, redraws the like state and sends a local broadcast.
 */
package com.torrevio.torrevio.ui.feed;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrevio.torrevio.Const;
import com.torrevio.torrevio.R;
import com.torrevio.torrevio.model.FeedData;
import com.torrevio.torrevio.model.RecordData;
import com.torrevio.torrevio.model.UserData;
import com.torrevio.torrevio.model.images.ImageCacheManager;
import com.torrevio.torrevio.network.Network;
import com.torrevio.torrevio.ui.album.DialogAddToAlbumFragment;
import com.torrevio.torrevio.ui.comment.CommentActivity;
import com.torrevio.torrevio.ui.mypage.MyPageActivity;
import com.torrevio.torrevio.ui.record.RecordFeedAdapter;
import com.torrevio.torrevio.ui.user.UserFeedAdapter;
import com.torrevio.torrevio.model.images.RoundedCornerNetworkImageView;
import com.torrevio.torrevio.util.Utils;

import java.util.ArrayList;

/**
 * Adapter for the main feed; each row's layout and actions depend on the FeedData type of the
 * entry at that position.
 */
public class FeedListAdapter extends BaseAdapter {
    private final String TAG = "NewsFeedAdapter";
    /**
     * Used for inflating, reading resources and starting activities. The add-to-album action casts
     * it to Activity, so it has to be one.
     */
    private Context mContext = null;
    /**
     * Holds the caller's list by reference, so items the caller adds or removes show up here
     * without copying.
     */
    public ArrayList<FeedData> mNewsfeeds = new ArrayList<FeedData>();

    /**
     * Each bind replaces these with a new nested adapter, so they only ever point at the adapter
     * of the most recently bound row.
     */
    private RecordFeedAdapter mRecordAdapter;
    private UserFeedAdapter mUserAdapter;

    /**
     * View type ids returned by getItemViewType. ListView expects ids from 0 up to
     * getViewTypeCount() - 1, and these five run 0 to 4.
     */
    public static final int TYPE_LIKE_RECORD = 0;
    public static final int TYPE_UPLOAD_RECORD = 1;
    public static final int TYPE_FOLLOW_USER = 2;
    public static final int TYPE_CREATE_ALBUM = 3;
    public static final int TYPE_WRITE_COMMENT_TO_RECORD = 4;

    public FeedListAdapter(Context a_context, ArrayList<FeedData> a_newsfeeds) {
        mContext = a_context;
        mNewsfeeds = a_newsfeeds;
    }

    /**
     * Only swaps the reference. The list redraws only once notifyDataSetChanged is called on this
     * adapter afterwards.
     */
    public void setNewsFeedData(ArrayList<FeedData> a_newsfeeds) {
        mNewsfeeds = a_newsfeeds;
    }


    @Override
    public int getCount() {
        return mNewsfeeds.size();
    }

    @Override
    public FeedData getItem(int position) {
        return mNewsfeeds.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so an id names a slot in the list rather than a particular feed
        // entry.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Gives each feed type its own id. For example, a FOLLOW_USER entry yields 2, so ListView
        // only passes views inflated from the artist layout back as convertView for rows of that
        // type.
        switch (getItem(position).type) {
            case LIKE_RECORD:
                return TYPE_LIKE_RECORD;
            case UPLOAD_RECORD:
                return TYPE_UPLOAD_RECORD;
            case FOLLOW_USER:
                return TYPE_FOLLOW_USER;
            case CREATE_ALBUM:
                return TYPE_CREATE_ALBUM;
            case WRITE_COMMENT_TO_RECORD:
                return TYPE_WRITE_COMMENT_TO_RECORD;
        }
        return -1;
    }

    @Override
    public int getViewTypeCount() {
        // Reports as many view types as Const.FEED_TYPE has constants.
        return Const.FEED_TYPE.values().length;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View item = convertView;
        ViewHolder holder;
        // Both the inflate branch and the bind switch read this one entry's type, so the layout
        // chosen and the fields bound always agree.
        final FeedData newsfeed = getItem(position);

        if(item == null) { //없으면 item을 만들어 준다.
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            holder = new ViewHolder();
            // Upload and like rows use the record layout with every action view. Follow rows use
            // the artist layout with a nested user list. Album and comment rows share the comment
            // layout, and only comment rows look up the action buttons and content text. Holder
            // fields that a branch doesn't look up stay null.
            switch (newsfeed.type) {
                case UPLOAD_RECORD:
                    item = inflater.inflate(R.layout.item_feed_record, null);
                    holder.img_profile = (RoundedCornerNetworkImageView)item.findViewById(R.id.img_feed_profile);
                    holder.txt_description = (TextView)item.findViewById(R.id.txt_feed_description);
                    holder.txt_time = (TextView)item.findViewById(R.id.txt_feed_time);

                    holder.list_feed_record = (ListView)item.findViewById(R.id.list_feed_record);
                    // The nested list is made non-clickable and divider-free so it reads as part
                    // of the card.
                    holder.list_feed_record.setClickable(false);
                    holder.list_feed_record.setDivider(null);

                    holder.btn_like = (RelativeLayout)item.findViewById(R.id.btn_like);
                    holder.btn_comment = (RelativeLayout)item.findViewById(R.id.btn_comment);
                    holder.btn_add_album = (RelativeLayout)item.findViewById(R.id.btn_add_album);
                    holder.btn_share = (RelativeLayout)item.findViewById(R.id.btn_share);
                    holder.txt_like = (TextView)item.findViewById(R.id.txt_like);
                    holder.txt_content = (TextView)item.findViewById(R.id.txt_feed_content);
                    break;
                case LIKE_RECORD:
                    item = inflater.inflate(R.layout.item_feed_record, null);
                    holder.img_profile = (RoundedCornerNetworkImageView)item.findViewById(R.id.img_feed_profile);
                    holder.txt_description = (TextView)item.findViewById(R.id.txt_feed_description);
                    holder.txt_time = (TextView)item.findViewById(R.id.txt_feed_time);

                    holder.list_feed_record = (ListView)item.findViewById(R.id.list_feed_record);
                    holder.list_feed_record.setClickable(false);
                    holder.list_feed_record.setDivider(null);

                    holder.btn_like = (RelativeLayout)item.findViewById(R.id.btn_like);
                    holder.btn_comment = (RelativeLayout)item.findViewById(R.id.btn_comment);
                    holder.btn_add_album = (RelativeLayout)item.findViewById(R.id.btn_add_album);
                    holder.btn_share = (RelativeLayout)item.findViewById(R.id.btn_share);
                    holder.txt_like = (TextView)item.findViewById(R.id.txt_like);
                    holder.txt_content = (TextView)item.findViewById(R.id.txt_feed_content);
                    break;
                case FOLLOW_USER:
                    item = inflater.inflate(R.layout.item_feed_artist, null);
                    holder.img_profile = (RoundedCornerNetworkImageView)item.findViewById(R.id.img_feed_profile);
                    holder.txt_description = (TextView)item.findViewById(R.id.txt_feed_description);
                    holder.txt_time = (TextView)item.findViewById(R.id.txt_feed_time);

                    holder.list_feed_user = (ListView)item.findViewById(R.id.list_feed_user);
                    holder.list_feed_user.setClickable(false);
                    holder.list_feed_user.setDivider(null);
                    break;
                case CREATE_ALBUM:
                    item = inflater.inflate(R.layout.item_feed_comment, null);
                    holder.img_profile = (RoundedCornerNetworkImageView)item.findViewById(R.id.img_feed_profile);
                    holder.txt_description = (TextView)item.findViewById(R.id.txt_feed_description);
                    holder.txt_time = (TextView)item.findViewById(R.id.txt_feed_time);

                    holder.list_feed_record = (ListView)item.findViewById(R.id.list_feed_record);
                    holder.list_feed_record.setClickable(false);
                    holder.list_feed_record.setDivider(null);
                    break;
                case WRITE_COMMENT_TO_RECORD:
                    item = inflater.inflate(R.layout.item_feed_comment, null);
                    holder.img_profile = (RoundedCornerNetworkImageView)item.findViewById(R.id.img_feed_profile);
                    holder.txt_description = (TextView)item.findViewById(R.id.txt_feed_description);
                    holder.txt_time = (TextView)item.findViewById(R.id.txt_feed_time);

                    holder.txt_content = (TextView)item.findViewById(R.id.txt_feed_content);
                    holder.list_feed_record = (ListView)item.findViewById(R.id.list_feed_record);
                    holder.list_feed_record.setClickable(false);
                    holder.list_feed_record.setDivider(null);

                    holder.btn_like = (RelativeLayout)item.findViewById(R.id.btn_like);
                    holder.btn_comment = (RelativeLayout)item.findViewById(R.id.btn_comment);
                    holder.btn_add_album = (RelativeLayout)item.findViewById(R.id.btn_add_album);
                    holder.btn_share = (RelativeLayout)item.findViewById(R.id.btn_share);
                    holder.txt_like = (TextView)item.findViewById(R.id.txt_like);
                    break;
            }
            // Keeping the holder as the tag lets later reuse of this view skip every findViewById
            // lookup.
            item.setTag(holder);
        } else {
            holder = (ViewHolder)item.getTag();
        }

        if (holder != null) {
            //feed 프로필 셋팅
            String imgUrl = Network.getBaseUrlWithSuffix(Utils.encodeUrl(newsfeed.userProfileUrl));
            imgUrl = Network.getBaseUrlWithSuffix(Utils.encodeUrl(imgUrl));

            // The URL is set on every bind, so a recycled row swaps in the current entry's image.
            // Loading goes through the shared ImageCacheManager loader.
            holder.img_profile.setImageUrl(imgUrl, ImageCacheManager.getInstance().getImageLoader());
            // Tapping the profile image or the description opens MyPageActivity for the entry's
            // user, passing the user's idname and a position extra of 1.
            holder.img_profile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, MyPageActivity.class);
                    intent.putExtra("idname", newsfeed.userIdname);
                    intent.putExtra("position", 1);
                    mContext.startActivity(intent);
                }
            });

            //description 셋팅
            holder.txt_description.setText(newsfeed.getDescription(mContext), TextView.BufferType.SPANNABLE);
            holder.txt_description.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, MyPageActivity.class);
                    intent.putExtra("idname", newsfeed.userIdname);
                    intent.putExtra("position", 1);
                    mContext.startActivity(intent);
                }
            });

            //time 셋팅
            holder.txt_time.setText(Utils.getDateString(newsfeed.createdAt));

            //content 셋팅
            switch (newsfeed.type) {
                // Upload and like rows both bind the record: description text, a one-record nested
                // list, like state and four action listeners. The listeners are set again on every
                // bind because a recycled row still carries listeners that captured the previous
                // entry.
                case UPLOAD_RECORD:
                case LIKE_RECORD:
                    if (newsfeed.type == Const.FEED_TYPE.WRITE_COMMENT_TO_RECORD) {
                        holder.txt_content.setText(newsfeed.contentComment.text);
                    } else {
                        holder.txt_content.setText(newsfeed.contentRecord.description);
                    }
                    addRecordAdapter(holder, newsfeed.contentRecord);
                    setLikeInfo(holder, newsfeed.contentRecord);
                    // Storing the holder on the button lets the click handler reach this row's
                    // views through the clicked view itself.
                    holder.btn_like.setTag(holder);
                    holder.btn_like.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ViewHolder holder = (ViewHolder) v.getTag();
                            // clickLike's boolean result gates both the redraw and the broadcast.
                            // When it returns false, nothing on screen changes.
                            if (newsfeed.contentRecord.clickLike()) {
                                setLikeInfo(holder, newsfeed.contentRecord);

                                // LocalBroadcastManager delivers this action only to receivers
                                // registered inside the same app process.
                                Intent intentBroadcast = new Intent("com.torrevio.torrevio.broadcast.record.update");
                                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intentBroadcast);
                            }
                        }
                    });
                    holder.btn_comment.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the comment screen with the record's id, image and comment
                            // count as extras under these string keys.
                            Intent intent = new Intent(mContext, CommentActivity.class);
                            intent.putExtra("recordID", newsfeed.contentRecord.recordID);
                            intent.putExtra("imageUrl", newsfeed.contentRecord.image);
                            intent.putExtra("reflyCount", newsfeed.contentRecord.comment);
                            mContext.startActivity(intent);
                        }
                    });
                    holder.btn_add_album.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The cast runs only when the button is tapped, so a non-Activity
                            // context fails at tap time with ClassCastException rather than at
                            // bind time.
                            Activity activity = (Activity)mContext;
                            DialogFragment newFragment = DialogAddToAlbumFragment.newInstance(newsfeed.contentRecord);
                            newFragment.show(activity.getFragmentManager(), "dialog");
                        }
                    });
                    holder.btn_share.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The share text is a fixed base address followed by the record's
                            // share path. It goes out as plain text through ACTION_SEND, so the
                            // system lets the user pick the receiving app.
                            String mShareUri = "https://www.musicshare.example/"+newsfeed.contentRecord.getShareUrl();
                            if (mShareUri != null) {
                                Intent sendIntent = new Intent();
                                sendIntent.setAction(Intent.ACTION_SEND);
                                sendIntent.putExtra(Intent.EXTRA_TEXT, mShareUri);
                                sendIntent.setType("text/plain");
                                mContext.startActivity(sendIntent);
                            }
                        }
                    });
                    break;
                // The artist layout has no content text or action buttons, so this branch fills
                // only the nested user list.
                case FOLLOW_USER:
                    addUserAdapter(holder, newsfeed.contentUser);
                    break;
                // Album rows show only the header fields bound above.
                case CREATE_ALBUM:
                    //content 없음
                    break;
                // Same binding as upload and like rows, except the content text comes from the
                // entry's comment rather than the record description.
                case WRITE_COMMENT_TO_RECORD:
                    holder.txt_content.setText(newsfeed.contentComment.text);
                    addRecordAdapter(holder, newsfeed.contentRecord);
                    setLikeInfo(holder, newsfeed.contentRecord);
                    holder.btn_like.setTag(holder);
                    holder.btn_like.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ViewHolder holder = (ViewHolder) v.getTag();
                            if (newsfeed.contentRecord.clickLike()) {
                                setLikeInfo(holder, newsfeed.contentRecord);

                                Intent intentBroadcast = new Intent("com.torrevio.torrevio.broadcast.record.update");
                                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intentBroadcast);
                            }
                        }
                    });
                    holder.btn_comment.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, CommentActivity.class);
                            intent.putExtra("recordID", newsfeed.contentRecord.recordID);
                            intent.putExtra("imageUrl", newsfeed.contentRecord.image);
                            intent.putExtra("reflyCount", newsfeed.contentRecord.comment);
                            mContext.startActivity(intent);
                        }
                    });
                    holder.btn_add_album.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Activity activity = (Activity)mContext;
                            DialogFragment newFragment = DialogAddToAlbumFragment.newInstance(newsfeed.contentRecord);
                            newFragment.show(activity.getFragmentManager(), "dialog");
                        }
                    });
                    holder.btn_share.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String mShareUri = "https://www.musicshare.example/"+newsfeed.contentRecord.getShareUrl();
                            if (mShareUri != null) {
                                Intent sendIntent = new Intent();
                                sendIntent.setAction(Intent.ACTION_SEND);
                                sendIntent.putExtra(Intent.EXTRA_TEXT, mShareUri);
                                sendIntent.setType("text/plain");
                                mContext.startActivity(sendIntent);
                            }
                        }
                    });
                    break;
            }
        }

        return item;
    }

    /**
     * Builds a new RecordFeedAdapter around the single record on every bind and attaches it to the
     * row's nested list. The field is overwritten each time.
     */
    public void addRecordAdapter(ViewHolder holder, RecordData contentRecord) {
        mRecordAdapter = new RecordFeedAdapter(mContext, contentRecord);
        holder.list_feed_record.setAdapter(mRecordAdapter);
    };

    /**
     * Wraps the single user in a one-element list, because UserFeedAdapter takes a list.
     */
    public void addUserAdapter(ViewHolder holder, UserData contentUser) {
        ArrayList<UserData> users = new ArrayList<UserData>();
        users.add(contentUser);
        mUserAdapter = new UserFeedAdapter(mContext, users);
        holder.list_feed_user.setAdapter(mUserAdapter);
    };

    /**
     * Uses the active icon and colour when isLike is true and the plain ones otherwise. It runs at
     * bind time and again after a successful like tap, so the button always reflects the record's
     * current flag.
     */
    public void setLikeInfo(ViewHolder holder, RecordData recordData) {
        if(recordData.isLike) {
            holder.txt_like.setCompoundDrawablesWithIntrinsicBounds(R.drawable.card_icon_like_active, 0, 0, 0);;
            holder.txt_like.setTextColor(mContext.getResources().getColor(R.color.btn_like_active) );
        } else {
            holder.txt_like.setCompoundDrawablesWithIntrinsicBounds(R.drawable.card_icon_like, 0, 0, 0);;
            holder.txt_like.setTextColor(mContext.getResources().getColor(R.color.btn_like));
        }
    }

    /**
     * Caches a row's child views. The set of non-null fields depends on which layout the row was
     * inflated from.
     */
    class ViewHolder {
        public RoundedCornerNetworkImageView img_profile;
        public TextView txt_description;
        public TextView txt_time;
        public TextView txt_content;

        public ListView list_feed_record;
        public ListView list_feed_user;

        public RelativeLayout btn_like;
        public RelativeLayout btn_comment;
        public RelativeLayout btn_add_album;
        public RelativeLayout btn_share;
        public TextView txt_like;
    }
}
