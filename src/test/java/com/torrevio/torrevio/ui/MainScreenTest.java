/*
 * Tests the main screen's tabs and the screens they open, against the live test server. unique
 * adds six random hex characters so that texts from other tests on the same server never match.
 * waitForText waits until a view tree shows a text. The pager indexes are used as follows: 0 is
 * the newsfeed, 1 the records tab the screen opens on, 2 the user tab and 3 notifications.
 * openGenre and card are helpers for reaching the genre screen and a row's card.
 */
package com.torrevio.torrevio.ui;

import static com.torrevio.torrevio.ServerData.nextScreen;
import static com.torrevio.torrevio.ServerData.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.torrevio.torrevio.R;
import com.torrevio.torrevio.Reply;
import com.torrevio.torrevio.ServerData;
import com.torrevio.torrevio.TorreVioApplication;
import com.torrevio.torrevio.model.NotificationData;
import com.torrevio.torrevio.model.RecordData;
import com.torrevio.torrevio.network.Network;
import com.torrevio.torrevio.ui.genre.GenreActivity;
import com.torrevio.torrevio.ui.user.setting.SettingsActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    static String unique(String word) {
        // For example, "Rain song" plus a space and the first six hex digits of a random UUID.
        return word + " " + UUID.randomUUID().toString().substring(0, 6);
    }

    private static MainActivity openMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void opensOnTheRecordsTabWithTheServersRecords() {
        String title = unique("Rain song");
        ServerData.upload(ServerData.register("Artist One"), title, 2);
        ServerData.signIn("Listener");

        MainActivity main = openMain();
        // The records tab, index 1, is the page shown on open.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.content)).getCurrentItem());
        waitForText(main, title);
    }

    @Test
    public void theNewsfeedListsAFollowedUsersUpload() throws Exception {
        JSONObject artist = ServerData.register("Followed Artist");
        String title = unique("Morning tune");
        ServerData.upload(artist, title, 1);
        ServerData.signIn("Fan");
        ServerData.follow(artist.getString("_id"));

        MainActivity main = openMain();
        ((ViewPager) main.findViewById(R.id.content)).setCurrentItem(0);
        waitForText(main, title);
    }

    @Test
    public void anEmptyNewsfeedShowsTheFeedOnceARefreshFindsOne() throws Exception {
        JSONObject artist = ServerData.register("Later Artist");
        JSONObject fan = ServerData.register("Early Fan");
        ServerData.logIn(fan);
        MainActivity main = openMain();
        ((ViewPager) main.findViewById(R.id.content)).setCurrentItem(0);
        // With no one followed, the no-feed view is shown first; the test waits for that before it
        // changes anything.
        final View noFeed = main.findViewById(R.id.view_no_feed);
        Reply.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return noFeed.getVisibility() == View.VISIBLE;
            }
        });
        String title = unique("First upload");
        // The upload and the follow each need the right session: the artist uploads, then the fan
        // follows.
        ServerData.logIn(artist);
        ServerData.upload(artist, title, 1);
        ServerData.logIn(fan);
        ServerData.follow(artist.getString("_id"));
        // The user-refresh local broadcast makes the newsfeed load again.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("com.torrevio.torrevio.broadcast.user.refresh"));
        final ListView feed = (ListView) main.findViewById(R.id.newsfeed_list);
        Reply.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Footer views count toward the adapter, so only a count above them means a real
                // feed item has arrived.
                return feed.getAdapter().getCount() > feed.getFooterViewsCount();
            }
        });
        assertEquals(View.GONE, noFeed.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.swipe_main_newsfeed).getVisibility());
    }

    /** The genre screen, opened from the records tab's genre grid. */
    private static GenreActivity openGenre(int position, String label) {
        MainActivity main = openMain();
        // The genre grid is reached by tapping the tab labelled main_genre; the grid is ready once
        // the wanted label shows.
        waitForText(main, main.getString(R.string.main_genre)).performClick();
        waitForText(main, label);
        GridView genres = (GridView) main.findViewById(R.id.list_genre);
        genres.performItemClick(genres.getChildAt(position), position, position);
        // Robolectric only records the started activity, so the genre screen is built from that
        // intent.
        return Robolectric.buildActivity(GenreActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @Test
    public void theGenreGridOpensTheGenresRecords() {
        JSONObject artist = ServerData.register("Rocker");
        String title = unique("Riff");
        ServerData.upload(artist, title, 2);
        String otherGenre = unique("Lullaby");
        ServerData.upload(artist, otherGenre, 1);
        ServerData.signIn("Genre fan");

        // Upload genre 2 matches grid position 1 here, as upload genre 6 matches position 5 in the
        // Classical test.
        GenreActivity genre = openGenre(1, "Rock");
        assertEquals("Rock", genre.getSupportActionBar().getTitle());
        waitForText(genre, title);
        // find returns null when no view under the pager shows the text, so the other genre's
        // record is absent.
        assertNull(ServerData.find(genre.findViewById(R.id.genre_pager), otherGenre));

        // a rotation keeps each sort tab on the genre
        genre = Robolectric.buildActivity(GenreActivity.class, genre.getIntent()).setup().recreate().get();
        // After the recreate, each sort tab still lists only this genre's records.
        waitForText(genre, title);
        assertNull(ServerData.find(genre.findViewById(R.id.genre_pager), otherGenre));
    }

    /** The card of a record list row, from its title. */
    private static View card(View title) {
        // Walks four levels up from a row's title view to its card; this depends on the row
        // layout's nesting.
        return (View) title.getParent().getParent().getParent().getParent();
    }

    @Test
    public void aCardPlaysItsRecordAfterTheOtherSortTabLoadedItAgain() throws Exception {
        String title = unique("Nocturne");
        final String id = ServerData.upload(ServerData.register("Pianist"), title, 6).getString("_id");
        ServerData.signIn("Night listener");

        GenreActivity genre = openGenre(5, "Classical");
        ViewGroup sorts = (ViewGroup) genre.findViewById(R.id.genre_pager);
        // both sort tabs load the record, the second one once more; a like redraws every card
        // from the latest load
        waitForText(sorts.getChildAt(1), title);
        waitForText(sorts.getChildAt(0), title);
        // The record object from the earlier load; a refresh replaces the map entry with a new
        // instance.
        final RecordData first = RecordData.mapRecords.get(id);
        ((RecordListFragment) genre.getSupportFragmentManager().getFragments().get(1)).onRefresh();
        // Waits until the refresh of the second tab has stored its own object for this id.
        Reply.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return RecordData.mapRecords.get(id) != first;
            }
        });
        // The card in tab 0 comes from the earlier load, so the like has to redraw it from the
        // latest instance.
        View liked = card(waitForText(sorts.getChildAt(0), title));
        liked.findViewById(R.id.layout_like).performClick();
        assertEquals(View.VISIBLE, liked.findViewById(R.id.stat_txt_like).getVisibility());
        // Each sort tab's card must start its record in the player, whichever load produced it.
        for (int i = 0; i < 2; i++) {
            card(waitForText(sorts.getChildAt(i), title)).findViewById(R.id.btn_card_play).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(title, TorreVioApplication.playerService.getCurrentPlaying().title);
            assertTrue(TorreVioApplication.playerService.getPlayer().isPlaying());
        }
    }

    @Test
    public void theUserTabShowsOwnStatsAndFollowsARecommendedUser() throws Exception {
        JSONObject me = ServerData.register("Tab Owner");
        ServerData.upload(me, unique("Own take"), 1);
        ServerData.logIn(me);

        final MainActivity main = openMain();
        ((ViewPager) main.findViewById(R.id.content)).setCurrentItem(2);
        waitForText(main, "Tab Owner");
        assertEquals("1", ((TextView) main.findViewById(R.id.count_record)).getText().toString());
        // A one-element array, so the anonymous callables can read the label as it changes between
        // rounds.
        final String[] label = {main.getString(R.string.is_fan_true)};
        // The first round follows the recommended user, which should give one followed user; the
        // second unfollows, which should give none.
        for (final int following : new int[]{1, 0}) {
            // a tap counts once the last one's answer has come back
            Reply.await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // The button is looked up on every poll, since the list can be redrawn between
                    // polls.
                    TextView follow = (TextView) main.findViewById(R.id.list_user).findViewById(R.id.btn_fan);
                    // Clicks are repeated until the label changes, because a tap counts only once
                    // the previous answer is back.
                    return follow != null && follow.performClick() && follow.getText().toString().equals(label[0]);
                }
            });
            final String idname = me.getString("idname");
            Reply.await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    Reply<JSONArray> list = new Reply<>();
                    Network.getFollowinglist(idname, 12, 0, list, list);
                    return list.get().length() == following;
                }
            });
            // From now on the button should read is_fan_false after its tap.
            label[0] = main.getString(R.string.is_fan_false);
        }
    }

    @Test
    public void aNotificationIsListedAndItsTapOpensTheRecord() throws Exception {
        JSONObject owner = ServerData.register("Owner");
        String title = unique("Liked song");
        JSONObject record = ServerData.upload(owner, title, 3);
        ServerData.register("Liker Lee");
        Reply<String> like = new Reply<>();
        // Made right after registering the liker and before logging in as the owner, so the owner
        // gets a like notification.
        Network.musicLike(record.getString("_id"), like, like);
        like.get();
        ServerData.logIn(owner);

        MainActivity main = openMain();
        ((ViewPager) main.findViewById(R.id.content)).setCurrentItem(3);
        // Tab 3 lists notifications; the row is found by the liker's name.
        TextView row = waitForText(main.findViewById(R.id.notification_list), "Liker Lee");
        ((View) row.getParent()).performClick();
        assertEquals(PlayerFullActivity.class.getName(), nextScreen(main));
    }

    @Test
    public void anAlbumNotificationTellsOfTheNewAlbum() throws Exception {
        // Only the fields the text needs are set: the target user's name and the first element of
        // the content's title array.
        JSONObject json = new JSONObject().put("_id", "n1").put("type", "CREATE_ALBUM")
                .put("targetUser", ServerData.register("Mia")).put("image", "/files/default.png")
                .put("content", new JSONObject().put("url", "mia/album/a1").put("_id", "a1")
                        .put("title", new JSONArray().put("Road trip")).put("user", new JSONArray().put("Mia")))
                .put("check", false).put("date", "2026-12-15T00:00:00.000Z");
        assertEquals("Mia made an album Road trip.",
                new NotificationData(json).getNotificationText(RuntimeEnvironment.getApplication()).toString());
    }

    @Test
    public void searchFindsARecordAndAUser() {
        // The Zq prefix and random digits give a query that only this test's record and user
        // contain.
        String word = "Zq" + UUID.randomUUID().toString().substring(0, 6);
        ServerData.upload(ServerData.register(word + " Singer"), word + " ballad", 1);
        ServerData.signIn("Searcher");

        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                new Intent().putExtra("query", word)).setup().get();
        // One query must surface both the record, by its title, and the user, by its name.
        waitForText(search, word + " ballad");
        waitForText(search, word + " Singer");
    }

    @Test
    public void aDrawerItemOpensItsScreen() {
        ServerData.signIn("Drawer user");
        MainActivity main = openMain();
        ViewGroup items = (ViewGroup) main.findViewById(R.id.navdrawer_items_list);
        // The drawer item is found by its label, and the click goes to the label's parent row.
        TextView settings = ServerData.find(items, main.getString(R.string.navdrawer_item_setting));
        ((View) settings.getParent()).performClick();
        assertEquals(SettingsActivity.class.getName(), nextScreen(main));
    }
}
