/*
 * Builds and updates the ongoing player notification for a playback service. notifySong creates a
 * custom layout whose buttons send broadcasts to NotificationButtonHandler, posts it with
 * startForeground, and posts again once the cover image downloads. The later notify methods change
 * that same view and builder, so they do nothing until notifySong has run. notifyPaused posts the
 * change at once, while notifyShuffle and notifyRepeat only stage theirs for the next post.
 * NotificationButtonHandler forwards each tapped action to the application's player service.
 */
package com.torrevio.torrevio;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.android.volley.Response;
import com.torrevio.torrevio.model.RecordData;
import com.torrevio.torrevio.network.Network;
import com.torrevio.torrevio.ui.login.SplashActivity;
import com.torrevio.torrevio.util.Logger;
import com.torrevio.torrevio.util.Utils;

public class NotificationPlayer {
	
	/**
	 * Set only by the first notifySong call and kept afterwards.
	 */
	Context context = null;
	Service service = null;
	
	/**
	 * Used as the foreground notification ID and as the request code of every PendingIntent here;
	 * those intents stay distinct because their actions or kinds differ.
	 */
	private static final int NOTIFICATION_ID = 102;	
	NotificationCompat.Builder notificationBuilder = null;
	RemoteViews notificationView = null;
	String url;
	/**
	 * Assigned only in notifySong and used by cancel.
	 */
	NotificationManager notificationManager = null;
	
	/**
	 * Builds a fresh view and builder for the track and posts them right away without cover art.
	 * It then updates the notification when the cover arrives. Any exception, including one from
	 * an empty artist list, is printed and leaves nothing posted.
	 */
	public void notifySong(Context context, final Service service, RecordData track) {
		
    	 try{
    		 
    		 // Only the first context and service are stored, but the rest of this call uses the
    		 // parameters.
    		 if ( this.context == null ) {
    			 this.context = context;
    		 }
    		 
    		 if ( this.service == null ) {
    			 this.service = service;
    		 }
    		 
    		Intent notifyIntent = new Intent(context, SplashActivity.class);
    		notifyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		notifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		notifyIntent.putExtra("player", true);
    		// FLAG_CANCEL_CURRENT voids the earlier content intent, so only the newest one opens
    		// the app.
    		PendingIntent contentIntent = PendingIntent.getActivity(context,
    				NOTIFICATION_ID, notifyIntent,
    				PendingIntent.FLAG_CANCEL_CURRENT);
    		// A new view replaces the old one, so shuffle or repeat icons set on the earlier view
    		// are not carried over.
    		notificationView = new RemoteViews(context.getPackageName(),
    				R.layout.notification);
    		notificationView.setInt(R.id.notification_icon_previous, "setBackgroundResource", R.drawable.btn_noti_previous);
    		// The play button starts with the pause icon; notifyPaused swaps it.
    		notificationView.setInt(R.id.notification_button_play, "setBackgroundResource", R.drawable.btn_noti_pause);
    		notificationView.setInt(R.id.notification_icon_skip, "setBackgroundResource", R.drawable.btn_noti_skip);

    		notificationView.setTextViewText(R.id.notification_text_title, track.title);
    		// Requires at least one artist; an empty list throws and the catch below drops the
    		// notification.
    		notificationView.setTextViewText(R.id.notification_text_artist, "by " + track.artist.get(0).name);

    		// The button and its icon get the same intent, so a tap on either one works.
    		notificationView.setOnClickPendingIntent(R.id.notification_button_previous,
    				buildPreviousButtonPendingIntent(context));
    		notificationView.setOnClickPendingIntent(R.id.notification_icon_previous,
    				buildPreviousButtonPendingIntent(context));
    		notificationView.setOnClickPendingIntent(R.id.notification_button_play,
    				buildPlayButtonPendingIntent(context));
    		notificationView.setOnClickPendingIntent(R.id.notification_button_skip,
    				buildSkipButtonPendingIntent(context));
    		notificationView.setOnClickPendingIntent(R.id.notification_icon_skip,
    				buildSkipButtonPendingIntent(context));
    		notificationView.setOnClickPendingIntent(R.id.notification_button_close,
    				buildCloseButtonPendingIntent(context));

    		notificationBuilder = new NotificationCompat.Builder(context);
    		notificationBuilder
    				.setContentIntent(contentIntent)
    				.setSmallIcon(R.drawable.icon_notification)
    				.setTicker("'" + track.title + "' by '" + track.artist.get(0).name + "'")
    				.setOngoing(true)
    				.setContentTitle(track.title)
    				.setContentText(track.artist.get(0).name)
    				.setContent(notificationView);
    		
    		url = Network.getBaseUrlWithSuffix(Utils.encodeUrl(track.image));
    		
    		// Clears the previous track's cover until the new one downloads.
    		notificationView.setImageViewBitmap(R.id.notification_image, null);
    		// Cover art is filled in once it has been downloaded
    		Network.downloadBitmap(url,
    				new Response.Listener<Bitmap>() {
    					@Override
						public void onResponse(Bitmap response) {
    						try {
        						// The fields are read when the callback runs, so the image goes
        						// into the view created by the latest notifySong call.
        						if ( notificationView != null && notificationBuilder != null ) {
            						notificationView.setImageViewBitmap(R.id.notification_image, response);
            						notificationView.setImageViewBitmap(R.id.notification_player_bg, response);
            						notificationBuilder.setContent(notificationView);
            						// Posting again with the same ID updates the existing
            						// foreground notification.
            						service.startForeground(NOTIFICATION_ID, notificationBuilder.build());
        						}
							} catch (Exception e) {
								e.printStackTrace();
							}
    					}
    				});
    		
    		// Posted before the download finishes, so the notification appears at once without a
    		// cover.
    		Notification notification = notificationBuilder.build();
    		notificationManager = (NotificationManager) context
	    				.getSystemService(Context.NOTIFICATION_SERVICE);

    		service.startForeground(NOTIFICATION_ID, notification);
    		
    	 } catch ( Exception e ) {
    		 e.printStackTrace();
    	 }

	}
	
	/**
	 * Each builder targets NotificationButtonHandler explicitly with its own action. Distinct
	 * actions keep the PendingIntents separate despite the shared request code, and
	 * FLAG_UPDATE_CURRENT reuses a matching one.
	 */
	public static PendingIntent buildRepeatButtonPendingIntent(Context context) {
		Intent intent = new Intent(context, NotificationButtonHandler.class);
		intent.setAction(NotificationButtonHandler.ACTION_REPEAT);
		return PendingIntent.getBroadcast(context, NOTIFICATION_ID, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	public static PendingIntent buildPreviousButtonPendingIntent(Context context) {
		Intent intent = new Intent(context, NotificationButtonHandler.class);
		intent.setAction(NotificationButtonHandler.ACTION_PREVIOUS);
		return PendingIntent.getBroadcast(context, NOTIFICATION_ID, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	public static PendingIntent buildPlayButtonPendingIntent(Context context) {
		Intent intent = new Intent(context, NotificationButtonHandler.class);
		intent.setAction(NotificationButtonHandler.ACTION_TOGGLE_PAUSE);
		return PendingIntent.getBroadcast(context, NOTIFICATION_ID, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	public static PendingIntent buildSkipButtonPendingIntent(Context context) {
		Intent intent = new Intent(context, NotificationButtonHandler.class);
		intent.setAction(NotificationButtonHandler.ACTION_NEXT);
		return PendingIntent.getBroadcast(context, NOTIFICATION_ID, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	public static PendingIntent buildShuffleButtonPendingIntent(Context context) {
		Intent intent = new Intent(context, NotificationButtonHandler.class);
		intent.setAction(NotificationButtonHandler.ACTION_SHUFFLE);
		return PendingIntent.getBroadcast(context, NOTIFICATION_ID, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	public static PendingIntent buildCloseButtonPendingIntent(Context context) {
		Intent intent = new Intent(context, NotificationButtonHandler.class);
		intent.setAction(NotificationButtonHandler.ACTION_STOP);
		return PendingIntent.getBroadcast(context, NOTIFICATION_ID, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	/**
	 * true shows the play icon and false the pause icon. It posts at once through startForeground,
	 * and does nothing before notifySong.
	 */
	public void notifyPaused(boolean paused) {
		
		Logger.debug("NotificationMusic", "notifyPaused" + paused);
		
    	if ( notificationView != null && notificationBuilder != null ) {
    		notificationView.setInt(R.id.notification_button_play, "setBackgroundResource", 
    				paused ? R.drawable.btn_noti_play : R.drawable.btn_noti_pause);
    		notificationBuilder.setContent(notificationView);
    		service.startForeground(NOTIFICATION_ID, notificationBuilder.build());
    	}
	}
	
	/**
	 * Only stages the icon in the builder without posting; it shows the next time the builder is
	 * posted, for example by notifyPaused or the cover download.
	 */
	public void notifyShuffle(boolean shuffle) {
		
		if ( notificationView != null && notificationBuilder != null ) {
			notificationView.setInt(R.id.notification_icon_shuffle, "setBackgroundResource", 
					shuffle ? R.drawable.icon_shuffle_on : R.drawable.icon_shuffle);
    		notificationBuilder.setContent(notificationView);
		}
		
	}
	
	/**
	 * Maps NONE, ALL and ONE to their icons; like notifyShuffle, it does not post the change.
	 */
	public void notifyRepeat(PlayerRetriever.Repeat repeat) {
		
		if ( notificationView != null && notificationBuilder != null ) {
			switch(repeat) {
			case NONE:
				notificationView.setInt(R.id.notification_icon_repeat, "setBackgroundResource", R.drawable.icon_repeat);
				break;
			case ALL:
				notificationView.setInt(R.id.notification_icon_repeat, "setBackgroundResource", R.drawable.icon_repeat_2);
				break;
			case ONE:
				notificationView.setInt(R.id.notification_icon_repeat, "setBackgroundResource", R.drawable.icon_repeat_1);
				break;
			}

    		notificationBuilder.setContent(notificationView);
		}
		
	}

	/**
	 * Requires a prior notifySong call, since service and notificationManager are only assigned
	 * there.
	 */
	public void cancel() {
		service.stopForeground(true);
		notificationManager.cancel(NOTIFICATION_ID);
	}

	/**
	 * Removes every notification this app has posted, including push notifications.
	 */
	public static void cancelAll(Context c) {
		NotificationManager notificationManager = (NotificationManager) c
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancelAll();
	}

	/**
	 * Routes notification button taps to TorreVioApplication.playerService, which must be
	 * non-null. A null action throws, and unknown actions are ignored.
	 */
	public static class NotificationButtonHandler extends BroadcastReceiver {
		public static final String ACTION_REPEAT = "com.torrevio.torrevio.action.REPEAT";
		public static final String ACTION_PREVIOUS = "com.torrevio.torrevio.action.REWIND";
		public static final String ACTION_TOGGLE_PAUSE = "com.torrevio.torrevio.action.TOGGLE_PLAYBACK";
		public static final String ACTION_NEXT = "com.torrevio.torrevio.action.SKIP";
		public static final String ACTION_SHUFFLE = "com.torrevio.torrevio.action.SHUFFLE";
		public static final String ACTION_STOP = "com.torrevio.torrevio.action.STOP";

		@Override
		public void onReceive(Context context, Intent intent) {
			
			System.out.println("====Noti");
			
			if (intent.getAction().equals(ACTION_TOGGLE_PAUSE)) {
				TorreVioApplication.playerService.processTogglePlaybackRequest();
			} else if (intent.getAction().equals(ACTION_NEXT)) {
				TorreVioApplication.playerService.processSkipRequest(true);
			} else if (intent.getAction().equals(ACTION_STOP)) {
				System.out.println("====Noti close");
				TorreVioApplication.playerService.processPauseRequest();
				System.out.println("====Noti close2");
				TorreVioApplication.playerService.cancelNotification();
				System.out.println("====Noti close3");
			} else if (intent.getAction().equals(ACTION_PREVIOUS)) {
				TorreVioApplication.playerService.processRewindRequest();
			} else if (intent.getAction().equals(ACTION_REPEAT)) {
				TorreVioApplication.playerService.changeRepeatMode();
			} else if (intent.getAction().equals(ACTION_SHUFFLE)) {
				TorreVioApplication.playerService.changeShuffleMode();
			}
		}
	}
}
