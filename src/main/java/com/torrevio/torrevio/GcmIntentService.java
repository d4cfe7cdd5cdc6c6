/*
 * Turns incoming cloud messages into a single system notification that opens the splash screen.
 * onHandleIntent passes only regular messages on to sendNotification. For follow, like and comment
 * types, sendNotification builds the text from string resources; for EVENT it takes the title and
 * text from the payload. It then downloads the large icon over HTTP and posts under a fixed ID. A
 * missing field drops the message silently, but the wake lock is still released because
 * sendNotification returns normally.
 */
package com.torrevio.torrevio;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.torrevio.torrevio.ui.login.SplashActivity;
import com.torrevio.torrevio.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * {@code GcmBroadcastReceiver} (a {@code WakefulBroadcastReceiver}) holds a
 * partial wake lock for this service while the service does its work. When the
 * service is finished, it calls {@code completeWakefulIntent()} to release the
 * wake lock.
 */
public class GcmIntentService extends IntentService {

	public static final String TAG = "GcmIntentService";

	public static final String PUSH = "com.torrevio.torrevio.GCMIntentService.PUSH";
	private static final Intent mPushBroadcast = new Intent(PUSH);

	private static final int NOTIFICATION_ID = 201;

	public GcmIntentService() {
		super("GcmIntentService");
	}

	private NotificationManager mNotificationManager;

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		String messageType = gcm.getMessageType(intent);

		if (!extras.isEmpty()) { // has effect of unparcelling Bundle
			// Only regular messages are turned into notifications
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
					.equals(messageType)) {
				// 푸쉬 전송 실패 에러
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
					.equals(messageType)) {
				// 푸쉬 디바이스 삭제
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
					.equals(messageType)) {
				Bundle msg = intent.getExtras();
				sendNotification(msg);
			}
		}
		// Release the wake lock provided by the
		// WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	// Put the message into a notification and post it.
	private void sendNotification(Bundle msg) {

		if (msg != null) {

			// Default title for the follow, like and comment types; the EVENT branch overwrites it
			// with the payload title.
			String title = "TorreVio";
			String message = null;
			// Launcher icon as the fallback large icon; each accepted type replaces it with the
			// downloaded image.
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_launcher);

			// A missing type, or any type other than the four handled below, posts nothing.
			String type = msg.getString("type");

			if (type != null) {
				Intent notificationIntent = new Intent(this,
						SplashActivity.class);
				notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// SplashActivity receives these extras, so it can tell a notification launch apart
				// and know its type.
				notificationIntent.putExtra("notification", true);
				notificationIntent.putExtra("type", type);

				if (type.equals("FOLLOW_USER") || type.equals("LIKE_RECORD")
						|| type.equals("WRITE_COMMENT_TO_RECORD")) {
					String _id = msg.getString("_id");
					String image = msg.getString("image");
					String targetUserName = msg.getString("targetUserName");
					String contentUserName = msg.getString("contentUserName");
					String contentTitle = msg.getString("contentTitle");
					String contentId = msg.getString("contentId");
					notificationIntent.putExtra("id", contentId);

					// All six fields must be present, or no notification is posted; the id extra
					// set just above is then discarded along with the intent.
					if (_id == null || image == null || targetUserName == null
							|| contentId == null || contentUserName == null
							|| contentTitle == null)
						return;
					// Blocks this worker thread on the download; a failed download leaves the
					// large icon null rather than keeping the launcher icon.
					bitmap = getBitmapFromURL(image);
					switch (type) {
					case "FOLLOW_USER":
						// The message is a resource prefix, the acting user's name and a resource
						// suffix; like and comment also insert the record title between two more
						// resource pieces.
						message = getString(R.string.notification_follow_user_1) + contentUserName
								+ getString(R.string.notification_follow_user_2);
						break;
					case "LIKE_RECORD":
						message = getString(R.string.notification_like_record_1) + contentUserName
								+ getString(R.string.notification_like_record_2) + contentTitle
								+ getString(R.string.notification_like_record_3);
						break;
					case "WRITE_COMMENT_TO_RECORD":
						message = getString(R.string.notification_write_comment_to_record_1) + contentUserName
								+ getString(R.string.notification_write_comment_to_record_2) + contentTitle
								+ getString(R.string.notification_write_comment_to_record_3);
						break;
					}
				} else if (type.equals("EVENT")) {
					String image = msg.getString("image");
					title = msg.getString("title");
					message = msg.getString("message");
					if (image == null || title == null || message == null)
						return;

					bitmap = getBitmapFromURL(image);

				} else {
					return;
				}

				// Logged before the null check, so a null message is logged too.
				Logger.info(TAG, message);

				if (message == null || title == null)
					return;

				mNotificationManager = (NotificationManager) this
						.getSystemService(Context.NOTIFICATION_SERVICE);

				// The fixed request code with FLAG_UPDATE_CURRENT means a newer push rewrites the
				// extras of an earlier pending intent. FLAG_ONE_SHOT lets it fire only once.
				PendingIntent contentIntent = PendingIntent.getActivity(this,
						NOTIFICATION_ID, notificationIntent,
						PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

				Uri soundUri = RingtoneManager
						.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

				// The vibration pattern waits 100 ms, vibrates 700 ms, pauses 250 ms, then
				// vibrates 500 ms. The LED blinks blue for 1000 ms on and 500 ms off.
				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
						this)
						.setSmallIcon(R.drawable.icon_notification)
						.setLargeIcon(bitmap)
						.setVibrate(new long[] { 100, 700, 250, 500 })
						.setLights(Color.BLUE, 1000, 500)
						.setSound(soundUri).setAutoCancel(true)
						.setContentTitle(title).setContentText(message)
						.setTicker(message);

				mBuilder.setContentIntent(contentIntent);

				// Reusing ID 201 makes each new push replace the previous notification instead of
				// stacking.
				mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());

			}

		}
	}

	/**
	 * Fetches the URL synchronously and decodes the response into a bitmap. It returns null on any
	 * IOException, including a malformed URL; decodeStream also returns null for data it cannot
	 * decode.
	 */
	public Bitmap getBitmapFromURL(String strURL) {
		try {
			URL url = new URL(strURL);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			return BitmapFactory.decodeStream(input);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public Bitmap getBitmapFromDrawable(BitmapDrawable drawable) {
		return drawable.getBitmap();
	}

}
