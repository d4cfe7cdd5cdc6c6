/*
 * Shows a user's albums as a grid in one MyPage tab and loads them in pages of 12 through
 * AlbumListController. The controller holds the grid view, its adapter and the album list.
 * onCreateView wires up a header with the album count and an empty-state view, plus a loading
 * footer. onResume clears the list and reloads it, and onScroll asks for the next page when the
 * end of the grid is visible. On the signed-in user's own profile, the header also has a button
 * that opens a create-album dialog using the controller's adapter and list.
 */
package com.torrevio.torrevio.ui.mypage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrevio.torrevio.R;
import com.torrevio.torrevio.controller.AlbumListController;
import com.torrevio.torrevio.lib.ScrollTabHolderFragment;
import com.torrevio.torrevio.model.AuthUserData;
import com.torrevio.torrevio.model.RecordData;
import com.torrevio.torrevio.model.UserData;
import com.torrevio.torrevio.ui.album.DialogCreateAlbumFragment;
import com.torrevio.torrevio.ui.widget.GridViewHF;

public class AlbumFragment extends ScrollTabHolderFragment implements AbsListView.OnScrollListener {

    private final String TAG = AlbumFragment.class.getSimpleName();
    private static final String ARG_POSITION = "position";

    /**
     * Replaced by a fresh controller in onCreate; the instance that onCreateView wires up is that
     * one.
     */
    public AlbumListController albumListController = new AlbumListController();

    /**
     * Tab index read from the arguments and passed along with every scroll event to the tab
     * holder.
     */
    private int mPosition;
    private UserData mUserData;

    int scrollY = -1;

    private RelativeLayout mNoContentsView;
    private ImageView mNoContentsImgView;
    private TextView mNoContentsTextView;

    /**
     * The position goes into the fragment arguments, which Android restores when it recreates the
     * fragment, so onCreate can read it back.
     */
    public static Fragment newInstance(int position) {
        AlbumFragment f = new AlbumFragment();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        f.setArguments(b);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPosition = getArguments().getInt(ARG_POSITION);
        // The host must be a MyPageActivity; the cast fails otherwise, and mUserData decides whose
        // albums are listed.
        mUserData = ((MyPageActivity) getActivity()).mUserData;
        albumListController = new AlbumListController();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mypage_album, null);

        albumListController.init(getActivity(), this);
        albumListController.mListView = (GridViewHF) view.findViewById(R.id.gridView);
        View footerView;
        // Compares the shown user's ID with the signed-in user's, so only the owner gets the
        // add-album header.
        if (mUserData.userID.equals(AuthUserData.userData.userID)) {
            // Despite its name, this view becomes the grid's header view further down.
            footerView = inflater.inflate(R.layout.view_mypage_add_header_placeholder, albumListController.mListView, false);
            ((TextView) footerView.findViewById(R.id.list_header_add_text)).setText(R.string.add_to_album_new_album);
            RelativeLayout mBtnAdd = (RelativeLayout) footerView.findViewById(R.id.btn_add);
            mBtnAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DialogCreateAlbumFragment newFragment = DialogCreateAlbumFragment.newInstance();
                    // The dialog gets the same adapter and list objects the grid is using, not
                    // separate ones.
                    newFragment.mAlbumAdapter = albumListController.getListAdapter();
                    newFragment.mAlbumList = albumListController.getAlbumList();
                    newFragment.show(getActivity().getFragmentManager(), "dialog");
                }
            });
        } else {
            footerView = inflater.inflate(R.layout.view_mypage_header_placeholder, albumListController.mListView, false);
        }

        ImageView mHeaderIcon = (ImageView) footerView.findViewById(R.id.list_header_icon);
        TextView mHeaderTextPre = (TextView) footerView.findViewById(R.id.list_header_text_pre);
        TextView mHeaderTextCount = (TextView) footerView.findViewById(R.id.list_header_text_count);
        TextView mHeaderTextPost = (TextView) footerView.findViewById(R.id.list_header_text_post);

        mHeaderIcon.setImageResource(R.drawable.icon_album);
        mHeaderTextPre.setText(R.string.count_album_pre);
        // The count comes from the user data, not from the albums loaded so far.
        mHeaderTextCount.setText(Integer.toString(mUserData.totalAlbum));
        mHeaderTextPost.setText(R.string.count_album_post);

        mNoContentsView = (RelativeLayout) footerView.findViewById(R.id.no_contents);
        // Starts hidden. It appears only when the controller reports no albums, and onRefresh
        // hides it again.
        mNoContentsView.setVisibility(View.GONE);
        mNoContentsImgView = (ImageView) footerView.findViewById(R.id.no_contents_img);
        mNoContentsImgView.setImageResource(R.drawable.no_record_gray);
        mNoContentsTextView = (TextView) footerView.findViewById(R.id.no_contents_txt);
        mNoContentsTextView.setText(R.string.album_no_list);

        //GridView Hf
        albumListController.mListView.addHeaderView(footerView);

        //set footer
        albumListController.setFooter((LinearLayout) inflater.inflate(R.layout.footer_loading, null));

        //set adapter
        albumListController.mListView.setAdapter(albumListController.getListAdapter());
        //set listener
        albumListController.mListView.setOnScrollListener(this);

        albumListController.setNoAlbumsListener(new AlbumListController.NoAlbumsListener() {
            @Override
            public void onNoResult() {
                mNoContentsView.setVisibility(View.VISIBLE);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads on every resume, including a return from the create-album dialog or another
        // activity.
        onRefresh();
    }

    public void onRefresh() {
        mNoContentsView.setVisibility(View.GONE);
        // The list is reset before getList asks for 12 albums for this user's idname.
        albumListController.resetList();
        albumListController.getList(mUserData.idname, null, 12);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void adjustScroll(int scrollHeight) {
        // Ignores scrollHeight. It replays the grid's current first visible position through
        // onScroll, with 0 visible items and the child count as the total.
        onScroll(albumListController.mListView, albumListController.mListView.getFirstVisiblePosition(), 0, albumListController.mListView.getChildCount());
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        if (mScrollTabHolder != null)
            mScrollTabHolder.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, mPosition);

        // load the next page once the end of the list is visible
        int itemCount = totalItemCount - visibleItemCount;
        // Example: 20 items with 6 visible gives 14, so a page loads once item 14 is first
        // visible. onScroll fires on each scroll step, so this can request again while the end
        // stays visible.
        if (firstVisibleItem >= itemCount && totalItemCount != 0) {
            albumListController.getList(mUserData.idname, null, 12);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1030:
                    int reflyCount = data.getIntExtra("reflyCount", 0);
                    // Both positions arrive one higher than the indexes used here. For example,
                    // position 3 and groupPosition 2 update record 2 of album 1 with the returned
                    // reflyCount.
                    int position = data.getIntExtra("position", 0) - 1;
                    int groupPosition = data.getIntExtra("groupPosition", 0) - 1;
                    ((RecordData) albumListController.getAlbum(groupPosition).getRecordList().get(position)).comment = reflyCount;
                    // Redraws the grid so the changed comment count appears without a reload.
                    albumListController.getListAdapter().notifyDataSetChanged();
                    break;
            }
        }
    }
}
