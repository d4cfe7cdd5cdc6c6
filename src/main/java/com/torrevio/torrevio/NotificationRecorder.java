/*
 * Shows an ongoing foreground notification for the audio recorder and keeps it in step with the
 * recorder. notifyRecorder must run first: it stores the context, builder, view and service that
 * updateUI and cancel use, posts notification 103 and registers a receiver so that each recorder
 * broadcast triggers updateUI. updateUI reads time and status from
 * TorreVioApplication.recorderService, redraws the custom view and reposts it through the stored
 * service. Taps on the two notification buttons reach NotificationRecorderButtonHandler as
 * broadcasts, which pause, resume or clear that same recorder service.
 */
package com.torrevio.torrevio;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.torrevio.torrevio.ui.upload.RecorderActivity;

public class NotificationRecorder {

    /**
     * Static, so it is shared by every instance; it holds the service last passed to
     * notifyRecorder.
     */
    public static RecorderService service = null;
    Context context = null;
    NotificationCompat.Builder notificationBuilder = null;
    RemoteViews notificationView = null;

    private final Handler handler = new Handler();

    /**
     * Registered in notifyRecorder and unregistered in cancel; each broadcast on the recorder
     * action redraws the notification.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            updateUI();
        }
    };

	/**
	 * recorderService must be a RecorderService. Any exception, including a failed cast, is printed
	 * and swallowed, so the notification may silently not appear.
	 */
	public void notifyRecorder(Context context, Service recorderService)
    {
        try {
        	
        	// Only the first context passed in is kept, so later calls reuse it for updateUI and
        	// cancel.
        	if (this.context == null) {
        		this.context = context;
        	}        	
        	
            service = (RecorderService)recorderService;

            Intent notifyIntent = new Intent(context, RecorderActivity.class);
            notifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            notifyIntent.putExtra("recorder", true);
            // FLAG_CANCEL_CURRENT replaces any earlier pending intent with this request code, so
            // the extra set above is always the one delivered.
            PendingIntent pendingNotifyIntent = PendingIntent.getActivity(context, 103, notifyIntent, PendingIntent.FLAG_CANCEL_CURRENT);

            notificationView = new RemoteViews(context.getPackageName(), R.layout.notification_recorder);

            notificationView.setInt(R.id.btn_recorder_recording, "setBackgroundResource", R.drawable.btn_noti_recorder_record);
            notificationView.setTextViewText(R.id.text_recorder_status, context.getString(R.string.recorder_recording));
            notificationView.setTextColor(R.id.text_recorder_status, context.getResources().getColor(R.color.recorder_red));
            notificationView.setInt(R.id.img_recorder_status, "setBackgroundResource", R.drawable.btn_noti_recorder_record);
            notificationView.setTextViewText(R.id.txt_recorder_time, "00:00:00");

            // Both button intents share request code 103 but carry different actions, so the
            // system treats them as two separate pending intents rather than merging them.
            notificationView.setOnClickPendingIntent(R.id.btn_recorder_recording, buildRecordingButtonPendingIntent(context));
            notificationView.setOnClickPendingIntent(R.id.btn_recorder_stop, buildCloseButtonPendingIntent(context));

            notificationBuilder = new NotificationCompat.Builder(context);
            notificationBuilder.setContentIntent(pendingNotifyIntent)
                    .setSmallIcon(R.drawable.icon_notification)
                    .setTicker(context.getString(R.string.recorder_recording))
                    .setOngoing(true)
                    .setContentTitle(context.getString(R.string.recorder_recording))
                    .setContent(notificationView);

            Notification notification = notificationBuilder.build();

            // FLAG_NO_CLEAR keeps the notification from being removed by a clear-all gesture, in
            // addition to the ongoing flag set on the builder.
            notification.flags |= Notification.FLAG_NO_CLEAR;

            // Id 103 is the same id that updateUI reposts under and that cancel removes, so all
            // three act on one notification.
            recorderService.startForeground(103, notification);

            // Registration comes last, so if any earlier step throws, no receiver is registered.
            context.registerReceiver(this.broadcastReceiver, new IntentFilter("com.torrevio.torrevio.broadcast.recorder"));

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void updateUI()
    {
        // Worked example: 3725400 ms gives 3725 seconds, hence 1 hour, 62 % 60 = 2 minutes and 5
        // seconds, shown as "01:02:05". Hours are not wrapped, so 100 or more hours print with
        // extra digits.
        long time = TorreVioApplication.recorderService.getTimeInMilliseconds();
        int totalSeconds = (int)(time / 1000);
        int hours = totalSeconds / 3600;
        int mins = (totalSeconds / 60) % 60;
        int secs = totalSeconds % 60;
        final String timerText = String.format("%02d", hours) + ":" + String.format("%02d", mins) + ":" + String.format("%02d", secs);
        notificationView.setTextViewText(R.id.txt_recorder_time, timerText);

        // While recording, the main button shows the pause image; while paused, it shows the
        // record image, so the button always offers the opposite action. A stopped status leaves
        // the view as it was.
        switch(TorreVioApplication.recorderService.getAudioRecorder().getStatus()) {
            case STATUS_RECORDING:
                notificationView.setTextViewText(R.id.text_recorder_status, context.getString(R.string.recorder_recording));
                notificationView.setInt(R.id.img_recorder_status, "setBackgroundResource", R.drawable.btn_noti_recorder_record);
                notificationView.setTextColor(R.id.text_recorder_status, context.getResources().getColor(R.color.recorder_red));
                notificationView.setInt(R.id.btn_recorder_recording, "setBackgroundResource", R.drawable.btn_noti_recorder_pause);
                break;
            case STATUS_RECORD_PAUSED:
                notificationView.setTextViewText(R.id.text_recorder_status, context.getString(R.string.recorder_pause));
                notificationView.setInt(R.id.img_recorder_status, "setBackgroundResource", R.drawable.btn_noti_recorder_pause);
                notificationView.setTextColor(R.id.text_recorder_status, context.getResources().getColor(R.color.white));
                notificationView.setInt(R.id.btn_recorder_recording, "setBackgroundResource", R.drawable.btn_noti_recorder_record);
                break;
            case STATUS_RECORD_STOPPED:
                break;
            default:
                break;
        }

        notificationBuilder.setContent(notificationView);
        Notification notification = notificationBuilder.build();
        // Calling startForeground again with the same id replaces the posted notification with the
        // rebuilt one.
        service.startForeground(103, notification);
    }

	/**
	 * Static and separate from any instance, so it works from the button intents alone and acts
	 * only on TorreVioApplication.recorderService.
	 */
	public static class NotificationRecorderButtonHandler extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("com.torrevio.torrevio.action.RECORDING")) {

                // Without an audio recorder there is no status to toggle, so the tap is ignored.
                if (TorreVioApplication.recorderService.getAudioRecorder() != null) {

                    switch (TorreVioApplication.recorderService.getAudioRecorder().getStatus()) {
                        case STATUS_RECORDING:
                            TorreVioApplication.recorderService.pause();
                            break;
                        case STATUS_RECORD_PAUSED:
                            TorreVioApplication.recorderService.recording();
                            break;
                        case STATUS_RECORD_STOPPED:
                            break;
                        default:
                            break;
                    }
                }
            }else if (intent.getAction().equals("com.torrevio.torrevio.action.RECORDING_STOP")) {
                // The stop button clears the recorder service directly; it does not call cancel on
                // this class.
                TorreVioApplication.recorderService.clear();
            }
        }
    }

    public static PendingIntent buildRecordingButtonPendingIntent(Context context)
    {
        Intent intent = new Intent(context, NotificationRecorderButtonHandler.class);
        intent.setAction("com.torrevio.torrevio.action.RECORDING");
        return PendingIntent.getBroadcast(context, 103, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent buildCloseButtonPendingIntent(Context context)
    {
        Intent intent = new Intent(context, NotificationRecorderButtonHandler.class);
        intent.setAction("com.torrevio.torrevio.action.RECORDING_STOP");
        return PendingIntent.getBroadcast(context, 103, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public void cancel(){
        // Must follow notifyRecorder, which sets service and context and registers the receiver
        // that is unregistered here.
        service.stopForeground(true);
        NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(103);
        context.unregisterReceiver(broadcastReceiver);
    }
}
