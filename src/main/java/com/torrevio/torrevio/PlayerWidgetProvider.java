/*
 * Draws the home-screen player widget and turns its button presses into player commands. Each
 * button carries a broadcast PendingIntent aimed back at this provider. onReceive either forwards
 * the action to the running PlayerService, copies track state from the service's music broadcast,
 * or falls back to the last saved record when no track is active, and then redraws. Track and
 * button state live in static fields, because the static updateUI redraws from them alone. Artwork
 * downloads asynchronously, and its callback stores the bitmap and calls updateUI again.
 */
package com.torrevio.torrevio;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import com.android.volley.Response;
import com.torrevio.torrevio.lib.SharedPreference;
import com.torrevio.torrevio.model.RecordData;
import com.torrevio.torrevio.network.Network;
import com.torrevio.torrevio.ui.login.SplashActivity;
import com.torrevio.torrevio.util.Logger;
import com.torrevio.torrevio.util.Utils;

import org.json.JSONObject;

public class PlayerWidgetProvider extends AppWidgetProvider {
    private static final String TAG = Logger.makeLogTag(PlayerWidgetProvider.class);

    public static final String ACTION_PLAYER = "com.torrevio.torrevio.action.PLAYER";

    /**
     * Track and control state copied from the latest broadcast or saved record; it is static
     * because the system may use a fresh provider object for each broadcast, and updateUI reads
     * only these fields.
     */
    static boolean isPaused = true;
	static String musicImage = null;
    static String musicTitle = null;
    static String musicArtist = null;
    /**
     * Image path whose bitmap is held in loadedBitmap; it is compared with musicImage to decide
     * whether a new download is needed.
     */
    static String loadedMusicImage = null;
    /** The artwork of loadedMusicImage, drawn again on every redraw. */
    static Bitmap loadedBitmap = null;
    /**
     * True while a download is in flight; it blocks a second download for a changed image until
     * the first response arrives.
     */
    static Boolean loadingImage = false;
    static PlayerRetriever.Repeat repeatMode = PlayerRetriever.Repeat.NONE;
    static boolean shuffleMode = false;
    /**
     * Progress bar maximum and position; the saved-record fallback sets both to 0, which draws an
     * empty bar.
     */
    static int duration;
    static int currentPosition;

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        //need initial music data and update UI
        musicImage = null;
        musicTitle = null;
        musicArtist = null;
        // Only the texts and image path are cleared, so the next draw shows blank title and
        // artist, while the last loaded artwork stays in loadedBitmap and is still drawn.
        this.updateUI(context);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// super.onReceive dispatches system widget broadcasts such as APPWIDGET_UPDATE to
		// onUpdate; the same intent then runs through the chain below and, matching no button
		// action, ends up in the final else branch.
		super.onReceive(context, intent);
        try {
            // Each button action does nothing when the player service isn't bound yet; the widget
            // is still redrawn at the end with the stored state.
            if (intent.getAction().equals("com.torrevio.torrevio.action.TOGGLE_PLAYBACK")) {
                //user pressed the "play" widget button
                if(TorreVioApplication.playerService != null) {
                    TorreVioApplication.playerService.processWidgetPlaybackRequest();
                }
            }
            else if(intent.getAction().equals("com.torrevio.torrevio.action.SKIP")) {
                if(TorreVioApplication.playerService != null) {
                    TorreVioApplication.playerService.processSkipRequest(true);
                }
            }
            else if(intent.getAction().equals("com.torrevio.torrevio.action.REWIND")) {
                if(TorreVioApplication.playerService != null) {
                    TorreVioApplication.playerService.processRewindRequest();
                }
            }
            else if(intent.getAction().equals("com.torrevio.torrevio.action.REPEAT")) {
                if(TorreVioApplication.playerService != null) {
                    TorreVioApplication.playerService.changeRepeatMode();
                }
            }
            else if(intent.getAction().equals("com.torrevio.torrevio.action.SHUFFLE")) {
                if(TorreVioApplication.playerService != null) {
                    TorreVioApplication.playerService.changeShuffleMode();
                }
            }
            else if(intent.getAction().equals(PlayerWidgetProvider.ACTION_PLAYER)) {
                //launch the player
                Intent i = new Intent(context, SplashActivity.class);
                // Starting an activity from a receiver's Context requires FLAG_ACTIVITY_NEW_TASK;
                // CLEAR_TOP removes activities above an existing SplashActivity in that task.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("player", true);
                context.startActivity(i);
            }
            else{

                // A service with a current track is the source of the state; only without one does
                // the widget fall back to the saved record.
                if(TorreVioApplication.playerService != null && TorreVioApplication.playerService.mCurrentMusic != null) {
                        if (!PlayerService.BROADCAST_MUSIC.equals(intent.getAction())) {
                            // a system update carries no state: the service sends it
                            TorreVioApplication.playerService.broadcastMusicInfo(TorreVioApplication.playerService.mCurrentMusic);
                            // Returning skips the final updateUI, so after a system update the
                            // widget keeps what onUpdate drew, with blank texts.
                            return;
                        }
                        musicImage = intent.getStringExtra("image");
                        musicTitle = intent.getStringExtra("title");
                        musicArtist = intent.getStringExtra("artistName");
                        isPaused = intent.getBooleanExtra("isPaused", false);
                        repeatMode = (PlayerRetriever.Repeat)intent.getSerializableExtra("repeatMode");
                        shuffleMode = intent.getBooleanExtra("shuffleMode", false);
                        duration = intent.getIntExtra("duration", 0);
                        currentPosition = intent.getIntExtra("currentPosition", 0);
                }else{

                    // With no saved record there is nothing to show, and returning skips the
                    // redraw.
                    if(SharedPreference.getSharedPreference(context, "record") == null)
                        return;

                    // The stored string is parsed as a JSON object into RecordData; a malformed
                    // value throws into the catch below, which still redraws.
                    JSONObject jsonSaved = new JSONObject(SharedPreference.getSharedPreference(context, "record"));

                    RecordData savedRecord = new RecordData(jsonSaved);

                    musicImage = savedRecord.image;
                    musicTitle = savedRecord.title;
                    musicArtist = savedRecord.getArtistName();
                    // Saved data has no playback state, so the widget shows paused with an empty
                    // bar; repeatMode and shuffleMode keep whatever values they last had.
                    isPaused = true;
                    duration = 0;
                    currentPosition = 0;
                }
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        this.updateUI(context);
	}

    /**
     * Build the pending intent for when the user clicks on the "Play" button in the widget.
     */
    public static PendingIntent buildPlayButtonPendingIntent(Context context) {
        Intent intent = new Intent(context, PlayerWidgetProvider.class);
        intent.setAction("com.torrevio.torrevio.action.TOGGLE_PLAYBACK");
        // All six builders use request code 101; their PendingIntents stay distinct because their
        // actions differ, and FLAG_UPDATE_CURRENT reuses a matching one with its extras updated.
        return PendingIntent.getBroadcast(context, 101, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
    public static PendingIntent buildSkipButtonPendingIntent(Context context) {
        Intent intent = new Intent(context, PlayerWidgetProvider.class);
        intent.setAction("com.torrevio.torrevio.action.SKIP");
        return PendingIntent.getBroadcast(context, 101, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
    public static PendingIntent buildRewindButtonPendingIntent(Context context) {
        Intent intent = new Intent(context, PlayerWidgetProvider.class);
        intent.setAction("com.torrevio.torrevio.action.REWIND");
        return PendingIntent.getBroadcast(context, 101, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
    public static PendingIntent buildRepeatButtonPendingIntent(Context context) {
        Intent intent = new Intent(context, PlayerWidgetProvider.class);
        intent.setAction("com.torrevio.torrevio.action.REPEAT");
        return PendingIntent.getBroadcast(context, 101, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
    public static PendingIntent buildShuffleButtonPendingIntent(Context context) {
        Intent intent = new Intent(context, PlayerWidgetProvider.class);
        intent.setAction("com.torrevio.torrevio.action.SHUFFLE");
        return PendingIntent.getBroadcast(context, 101, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
    /**
     * Tapping the widget body sends ACTION_PLAYER, which onReceive turns into launching
     * SplashActivity.
     */
    public static PendingIntent buildLayoutPendingIntent(Context context) {
        Intent intent = new Intent(context, PlayerWidgetProvider.class);
        intent.setAction(PlayerWidgetProvider.ACTION_PLAYER);
        return PendingIntent.getBroadcast(context, 101, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Builds a full RemoteViews from the static fields on each call, because a new RemoteViews
     * carries none of the earlier settings. It then pushes that RemoteViews to every placed
     * instance of this widget.
     */
    public static void updateUI(Context context) {
		try {
            final RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
            // Starts a download when no artwork has loaded yet. Once artwork has loaded, a new
            // download starts only if the image changed and none is running. A track without an
            // image starts none.
            if(musicImage != null && (loadedMusicImage == null || !(musicImage.equals(loadedMusicImage) || loadingImage))) {
                loadingImage = true;
                // Captured now so the callback records the image it actually fetched, even if
                // musicImage changes meanwhile.
                final String requestedImage = musicImage;
                // Get the latest image bitmap!
                //buid image url
                String encodedURIImage = Utils.encodeUrl(musicImage);
                String url = Network.getBaseUrlWithSuffix(encodedURIImage);
                // The artwork view is blanked while the download runs; the background view isn't
                // set on this path, so it shows its layout default.
                remoteViews.setImageViewBitmap(R.id.img_widget_music, null);

                //get image bitmap with volley
                Network.downloadBitmap(url, new Response.Listener<Bitmap>() {
                    // Runs after updateUI has returned, and redraws the widget with the state as
                    // it is by then.
                    @Override
                    public void onResponse(Bitmap response) {

                        //set loaded music image
                        try{

                            // Records which image is shown, so later updates for the same track
                            // skip the download; a track changed meanwhile downloads its own.
                            loadedBitmap = response;
                            loadedMusicImage = requestedImage;
                            loadingImage = false;
                            // With musicImage unchanged, this redraw fails the download test and
                            // draws the new bitmap into both image views.
                            updateUI(context);

                        }catch(Exception e){

                            e.printStackTrace();
                            // Clearing the flag here lets the next update try the download again.
                            loadingImage = false;
                        }
                    }
                });
            } else {
                // Also reached when musicImage is null; both views then show the last loaded
                // bitmap, or nothing if none has loaded.
                remoteViews.setImageViewBitmap(R.id.img_widget_music, loadedBitmap);
                remoteViews.setImageViewBitmap(R.id.img_widget_bg, loadedBitmap);
            }
            if(musicTitle != null)
                remoteViews.setTextViewText(R.id.txt_widget_music_title, musicTitle);
            else
                remoteViews.setTextViewText(R.id.txt_widget_music_title, "");

            if(musicArtist != null)
                remoteViews.setTextViewText(R.id.txt_widget_music_artist, musicArtist);
            else
                remoteViews.setTextViewText(R.id.txt_widget_music_artist, "");

            // Example: duration 200000 and currentPosition 50000 fill a quarter of the bar, in
            // whatever units the broadcast sent.
            remoteViews.setProgressBar(R.id.widget_player_progress, duration, currentPosition, false);

            // The play drawable shows while paused and the pause drawable while playing.
            remoteViews.setInt(R.id.img_widget_play, "setBackgroundResource", isPaused?
                    R.drawable.btn_widget_play:R.drawable.btn_widget_pause);


            // A null repeatMode, as from a broadcast without that extra, matches none of these and
            // leaves the layout's default background.
            if(repeatMode == PlayerRetriever.Repeat.NONE)
                remoteViews.setInt(R.id.img_widget_repeat, "setBackgroundResource", R.drawable.icon_repeat);
            else if(repeatMode == PlayerRetriever.Repeat.ALL)
                remoteViews.setInt(R.id.img_widget_repeat, "setBackgroundResource", R.drawable.icon_repeat_2);
            else if(repeatMode == PlayerRetriever.Repeat.ONE)
                remoteViews.setInt(R.id.img_widget_repeat, "setBackgroundResource", R.drawable.icon_repeat_1);

            remoteViews.setInt(R.id.img_widget_shuffle, "setBackgroundResource",
                    shuffleMode ? R.drawable.icon_shuffle_on : R.drawable.icon_shuffle);

            //set listener
            remoteViews.setOnClickPendingIntent(R.id.btn_widget_play, buildPlayButtonPendingIntent(context));
            // Click targets are attached again on every redraw, because updateAppWidget replaces
            // the widget's whole view set with this RemoteViews.
            remoteViews.setOnClickPendingIntent(R.id.btn_widget_forward, buildSkipButtonPendingIntent(context));
            remoteViews.setOnClickPendingIntent(R.id.btn_widget_backward, buildRewindButtonPendingIntent(context));
            remoteViews.setOnClickPendingIntent(R.id.btn_widget_repeat, buildRepeatButtonPendingIntent(context));
            remoteViews.setOnClickPendingIntent(R.id.btn_widget_shuffle, buildShuffleButtonPendingIntent(context));
            remoteViews.setOnClickPendingIntent(R.id.widget_layout, buildLayoutPendingIntent(context));

            // Update all instances of this widget
            ComponentName thisWidget = new ComponentName(context, PlayerWidgetProvider.class);
            // Updating by ComponentName applies one RemoteViews to all placed instances, so every
            // copy of the widget shows the same state.
            AppWidgetManager.getInstance(context).updateAppWidget(thisWidget, remoteViews);

        }
        catch(Exception e) {
			e.getStackTrace();
			// Errors are only logged, and the widget keeps its previous drawing.
			Logger.debug(TAG, e.toString());
		}
	}
}
