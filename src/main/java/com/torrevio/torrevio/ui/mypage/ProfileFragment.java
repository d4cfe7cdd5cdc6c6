/*
 * Shows the profile lines of MyPageActivity's user under a header placeholder and passes every
 * scroll on to the page's ScrollTabHolder with its tab position. The lines are built each time the
 * view is made, from the description, homepage, twitter and facebook fields in that order, and
 * only filled ones are shown. adjustScroll lets the holder get the list's current position again.
 */
package com.torrevio.torrevio.ui.mypage;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.torrevio.torrevio.R;
import com.torrevio.torrevio.lib.ScrollTabHolderFragment;
import com.torrevio.torrevio.model.UserData;

import java.util.ArrayList;

/**
 * My page's profile tab: the user's introduction and links.
 */
public class ProfileFragment extends ScrollTabHolderFragment implements AbsListView.OnScrollListener {
    private static final String ARG_POSITION = "position";
    private int mPosition;
    private ListView mListView;

    public static Fragment newInstance(int position) {
        ProfileFragment f = new ProfileFragment();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPosition = getArguments().getInt(ARG_POSITION);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mypage_profile, null);
        // The host must be MyPageActivity, and its user data must already be loaded when this view
        // is made.
        UserData userData = ((MyPageActivity) getActivity()).mUserData;
        ArrayList<String> lines = new ArrayList<String>();
        for (String line : new String[]{userData.description, userData.homepage, userData.twitter, userData.facebook}) {
            // Skips a field that is null, empty or the text "null"; with only a homepage set, for
            // example, the list has one line.
            if (line != null && line.length() > 0 && !line.equals("null")) {
                lines.add(line);
            }
        }
        mListView = (ListView) view.findViewById(R.id.list_profile);
        // Added before setAdapter, which older ListView versions require. The false flag makes the
        // placeholder unselectable, so taps on it do nothing.
        mListView.addHeaderView(inflater.inflate(R.layout.view_mypage_profile_header_placeholder, mListView, false), null, false);
        mListView.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.item_profile_line, lines));
        mListView.setOnScrollListener(this);
        return view;
    }

    @Override
    public void adjustScroll(int scrollHeight) {
        // Sends a visible count of 0 and the child count as the total, so the holder gets the
        // first visible position.
        onScroll(mListView, mListView.getFirstVisiblePosition(), 0, mListView.getChildCount());
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mScrollTabHolder != null)
            mScrollTabHolder.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, mPosition);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
