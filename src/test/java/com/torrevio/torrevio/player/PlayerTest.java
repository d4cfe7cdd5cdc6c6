/*
 * Exercises the application's shared playback service against the test server. setUp registers an
 * artist with three uploads, signs in a listener, loads that artist's record list and takes the
 * player service. Each test puts that list into the player, starts one position, and then drives
 * it in one of several ways: through the service's own requests, media-key broadcasts, the
 * full-screen activity, or the notification and widget receivers. The playing helper idles the
 * main looper before it reads the current record, because playback changes are posted there.
 * Server-side counts such as hits and likes arrive later, so awaitServerStat polls for them.
 */
package com.torrevio.torrevio.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.SeekBar;

import com.torrevio.torrevio.NotificationPlayer;
import com.torrevio.torrevio.PlayerRetriever;
import com.torrevio.torrevio.PlayerIntentReceiver;
import com.torrevio.torrevio.PlayerService;
import com.torrevio.torrevio.PlayerWidgetProvider;
import com.torrevio.torrevio.R;
import com.torrevio.torrevio.Reply;
import com.torrevio.torrevio.ServerData;
import com.torrevio.torrevio.TorreVioApplication;
import com.torrevio.torrevio.model.RecordData;
import com.torrevio.torrevio.network.Network;
import com.torrevio.torrevio.ui.PlayerFullActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /**
     * The one player service the application holds, taken after the looper has run in setUp; every
     * test acts on this same instance.
     */
    private PlayerService player;
    /**
     * Records in the server's listing order, so index 0 is c, 1 is b and 2 is a; tests check
     * titles against these positions.
     */
    private ArrayList<RecordData> records;

    /** An artist with three records (newest first: c, b, a), signed in as a listener. */
    @Before
    public void setUp() throws Exception {
        JSONObject artist = ServerData.register("Player Artist");
        for (String title : new String[]{"a", "b", "c"}) {
            ServerData.upload(artist, title, 1);
        }
        ServerData.signIn("Player Listener");
        // getRecordList takes no artist argument, so the artist's idname has to be in this static
        // field before the call.
        Network.idnameRecord = artist.getString("idname");
        // One Reply is passed for both listener arguments, and get() then yields the JSON array
        // the call delivered.
        Reply<JSONArray> list = new Reply<>();
        Network.getRecordList(list, list);
        JSONArray json = list.get();
        records = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            records.add(new RecordData(json.getJSONObject(i)));
        }
        // Pending main-looper work runs first, and the application's player service is read only
        // afterwards.
        shadowOf(Looper.getMainLooper()).idle();
        player = TorreVioApplication.playerService;
    }

    /** Waits until the server's record shows the count. */
    private static void awaitServerStat(final String recordId, final String stat, final int count) {
        Reply.await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                Reply<JSONObject> record = new Reply<>();
                Network.getSingleRecord(recordId, record, record);
                return record.get().getJSONObject("stat").getInt(stat) == count;
            }
        });
    }

    private String playing() {
        // Without idling, the title could still be the one from before the last request was
        // handled.
        shadowOf(Looper.getMainLooper()).idle();
        return player.getCurrentPlaying().title;
    }

    @Test
    public void aListPlaysAndSkipsForwardAndBack() throws Exception {
        player.setPlayList(records);
        player.playRecordByPosInPlayList(0);
        assertEquals("c", playing());
        assertEquals(PlayerService.State.Playing, player.getCurrentState());
        // true means the skip moved: from c at position 0 to b at position 1.
        assertTrue(player.processSkipRequest(true));
        assertEquals("b", playing());
        // Issued right after the skip, with almost no playback time elapsed, so it steps back to
        // the previous record rather than restarting b.
        assertTrue(player.processRewindRequest());
        assertEquals("c", playing());

        // playing a record counts a hit on the server
        awaitServerStat(records.get(0).recordID, "hit", 1);
    }

    @Test
    public void rewindPastTwoSecondsRestartsTheSameRecord() {
        player.setPlayList(records);
        player.playRecordByPosInPlayList(1);
        playing();
        // Advancing the looper clock by three seconds moves playback past the two-second mark the
        // rewind rule checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(player.getPlayer().getCurrentPosition() > 2000);

        // With more than 2000 ms played, rewind restarts b at the start instead of going back to
        // c, unlike the first test.
        assertTrue(player.processRewindRequest());
        assertEquals("b", playing());
        assertTrue(player.getPlayer().getCurrentPosition() < 2000);
        // the list stays at the restarted record, so the next one follows it
        player.processSkipRequest(true);
        assertEquals("a", playing());
    }

    @Test
    public void pauseAndResume() {
        player.setPlayList(records);
        player.playRecordByPosInPlayList(0);
        playing();
        // The first toggle pauses and returns true; the second resumes; both the service state and
        // the underlying player are checked.
        assertTrue(player.processTogglePlaybackRequest());
        assertEquals(PlayerService.State.Paused, player.getCurrentState());
        assertFalse(player.getPlayer().isPlaying());
        assertTrue(player.processTogglePlaybackRequest());
        assertEquals(PlayerService.State.Playing, player.getCurrentState());
        assertTrue(player.getPlayer().isPlaying());
    }

    /** A headset or remote control key, as the platform hands it to the registered receiver. */
    private static void pressMediaKey(int keyCode) {
        // An explicit broadcast to PlayerIntentReceiver, carrying an ACTION_DOWN key event under
        // EXTRA_KEY_EVENT.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .setClass(RuntimeEnvironment.getApplication(), PlayerIntentReceiver.class)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode)));
        // Lets the receiver run before the caller reads the player state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mediaKeysStopAndThenPlayTheRecordAgain() {
        player.setPlayList(records);
        player.playRecordByPosInPlayList(1);
        playing();
        pressMediaKey(KeyEvent.KEYCODE_MEDIA_STOP);
        assertEquals(PlayerService.State.Stopped, player.getCurrentState());
        // After a stop, play starts the same list position again, so b is heard once more.
        pressMediaKey(KeyEvent.KEYCODE_MEDIA_PLAY);
        assertEquals("b", playing());
        assertTrue(player.getPlayer().isPlaying());
    }

    @Test
    public void theEndOfTheListStopsSkippingUnlessRepeatingAll() {
        player.setPlayList(records);
        player.playRecordByPosInPlayList(2);
        assertEquals("a", playing());
        // Position 2 is the end of the list: with the starting repeat mode, skip returns false and
        // a keeps playing.
        assertFalse(player.processSkipRequest(true));
        assertEquals("a", playing());

        // One change of repeat mode from the starting mode gives ALL.
        player.changeRepeatMode();
        assertEquals(PlayerRetriever.Repeat.ALL, player.getRetriever().repeatMode);
        // With ALL, skipping past the last record wraps to position 0, which is c.
        assertTrue(player.processSkipRequest(true));
        assertEquals("c", playing());

        // repeat one plays the same record again when it ends
        player.changeRepeatMode();
        // Calls the completion callback directly, as if c had reached its end.
        player.onCompletion(player.getPlayer());
        assertEquals("c", playing());
    }

    @Test
    public void shuffleKeepsTheCurrentRecordAndEveryOther() {
        player.setPlayList(records);
        player.playRecordByPosInPlayList(1);
        playing();
        // Shuffling while b plays keeps b as the current record, and the list still holds exactly
        // the three records.
        player.changeShuffleMode();
        assertTrue(player.getRetriever().shuffleMode);
        assertEquals("b", player.getRetriever().getCurrentRecord().title);
        assertEquals(3, player.getRetriever().getPlayList().size());
        assertTrue(player.getRetriever().getPlayList().containsAll(records));
        // Turning shuffle off restores the server's order, and the position points back at b
        // (index 1).
        player.changeShuffleMode();
        assertEquals(records, player.getRetriever().getPlayList());
        assertEquals(1, player.getRetriever().getCurrentPosition());
    }

    @Test
    public void theFullPlayerSeeksAndLikes() throws Exception {
        player.setPlayList(records);
        player.playRecordByPosInPlayList(0);
        playing();
        // The full player is opened with the playing record passed in the recordData extra.
        PlayerFullActivity full = Robolectric.buildActivity(PlayerFullActivity.class,
                new Intent().putExtra("recordData", records.get(0))).setup().get();
        SeekBar seekBar = (SeekBar) full.findViewById(R.id.seekBar_player);
        // A user-made change to 90000 followed by the end of the touch is what makes the activity
        // seek; the position is then allowed to be within 1000 ms of it.
        full.onProgressChanged(seekBar, 90000, true);
        full.onStopTrackingTouch(seekBar);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Math.abs(player.getPlayer().getCurrentPosition() - 90000) < 1000);

        // The like goes to the server first; the screen is then polled until it shows the new
        // count.
        full.findViewById(R.id.btn_record_like).performClick();
        awaitServerStat(records.get(0).recordID, "like", 1);
        ServerData.waitForText(full, "Likes 1");
    }

    @Test
    public void notificationAndWidgetButtonsReachThePlayer() {
        player.setPlayList(records);
        player.playRecordByPosInPlayList(0);
        playing();
        // The notification's toggle action pauses c, which is playing.
        new NotificationPlayer.NotificationButtonHandler().onReceive(RuntimeEnvironment.getApplication(),
                new Intent(NotificationPlayer.NotificationButtonHandler.ACTION_TOGGLE_PAUSE));
        assertEquals(PlayerService.State.Paused, player.getCurrentState());

        // The widget's skip action moves from c to b.
        new PlayerWidgetProvider().onReceive(RuntimeEnvironment.getApplication(),
                new Intent("com.torrevio.torrevio.action.SKIP"));
        assertEquals("b", playing());

        // the system's own update of a placed widget shows the record that plays
        new PlayerWidgetProvider().onReceive(RuntimeEnvironment.getApplication(),
                new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{1}));
        shadowOf(Looper.getMainLooper()).idle();
        // The widget keeps the title in a private static field, so it is read through reflection.
        assertEquals("b", ReflectionHelpers.getStaticField(PlayerWidgetProvider.class, "musicTitle"));
    }
}
