/*
 * Records audio to a WAV file in a TorreVio folder on external storage and reports progress while
 * it runs. Callers bind, call init with a file name to build the AudioRecorder, then call
 * recording to start. pause folds the elapsed segment into the recorded total, and clear stops and
 * discards the recorder. While recording, a Handler ticks once a second, sending
 * BROADCAST_RECORDER with no extras, and now and then rebuilds the recorder notification.
 * playAudio and stopPlayingAudio hand a finished file to the player service as a one-item
 * playlist.
 */
package com.torrevio.torrevio;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;

import com.torrevio.torrevio.model.AuthUserData;
import com.torrevio.torrevio.model.RecordData;
import com.torrevio.torrevio.util.Logger;
import com.torrevio.torrevio.util.Recorder.AudioRecorder;
import com.torrevio.torrevio.util.Recorder.AudioRecorderBuilder;
import com.torrevio.torrevio.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class RecorderService extends Service{
    public static final String BROADCAST_RECORDER = "com.torrevio.torrevio.broadcast.recorder";
    public static final String ACTION_RECORDING = "com.torrevio.torrevio.action.RECORDING";
    public static final String ACTION_RECORDING_PAUSE = "com.torrevio.torrevio.action.RECORDING_PAUSE";
    public static final String ACTION_RECORDING_STOP = "com.torrevio.torrevio.action.RECORDING_STOP";


    public enum State {
        Recording,
        Stopped,
        Preparing,
        Paused
    }

	static final String TAG = "RecorderService";

    //recorder
    private static AudioRecorder mAudioRecorder;
    private String fileName;
    private String filePath;


    //recording time
    private long startTime = 0L;
    private long recordedTime = 0L;

    //notification update time control
    private int notificationRefreshTime = 0;
    //recorder state
    State mState =  State.Stopped;

	NotificationManager mNotificationManager;
    NotificationRecorder mNotification = null;

    private final Handler handler = new Handler();
    //binder
    public boolean recorderBound = false;
    //binder
    private final IBinder recorderBind = new RecorderBinder();


	public RecorderService() {

	}

    @Override
    public IBinder onBind(Intent intent) {
        return recorderBind;
    }

    @Override
    public boolean onUnbind(Intent intent){
        return false;
    }

    @Override
	public void onCreate() {
		Logger.debug(TAG, "debug: Creating service");
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_NOT_STICKY tells the system not to recreate the service after killing it.
		return START_NOT_STICKY;
	}

	public void init(String fileName, Context context){

        setFilePath(fileName);
        mAudioRecorder = AudioRecorderBuilder.with(context).fileName(filePath).config(AudioRecorder.AudioRecorderConfig.DEFAULT).loggable().build();

    }

    /**
     * Does nothing until init has built a recorder; an existing notification is cancelled before
     * its replacement is posted.
     */
    public void initRecorderNotification(){
        if (mAudioRecorder != null) {
            if (mNotification == null) {
                mNotification = new NotificationRecorder(); //NotificationRecorder
            }else{
                mNotification.cancel();

                mNotification = new NotificationRecorder(); //NotificationRecorder
            }
            mNotification.notifyRecorder(this,this);
        }
    }

	public String getFileName(){

        return fileName;
    }

    public AudioRecorder getAudioRecorder(){
        return mAudioRecorder;
    }

    public boolean isInitialized(){
        return mAudioRecorder != null;
    }

    public String getFilePath(){
        return this.filePath;
    }

    /**
     * Requires a recorder, since its status is read. Example: recordedTime 5000, segment started
     * at uptime 20000, now 23000 while recording gives 8000; when paused, it gives just 5000.
     */
    public long getTimeInMilliseconds(){

        Long time = recordedTime;

        if(mAudioRecorder.getStatus() == AudioRecorder.Status.STATUS_RECORDING)
            time = time + (SystemClock.uptimeMillis() - startTime);



        return time;
    }

    public void setFilePath(String fileName) {
        if (!Utils.isDirectoryExists(File.separator + "TorreVio")) {
            File file = new File(Environment.getExternalStorageDirectory() + File.separator + "TorreVio");
            file.mkdirs();
        }
        // Example: fileName "take1" gives external storage/TorreVio/take1.wav.
        this.filePath = Environment.getExternalStorageDirectory() + File.separator + "TorreVio" + File.separator + fileName + ".wav";
        this.fileName = fileName;

    }

    /**
     * Does nothing without a recorder or with an unknown status. The notification is posted before
     * start, and startTime is taken right after start, so the first segment is timed from the
     * actual start.
     */
    public void recording(){

        if(this.mAudioRecorder == null || this.mAudioRecorder.getStatus() == AudioRecorder.Status.STATUS_UNKNOWN)
            return;

        initRecorderNotification();
        this.mAudioRecorder.start();
        startTime = SystemClock.uptimeMillis();
        setupHandler();

    }


    /**
     * Acts only while recording, adding the current segment to recordedTime; removeHandler stops
     * the ticks and sends one last broadcast.
     */
    public void pause(){
        if ( this.mAudioRecorder != null && this.mAudioRecorder.getStatus() == AudioRecorder.Status.STATUS_RECORDING ) {
            this.mAudioRecorder.pause();
            recordedTime = recordedTime + (SystemClock.uptimeMillis() - startTime);
            removeHandler();

        }
    }

    /**
     * Describes the file as a RecordData, with the signed-in user as artist, and starts it in the
     * player. The method returns true even when a step throws.
     */
    public boolean playAudio(String path){
        try{
            File f = new File(path);

            RecordData r = new RecordData();
            r.recordID = "null";
            r.title = f.getName();
            r.image = "https://www.music-app.example/img/music/default_1.png";
            r.artist.add(0, AuthUserData.userData);
            r.description = "";
            r.file = f.getAbsolutePath();
            r.createdAt = new Date ( f.lastModified() );


            ArrayList<RecordData> records = new ArrayList<RecordData>();
            records.add(r);


            TorreVioApplication.playerService.setPlayList(records);
            TorreVioApplication.playerService.playRecordByDataInPlayList(r);

        }catch (Exception e){
            e.printStackTrace();
        }

        return true;
    }

    public void stopPlayingAudio(){

        TorreVioApplication.playerService.processStopRequest();
    }

    /**
     * startTime is set to now before pause runs, so the segment pause adds to the zeroed
     * recordedTime is close to 0.
     */
    public void clear(){
        try {
            filePath = null;
            startTime = SystemClock.uptimeMillis();
            recordedTime = 0L;

            destroyRecorderNotification();

            pause();

            if(this.mAudioRecorder != null)
                this.mAudioRecorder.stop();

            mAudioRecorder = null;

        } catch (Exception e) {
            e.printStackTrace();

        }finally {
            // The finally block sends a broadcast even after a failure, so listeners see the reset
            // state.
            sendBroadCast();
        }

    }

    public void destroyRecorderNotification(){
        if (mNotification != null) {
            mNotification.cancel();
            mNotification = null;
        }
    }


    @Override
    public void onDestroy() {

        // Drops any pending tick so no broadcast runs after the service is destroyed.
        handler.removeCallbacks(sendUpdatesToUI);
    }

    /**
     * Reads the recorder through the application's static reference and stops rescheduling once it
     * is null. The counter is post-incremented, so the rebuild fires when its old value is 601:
     * 602 ticks, about ten minutes, between rebuilds.
     */
    private Runnable sendUpdatesToUI = new Runnable() {
        @Override
        public void run() {

            if(TorreVioApplication.recorderService.getAudioRecorder() == null){
                handler.removeCallbacks(this);
            }else{
                sendBroadCast();

                handler.postDelayed(this, 1000);

                if (notificationRefreshTime++ > 600) {
                    System.out.println(notificationRefreshTime);
                    notificationRefreshTime = 0;
                    initRecorderNotification();
                }
            }
        }
    };

    private void setupHandler() {
        // Removing first keeps only one chain of ticks running; a delay of 0 sends the first
        // update right away.
        handler.removeCallbacks(sendUpdatesToUI);
        handler.postDelayed(sendUpdatesToUI, 0);
    }
    // Binder for recorder service connection
    public class RecorderBinder extends Binder {
        public RecorderService getService() {
            return RecorderService.this;
        }
    }
	
	private void removeHandler() {
		handler.removeCallbacks(sendUpdatesToUI);
        sendBroadCast();
	}

    /**
     * The intent carries only the action, so receivers have to query the service for the current
     * state.
     */
    public void sendBroadCast() {
        Intent intent = new Intent(BROADCAST_RECORDER);
        sendBroadcast(intent);
    }

}
