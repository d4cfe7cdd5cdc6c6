package com.torrevio.torrevio;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.RemoteControlClient;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torrevio.torrevio.lib.SharedPreference;
import com.torrevio.torrevio.model.RecordData;
import com.torrevio.torrevio.network.Network;
import com.torrevio.torrevio.util.Logger;
import com.torrevio.torrevio.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EmptyStackException;

import org.json.JSONObject;

/**
 * 플레이어 백그라운드 핸들러.<br>
 * 재생 및 중지 콜 등 플레이어의 기능들을 담당한다.
 */
public class PlayerService extends Service implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener, RecordFocusable {
    /**
     * This action carries both the one-second status updates and the one-shot "isStopped" notice.
     */
    public final static String BROADCAST_MUSIC = "com.torrevio.torrevio.broadcast.music";
    static final String TAG = "PlayerService";

    // Indicates the local state of the MediaPlayer
    public enum State {
        Retrieving, // the MediaRetriever is retrieving music
        Stopped, // media player is stopped and not prepared to play
        Preparing, // media player is preparing...
        Playing, // playback active (media player ready!). (but the media
        // player may actually be
        // paused in this state if we don't have audio focus. But we stay
        // in this state so that we know we have to resume playback
        // once we get focus back)
        Paused // playback paused (media player ready!)
    }

    // These are the Intent actions that we are prepared to handle.
    public final static String ACTION_TOGGLE_PLAYBACK = "com.torrevio.torrevio.action.TOGGLE_PLAYBACK";
    public final static String ACTION_PLAY = "com.torrevio.torrevio.action.PLAY";
    public final static String ACTION_PAUSE = "com.torrevio.torrevio.action.PAUSE";
    public final static String ACTION_STOP = "com.torrevio.torrevio.action.STOP";
    public final static String ACTION_REWIND = "com.torrevio.torrevio.action.REWIND";
    public final static String ACTION_SKIP = "com.torrevio.torrevio.action.SKIP";
    public final static String ACTION_REPEAT = "com.torrevio.torrevio.action.REPEAT";
    public final static String ACTION_SHUFFLE = "com.torrevio.torrevio.action.SHUFFLE";

    // The volume we set the media player to when we lose audio focus, but are
    // allowed to reduce
    // the volume instead of stopping playback.
    public static final float DUCK_VOLUME = 0.1f;

    // IDs of records whose play hit has already been posted
    public static ArrayList<String> hitMusicIds = new ArrayList<String>();

    State mState = State.Stopped;

    // reason for pausing
    enum PauseReason {
        UserRequest,
        FocusLoss
    }

    PauseReason mPauseReason = PauseReason.UserRequest;

    // do we have audio focus?
    enum AudioFocus {
        NoFocusNoDuck,    // we don't have audio focus, and can't duck
        NoFocusCanDuck,   // we don't have focus, but can play at a low volume
        // ("ducking")
        Focused           // we have full audio focus
    }

    AudioFocus mAudioFocus = AudioFocus.NoFocusNoDuck;

    // are we streaming from the network?
    boolean mIsStreaming = true;

    public boolean mIsCurrentDisplayRecordChange = false;

    // Wifi lock that we hold when streaming files from the internet, in order
    // to prevent the
    // device from shutting off the Wifi radio
    WifiManager.WifiLock mWifiLock;

    NotificationManager mNotificationManager;

    AudioManager mAudioManager;
    MediaPlayer mPlayer = null;
    AudioFocusHelper mAudioFocusHelper = null;

    RemoteControlClient mRemoteControlClientCompat;
    ComponentName mMediaButtonReceiverComponent;
    Bitmap mDummyAlbumArt;

    PlayerRetriever mRetriever;


    // service lifecycle methods & audio api integration/////////////////////////////////////////

    public class MusicBinder extends Binder {
        public PlayerService getService() {
            return PlayerService.this;
        }
    }

    private final IBinder musicBind = new MusicBinder();

    NotificationPlayer mNotification = null;

    protected RecordData mCurrentMusic = null;

    /**
     * The handler is created with the service on the main thread, so the update runnable runs
     * there.
     */
    private final Handler handler = new Handler();
    public boolean musicBound = false;

    @Override
    public IBinder onBind(Intent intent) {
        return musicBind;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning false means onRebind is never called. A later bind goes through onBind again.
        return false;
    }


    void createMediaPlayerIfNeeded() {
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();

            //Make sure the media player will acquire a wake-lock while
            //playing. If we don't the CPU might go to sleep in the middle
            //of playing, causing a hiccup in playback.
            mPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);

            // we want the media player to notify us when it's ready preparing,
            // and when it's done playing:
            mPlayer.setOnPreparedListener(this);
            mPlayer.setOnCompletionListener(this);
            mPlayer.setOnErrorListener(this);
        } else {
            // The reuse path returns the player to the Idle state, where setDataSource is allowed
            // again; reset does that from any state, also while the last record still prepares.
            mPlayer.reset();
        }
    }

    /**
     * 서비스 생성 시 호출됨.<p>
     * Android application lifecycle 함수.
     */
    @Override
    public void onCreate() {
        Logger.debug(TAG, "debug: Creating service");
        // Create the Wifi lock (this does not acquire the lock, this just
        // creates it)
        mWifiLock = ((WifiManager) getSystemService(
                WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL, "mylock");

        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        mRetriever = new PlayerRetriever();
        // Make sure the audio focus "focusable" listener is ready

        if (Build.VERSION.SDK_INT >= 8) {
            mAudioFocusHelper = new AudioFocusHelper(getApplicationContext(), this);
        } else {
            mAudioFocus = AudioFocus.Focused; // no focus feature, so we always
            // "have" audio focus
        }

        // receiver for media button events
        mMediaButtonReceiverComponent = new ComponentName(this, PlayerIntentReceiver.class);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        setupHandler();

        // The system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }


    //Update seek bar
    private void setupHandler() {
        // Removing the callback first keeps repeated start commands from stacking several
        // one-second loops.
        handler.removeCallbacks(sendUpdatesToUI);
        handler.postDelayed(sendUpdatesToUI, 1000); // 1 second
    }

    private Runnable sendUpdatesToUI = new Runnable() {
        public void run() {

            PlayerService.this.broadcastMusicInfo(mCurrentMusic);
            // The runnable reposts itself, so updates continue every second until onDestroy
            // removes it.
            handler.postDelayed(this, 1000); // 1 seconds
        }
    };


    /**
     * 선택한 노래를 재생을 토글한다. <p>
     * 현재 곡이 없으면 false 를 반환한다.
     */
    public boolean processTogglePlaybackRequest() {
        // This is true whenever a current record exists, whether the request played or paused it.
        boolean isPlaying = false;
        if (mRetriever.getCurrentRecord() != null) {
            if (mState == State.Paused || mState == State.Stopped) {
                processPlayRequest();
            } else {
                processPauseRequest();
            }
            isPlaying = true;
        }

        return isPlaying;
    }

    public void processWidgetPlaybackRequest() {
        if (mRetriever.getCurrentRecord() != null) {
            if (mState == State.Paused || mState == State.Stopped) {
                processPlayRequest();
            } else {
                processPauseRequest();

            }

        } else {
            // no current record: restore the last saved one and play it
            try {
                // A missing or unparsable saved record is only logged, and nothing plays.
                JSONObject recordObj = new JSONObject(SharedPreference.getSharedPreference(this, "record"));
                RecordData record = new RecordData(recordObj);
                setSingleRecord(record);
                processPlayRequest();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 선택한 노래를 재생한다 <p>
     * <p>
     * 재생 시작후 현재 재생시키고있는 곡 데이터와 Broadcast 로 보내준다.
     */
    public void processPlayRequest() {
        tryToGetAudioFocus();

        // Get player go to work
        if (mState == State.Stopped) {
            // a stop released the player, so the current record is loaded again first
            if (mPlayer == null)
                setRecord();
            play();
        } else if (mState == State.Paused) {
            mState = State.Playing;

            notifyCurrentSong();
            configAndStartMediaPlayer();
        }

        if (mNotification != null)
            mNotification.notifyPaused(false);

        broadcastMusicInfo(mCurrentMusic);

        if (mRemoteControlClientCompat != null) {
            mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
        }
    }

    /**
     * 일시정지 시킨다 <p>
     * <p>
     * 일시정지후 현재 재생시키고있는 곡 데이터와 Broadcast 로 보내준다.
     */
    public void processPauseRequest() {
        if (mState == State.Playing) {
            mState = State.Paused;
            mPlayer.pause();
            // The player is kept (false) so that resuming needs no new prepare. Only foreground
            // status and the Wifi lock are dropped.
            relaxResources(false);
        }

        if (mNotification != null)
            mNotification.notifyPaused(true);

        broadcastMusicInfo(mCurrentMusic);

        if (mRemoteControlClientCompat != null) {
            mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
        }
    }

    /**
     * 다음 곡으로 넘어간다.
     */
    public boolean processSkipRequest(boolean forceSkip) {
        boolean canRun = false;
        if (mRetriever.getNextRecord(forceSkip) != null) {
            tryToGetAudioFocus();
            System.out.println("processSkipRequest");

            // See if there's more music to play
            setRecord();

            // And take action:
            play();
            canRun = true;
        }
        return canRun;
    }

    /**
     * 전 곡으로 넘어간다.<br>
     * 2초 이상 지나면 제일 처음부터 다시 재생한다.<br>
     * 다음 곡으로 넘가라는 processSkipRequest 함수를 참고하면 된다.
     */
    public boolean processRewindRequest() {
        boolean canRun = false;
        // Past 2000 ms the current record restarts instead of moving back. For example, at
        // 2500 ms it seeks to 0, and at 1500 ms it loads the previous record. Only the move back
        // changes the play list's position.
        if (mRetriever.getCurrentRecord() != null && mPlayer != null && mPlayer.getCurrentPosition() > 2000) {
            mPlayer.seekTo(0);
            canRun = true;
        } else if (mRetriever.getPrevRecord() != null) {
            System.out.println("processRewindRequest");
            setRecord();

            play();
            canRun = true;
        }
        return canRun;
    }


    public void processStopRequest() {
        processStopRequest(false);
    }

    /**
     * 재생을 멈추는경우<br>
     * 1. 재생중 close 버튼을 누른 경우<br>
     * 2. 재생리스트에서 곡이 끝난 경우<br>
     */
    public void processStopRequest(boolean force) {
        cancelNotification();

        // The notification is always cancelled. The rest runs only from Playing or Paused, unless
        // force is set, which callers use when there is no record to load.
        if (mState == State.Playing || mState == State.Paused || force) {
            mState = State.Stopped;

            // This broadcast is sent before the player is released, so it can still carry duration
            // and position. The separate "isStopped" intent follows.
            broadcastMusicInfo(mCurrentMusic);
            Intent intent = new Intent(BROADCAST_MUSIC);
            intent.putExtra("isStopped", true);
            sendBroadcast(intent);
            // let go of all resources..
            relaxResources(true);
            giveUpAudioFocus();

            if (mRemoteControlClientCompat != null) {
                mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_STOPPED);
            }
            // This ends the started service. A bound client keeps it alive until it unbinds.
            stopSelf();
        }
    }

    /**
     * 포그라운드 상태를 해제하고 Wifi lock 을 풀어준다. <p>
     *
     * @param releaseMediaPlayer true 이면 MediaPlayer 도 release 한다
     */
    public void relaxResources(boolean releaseMediaPlayer) {
        // Passing true also removes the foreground notification. A pause keeps it.
        stopForeground(releaseMediaPlayer);

        // stop and release the Media Player, if it's available
        if (releaseMediaPlayer && mPlayer != null) {
            // The player is reset before release. mPlayer is set to null so
            // createMediaPlayerIfNeeded builds a new one.
            mPlayer.reset();
            mPlayer.release();
            mPlayer = null;
        }

        // we can also release the Wifi lock, if we're holding it
        if (mWifiLock.isHeld()) mWifiLock.release();
    }

    public void giveUpAudioFocus() {
        // The state changes only if abandoning focus succeeds.
        if (mAudioFocus == AudioFocus.Focused && mAudioFocusHelper != null && mAudioFocusHelper.abandonFocus())
            mAudioFocus = AudioFocus.NoFocusNoDuck;
    }

    /**
     * Reconfigures MediaPlayer according to audio focus settings and
     * starts/restarts it.
     */
    public void configAndStartMediaPlayer() {
        // Needs a non-null, prepared mPlayer. Callers reach it only after onPrepared or from
        // states reached through it.
        if (mAudioFocus == AudioFocus.NoFocusNoDuck) {
            // If we don't have audio focus and can't duck, we have to pause,
            // even if mState
            // is State.Playing. But we stay in the Playing state so that we
            // know we have to resume playback
            // once we get the focus back.
            if (mPlayer.isPlaying()) mPlayer.pause();
        } else { // we have audio focus:
            if (mAudioFocus == AudioFocus.NoFocusCanDuck)
                mPlayer.setVolume(DUCK_VOLUME, DUCK_VOLUME);  // we'll be relatively quiet
            else
                mPlayer.setVolume(1.0f, 1.0f); // we can be loud

            if (!mPlayer.isPlaying()) mPlayer.start();
        }
    }

    public void processAddRequest(final Intent intent) {
        throw new EmptyStackException();
    }


    public void tryToGetAudioFocus() {
        // When mAudioFocusHelper is null, this does nothing, since focus is already Focused there.
        if (mAudioFocus != AudioFocus.Focused && mAudioFocusHelper != null && mAudioFocusHelper.requestFocus()) {
            mAudioFocus = AudioFocus.Focused;
        }
    }

    public boolean setNextRecord() {
        boolean isOk = true;
        RecordData nextRecord = mRetriever.getCurrentRecord();
        if (nextRecord == null) {
            // With no current record the stop is forced, even from Stopped or Preparing.
            processStopRequest(true);
            isOk = false;
        } else {
            mCurrentMusic = nextRecord;
            System.out.println("setNextRecord");
            setRecord(nextRecord);
        }

        return isOk;
    }

    public boolean setPrevRecord() {
        boolean isOk = true;
        RecordData prevRecord = mRetriever.getCurrentRecord();
        if (prevRecord == null) {
            processStopRequest(true);
            isOk = false;
        } else {
            System.out.println("setPrevRecord");
            setRecord(prevRecord);
        }

        return isOk;
    }

    /**
     * This replaces the whole play list with this one record and loads it without starting
     * playback.
     */
    public void setSingleRecord(RecordData record) {
        mRetriever.resetList();
        mRetriever.setPlayList(record);
        tryToGetAudioFocus();
        mRetriever.setCurrentRecord(record);
        System.out.println("setSingleRecord");
        setRecord(record);
    }

    public boolean setRecord() {
        RecordData nextRecord = null;
        boolean isOk = true;

        nextRecord = mRetriever.getCurrentRecord();

        if (nextRecord == null) {
            processStopRequest(true);
            isOk = false;
        } else {
            setRecord(nextRecord);
        }

        return isOk;
    }


    /**
     * Saves the record and sets it as the media player's data source.
     */
    public void setRecord(RecordData record) {
        mCurrentMusic = record;
        TorreVioApplication.playerService.mIsCurrentDisplayRecordChange = true;
        // The state is reset to Stopped so that a following processPlayRequest goes through play()
        // and prepares the new source.
        mState = State.Stopped;
        relaxResources(false);
        // This is the record that processWidgetPlaybackRequest restores when there is no current
        // record.
        SharedPreference.putSharedPreference(this, "record", record.toJSONObject().toString());
        try {
            mCurrentMusic = record;
            if (mCurrentMusic == null)
                processStopRequest(true);
            else {
                createMediaPlayerIfNeeded();
                // HLS is used only when both HDS and HLS are present. Otherwise a file containing
                // "http" is URL-encoded, and any other file is passed through as a local path.
                if (mCurrentMusic.HDS != null && mCurrentMusic.HLS != null) {
                    mPlayer.setDataSource(Utils.encodeUrl(mCurrentMusic.HLS));
                } else if (mCurrentMusic.file.contains("http")) {
                    mPlayer.setDataSource(Utils.encodeUrl(mCurrentMusic.file));
                } else {
                    mPlayer.setDataSource(mCurrentMusic.file);
                }
                mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            }
        } catch (IOException ex) {
            Logger.debug("MusicService", "IOException playing next song: " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    public void play() {
        if (mCurrentMusic != null && mPlayer != null) {
            // The state stays Preparing until onPrepared. prepareAsync keeps preparation off the
            // main thread.
            mState = State.Preparing;
            postMusicHit(mCurrentMusic, false);
            mAudioManager.registerMediaButtonEventReceiver(mMediaButtonReceiverComponent);

            // Use the remote control APIs (if available) to set the playback state
            if (mRemoteControlClientCompat == null) {
                // The remote control client is created and registered once, then reused for every
                // later record.
                Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
                intent.setComponent(mMediaButtonReceiverComponent);
                mRemoteControlClientCompat = new RemoteControlClient(
                        PendingIntent.getBroadcast(this /*context*/,
                                0 /*requestCode, ignored*/, intent /*intent*/, 0 /*flags*/));
                mAudioManager.registerRemoteControlClient(mRemoteControlClientCompat);
            }

            mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
            mRemoteControlClientCompat.setTransportControlFlags(
                    RemoteControlClient.FLAG_KEY_MEDIA_PLAY |
                            RemoteControlClient.FLAG_KEY_MEDIA_PAUSE |
                            RemoteControlClient.FLAG_KEY_MEDIA_STOP |
                            RemoteControlClient.FLAG_KEY_MEDIA_REWIND |
                            RemoteControlClient.FLAG_KEY_MEDIA_NEXT |
                            RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS);

            // Update the remote controls
            mRemoteControlClientCompat.editMetadata(true)
                    .putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, mCurrentMusic.artist.get(0).name)
                    .putString(MediaMetadataRetriever.METADATA_KEY_TITLE, mCurrentMusic.title)
                    .apply();
            try {
                mPlayer.prepareAsync(); // prepare async to not block main thread
            } catch (Exception e) {
                // If prepareAsync throws, the source is loaded again. That leaves the state
                // Stopped and nothing is prepared.
                setRecord(mCurrentMusic);
            }
            // The Wifi lock is held only while streaming. relaxResources releases it on pause and
            // stop.
            if (mIsStreaming)
                mWifiLock.acquire();
            else if (mWifiLock.isHeld()) {
                mWifiLock.release();
            }
        }
    }


    public void playRecordByPosInPlayList(int position) {
        mRetriever.setCurrentRecord(position);
        System.out.println("playRecordByPosInPlayList");
        setRecord(mRetriever.getCurrentRecord());

        play();
    }

    public void playRecordByDataInPlayList(RecordData selectedRecord) {
        mRetriever.setCurrentRecord(selectedRecord);
        System.out.println("playRecordByDataInPlayList");
        setRecord(mRetriever.getCurrentRecord());

        play();
    }


    public void resetRecord() {
        mRetriever.resetList();
        tryToGetAudioFocus();
    }

    public void emptyPlayList() {
        mRetriever.resetList();
        tryToGetAudioFocus();
    }

    public void setPlayList(ArrayList<RecordData> playList) {
        mRetriever.resetList();
        // The list is reset first so the new list replaces the old one instead of appending to it.
        mRetriever.setPlayList(playList);
        tryToGetAudioFocus();
        // The first record becomes current, but nothing is loaded or played here.
        mRetriever.setCurrentRecord(0);
    }

    /**
     * 선택한 노래가 현재 재생되고있는 노래와 같으면 재생 목록을 비운다.
     */
    public boolean deleteRecord(String recordID) {
        boolean resetList = false;
        // Deleting the record that is playing clears the whole list rather than only that entry.
        if (getCurrentPlaying() != null && recordID.equals(getCurrentPlaying().recordID)) {
            resetList = true;
            resetRecord();
        } else {
            mRetriever.deleteRecord(recordID);
            tryToGetAudioFocus();
        }
        return resetList;
    }

    public void changeRepeatMode() {
        mRetriever.changeRepeatMode();
        //Refresh
        broadcastMusicInfo(mCurrentMusic);
    }

    public void setShuffleMode(boolean isShuffled) {
        mRetriever.setShuffleMode(isShuffled);
        broadcastMusicInfo(mCurrentMusic);
    }

    public void changeShuffleMode() {
        mRetriever.setShuffleMode(!mRetriever.shuffleMode);
        broadcastMusicInfo(mCurrentMusic);
    }


    // Implementation of the RecordFocusable interface:
    @Override
    public void onGainedAudioFocus() {

        mAudioFocus = AudioFocus.Focused;

        // resume playback
        if (mState == State.Playing) configAndStartMediaPlayer();

    }

    @Override
    public void onLostAudioFocus(boolean canDuck) {
        mAudioFocus = canDuck ? AudioFocus.NoFocusCanDuck : AudioFocus.NoFocusNoDuck;

        // start/restart/pause media player with new focus settings
        if (mPlayer != null && mPlayer.isPlaying()) {
            // Only a running player is adjusted. If focus is lost while paused, there is nothing
            // to duck or pause.
            configAndStartMediaPlayer();
        }

    }

    public void notifyCurrentSong() {
        if (mCurrentMusic != null) {
            if (mNotification == null)
                mNotification = new NotificationPlayer();
            mNotification.notifySong(this, this, mCurrentMusic);
            broadcastMusicInfo(mCurrentMusic);
        }
    }

    public void cancelNotification() {
        if (mNotification != null) {
            mNotification.cancel();
            mNotification = null;
        }
    }

    public void postMusicHit(RecordData record, boolean isForced) {

        final String musicId = record.recordID;
        final String userId = record.artist.get(0).userID;

        // A hit is posted at most once per record ID per process, because the list is static,
        // unless isForced is set. The ID is added before the request is sent, so a second call
        // made while the request is in flight does not post again.
        if (!hitMusicIds.contains(musicId) || isForced) {
            if (!hitMusicIds.contains(musicId))
                hitMusicIds.add(musicId);
            Network.musicHit(musicId, userId, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                        }
                    },
                    new Response.ErrorListener() {
                        // On failure the ID is removed, so the next play of this record tries the
                        // hit again.
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // allow the hit to be posted again later
                            hitMusicIds.remove(musicId);
                        }
                    }
            );
        }
    }

    public boolean checkAlreadyHit(RecordData record) {
        return hitMusicIds.contains(record.recordID);
    }

    public RecordData getCurrentPlaying() {
        return mCurrentMusic;
    }

    public PlayerRetriever getRetriever() {
        return mRetriever;
    }

    public MediaPlayer getPlayer() {
        return mPlayer;
    }

    public State getCurrentState() {
        return mState;
    }


    // Implementation of the OnCompletionListener callback

    /**
     * Called when media player is done playing current song.
     */
    @Override
    public void onCompletion(MediaPlayer player) {
        // The media player finished playing the current song, so we go ahead and start the next.
        mState = State.Stopped;

        cancelNotification();
        broadcastMusicInfo(mCurrentMusic);

        tryToGetAudioFocus();
        // Repeat-one plays the same record ID again, which hitMusicIds would otherwise filter out,
        // so the hit is forced. When processSkipRequest returns false, nothing more happens and
        // the state stays Stopped.
        if (processSkipRequest(false) && getRetriever().repeatMode == PlayerRetriever.Repeat.ONE) {
            TorreVioApplication.playerService.postMusicHit(getRetriever().getCurrentRecord(), true);
        }
    }

    // Implementation of MediaPlayer.onPreparedListener
    @Override
    public void onPrepared(MediaPlayer player) {
        // The media player is done preparing. That means we can start playing if we
        // have audio focus.
        mState = State.Playing;
        // The state is set to Playing before starting. If focus is missing,
        // configAndStartMediaPlayer pauses the player but leaves the state Playing, so
        // onGainedAudioFocus knows to resume.
        notifyCurrentSong();
        configAndStartMediaPlayer();

    }

    // Implementation of the MediaPlayer.OnErrorListener
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Logger.debug(TAG, "Error: what=" + String.valueOf(what) + ", extra=" + String.valueOf(extra));

        mState = State.Stopped;
        relaxResources(true);
        giveUpAudioFocus();
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion, which would skip to the next record. The player is released, so the next
        // setRecord() builds a fresh one.
        return true; // true indicates we handled the error
    }

    /**
     * Brodcase로 플레이어의 상태를 전송해준다.<br>
     * <p>
     * Brodcast 만 들어오므로 수신하고자 하면 Receiver에 registerReceiver 로 리스너 등록을 해야한다.
     */
    public void broadcastMusicInfo(RecordData record) {
        Intent intent = new Intent(BROADCAST_MUSIC);
        if (record != null) {
            intent.putExtra("recordID", record.recordID);
            intent.putExtra("image", record.image);
            intent.putExtra("title", record.title);
            intent.putExtra("artistName", record.artist.get(0).name);
            intent.putExtra("description", record.description);
            intent.putExtra("isLike", record.isLike);
            intent.putExtra("buy", record.buy);
            intent.putExtra("like", record.like);
            // Receivers read these extras by key, so the key names must stay as they are.
            intent.putExtra("refly", record.comment);
        }
        // A Stopped state is reported as paused too.
        intent.putExtra("isPaused", mState == State.Stopped || mState == State.Paused);
        intent.putExtra("shuffleMode", getRetriever().shuffleMode);
        intent.putExtra("repeatMode", getRetriever().repeatMode);
        // Duration and position are sent only while the player is playing or Paused. A Playing
        // state held without focus sends neither.
        if (mPlayer != null && (mPlayer.isPlaying()||mState == State.Paused)) {
            intent.putExtra("duration", mPlayer.getDuration());
            intent.putExtra("currentPosition", mPlayer.getCurrentPosition());
        }
        sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        // Service is being killed, so make sure we release our resources
        mState = State.Stopped;
        handler.removeCallbacks(sendUpdatesToUI);
        // The player is released and focus given up even if no stop request came first.
        relaxResources(true);
        giveUpAudioFocus();
    }

}
