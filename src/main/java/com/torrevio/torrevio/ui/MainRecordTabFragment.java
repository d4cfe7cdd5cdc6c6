/*
 * Hosts a second level of tabs for records. It inflates its layout, fills a nested ViewPager from
 * RecordPagerAdapter and binds the PagerSlidingTabStrip to that pager. When its view is destroyed,
 * it cancels queued record and album list requests.
 */
package com.torrevio.torrevio.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torrevio.torrevio.R;
import com.torrevio.torrevio.model.RequestManager;
import com.torrevio.torrevio.ui.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class MainRecordTabFragment extends Fragment {
    
    private final String TAG = "MainRecordTabFragment";
    
    private PagerSlidingTabStrip mPagerSlidingTabStrip;    
    private ViewPager mViewPager;
    private FragmentPagerAdapter mPagerAdapter;
    
    public int mPosition;

    public static MainRecordTabFragment newInstance(int position) {
        MainRecordTabFragment fr = new MainRecordTabFragment();
        fr.mPosition = position;
        return fr;
    }

    /**
     * Fragment's Lifecycle
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        View view = inflater.inflate(R.layout.fragment_main_record, null);
        
        // The child fragment manager ties the nested pages to this fragment's lifecycle rather
        // than to the activity's.
        mPagerAdapter = new RecordPagerAdapter(getChildFragmentManager(), container.getContext());
        
        mViewPager = (ViewPager) view.findViewById(R.id.content);
        mViewPager.setPageMarginDrawable(R.color.black_70);
        mViewPager.setAdapter(mPagerAdapter);
        
        mPagerSlidingTabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        // The strip reads its tabs from the pager's adapter, so the adapter must be set on the
        // pager before this call.
        mPagerSlidingTabStrip.setViewPager(mViewPager);
        
        mViewPager.setCurrentItem(0);
        return view;
    }
    
    
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    
    @Override
    public void onDestroyView() {
        List tags = new ArrayList();
        tags.add("tag_getRecordList");
        tags.add("tag_getAlbumList");       
        // Cancels by tag, so nested pages that are still loading record or album lists drop those
        // requests when this view goes away.
        RequestManager.cancelRequestQueue(tags);
        super.onDestroyView();
    }
    
}
