/*
 * Hosts the record screens as pages of a ViewPager with a sliding tab strip, opening on the page
 * index given in the "main" extra (0 when absent). On destroy it cancels any queued record-list
 * and album-list requests by their tags before the activity is torn down.
 */
package com.torrevio.torrevio.ui.mainpage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.torrevio.torrevio.R;
import com.torrevio.torrevio.model.RequestManager;
import com.torrevio.torrevio.ui.BaseActivity;
import com.torrevio.torrevio.ui.RecordPagerAdapter;
import com.torrevio.torrevio.ui.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class MainRecordActivity extends BaseActivity {

	private final String tagName = "MainRecordTabFragment";

	private ViewPager viewPager;
	private PagerSlidingTabStrip tabStrip;
	private FragmentPagerAdapter pagerAdapter;
	private Intent intent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Slides this screen in from the right as it opens.
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		this.setContentView(R.layout.fragment_main_record);

		Toolbar toolbar = getActionBarToolbar();
		toolbar.setVisibility(View.VISIBLE);
		toolbar.setNavigationIcon(R.drawable.toolbar_back);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		intent = getIntent();

		pagerAdapter = new RecordPagerAdapter(getSupportFragmentManager(), getApplicationContext());
		viewPager = (ViewPager) findViewById(R.id.content);
		viewPager.setPageMarginDrawable(R.color.black_70);
		viewPager.setAdapter(pagerAdapter);

		// Keeps up to three pages on each side of the current one alive instead of recreating
		// them.
		viewPager.setOffscreenPageLimit(3);

		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		tabStrip.setViewPager(viewPager);
		// The tab strip is bound to the pager first; then the starting page from the intent is
		// selected.
		viewPager.setCurrentItem(intent.getIntExtra("main", 0));

	}

	@Override
	public void onDestroy() {

		List<Object> requestTagList = new ArrayList<Object>();
		requestTagList.add("tag_getRecordList");
		requestTagList.add("tag_getAlbumList");
		// Cancellation happens before super.onDestroy, while the activity still exists.
		RequestManager.cancelRequestQueue(requestTagList);

		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onStart() {
		super.onStart();

	}

}
