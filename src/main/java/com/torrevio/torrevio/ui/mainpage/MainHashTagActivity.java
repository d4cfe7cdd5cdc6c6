/*
 * Shows the posts tagged with one hashtag in a RecyclerView driven by a FeedController, which this
 * activity sets up and then calls to reset and reload. Every reload sends the hashtag id from the
 * launching intent, the current user's id, the controller's category filters and its sort order.
 * The swipe gesture, the three category buttons and the sort spinner each reset the controller
 * before reloading, while scrolling down near the end loads more without a reset. The toolbar's
 * like item sends a like or unlike request for the hashtag, and the icon, the liked flag and the
 * session's like total change once the server answers.
 */
package com.torrevio.torrevio.ui.mainpage;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torrevio.torrevio.R;
import com.torrevio.torrevio.controller.FeedController;
import com.torrevio.torrevio.lib.CustomSpinnerAdapter;
import com.torrevio.torrevio.model.AuthUserData;
import com.torrevio.torrevio.network.Network;
import com.torrevio.torrevio.ui.BaseActivity;
import com.torrevio.torrevio.ui.mainpage.adapter.HashTagAdapter;

import java.util.ArrayList;

public class MainHashTagActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Static, so it holds the view of whichever instance ran onCreate last; the no-feed listener
	 * below toggles its visibility.
	 */
	public static RelativeLayout noFeedView;

	private Spinner mainHashTagSpinner;
	private TextView titleView;
	private TextView articleButton;

	private TextView recordButton;
	private TextView playButton;

	private LinearLayoutManager layoutManager;
	private FeedController feedController;

	/**
	 * Scroll bookkeeping, written by the scroll listener on each downward scroll and read only
	 * inside it.
	 */
	private int visibleItemCount;
	private int firstVisibleItem;
	private int totalItemCount;

	/**
	 * Set before a like or unlike request goes out and cleared by both its success and error
	 * listeners, so taps on the like item during a request are ignored.
	 */
	private boolean likeInProgress = false;

	/**
	 * Starts from the "isLike" intent extra (false when absent); it picks the toolbar icon and
	 * whether the next tap likes or unlikes.
	 */
	private boolean liked = false;

	/**
	 * The hashtag id sent with each load, taken from the "id" extra in onCreate; the toolbar title
	 * uses the separate "hashtag" extra.
	 */
	private String hashTag = "";

	private String[] spinnerText;

	@Override
	public void onRefresh() {
		// Reset runs before load so the reload starts the feed over instead of adding to what is
		// already shown.
		feedController.reset();
		feedController.load(hashTag, AuthUserData.userData.userID, false);
	}

	@Override
	public AssetManager getAssets() {
		return getResources().getAssets();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_hash_tag);

		Toolbar toolbar = this.getActionBarToolbar();
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		toolbar.setNavigationIcon(R.drawable.community_menu_toolbar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		toolbar.setTitleTextColor(getResources().getColor(R.color.black_100));
		toolbar.setTitle("#" + getIntent().getStringExtra("hashtag"));
		liked = getIntent().getBooleanExtra("isLike", false);

		// The "id" extra must be present: calling toString on a missing extra throws
		// NullPointerException here.
		hashTag = getIntent().getStringExtra("id").toString();
		this.feedController = new FeedController();
		// All three categories start selected; the header buttons add and remove entries, and each
		// load uses the list as it stands at that moment.
		this.feedController.filters = new ArrayList<String>();
		this.feedController.filters.add("article");
		this.feedController.filters.add("record");
		this.feedController.filters.add("concert");

		View hashtagHeaderView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.community_hashtag_header, null);

		noFeedView = (RelativeLayout) findViewById(R.id.view_no_feed);

		// The controller reports whether the feed is empty: true shows the placeholder view, false
		// removes it from layout.
		feedController.setOnNoFeedListener(new FeedController.OnNoFeedListener() {

			@Override
			public void onNoFeedChanged(boolean noFeed) {
				if (noFeed) {
					noFeedView.setVisibility(View.VISIBLE);
				} else {
					noFeedView.setVisibility(View.GONE);
				}
			}
		});
		// 로딩 표시
		feedController.loadingFooter = LayoutInflater.from(this.getApplicationContext()).inflate(R.layout.footer_loading, null);
		// 새로고침 레이아웃
		feedController.refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_main_event);
		// A swipe on this layout calls onRefresh above.
		feedController.refreshLayout.setOnRefreshListener(MainHashTagActivity.this);

		feedController.recyclerView = (RecyclerView) findViewById(R.id.lists);
		layoutManager = new LinearLayoutManager(this.getApplicationContext());

		// The adapter receives the inflated header and the controller, and is stored on the
		// controller before it is attached to the RecyclerView.
		feedController.adapter = new HashTagAdapter(MainHashTagActivity.this, hashtagHeaderView, feedController);
		feedController.recyclerView.setLayoutManager(layoutManager);
		feedController.recyclerView.setAdapter(feedController.adapter);
		feedController.recyclerView.setHasFixedSize(true);
		feedController.recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		feedController.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

				// Only downward scrolls (positive dy) are checked, so scrolling back up never
				// loads more and never hides the footer.
				if (dy > 0) {
					firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
					totalItemCount = layoutManager.getItemCount();
					visibleItemCount = layoutManager.getChildCount();

					// Loads more when the last visible row reaches the end and the list holds at
					// most 100 items. Example: first 5, 6 visible, 11 total gives 11 >= 11, so a
					// load runs; at 101 items the footer is hidden and no further page is
					// requested.
					if (firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount <= 100) {

						feedController.loadingFooter.setVisibility(View.VISIBLE);
						// Reads the same "id" extra that hashTag holds and, unlike the other
						// reload paths, skips reset before loading.
						feedController.load(getIntent().getStringExtra("id"), AuthUserData.userData.userID, false);

					} else {
						feedController.loadingFooter.setVisibility(View.GONE);
					}
				}
			}
		});

		this.articleButton = (TextView) findViewById(R.id.hashtag_header_article);
		this.articleButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Toggle the category; the last remaining category cannot be turned off
				if (feedController.filters.size() == 1) {
					// With one category left, a tap on that category returns before the reload,
					// and a tap on another adds it. Example: with filters [record], tapping
					// article gives [record, article] and turns the button blue.
					if (feedController.filters.contains("article")) {
						return;
					}
					feedController.filters.add("article");
					articleButton.setTextColor(getResources().getColor(R.color.btn_blue));
				} else if (feedController.filters.contains("article")) {
					// Removing greys the button and adding in either branch colours it blue, so
					// the colour follows membership in filters.
					feedController.filters.remove("article");
					articleButton.setTextColor(getResources().getColor(R.color.black_40));
				} else {
					feedController.filters.add("article");
					articleButton.setTextColor(getResources().getColor(R.color.btn_blue));
				}
				// Any change to the filters restarts the feed from the beginning.
				feedController.reset();
				feedController.load(hashTag, AuthUserData.userData.userID, false);

			}
		});
		this.recordButton = (TextView) findViewById(R.id.hashtag_header_record);
		this.recordButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same toggle rules as the article button, applied to the "record" category.
				if (feedController.filters.size() == 1) {
					if (feedController.filters.contains("record")) {
						return;
					}
					feedController.filters.add("record");
					recordButton.setTextColor(getResources().getColor(R.color.btn_blue));
				} else if (feedController.filters.contains("record")) {
					feedController.filters.remove("record");
					recordButton.setTextColor(getResources().getColor(R.color.black_40));
				} else {
					feedController.filters.add("record");
					recordButton.setTextColor(getResources().getColor(R.color.btn_blue));
				}

				feedController.reset();
				feedController.load(hashTag, AuthUserData.userData.userID, false);

			}
		});

		this.playButton = (TextView) findViewById(R.id.hashtag_header_play);

		this.playButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same toggle rules, applied to the "concert" category that the play button
				// controls.
				if (feedController.filters.size() == 1) {
					if (feedController.filters.contains("concert")) {
						return;
					}
					feedController.filters.add("concert");
					playButton.setTextColor(getResources().getColor(R.color.btn_blue));
				} else if (feedController.filters.contains("concert")) {
					feedController.filters.remove("concert");
					playButton.setTextColor(getResources().getColor(R.color.black_40));
				} else {
					feedController.filters.add("concert");
					playButton.setTextColor(getResources().getColor(R.color.btn_blue));
				}

				feedController.reset();
				feedController.load(hashTag, AuthUserData.userData.userID, false);

			}
		});

		this.titleView = (TextView) findViewById(R.id.hashtag_header_title);

		this.mainHashTagSpinner = (Spinner) findViewById(R.id.spinner);

		// The array order must match the listener below: position 0 is hot ("hot") and position 1
		// is new ("new").
		spinnerText = new String[] { getResources().getString(R.string.SORT_HOT), getResources().getString(R.string.SORT_NEW) };

		// The two sort labels are shown with the spinner_hashtag layout, and the dropdown layout
		// is set on the next line.
		CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(this, R.layout.spinner_hashtag, spinnerText);

		adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);

		mainHashTagSpinner.setAdapter(adapter);
		// Android reports the initial selection to the listener after layout. That is how position
		// 0 triggers the first hot-ordered load.
		mainHashTagSpinner.setSelection(0);

		mainHashTagSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Each branch resets, sets sortOrder and then loads, so the first page of the new
				// feed is requested in the chosen order; the header title changes to match.
				if (position == 0) {
					titleView.setText(getResources().getString(R.string.COMMUNITY_HOT_ARTICLE));
					feedController.reset();
					feedController.sortOrder = "hot";
					feedController.load(hashTag, AuthUserData.userData.userID, false);
				} else if (position == 1) {
					titleView.setText(getResources().getString(R.string.COMMUNITY_NEW_ARTICLE));
					feedController.reset();
					feedController.sortOrder = "new";
					feedController.load(hashTag, AuthUserData.userData.userID, false);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.menu_hashtag, menu);

		if (liked) {
			// The icon follows liked as it stands when the menu is built; later changes are
			// applied to the item directly in the like listeners.
			menu.findItem(R.id.menu_like_item).setIcon(getResources().getDrawable(R.drawable.community_favorite_toolbar_active));
		} else {
			menu.findItem(R.id.menu_like_item).setIcon(getResources().getDrawable(R.drawable.community_favorite_toolbar_inactive));
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		// The search item is consumed and nothing else happens.
		case R.id.menu_search_item:
			break;
		case R.id.menu_like_item:

			// While a request is in flight, taps still return true but send nothing.
			if (!likeInProgress) {
				likeInProgress = true;
				// liked decides the direction: true sends unlike and false sends like, both for
				// the "id" extra.
				if (liked) {
					Network.unlikeHashtag(getIntent().getStringExtra("id"), new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {

							// The icon, the session's likeCount and liked change only on success.
							// The error listeners leave all three untouched.
							item.setIcon(getResources().getDrawable(R.drawable.community_favorite_toolbar_inactive));
							AuthUserData.userData.totalLike -= 1;
							liked = false;
							likeInProgress = false;
						}

					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							likeInProgress = false;
						}
					});
				} else {
					Network.likeHashtag(getIntent().getStringExtra("id"), new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							item.setIcon(getResources().getDrawable(R.drawable.community_favorite_toolbar_active));
							// Mirror of the unlike path: one more in the session's total, and the
							// next tap will unlike.
							AuthUserData.userData.totalLike += 1;
							liked = true;
							likeInProgress = false;
						}

					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							likeInProgress = false;
						}
					});
				}
			}
			break;
		default:
			// Any other item, including ones the base activity handles, goes to the superclass.
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}

	@Override
	protected void onPause() {
		// These lifecycle overrides do nothing beyond the superclass.
		super.onPause();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
