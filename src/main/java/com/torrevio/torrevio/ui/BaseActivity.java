package com.torrevio.torrevio.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.torrevio.torrevio.R;
import com.torrevio.torrevio.TorreVioApplication;
import com.torrevio.torrevio.model.AuthUserData;
import com.torrevio.torrevio.model.images.ImageCacheManager;
import com.torrevio.torrevio.model.images.RoundedCornerNetworkImageView;
import com.torrevio.torrevio.network.Network;
import com.torrevio.torrevio.ui.login.LoginSelectActivity;
import com.torrevio.torrevio.ui.login.SplashActivity;
import com.torrevio.torrevio.ui.mypage.MyPageActivity;
import com.torrevio.torrevio.ui.upload.FileUploadActivity;
import com.torrevio.torrevio.ui.upload.RecorderActivity;
import com.torrevio.torrevio.ui.user.setting.SettingsActivity;
import com.torrevio.torrevio.ui.widget.PagerSlidingTabStrip;
import com.torrevio.torrevio.ui.widget.ScrimInsetsScrollView;
import com.torrevio.torrevio.util.Logger;
import com.torrevio.torrevio.util.SingleToast;
import com.torrevio.torrevio.util.UIUtils;
import com.torrevio.torrevio.util.Utils;

import java.util.ArrayList;

/**
 * Base for the app's screens. It sets activity_main, tracks each instance for logout, and reports
 * start and stop to Google Analytics. It builds the nav drawer and mini player only when a
 * subclass calls the setup methods.
 */
public class BaseActivity extends AppCompatActivity {
	
	private static final String TAG = Logger.makeLogTag(BaseActivity.class);
	
	
	// Navigation drawer:
	public DrawerLayout mDrawerLayout;
	
	public ScrimInsetsScrollView navDrawer;
	
	// Primary toolbar and drawer toggle
	private Toolbar mActionBarToolbar;
	
	// Player mini (floating bar)
	protected PlayerMiniFragment mPlayerMini;
	

	// Action Bar viewpager
	private ViewPager mViewPager;
    private FragmentPagerAdapter mPagerAdapter;
	private PagerSlidingTabStrip mPagerSlidingTabStrip;

	
	// Navigation drawer menu items:
	protected static final int NAVDRAWER_ITEM_INVALID = -1;
	/**
	 * Negative ids mark entries that do not navigate and are never used as array indexes.
	 */
	protected static final int NAVDRAWER_ITEM_SEPARATOR = -2;
	protected static final int NAVDRAWER_ITEM_MENUTITLE = -3;
	
	/**
	 * These ids are also indexes into the title and icon arrays below, so they must stay
	 * contiguous from 0. A new entry needs a slot at the same index in both arrays.
	 */
	protected static final int NAVDRAWER_ITEM_RECORDER = 0;
	protected static final int NAVDRAWER_ITEM_UPLOAD = 1;
	protected static final int NAVDRAWER_ITEM_RECORD = 2;
	protected static final int NAVDRAWER_ITEM_ALBUM = 3;
	protected static final int NAVDRAWER_ITEM_LIKE = 4;
	protected static final int NAVDRAWER_ITEM_FAN = 5;
	protected static final int NAVDRAWER_ITEM_MY_ARTIST = 6; 
	protected static final int NAVDRAWER_ITEM_SETTING = 7;
	protected static final int NAVDRAWER_ITEM_LOG_OUT = 8;
	protected static final int NAVDRAWER_ITEM_MY_PAGE = 9;

	// titles for navdrawer items (indices must correspond to the above)
	private static final int[] NAVDRAWER_TITLE_RES_ID = new int[] {
		R.string.navdrawer_item_recorder, //0
		R.string.navdrawer_item_upload, //1
		R.string.mypage_record, //2
		R.string.mypage_album, // 3
		R.string.mypage_like, //4
		R.string.mypage_fan, //5
		R.string.mypage_my_artist, //6
		R.string.navdrawer_item_setting, //7
	};

	// icons for navdrawer items (indices must correspond to above array
	private static final int[] NAVDRAWER_ICON_RES_ID = new int[] {
		R.drawable.side_icon_recorder, // 0
		R.drawable.side_icon_upload, // 1
		R.drawable.side_icon_record, // 2
		R.drawable.side_icon_album, // 3
		R.drawable.side_icon_like, // 4
		R.drawable.side_icon_fan, // 5
		R.drawable.side_icon_artist, // 6
		R.drawable.side_icon_settings
	};
	
	// Handler for delayed runnables
	private Handler mHandler;
	
	// The drawer contents/background main layout
	private ViewGroup mDrawerItemsListContainer;

	// Navigation drawer: current list of items (which are view objects inside mDrawerItemsListContainer)
	private View[] mNavDrawerItemViews = null;
	private ArrayList<Integer> mNavDrawerItems = new ArrayList<Integer>();

	// delay to launch nav drawer item, to allow close nav drawer animation to finish
	// if something is selected
	private static final int NAVDRAWER_LAUNCH_DELAY = 250;
	// fade in and fate out durations for the main content when switching between 
	// different Activity
	private static final int MAIN_CONTENT_FADEOUT_DURATION = 150;
	private static final int MAIN_CONTENT_FADEIN_DURATION = 250;
	
	
	// List for closing all activities when I logout
	public static ArrayList<Activity> actList = new ArrayList<Activity>();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Every activity built on this class is added to the static list that logout walks to
		// finish them all. onDestroy takes each one out again.
		actList.add(this);
		
		// Handler
		mHandler = new Handler();
		
		// Google Analytics
        // Obtain the shared Tracker instance.
        TorreVioApplication application = (TorreVioApplication) getApplication();
        application.getTracker(TorreVioApplication.TrackerName.APP_TRACKER);
	}
	
	/**
	 * Set up the MiniPlayer (the sticky bottom bar)
	 * And set up in the part of the main content view 
	 * including the nav drawer, and it may be invisible.
	 */
	protected void setupMiniPlayer() {
		
		// Added through the framework fragment manager, not the support one, into
		// R.id.frame_player_mini.
		mPlayerMini =  new PlayerMiniFragment();
		// add it to the end of the list of the main content
		getFragmentManager()
			.beginTransaction()
			.add(R.id.frame_player_mini, mPlayerMini)
			.commit();
		
	}
	/**
	 * Set up the drawer
	 */
	protected void setupNavDrawer() {
		
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// Layouts without a drawer leave mDrawerLayout null; closeNavDrawer and isNavDrawerOpen
		// both check for that.
		if (mDrawerLayout == null) {
			Logger.info(TAG, "No mDrawerLayout");
			return;
		}

	    navDrawer = (ScrimInsetsScrollView)
        		mDrawerLayout.findViewById(R.id.navdrawer);
		populateNavDrawer();
	}

	// DrawerItem Setting
	private void populateNavDrawer() {
		
		// Cleared first so a second call rebuilds the list instead of appending duplicates.
		mNavDrawerItems.clear();
		
        FrameLayout accountBox = (FrameLayout) findViewById(R.id.chosen_account_view);
        accountBox.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onNavDrawerItemClicked(NAVDRAWER_ITEM_MY_PAGE);
					}
				});
		mNavDrawerItems.add(NAVDRAWER_ITEM_RECORDER);
		mNavDrawerItems.add(NAVDRAWER_ITEM_UPLOAD);
		mNavDrawerItems.add(NAVDRAWER_ITEM_SEPARATOR);
		mNavDrawerItems.add(NAVDRAWER_ITEM_MENUTITLE);
		mNavDrawerItems.add(NAVDRAWER_ITEM_RECORD);
		mNavDrawerItems.add(NAVDRAWER_ITEM_ALBUM);
		mNavDrawerItems.add(NAVDRAWER_ITEM_LIKE);
		mNavDrawerItems.add(NAVDRAWER_ITEM_FAN);
		mNavDrawerItems.add(NAVDRAWER_ITEM_MY_ARTIST);
		mNavDrawerItems.add(NAVDRAWER_ITEM_SEPARATOR);
		mNavDrawerItems.add(NAVDRAWER_ITEM_SETTING);
        
		createNavDrawerItems();
		// fill menuUI
		updateMenuUI();
	}
	
	/**
	 * Create an array
	 */
	private void createNavDrawerItems() {
		
		mDrawerItemsListContainer = (ViewGroup)  findViewById(R.id.navdrawer_items_list);
		if (mDrawerItemsListContainer != null) {
			mNavDrawerItemViews = new View[mNavDrawerItems.size()];
			// Drops the views of any earlier build so the container holds exactly the views in
			// mNavDrawerItemViews.
			mDrawerItemsListContainer.removeAllViews();
			int i = 0;
			for (int itemId : mNavDrawerItems) {
				mNavDrawerItemViews[i] = makeNavDrawerItem(itemId, mDrawerItemsListContainer);
				mDrawerItemsListContainer.addView(mNavDrawerItemViews[i]);
				i++;
			}	
		}
	}
	
	/**
	 * inflate the LayoutInflator for menu items and set view(TextView + ImageView)
	 * @param itemId
	 * @param container
	 */
	private View makeNavDrawerItem(final int itemId, ViewGroup container) {
		
		// The base class returns NAVDRAWER_ITEM_INVALID, so no item is highlighted unless a
		// subclass overrides getSelfNavDrawerItem.
		boolean selected = getSelfNavDrawerItem() == itemId;
		
		int layoutToInflate = 0;
		if (itemId == NAVDRAWER_ITEM_SEPARATOR) {
			layoutToInflate = R.layout.navdrawer_separator;
		} else if (itemId == NAVDRAWER_ITEM_MENUTITLE) {
			layoutToInflate = R.layout.navdrawer_menu_title;
		} else {
			layoutToInflate = R.layout.navdrawer_item;
		}
		
		View view = getLayoutInflater().inflate(layoutToInflate, container, false);
		
		// The menu title counts as a separator here, so it gets no icon, no text and no click
		// handler.
		if (isSeparator(itemId)) {
			
			// semantic : separator is just decorative item
			UIUtils.setAccessibilityIgnore(view);
		} else {
			
			ImageView iconView = (ImageView) view.findViewById(R.id.navdrawer_item_icon);
			TextView titleView = (TextView) view.findViewById(R.id.navdrawer_item_title);
			// Only ids 0 to 7 have a title and icon. MY_PAGE (9) and LOG_OUT (8) fall outside both
			// arrays and get 0, which hides the icon. The bounds check also keeps any negative id
			// from indexing the arrays.
			int iconId = itemId >= 0 && itemId < NAVDRAWER_ICON_RES_ID.length ?
					NAVDRAWER_ICON_RES_ID[itemId] : 0;
			int titleId = itemId >= 0 && itemId < NAVDRAWER_TITLE_RES_ID.length ?
					NAVDRAWER_TITLE_RES_ID[itemId] : 0;
			
			// set icon and text
			iconView.setVisibility(iconId > 0 ? View.VISIBLE : View.GONE);
			if (iconId > 0) {
				iconView.setImageResource(iconId);
			}
			titleView.setText(getString(titleId));
			
			formatNavDrawerItem(view, itemId, selected);
			
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					onNavDrawerItemClicked(itemId);
				}
			});
		}
		// view is properly modified 
		return view;
	}
	
	
	/**
	 * When item is selected, change the color and style of the text
	 * @param view
	 * @param itemId
	 * @param selected
	 */
	private void formatNavDrawerItem(View view, int itemId, boolean selected) {
		
		
		if (isSeparator(itemId)) {
		
		} else {
		
			ImageView iconView = (ImageView) view.findViewById(R.id.navdrawer_item_icon);
			TextView titleView = (TextView) view.findViewById(R.id.navdrawer_item_title);
			
			// configure its appearance according to whether or not it's selected
			titleView.setTextColor(selected ?
					getResources().getColor(R.color.navdrawer_item_text_selected) :
					getResources().getColor(R.color.navdrawer_item_text));
			iconView.setColorFilter(selected ?
					getResources().getColor(R.color.navdrawer_item_text_selected) :
					getResources().getColor(R.color.navdrawer_item_text));
		}
	}
	
	private boolean isSeparator(int itemId) {
		return itemId == NAVDRAWER_ITEM_SEPARATOR || itemId == NAVDRAWER_ITEM_MENUTITLE;
	}
	
	/**
	 * Get current NavDrawerItem 
	 */
	protected int getSelfNavDrawerItem() {
		
		return NAVDRAWER_ITEM_INVALID;
	}
	
	private void onNavDrawerItemClicked(final int itemId) {

		// Tapping the entry for the current screen only closes the drawer instead of starting
		// another copy.
		if (itemId == getSelfNavDrawerItem()) {
			// is equal to current Activity
			closeNavDrawer();
			return;
		}
		
		selectDrawer(itemId);
		// The target activity has already been started by selectDrawer. This runnable only logs
		// after NAVDRAWER_LAUNCH_DELAY and does not hold back the launch.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Logger.info(TAG, "post");
			}
		}, NAVDRAWER_LAUNCH_DELAY);
		
		closeNavDrawer();
	}

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean ret; 
		int id = item.getItemId();
		switch(id)
		{
		  case R.id.menu_search_item:
		    // go to search
		    Intent intent = new Intent(this,SearchActivity.class);
		    startActivity(intent);
		    ret = true;
		    break;
		  default:
			ret = super.onOptionsItemSelected(item);
		}

		return ret;
	}
	
	/**
	 * Switch Activity (menu list)
	 * @param itemId is the MenuItem position
	 */
	private void selectDrawer(int itemId) {
		
		switch(itemId)
		{
			case NAVDRAWER_ITEM_RECORDER:
			{
				// RECORDER
			    Intent intent = new Intent(this, RecorderActivity.class);
			    startActivity(intent);
			    break;
			}
			case NAVDRAWER_ITEM_UPLOAD:
			{
				// CLOUD
				Intent intent = new Intent(this, FileUploadActivity.class);
				startActivity(intent);
				break;
			}
			case NAVDRAWER_ITEM_RECORD:
			{
				// THE RECORD
				Intent intent = new Intent(this, MyPageActivity.class);
				// Reads AuthUserData.userData directly, so it must be set before any of these
				// entries is tapped.
				intent.putExtra("idname", AuthUserData.userData.idname);
				// The "position" extra runs 0 to 5 across MY_PAGE, RECORD, ALBUM, LIKE, FAN and
				// MY_ARTIST. It is the item id minus 1 for ids 2 to 6, and 0 for MY_PAGE (id 9).
				intent.putExtra("position", 1);
				startActivity(intent);
				break;
			}
			case NAVDRAWER_ITEM_ALBUM:
			{
				// THE ALBUM
			    Intent intent = new Intent(this, MyPageActivity.class);
				intent.putExtra("idname", AuthUserData.userData.idname);
				intent.putExtra("position", 2);
				startActivity(intent);
				break;
			}
			case NAVDRAWER_ITEM_LIKE:
			{
				// The like
				Intent intent = new Intent(this, MyPageActivity.class);
				intent.putExtra("idname", AuthUserData.userData.idname);
				intent.putExtra("position", 3);
				startActivity(intent);
				break;
			}
			case NAVDRAWER_ITEM_FAN:
			{
				// The fan
				Intent intent = new Intent(this, MyPageActivity.class);
				intent.putExtra("idname", AuthUserData.userData.idname);
				intent.putExtra("position", 4);
				startActivity(intent);
				break;
			}
			case NAVDRAWER_ITEM_MY_ARTIST:
			{
				// My artist
				Intent intent = new Intent(this, MyPageActivity.class);
				intent.putExtra("idname", AuthUserData.userData.idname);
				intent.putExtra("position", 5);
				startActivity(intent);
				break;
			}
			case NAVDRAWER_ITEM_SETTING:
			{
				// SETTING
				Intent intent = new Intent(this, SettingsActivity.class);
				startActivity(intent);
				break;
			}
			case NAVDRAWER_ITEM_MY_PAGE:
			{
				// MY PAGE
			    Intent intent = new Intent(this, MyPageActivity.class);
				intent.putExtra("idname", AuthUserData.userData.idname);
				intent.putExtra("position", 0);
				startActivity(intent);
				break;
			}
		}
	}
	
	protected boolean isNavDrawerOpen() {

		return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.START);
	}
	
	protected void closeNavDrawer() {
		if (mDrawerLayout != null) {
			mDrawerLayout.closeDrawer(Gravity.START);
		}
	}

	/**
	 * Either get already existing one, or find a Toolbar from layout file
	 */
	protected Toolbar getActionBarToolbar() {
		
		// The toolbar is looked up and installed only while no action bar exists.
		// mActionBarToolbar is assigned only here, so if the action bar was set some other way
		// this returns null.
		if (getSupportActionBar() == null) {
			
			mActionBarToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
			// for action bar to make menu item binding easy
			setSupportActionBar(mActionBarToolbar);
			
		}
		return mActionBarToolbar;
	}
	
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// Google Analytics
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
		
		// Runs each time the activity becomes visible. When offline, it shows a toast, opens the
		// login select screen and finishes this activity.
		checkOnline();
		
		
	} 
  	  
	@Override
  	protected void onResume() {
  		super.onResume();
	} 
  	  
	@Override 	
  	protected void onPause() {
		super.onPause();
		
    		
	}

	@Override
  	protected void onStop() {
		Logger.info(TAG, "onStop");
		super.onStop();
		
		// Google Analytics
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		actList.remove(this);
	} 

	/**
	 * Close something that is running right now
	 */
	protected boolean isCloseSomething() {
		
		// Closes the drawer only when the mini player was also set up. True tells the caller the
		// back press was used.
		if (mPlayerMini != null && isNavDrawerOpen()) {
			
			closeNavDrawer();
			
			return true;
		}
		return false;
	}
	
	/**
	 * Ask finish app
	 */
	protected void askFinishApp() {
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		
		// Not cancelable, so the dialog closes only through its buttons. Yes finishes this
		// activity alone.
		alt_bld.setMessage(getString(R.string.alert_quit_ask)).setCancelable(false)
				.setPositiveButton(getString(R.string.alert_yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								
								finish();
							}
						})
						.setNegativeButton(getString(R.string.alert_no),
						
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Action for 'NO' Button
								dialog.cancel();
							}
						});
		AlertDialog alert = alt_bld.create();
		// Title for AlertDialog
		alert.setTitle(getString(R.string.alert_quit_title));
		// Icon for AlertDialog
		alert.setIcon(R.drawable.ic_launcher);
		alert.show();
	}
	
    /**
     * Needs AuthUserData.userData to be loaded. Because populateNavDrawer calls this,
     * setupNavDrawer has the same requirement.
     */
    protected void updateMenuUI() {
        
		//** set the information of the authUser	
    	NetworkImageView mAuthCover = (NetworkImageView) findViewById(R.id.img_mypage_cover);
    	String url = Network.getBaseUrlWithSuffix(Utils.encodeUrl(AuthUserData.userData.cover));
        mAuthCover.setImageUrl(url, ImageCacheManager.getInstance().getImageLoader());

        RoundedCornerNetworkImageView mAuthProfile = (RoundedCornerNetworkImageView) findViewById(R.id.img_mypage_profile);
        mAuthProfile.setCircular(true);
        url = Network.getBaseUrlWithSuffix(Utils.encodeUrl(AuthUserData.userData.profile));
        mAuthProfile.setImageUrl(url, ImageCacheManager.getInstance().getImageLoader());

        TextView mAuthName = (TextView) findViewById(R.id.txt_mypage_name);
        mAuthName.setText(AuthUserData.userData.name);

        TextView mAuthTotalHit = (TextView) findViewById(R.id.txt_mypage_listen);
		// Integer.toString is needed because TextView.setText(int) treats its argument as a string
		// resource id.
		mAuthTotalHit.setText(Integer.toString(AuthUserData.userData.totalHit));

        TextView mAuthTotalFan = (TextView) findViewById(R.id.txt_mypage_fan);
		mAuthTotalFan.setText(Integer.toString(AuthUserData.userData.totalFollower));
    }
    
	/**
	 * check if the authUserData is successfully retrieved or not
	 * if it's not, back to the SplashActivity
	 */
	public boolean isAuthUser() {
		
		//** check authUser
		//** if it's not exist on App, redirect to the SplashActivity 
		if (AuthUserData.userData != null) {
			System.out.println(AuthUserData.userData.toJSONObject().toString());
			if (AuthUserData.userData.userID != null) {
				System.out.println(AuthUserData.userData.userID);
				return true; 
			}
		}
		
		// Reached when userData or its userID is null. backToSplash finishes this activity, and
		// false is returned after the redirect.
		System.out.println("gogo! splash!");
		backToSplash();
		
		return false;
	}
	
	/**
	 * move to SplashActivity
	 */
	public void backToSplash() {
		
		Intent i = new Intent(this, SplashActivity.class);
		startActivity(i);
		// Finishing after the start removes this screen, so Back does not return to it.
		this.finish();
	}
	
	/**
	 * move to the LogInSelectActivity
	 */
	public void backToLoginSelect() {
		
		Intent i = new Intent(this, LoginSelectActivity.class);
		startActivity(i);
		this.finish();
	}

    /**
     * no network connection -> login select view
     */
    public void checkOnline() {
        if (!Utils.isOnline(this)) {
            SingleToast.show(this, getString(R.string.alert_network_err), Toast.LENGTH_LONG);
            backToLoginSelect();
        }
    }

    /**
     * Ask and log out
     */
    public void logout() {
    	// AlertDialog
 		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
 		final Activity activity = this;
 		alt_bld.setMessage(getString(R.string.alert_signout_ask)).setCancelable(false)
 				.setPositiveButton(getString(R.string.alert_yes),
 						new DialogInterface.OnClickListener() {
 							public void onClick(DialogInterface dialog, int id) {
 								
 								
 					    		// remove Authuserdata
					    		AuthUserData.removeData(activity);
 					    		// LoginManager needs the Facebook SDK initialised, so
 					    		// sdkInitialize comes before logOut.
 					    		FacebookSdk.sdkInitialize(getApplicationContext());
 					    		LoginManager.getInstance().logOut();
 					    		
 							    // unseted musicService
 							    TorreVioApplication.playerService.cancelNotification();
	 							// Relies on playerService being set. The playlist is emptied and
	 							// playback paused before the login screen opens.
	 							TorreVioApplication.playerService.emptyPlayList();
	 							TorreVioApplication.playerService.processPauseRequest();
	 							
							    SingleToast.show(BaseActivity.this, getString(R.string.alert_signout_success),
							    		Toast.LENGTH_LONG);
							    
							    Intent intent = new Intent(BaseActivity.this, LoginSelectActivity.class);
							    // CLEAR_TOP removes activities above an existing login select
							    // instance in the task.
							    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							    startActivity(intent);
							    
							    // kill all activities
							    for (Activity act : actList) {
							    	// Covers every activity created from this class, this one
							    	// included.
							    	act.finish();
							    }
							    // The server logout below runs after the local session is cleared
							    // and the screens are finishing. Its response and error are both
							    // ignored, so a failed request leaves the local logout in place.
							    BaseActivity.this.finish();
								
							    // async logout
							    Network.logout(new Response.Listener<String>() {
									@Override
									public void onResponse(String response) {
										
									}
								}, 
								new Response.ErrorListener() {
									@Override
									public void onErrorResponse(VolleyError error) {
										
									}
								});
 							}
 						})
 						.setNegativeButton(getString(R.string.alert_no),
 						
 						new DialogInterface.OnClickListener() {
 							public void onClick(DialogInterface dialog, int id) {
 								// Action for 'NO' Button
 								dialog.cancel();
 							}
 						});
 		AlertDialog alert = alt_bld.create();
 		// Title for AlertDialog
 		alert.setTitle(getString(R.string.alert_signout_title));
 		// Icon for AlertDialog
 		alert.setIcon(R.drawable.ic_launcher);
 		alert.show();
 		
	}
    
    @Override
    public void finish() {
        super.finish();
    }
	
}
