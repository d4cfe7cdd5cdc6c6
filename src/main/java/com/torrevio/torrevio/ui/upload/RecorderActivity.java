/*
 * Runs the recording screen on top of a recorder service held statically on TorreVioApplication,
 * which keeps the current take alive across activity instances. The screen can record, pause, play
 * back the current take and close it to start a new one, and it lists the audio files found in the
 * external TorreVio folder. Button states are set only by onDefault, onRecorderRecording,
 * onRecorderPaused, onPlaying and onPlayingStop, which attach or detach this activity as click
 * listener. onCreate matches the UI to the service's status. While the screen is resumed, recorder
 * broadcasts refresh the timer and buttons, and player broadcasts detect the end of playback.
 * onStart checks the network and restores the login from shared preferences, otherwise it sends
 * the user to LoginSelectActivity.
 */
package com.torrevio.torrevio.ui.upload;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torrevio.torrevio.Const;
import com.torrevio.torrevio.PlayerService;
import com.torrevio.torrevio.R;
import com.torrevio.torrevio.TorreVioApplication;
import com.torrevio.torrevio.lib.SharedPreference;
import com.torrevio.torrevio.model.AuthUserData;
import com.torrevio.torrevio.model.UserData;
import com.torrevio.torrevio.network.Network;
import com.torrevio.torrevio.ui.BaseActivity;
import com.torrevio.torrevio.ui.login.LoginSelectActivity;
import com.torrevio.torrevio.util.SingleToast;
import com.torrevio.torrevio.util.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, so each state method enables a button by passing this
 * and disables it by passing null.
 */
public class RecorderActivity extends BaseActivity implements View.OnClickListener {
    private final String TAG = RecorderActivity.class.getSimpleName();
    private final Handler handler = new Handler();

    private ListView mListView;
    private ImageView btn_record;
    private ImageView btn_play;
    private TextView btn_complete;

    private TextView text_time;
    private TextView text_file_name;

    /**
     * Name of the current take, built by setFileName from the UTC time or read back from the
     * service when it is already initialized; it is shown in text_file_name and passed to
     * recorderService.init.
     */
    private String mFileName;
    /**
     * The Date that produced mFileName, written together with it in setFileName.
     */
    private Date mCurrentRecordingDate;


    /**
     * Decides whether a tap on the play button starts or stops playback; it is set by
     * playAudioFile and cleared by stopPlayingAudioFile or by the player receiver.
     */
    private boolean isPlaying;
    /**
     * Backing list of mListFileAdapter; fileListRefresh clears and refills this same object, so
     * the adapter never needs a new list.
     */
    private ArrayList<File> mFiles;

    private FileAdapter mListFileAdapter;

    private ImageView img_recorder_bg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_recorder);

        Intent filterIntent = new Intent("com.torrevio.torrevio.broadcast.recorder.reset");

        Toolbar toolbar = getActionBarToolbar();
        toolbar.setNavigationIcon(R.drawable.toolbar_back);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        isPlaying = false;

        img_recorder_bg = (ImageView) findViewById(R.id.img_recorder_bg);
        // Picks one of eight background images at random each time the screen is created.
        setBG();

        btn_record = (ImageView) findViewById(R.id.btn_record);
        btn_play = (ImageView) findViewById(R.id.btn_play);
        btn_complete = (TextView) findViewById(R.id.btn_complete);

        setupMiniPlayer();

        text_time = (TextView) findViewById(R.id.txt_recorder_time);
        text_time.setText("00:00:00");

        text_file_name = (TextView) findViewById(R.id.txt_recorder_file_name);

        // The list and adapter must exist before fileListRefresh, which writes into mFiles and
        // notifies the adapter.
        mFiles = new ArrayList<>();
        mListFileAdapter = new FileAdapter(this, mFiles);
        mListView = (ListView) findViewById(R.id.list_file);
        mListView.setAdapter(mListFileAdapter);

        // Starts from the idle button layout; the status switch below overrides it when a take is
        // already recording or paused.
        onDefault();

        fileListRefresh();

        // The service outlives this activity, so a new take is named and initialized only when the
        // service is not initialized yet; otherwise the screen adopts the take already in
        // progress.
        if (!TorreVioApplication.recorderService.isInitialized()) {
            setFileName(new Date());
            TorreVioApplication.recorderService.init(mFileName, this);
        } else {
            // STATUS_UNKNOWN discards the old take and starts a fresh one. Every other status
            // keeps the service's file name and elapsed time, and recording or paused also restore
            // the matching buttons.
            switch (TorreVioApplication.recorderService.getAudioRecorder().getStatus()) {
                case STATUS_UNKNOWN:
                    TorreVioApplication.recorderService.clear();
                    setFileName(new Date());
                    TorreVioApplication.recorderService.init(mFileName, this);
                    break;
                case STATUS_READY_TO_RECORD:
                    mFileName = TorreVioApplication.recorderService.getFileName();
                    timeRefresh();
                    break;
                case STATUS_RECORDING:
                    mFileName = TorreVioApplication.recorderService.getFileName();
                    timeRefresh();
                    onRecorderRecording();
                    break;
                case STATUS_RECORD_PAUSED:
                    mFileName = TorreVioApplication.recorderService.getFileName();
                    timeRefresh();
                    onRecorderPaused();
                    break;
                default:
                    mFileName = TorreVioApplication.recorderService.getFileName();
                    timeRefresh();
                    break;
            }
        }

        text_file_name.setText(mFileName);

    }

    @Override
    protected void onStart() {
        super.onStart();

        // With no network the screen shows a toast, opens the login screen and returns, so no
        // login request is sent.
        if (!Utils.isOnline(this)) {
            SingleToast.show(this, getString(R.string.alert_network_err), Toast.LENGTH_LONG);
            Intent i = new Intent(this, LoginSelectActivity.class);
            startActivity(i);
            finish();
            return;
        }

        // If no user is loaded, the session is restored from stored preferences. A stored
        // facebookToken takes priority, then email plus password; with neither, the user goes to
        // the login screen. Any parse or network failure shows a toast and also leads to the login
        // screen.
        if (!AuthUserData.isLoggedIn()) {
            AuthUserData.getPreferenceData(getApplication());
            final String login_email = SharedPreference.getSharedPreference(getApplicationContext(), "loginID");
            final String login_password = SharedPreference.getSharedPreference(getApplicationContext(), "loginPassword");
            final String login_facebookToken = SharedPreference.getSharedPreference(getApplicationContext(), "facebookToken");


            if (login_facebookToken != null) {
                final Activity activity = this;
                Network.facebook(login_facebookToken, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONObject json_user = response.getJSONObject("user");
                            AuthUserData.userData = new UserData(json_user);
                            // On this path the email comes from the server's user object, not from
                            // preferences, and is saved as loginID next to the token.
                            SharedPreference.putSharedPreference(activity, "loginID", AuthUserData.userData.email);
                            SharedPreference.putSharedPreference(activity, "facebookToken", login_facebookToken);
                            AuthUserData.savePreferenceData(activity.getApplication());
                        } catch (JSONException e) {
                            SingleToast.show(activity, activity.getString(R.string.alert_login_fail), Toast.LENGTH_LONG);
                            Intent i = new Intent(RecorderActivity.this, LoginSelectActivity.class);
                            startActivity(i);
                            finish();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        SingleToast.show(activity, activity.getString(R.string.alert_login_fail), Toast.LENGTH_LONG);
                        Intent i = new Intent(RecorderActivity.this, LoginSelectActivity.class);
                        startActivity(i);
                        finish();
                    }
                });
            } else if (login_email == null || login_password == null) {
                Intent i = new Intent(this, LoginSelectActivity.class);
                startActivity(i);
                finish();
            } else {
                final Activity activity = this;
                Network.login(login_email, login_password, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONObject json_user = response.getJSONObject("user");
                            AuthUserData.userData = new UserData(json_user);
                            // On success the same credentials are written back, together with the
                            // user data from AuthUserData.
                            SharedPreference.putSharedPreference(activity.getApplicationContext(), "loginID", login_email);
                            SharedPreference.putSharedPreference(activity.getApplicationContext(), "loginPassword", login_password);
                            AuthUserData.savePreferenceData(activity.getApplication());
                        } catch (JSONException e) {
                            SingleToast.show(activity, activity.getString(R.string.alert_login_fail), Toast.LENGTH_LONG);
                            Intent i = new Intent(RecorderActivity.this, LoginSelectActivity.class);
                            startActivity(i);
                            finish();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        SingleToast.show(activity, activity.getString(R.string.alert_login_fail), Toast.LENGTH_LONG);
                        Intent i = new Intent(RecorderActivity.this, LoginSelectActivity.class);
                        startActivity(i);
                        finish();
                    }
                });
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recorder broadcasts are received only while the screen is in the foreground; onPause
        // removes this registration.
        registerReceiver(broadcastRecorderReceiver, new IntentFilter("com.torrevio.torrevio.broadcast.recorder"));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_record:
                System.out.println(TorreVioApplication.recorderService.getAudioRecorder().getStatus());
                // Any status other than recording, including unknown ones, starts or resumes
                // recording, so the record button works as a record/pause toggle.
                switch (TorreVioApplication.recorderService.getAudioRecorder().getStatus()) {
                    case STATUS_RECORDING:
                        TorreVioApplication.recorderService.pause();
                        onRecorderPaused();
                        break;
                    case STATUS_READY_TO_RECORD:
                    case STATUS_RECORD_PAUSED:
                    default:
                        TorreVioApplication.recorderService.recording();
                        onRecorderRecording();
                        break;
                }
                break;
            case R.id.btn_play:
                // Plays the file of the take in progress; the button only has a listener in the
                // paused, playing and stopped-playback states.
                playAudioFile(TorreVioApplication.recorderService.getFilePath());
                break;
            case R.id.btn_complete:
                // Closing a take resets the buttons and rescans the folder so the finished file
                // appears. It then clears the service before initializing it with a new name, so
                // the next take starts at zero.
                onDefault();
                fileListRefresh();
                TorreVioApplication.recorderService.clear();
                setFileName(new Date());
                text_file_name.setText(mFileName);
                TorreVioApplication.recorderService.init(mFileName, this);
                break;
        }
    }


    /**
     * Stops playback and restores the paused-style buttons. The unregister sits in a try because
     * the player receiver may already have been removed by itself or by onPause, and
     * unregisterReceiver throws for a receiver that is not registered.
     */
    public void stopPlayingAudioFile() {
        isPlaying = false;
        TorreVioApplication.recorderService.stopPlayingAudio();
        onPlayingStop();
        try {
            unregisterReceiver(broadcastPlayerReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Toggles playback: a first tap starts the file and listens for player broadcasts, and a
     * second tap stops it.
     */
    public void playAudioFile(String filePath) {
        if (isPlaying) {
            stopPlayingAudioFile();
        } else {
            isPlaying = true;
            TorreVioApplication.recorderService.playAudio(filePath);
            onPlaying();
            // The receiver is registered after playback starts and listens only during playback.
            registerReceiver(broadcastPlayerReceiver, new IntentFilter("com.torrevio.torrevio.broadcast.music"));
        }
    }

    /**
     * Idle layout: only the record button responds. This is the only state that also sets the
     * button's tag.
     */
    private void onDefault() {
        btn_play.setOnClickListener(null);
        btn_play.setImageResource(R.drawable.recorder_playing_play_hover);

        btn_record.setOnClickListener(this);
        btn_record.setImageResource(R.drawable.recorder_recording);
        btn_record.setTag(R.drawable.recorder_recording);

        btn_complete.setOnClickListener(null);
        btn_complete.setTextColor(getResources().getColor(R.color.dark_gray));
    }

    /**
     * While recording, only the record button (now a stop/pause icon) responds, so playback and
     * closing are blocked mid-recording.
     */
    private void onRecorderRecording() {
        btn_play.setOnClickListener(null);
        btn_play.setImageResource(R.drawable.recorder_playing_play_hover);

        btn_record.setOnClickListener(this);
        btn_record.setImageResource(R.drawable.recorder_recording_stop);

        btn_complete.setOnClickListener(null);
        btn_complete.setTextColor(getResources().getColor(R.color.dark_gray));

    }

    /**
     * Paused: all three buttons respond, so the user can resume, listen back or close the take.
     */
    private void onRecorderPaused() {
        btn_play.setOnClickListener(this);
        btn_play.setImageResource(R.drawable.recorder_playing_play);

        btn_record.setOnClickListener(this);
        btn_record.setImageResource(R.drawable.recorder_recording);

        btn_complete.setOnClickListener(this);
        btn_complete.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * During playback the record button is disabled so a recording cannot start over playing
     * audio, and the play button shows a pause icon.
     */
    private void onPlaying() {
        btn_play.setOnClickListener(this);
        btn_play.setImageResource(R.drawable.recorder_playing_pause);

        btn_record.setOnClickListener(null);
        btn_record.setImageResource(R.drawable.recorder_recording_hover);

        btn_complete.setOnClickListener(this);
        btn_complete.setTextColor(getResources().getColor(R.color.white));

    }

    /**
     * After playback the layout is the same as the paused state.
     */
    private void onPlayingStop() {
        btn_play.setOnClickListener(this);
        btn_play.setImageResource(R.drawable.recorder_playing_play);

        btn_record.setOnClickListener(this);
        btn_record.setImageResource(R.drawable.recorder_recording);

        btn_complete.setOnClickListener(this);
        btn_complete.setTextColor(getResources().getColor(R.color.white));
    }

    // Newest files first
    static class ModifiedDateAsCompare implements Comparator<File> {
        @Override
        public int compare(File arg0, File arg1) {
            return arg0.lastModified() > arg1.lastModified() ? -1 : arg0.lastModified() < arg1.lastModified() ? 1 : 0;
        }
    }

    /**
     * Rebuilds mFiles from the top level of the TorreVio folder on external storage, keeping only
     * non-directory files whose extension is listed in Const.AUDIO_EXTENSION, newest first.
     */
    public void fileListRefresh() {
        mFiles.clear();
        File directory = new File(Environment.getExternalStorageDirectory() + File.separator + "TorreVio");
        File[] files = directory.listFiles();
        // listFiles returns null when the folder does not exist or is not a directory; the method
        // then returns with mFiles left empty.
        if (files == null)
            return;

        try {
            for (int i = 0; i < files.length; i++) {
                if (!files[i].isDirectory()) {
                    String fileName = files[i].getName();
                    // The extension is the text after the last dot, for example "a.b.m4a" gives
                    // "m4a". A name without a dot yields the whole name, and matching is
                    // case-sensitive. Any exception ends the loop but keeps the files already
                    // added.
                    String extension = fileName.split("\\.")[fileName.split("\\.").length - 1];
                    if (Arrays.asList(Const.AUDIO_EXTENSION).contains(extension)) {
                        mFiles.add(files[i]);
                    }
                }
            }
        } catch (Exception ex) {

        }

        // Sorting happens before the notify, so the list shows in the final order.
        Collections.sort(mFiles, new ModifiedDateAsCompare());
        mListFileAdapter.notifyDataSetChanged();
    }

    /**
     * Formats the service's elapsed milliseconds as hh:mm:ss. For example, 3725000 ms gives 3725
     * s, then 1 hour, 3725/60 = 62, and 62 % 60 = 2 minutes, with 5 seconds left, shown as
     * "01:02:05". Hours do not wrap, so 100 hours or more prints three digits.
     */
    private void timeRefresh() {
        int seconds = (int) (TorreVioApplication.recorderService.getTimeInMilliseconds() / 1000);
        int hours = seconds / 3600;
        int minutes = seconds / 60 % 60;
        seconds %= 60;
        String formatted_time =
                String.format("%02d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
        text_time.setText(formatted_time);
    }

    /**
     * Each recorder broadcast resyncs the screen with the service through updateUI.
     */
    private BroadcastReceiver broadcastRecorderReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateUI();
        }
    };

    /**
     * When the service has no recorder, the take is treated as finished. The buttons reset, a new
     * take is named and initialized with the application context, and the folder is rescanned.
     */
    void updateUI() {
        if (TorreVioApplication.recorderService.getAudioRecorder() == null) {
            onDefault();
            TorreVioApplication.recorderService.clear();
            setFileName(new Date());
            text_file_name.setText(mFileName);
            TorreVioApplication.recorderService.init(mFileName, getApplicationContext());
            fileListRefresh();
        } else {
            // Otherwise the timer is refreshed on every broadcast. Only recording and paused
            // change the buttons; other statuses leave them as they are.
            timeRefresh();
            switch (TorreVioApplication.recorderService.getAudioRecorder().getStatus()) {
                case STATUS_RECORDING:
                    onRecorderRecording();
                    break;
                case STATUS_RECORD_PAUSED:
                    onRecorderPaused();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Player broadcasts can arrive while the audio is still playing, so only the first broadcast
     * that finds the player not Playing, while isPlaying is set, counts as the end of playback. It
     * resets the buttons and unregisters this receiver.
     */
    private BroadcastReceiver broadcastPlayerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TorreVioApplication.playerService.getCurrentState() != PlayerService.State.Playing && isPlaying) {
                isPlaying = false;
                onPlayingStop();
                try {
                    unregisterReceiver(broadcastPlayerReceiver);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    };

    @Override
    public void onPause() {
        super.onPause();
        // Removes the recorder receiver registered in onResume. The player receiver is removed in
        // a try because it is registered only during playback.
        unregisterReceiver(broadcastRecorderReceiver);
        try {
            unregisterReceiver(broadcastPlayerReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Names the take from the date as "yyyy-MM-dd HH:mm:ss" in UTC, with Locale.US so the digits
     * are always ASCII. Colons become apostrophes and the space an underscore, so 13:05:09 appears
     * as "yyyy-MM-dd_13'05'09". The method also refreshes the timer display.
     */
    private void setFileName(Date date) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            mFileName = sdf.format(date);
            mFileName = mFileName.replace(":", "'");
            mFileName = mFileName.replace(" ", "_");
            mCurrentRecordingDate = date;
            timeRefresh();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setBG() {
        Random random = new Random();
        // nextInt(8) returns 0 to 7, so bgNum is 1 to 8, one value for each background drawable.
        int bgNum = random.nextInt(8) + 1;

        switch (bgNum) {
            case 1:
                img_recorder_bg.setBackgroundResource(R.drawable.recorder_default_1);
                break;
            case 2:
                img_recorder_bg.setBackgroundResource(R.drawable.recorder_default_2);
                break;
            case 3:
                img_recorder_bg.setBackgroundResource(R.drawable.recorder_default_3);
                break;
            case 4:
                img_recorder_bg.setBackgroundResource(R.drawable.recorder_default_4);
                break;
            case 5:
                img_recorder_bg.setBackgroundResource(R.drawable.recorder_default_5);
                break;
            case 6:
                img_recorder_bg.setBackgroundResource(R.drawable.recorder_default_6);
                break;
            case 7:
                img_recorder_bg.setBackgroundResource(R.drawable.recorder_default_7);
                break;
            case 8:
                img_recorder_bg.setBackgroundResource(R.drawable.recorder_default_8);
                break;
            default:
                img_recorder_bg.setBackgroundResource(R.drawable.recorder_default_1);
                break;
        }
    }

}
