/*
 * Adapts the album list held by an AlbumListController for a ListView, reading the count and items
 * from the controller on each call rather than keeping a copy. Rows reuse their subviews through a
 * ViewHolder stored in each view's tag, and every bind fills the text, images, lock icon and click
 * handlers. The play button passes the row position to the controller's setRecordListInAlbum.
 * Tapping the info area or either image opens AlbumActivity for that album.
 */
package com.torrevio.torrevio.ui.album;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.torrevio.torrevio.R;
import com.torrevio.torrevio.controller.AlbumListController;
import com.torrevio.torrevio.model.AlbumData;
import com.torrevio.torrevio.model.images.ImageCacheManager;
import com.torrevio.torrevio.network.Network;
import com.torrevio.torrevio.util.Utils;

public class AlbumListAdapter extends BaseAdapter {
    private final String TAG = "AlbumListAdapter";
    private LayoutInflater inflater = null;
    AlbumListController albumListController;
    /**
     * Shared across calls and reassigned on every getView, so it refers to the row being bound at
     * that moment.
     */
    private ViewHolder viewHolder = null;
    private Context mContext = null;

    public AlbumListAdapter(Context context, AlbumListController aController) {
        inflater = LayoutInflater.from(context);
        mContext = context;
        albumListController = aController;
    }

    @Override
    public int getCount() {
        return albumListController.getAlbumList().size();
    }

    @Override
    public AlbumData getItem(int position) {
        return albumListController.getAlbum(position);
    }

    @Override
    public long getItemId(int position) {
        // IDs follow row positions, not albums.
        return position;
    }

    /**
     * Caches a row's subviews so recycled rows skip findViewById.
     */
    class ViewHolder {
        public RelativeLayout mContainerInfo;
        public TextView mAlbumName;
        public TextView mUserName;
        public TextView mTrackCount;
        public ImageButton mPlayBtn;
        public LinearLayout mContainerImage;
        public NetworkImageView mBackgroundImage;
        public NetworkImageView mImageMain;
        public ImageView mLock;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;

        final AlbumData album = getItem(position);

        // A null convertView means no recycled row is available, so a new one is inflated and its
        // holder is stored in the tag.
        if (v == null) {
            viewHolder = new ViewHolder();

            // Inflate layout
            v = inflater.inflate(R.layout.item_album, parent, false);

            // Set subviews
            viewHolder.mContainerInfo = (RelativeLayout)v.findViewById(R.id.container_album_info);
            viewHolder.mAlbumName = (TextView)v.findViewById(R.id.txt_album_name);
            viewHolder.mUserName = (TextView)v.findViewById(R.id.txt_album_user_name);
            viewHolder.mTrackCount= (TextView)v.findViewById(R.id.txt_track_count);
            viewHolder.mPlayBtn = (ImageButton)v.findViewById(R.id.btn_card_play);

            viewHolder.mContainerImage = (LinearLayout) v.findViewById(R.id.container_album_img);
            viewHolder.mBackgroundImage = (NetworkImageView) v.findViewById(R.id.background_image_album);
            // The default drawable shows while the network image loads.
            viewHolder.mBackgroundImage.setDefaultImageResId(R.drawable.music_default);
            viewHolder.mImageMain = (NetworkImageView) v.findViewById(R.id.img_album_main);
            viewHolder.mImageMain.setDefaultImageResId(R.drawable.music_default);
            viewHolder.mLock = (ImageView) v.findViewById(R.id.img_lock);

            v.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) v.getTag();
        }

        if(viewHolder != null) {
            viewHolder.mAlbumName.setText(album.title);
            viewHolder.mUserName.setText(album.user.name);
            viewHolder.mTrackCount.setText(Integer.toString(album.tracks));
            {
                // Both images show the same thumbnail: the first path in album.thumbnail, encoded
                // and prefixed with the base URL.
                String thumbUrl = Network.getBaseUrlWithSuffix(Utils.encodeUrl(album.thumbnail.get(0)));
                ImageCacheManager imageCacheManager = ImageCacheManager.getInstance();
                viewHolder.mBackgroundImage.setImageUrl(thumbUrl, imageCacheManager.getImageLoader());
                viewHolder.mImageMain.setImageUrl(thumbUrl, imageCacheManager.getImageLoader());
            }

            // Listeners are replaced on each bind, so a recycled row acts on its new position
            // rather than the one it showed before.
            viewHolder.mPlayBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    albumListController.setRecordListInAlbum(position, true);
                }
            });
            viewHolder.mContainerInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The album is read from the controller at click time, so the ID matches
                    // whatever sits at this position when tapped.
                    String albumID = albumListController.getAlbum(position).albumID;
                    openAlbumPage(albumID);
                }
            });
            viewHolder.mImageMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String albumID = albumListController.getAlbum(position).albumID;
                    openAlbumPage(albumID);
                }
            });
            viewHolder.mBackgroundImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String albumID = albumListController.getAlbum(position).albumID;
                    openAlbumPage(albumID);
                }
            });
            // An isPublic value of 2 shows the lock; both branches set visibility, so a recycled
            // row does not keep a lock from an earlier album.
            if(album.isPublic == 2) {
                viewHolder.mLock.setVisibility(View.VISIBLE);
            } else {
                viewHolder.mLock.setVisibility(View.GONE);
            }
        }

        return v;
    }


    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
    }

    /**
     * Launches AlbumActivity with the "albumID" extra, which its onCreate reads to load the album.
     */
    public void openAlbumPage(String albumID) {
        Intent albumIntent = new Intent(mContext, AlbumActivity.class);
        albumIntent.putExtra("albumID", albumID);
        mContext.startActivity(albumIntent);
    }
}
