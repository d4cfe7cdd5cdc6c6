/*
 * Works out where the app should go after login and then starts that login. On creation, setIntent
 * writes a target screen, record, album, idname or tab position into static Const fields. These
 * come from notification extras, an inbound app-link URL, and "player" or "mypage" extras, in that
 * order, so later sources overwrite earlier ones. Each time the screen resumes, getLogin checks
 * connectivity and saved preferences. It then opens the login choice screen or the intro screen,
 * or passes a stored Facebook token or email and password to the matching login controller. onStop
 * cancels pending requests under the Facebook and login tags.
 */
package com.torrevio.torrevio.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import bolts.AppLinks;

import com.torrevio.torrevio.Const;
import com.torrevio.torrevio.PlayerService;
import com.torrevio.torrevio.R;
import com.torrevio.torrevio.TorreVioApplication;
import com.torrevio.torrevio.controller.authentication.EmailLoginController;
import com.torrevio.torrevio.controller.authentication.FacebookLoginController;
import com.torrevio.torrevio.lib.SharedPreference;
import com.torrevio.torrevio.model.AuthUserData;
import com.torrevio.torrevio.model.RecordData;
import com.torrevio.torrevio.model.RequestManager;
import com.torrevio.torrevio.util.SingleToast;
import com.torrevio.torrevio.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Activity that first opens up when Record Farm is launched.
 * Decides which Activity to open after this using deep links, or SharedPreferences.
 */
public class SplashActivity extends Activity {

    private final String TAG = SplashActivity.class.getSimpleName();
    private static int SPLASH_TIME_OUT = 3000;

    public EmailLoginController emailLoginController;
    private FacebookLoginController facebookLoginController;

    public String mIdName;
    public String mAlbumID;
    public String mRecordID;
    public String mStatus;
    private boolean interrupted;

    /**
     * Gates onBackPressed: while true, pressing back closes the splash screen.
     */
    private boolean canFinish = true;

    public SplashActivity() {
        mStatus = "default";
        interrupted = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(0, 0);  //transition without animation

        // Both controllers get this activity and are built before onResume calls getLogin, which
        // needs them.
        emailLoginController = new EmailLoginController(this);
        facebookLoginController = new FacebookLoginController(this);

        setContentView(R.layout.activiy_splash);
        // Runs once per creation and before onResume, so the Const link fields are written before
        // any login request starts.
        setIntent();

        // init hit songs ID array
        PlayerService.hitMusicIds = new ArrayList<>();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, not only on creation, so coming back to this screen starts the
        // login check again.
        getLogin();

    }

    @Override
    protected void onStop() {
        // The same two tag strings are handed to RequestManager.cancelRequestQueue before the
        // activity stops.
        List<Object> tags = new ArrayList<Object>();
        tags.add("tag_facebook");
        tags.add("tag_login");
        RequestManager.cancelRequestQueue(tags);

        super.onStop();
    }

    public void getLogin() {
        // Offline, no stored login is tried: a toast is shown and the login choice screen opens
        // instead.
        if (!Utils.isOnline(this)) {
            SingleToast.show(SplashActivity.this, getString(R.string.alert_network_err), Toast.LENGTH_LONG);
            Intent i = new Intent(this, LoginSelectActivity.class);
            startActivity(i);
            finish();
            return;
        }
        // When the "intro" preference is absent (null), the intro screen opens and no login is
        // attempted.
        String intro = SharedPreference.getSharedPreference(getApplicationContext(), "intro");
        if (intro == null) {
            Intent i = new Intent(this, IntroduceAppActivity.class);
            startActivity(i);
            finish();
        } else {
            // Restores the saved user data into AuthUserData before a stored login is used.
            AuthUserData.getPreferenceData(getApplication()); //restore login data

            final String login_email = SharedPreference.getSharedPreference(getApplicationContext(), "loginID");
            final String login_password = SharedPreference.getSharedPreference(getApplicationContext(), "loginPassword");
            String login_facebookToken = SharedPreference.getSharedPreference(getApplicationContext(), "facebookToken");

            // A stored Facebook token wins; with both a token and an email and password saved,
            // only the Facebook login runs.
            if (login_facebookToken != null) {
                facebookLoginController.onLogin(login_facebookToken);
            } else if (login_email != null && login_password != null) {
                // Needs both email and password; this branch does not call finish, so the activity
                // stays open while the controller works.
                emailLoginController.emailLoginCheck(login_email, login_password);
            } else {
                Intent i = new Intent(this, LoginSelectActivity.class);
                startActivity(i);
                finish();
            }
        }
    }

    public void setIntent() {
        // Called before any field below is written, so the assignments that follow set the link
        // state for this launch.
        Const.resetAppLink();

        //notification
        if (getIntent().getBooleanExtra("notification", false) == true) {
            // LIKE_RECORD and WRITE_COMMENT_TO_RECORD open the player on the record in the "id"
            // extra, and FOLLOW_USER opens mypage at position 4. EVENT sets nothing.
            if (getIntent().getStringExtra("type").equals("LIKE_RECORD") ||
                    getIntent().getStringExtra("type").equals("WRITE_COMMENT_TO_RECORD")) {
                // move to player
                Const.APPLINK_TARGET = "player";
                Const.APPLINK_RECORD = getIntent().getStringExtra("id");
            } else if (getIntent().getStringExtra("type").equals("FOLLOW_USER")) {
                // goto mypage
                Const.APPLINK_TARGET = "mypage";
                Const.APPLINK_POSITION = 4;
            } else if (getIntent().getStringExtra("type").equals("EVENT")) {
            }
        }

        // The Bolts helper returns the app link's target URL, or null when the intent did not
        // arrive through an app link.
        Uri targetUrl = AppLinks.getTargetUrlFromInboundIntent(this, getIntent());
        if (targetUrl != null) {
            // With two or more segments the first is the idname. For example, /someone/album/12
            // gives album 12 with target "album", and /someone/34 gives record 34 with target
            // "player". A single segment opens that idname's page; the site root opens no target.
            if (targetUrl.getPathSegments().size() > 1) {
                if (targetUrl.getPathSegments().get(1).equals("album") && targetUrl.getPathSegments().size() > 2) {
                    Const.APPLINK_IDNAME = targetUrl.getPathSegments().get(0);
                    Const.APPLINK_ALBUM = targetUrl.getPathSegments().get(2);
                    Const.APPLINK_TARGET = "album";
                } else {
                    Const.APPLINK_IDNAME = targetUrl.getPathSegments().get(0);
                    Const.APPLINK_RECORD = targetUrl.getPathSegments().get(1);
                    Const.APPLINK_TARGET = "player";
                }
            } else if (targetUrl.getPathSegments().size() == 1) {
                Const.APPLINK_IDNAME = targetUrl.getPathSegments().get(0);
                Const.APPLINK_TARGET = "mypage";
            }
        }

        // A "player" extra replaces any target set above. The record ID comes from the track now
        // playing, or else from the "record" JSON saved in preferences.
        if (getIntent().getBooleanExtra("player", false) == true) {
            Const.APPLINK_TARGET = "player";

            if (TorreVioApplication.playerService != null && TorreVioApplication.playerService.getCurrentPlaying() != null) {
                Const.APPLINK_RECORD = TorreVioApplication.playerService.getCurrentPlaying().recordID;
            } else {
                Log.i(TAG, "Attempting to retrieve record data from SharedPreference...");
                // Any exception while reading or parsing the saved record is logged, and
                // APPLINK_RECORD keeps whatever value it already had.
                try {
                    JSONObject savedJSON = new JSONObject(SharedPreference.getSharedPreference(this, "record"));
                    RecordData savedRecord = new RecordData(savedJSON);
                    Const.APPLINK_RECORD = savedRecord.recordID;
                } catch (Exception e) {
                    Log.i(TAG, "Record data retrieval from SharedPreference failed!\n" + e.getMessage());
                }
            }

        }

        // Checked last, so a "mypage" extra overrides every earlier target and takes its idname
        // from the "idname" extra.
        if (getIntent().getBooleanExtra("mypage", false) == true) {
            Const.APPLINK_TARGET = "mypage";
            Const.APPLINK_IDNAME = getIntent().getStringExtra("idname");
        }
    }

    @Override
    public void onBackPressed() {
        if (canFinish)
            finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Comes after super.finish, so every exit path, including each finish call in getLogin,
        // closes without an animation.
        overridePendingTransition(0, 0);  //transition without animation
    }

}
