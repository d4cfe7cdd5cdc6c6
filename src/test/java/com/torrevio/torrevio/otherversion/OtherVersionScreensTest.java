/*
 * Robolectric tests for profile field editors, sign-up, comment boards, the main and list screens,
 * the playlist, the artist data editor and the hashtag feed, all run against the test server. Each
 * test prepares server data through ServerData, Network or TestTorreVioApplication.server(),
 * builds a screen, and waits for views or server state with Reply.await. Shared helpers do the
 * repeated steps: save() taps the toolbar save button and waits for a successful finish,
 * removeComment() confirms a delete dialog, and session() reads back the stored user. Some tests
 * set static state that screens read on start, namely AuthUserData.userData and the Const.APPLINK
 * fields, so they set it before building the activity.
 */
package com.torrevio.torrevio.otherversion;

import static com.torrevio.torrevio.ServerData.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.torrevio.torrevio.Const;
import com.torrevio.torrevio.R;
import com.torrevio.torrevio.Reply;
import com.torrevio.torrevio.ServerData;
import com.torrevio.torrevio.TestTorreVioApplication;
import com.torrevio.torrevio.TorreVioApplication;
import com.torrevio.torrevio.model.AuthUserData;
import com.torrevio.torrevio.model.UserData;
import com.torrevio.torrevio.network.Network;
import com.torrevio.torrevio.ui.PlayerFullActivity;
import com.torrevio.torrevio.ui.comment.DiscussionActivity;
import com.torrevio.torrevio.ui.login.SignUpRecommendActivity;
import com.torrevio.torrevio.ui.login.SignUpWithFacebookActivity;
import com.torrevio.torrevio.ui.mainpage.MainActivity;
import com.torrevio.torrevio.ui.mainpage.MainEventActivity;
import com.torrevio.torrevio.ui.mainpage.MainHashTagActivity;
import com.torrevio.torrevio.ui.mainpage.MainNotificationActivity;
import com.torrevio.torrevio.ui.mainpage.MainRecordActivity;
import com.torrevio.torrevio.ui.mypage.MyPageActivity;
import com.torrevio.torrevio.ui.playlist.MainPlaylistActivity;
import com.torrevio.torrevio.ui.user.setting.ProfileArtDataEditActivity;
import com.torrevio.torrevio.ui.user.setting.ProfileIntroEditActivity;
import com.torrevio.torrevio.ui.user.setting.ProfileNameEditActivity;
import com.torrevio.torrevio.ui.user.setting.ProfileSnsEditActivity;
import com.torrevio.torrevio.ui.user.setting.ProfileURLEditActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.UUID;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class OtherVersionScreensTest {

    /**
     * Returns the server's stored "user" object for the current session; get() blocks until either
     * callback answers.
     */
    private static JSONObject session() throws Exception {
        Reply<JSONObject> session = new Reply<>();
        Network.getSession(session, session);
        return session.get().getJSONObject("user");
    }

    /**
     * Taps the toolbar save button and waits for the editor to finish itself. It then requires
     * RESULT_OK, so a save the editor ends any other way fails the test.
     */
    private static void save(final Activity editor) {
        editor.findViewById(R.id.mypage_toolbar_save).performClick();
        Reply.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return editor.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
    }

    @Test
    public void theNameUrlAndIntroEditorsSaveToTheSession() throws Exception {
        UserData me = ServerData.signIn("First Name");
        ProfileNameEditActivity name = Robolectric.buildActivity(ProfileNameEditActivity.class,
                new Intent().putExtra("name", me.name)).setup().get();
        // too short a name is refused with a warning that says so
        ((EditText) name.findViewById(R.id.ed_name)).setText(" ");
        // A lone space counts as too short. The warning appears while typing, and no save is
        // attempted with it.
        waitForText(name, name.getString(R.string.profile_edit_too_short));
        ((EditText) name.findViewById(R.id.ed_name)).setText("Second Name");
        save(name);
        // The name editor hands the new name back to its caller in the result intent as well as
        // saving it.
        assertEquals("Second Name", shadowOf(name).getResultIntent().getStringExtra("name"));

        // A random eight-character suffix gives the new idname a value no earlier run has used.
        String idname = "id" + UUID.randomUUID().toString().substring(0, 8);
        ProfileURLEditActivity url = Robolectric.buildActivity(ProfileURLEditActivity.class,
                new Intent().putExtra("url", me.idname)).setup().get();
        ((EditText) url.findViewById(R.id.ed_url)).setText(idname);
        save(url);

        ProfileIntroEditActivity intro = Robolectric.buildActivity(ProfileIntroEditActivity.class).setup().get();
        ((EditText) intro.findViewById(R.id.setting_text_description)).setText("Songs about trains.");
        save(intro);

        JSONObject user = session();
        assertEquals("Second Name", user.getString("name"));
        assertEquals(idname, user.getString("idname"));
        // the intro editor sends the text with one trailing space
        assertEquals("Songs about trains. ", user.getString("description"));
    }

    @Test
    public void theLinksEditorSavesTheWebsiteAndRefusesABadOne() throws Exception {
        ServerData.signIn("Linked");
        // All six link extras start empty, since the editor fills its fields from them.
        ProfileSnsEditActivity links = Robolectric.buildActivity(ProfileSnsEditActivity.class,
                new Intent().putExtra("web", "").putExtra("fb", "").putExtra("insta", "")
                        .putExtra("sc", "").putExtra("tw", "").putExtra("kakao", "")).setup().get();
        ((EditText) links.findViewById(R.id.setting_text_website)).setText("not a site");
        links.findViewById(R.id.mypage_toolbar_save).performClick();
        // An unparseable website is refused with a toast before any save, and the editor stays
        // open for the next attempt.
        assertEquals(links.getString(R.string.UPLOAD_URL_ERROR), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        ((EditText) links.findViewById(R.id.setting_text_website)).setText("https://linked.example");
        ((EditText) links.findViewById(R.id.setting_text_insta)).setText("linked_sings");
        save(links);
        // The links are stored in the user's "website" object, with the website field under
        // "homepage".
        JSONObject website = session().getJSONObject("website");
        assertEquals("https://linked.example", website.getString("homepage"));
        assertEquals("linked_sings", website.getString("instagram"));
    }

    @Test
    public void aFacebookSignUpSetsItsPasswordAndGoesOn() throws Exception {
        Reply<JSONObject> facebook = new Reply<>();
        // A random id makes each run create a fresh account. Its user object becomes the static
        // AuthUserData.userData that the sign-up screen reads.
        Network.facebook("fb-" + UUID.randomUUID(), facebook, facebook);
        AuthUserData.userData = new UserData(facebook.get().getJSONObject("user"));

        SignUpWithFacebookActivity signUp = Robolectric.buildActivity(SignUpWithFacebookActivity.class).setup().get();
        ((EditText) signUp.findViewById(R.id.signup_password_fb)).setText("secret9");
        ((EditText) signUp.findViewById(R.id.signup_repassword_fb)).setText("secret9");
        ((CheckBox) signUp.findViewById(R.id.ed_signup_term_and_privacy)).setChecked(true);
        // With matching passwords and the terms box checked, signing up moves on to the recommend
        // screen.
        signUp.findViewById(R.id.btn_signup_signup).performClick();
        assertEquals(SignUpRecommendActivity.class.getName(), ServerData.nextScreen(signUp));
    }

    /** The delete button of a comment row, confirmed. */
    private static void removeComment(View row) {
        // Taps a row's delete button, then confirms with the latest alert dialog's positive
        // button.
        row.findViewById(R.id.btn_comment_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void aUsersDiscussionBoardTakesAndRemovesAComment() throws Exception {
        JSONObject owner = ServerData.register("Board Owner");
        ServerData.signIn("Visitor");
        // The extras name whose board this is; the visitor writes on the owner's board.
        DiscussionActivity board = Robolectric.buildActivity(DiscussionActivity.class, new Intent()
                .putExtra("userID", owner.getString("_id")).putExtra("userName", owner.getString("idname"))
                .putExtra("imageUrl", "/files/default.png")).setup().get();
        ((EditText) board.findViewById(R.id.ed_refly)).setText("Hello from here");
        board.findViewById(R.id.btn_send).performClick();
        // The parent of the comment text is the row that holds its delete button.
        View row = (View) waitForText(board.findViewById(R.id.list_comment), "Hello from here").getParent();

        final String boardId = owner.getString("_id");
        Reply<JSONArray> stored = new Reply<>();
        // Reads the board's first page from the server, so the stored comment is checked and not
        // only the screen.
        Network.getDiscussion(boardId, 0, stored, stored);
        assertEquals("Hello from here", stored.get().getJSONObject(0).getString("text"));

        // the writer takes the comment off again
        removeComment(row);
        Reply.await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                Reply<JSONArray> now = new Reply<>();
                Network.getDiscussion(boardId, 0, now, now);
                return now.get().length() == 0;
            }
        });
    }

    @Test
    public void theOtherMainScreenOpensItsPendingPage() throws Exception {
        JSONObject artist = ServerData.register("Linked Artist");
        ServerData.signIn("Main user");
        // The Const APPLINK fields hold a pending link target that MainActivity reads when it
        // starts, so they must be set before the activity is built.
        Const.APPLINK_TARGET = "mypage";
        Const.APPLINK_IDNAME = artist.getString("idname");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(1, ((ViewPager) main.findViewById(R.id.content)).getCurrentItem());
        Intent page = shadowOf(main).getNextStartedActivity();
        // Skips any other started intents until the one for MyPageActivity appears.
        while (page != null && !page.getComponent().getClassName().equals(MyPageActivity.class.getName())) {
            page = shadowOf(main).getNextStartedActivity();
        }
        // If the page was not among the captured intents, nextScreen waits for it to be started
        // instead.
        if (page == null) {
            assertEquals(MyPageActivity.class.getName(), ServerData.nextScreen(main));
        } else {
            assertEquals(artist.getString("idname"), page.getStringExtra("idname"));
        }
    }

    @Test
    public void theRecordAndNotificationScreensListTheirItems() throws Exception {
        String title = "Tune " + UUID.randomUUID().toString().substring(0, 6);
        JSONObject owner = ServerData.register("Listed Owner");
        // A like from a second user gives the owner a notification to list. The owner logs in
        // afterwards so the screens show the owner's view.
        JSONObject record = ServerData.upload(owner, title, 1);
        ServerData.register("Liking Lou");
        Reply<String> like = new Reply<>();
        Network.musicLike(record.getString("_id"), like, like);
        like.get();
        ServerData.logIn(owner);

        // The "main" extra chooses the pager page the screen opens on, here index 2.
        MainRecordActivity records = Robolectric.buildActivity(MainRecordActivity.class,
                new Intent().putExtra("main", 2)).setup().get();
        assertEquals(2, ((ViewPager) records.findViewById(R.id.content)).getCurrentItem());
        waitForText(records, title);

        MainNotificationActivity notifications = Robolectric.buildActivity(MainNotificationActivity.class).setup().get();
        ((View) waitForText(notifications.findViewById(R.id.notification_list), "Liking Lou").getParent()).performClick();
        assertEquals(PlayerFullActivity.class.getName(), ServerData.nextScreen(notifications));

        // a pull while offline stops its spinner
        ConnectivityManager connectivity = (ConnectivityManager) notifications.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline. onRefresh is called directly, so
        // the pull must stop its spinner itself instead of waiting for an answer.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SwipeRefreshLayout pull = (SwipeRefreshLayout) notifications.findViewById(R.id.swipe_main_notification);
        pull.setRefreshing(true);
        notifications.onRefresh();
        assertFalse(pull.isRefreshing());
    }

    /**
     * Title of the player service's current item, or null when nothing is current.
     */
    private static String playing() {
        return TorreVioApplication.playerService.getCurrentPlaying() == null ? null
                : TorreVioApplication.playerService.getCurrentPlaying().title;
    }

    @Test
    public void thePlaylistPlaysATappedItemAndDeletesTheSelectedOnes() throws Exception {
        JSONObject user = ServerData.register("Listener");
        ServerData.logIn(user);
        for (String title : new String[]{"First take", "Second take"}) {
            // Playlist entries are added straight through the test server, not through a screen.
            TestTorreVioApplication.server().addToPlaylist(user.getString("_id"),
                    ServerData.upload(user, title, 1).getString("_id"));
        }
        MainPlaylistActivity playlist = Robolectric.buildActivity(MainPlaylistActivity.class).setup().get();
        // with nothing current, the list is reversed and its first item plays
        Reply.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Second take".equals(playing());
            }
        });
        ((View) waitForText(playlist, "First take").getParent().getParent()).performClick();
        assertEquals("First take", playing());

        // In edit mode a tap selects a row instead of playing it, and "(1/2)" is the
        // selected-of-total counter.
        playlist.findViewById(R.id.playlist_edit).performClick();
        ((View) waitForText(playlist, "Second take").getParent().getParent()).performClick();
        waitForText(playlist, "(1/2)");
        playlist.findViewById(R.id.btn_del).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Reply.await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                Reply<JSONArray> now = new Reply<>();
                // Reads up to 99 playlist items from offset 0. Deleting the selected second take
                // must leave only the first.
                Network.getPlaylist(0, 99, now, now);
                return now.get().length() == 1 && "First take".equals(now.get().getJSONObject(0).getString("title"));
            }
        });
    }

    /**
     * Taps a row that opens a dialog fragment under the given tag. executePendingTransactions
     * makes that fragment findable at once, then each named choice is tapped and the dialog is
     * closed with OK.
     */
    private static void check(Activity editor, int row, String tag, String... names) {
        editor.findViewById(row).performClick();
        editor.getFragmentManager().executePendingTransactions();
        View dialog = editor.getFragmentManager().findFragmentByTag(tag).getView();
        for (String name : names) {
            ServerData.find(dialog, name).performClick();
        }
        ServerData.find(dialog, "OK").performClick();
    }

    @Test
    public void theArtistDataSavedIsReadBack() throws Exception {
        ServerData.signIn("Artist");
        ProfileArtDataEditActivity editor = Robolectric.buildActivity(ProfileArtDataEditActivity.class).setup().get();
        ((CheckBox) editor.findViewById(R.id.cb_grp)).setChecked(true);
        ((CheckBox) editor.findViewById(R.id.cb_female)).setChecked(true);
        check(editor, R.id.profile_setting_genre, "dialog", "Rock", "Jazz");
        check(editor, R.id.profile_setting_artist_inst, "dialog_ins", "Piano");
        // tapping a shown tag takes it off again
        ((View) waitForText(editor, "Jazz").getParent().getParent()).performClick();
        save(editor);

        UserData saved = new UserData(session());
        // The server stores each choice as a code. Jazz was removed before saving, so one genre
        // code and the one instrument code remain.
        assertEquals("2", saved.activityType);
        assertEquals("2", saved.gender);
        assertEquals("[2]", saved.genres.toString());
        assertEquals("[6]", saved.instruments.toString());
        ProfileArtDataEditActivity again = Robolectric.buildActivity(ProfileArtDataEditActivity.class).setup().get();
        assertTrue(((CheckBox) again.findViewById(R.id.cb_female)).isChecked());
        waitForText(again, "Rock");
        waitForText(again, "Piano");
        // Guitar was never chosen, so no tag for it is shown.
        assertEquals(null, ServerData.find(again.findViewById(R.id.flow_container), "Guitar"));

        // someone without genres saves none of the last one's
        ServerData.signIn("Newcomer");
        save(Robolectric.buildActivity(ProfileArtDataEditActivity.class).setup().get());
        assertEquals("[]", new UserData(session()).genres.toString());
    }

    /**
     * Scrolls to the top and waits until the adapter holds exactly "size" records plus two other
     * rows. When size is above 0, the row at position 1, the first record, must also carry the
     * title "first".
     */
    private static void awaitFeed(final RecyclerView list, final int size, final String first) {
        Reply.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                list.scrollToPosition(0);
                RecyclerView.ViewHolder top = list.findViewHolderForAdapterPosition(1);
                return list.getAdapter().getItemCount() - 2 == size && (size == 0 || top != null
                        && first.equals(((TextView) top.itemView.findViewById(R.id.txt_music_title)).getText().toString()));
            }
        });
    }

    @Test
    public void theHashtagFeedSortsPagesAndLikesTheTag() throws Exception {
        JSONObject user = ServerData.register("Tagger");
        UserData me = ServerData.logIn(user);
        String tag = "feed" + UUID.randomUUID().toString().substring(0, 6);
        // Take 0 is the oldest record and the only one liked, so it leads the default order while
        // Take 15 is newest.
        String oldest = ServerData.upload(user, "Take 0", 1, tag).getString("_id");
        for (int i = 1; i <= 15; i++) {
            ServerData.upload(user, "Take " + i, 1, tag);
        }
        Reply<String> like = new Reply<>();
        Network.musicLike(oldest, like, like);
        like.get();

        MainHashTagActivity feed = Robolectric.buildActivity(MainHashTagActivity.class,
                new Intent().putExtra("hashtag", tag).putExtra("id", tag)).setup().get();
        RecyclerView list = (RecyclerView) feed.findViewById(R.id.lists);
        // Sixteen tagged records arrive 15 at a time. Scrolling far down loads the sixteenth, and
        // choosing the second sort puts the newest first, again with one page of 15.
        awaitFeed(list, 15, "Take 0");
        list.scrollBy(0, 100000);
        awaitFeed(list, 16, "Take 0");
        ((Spinner) feed.findViewById(R.id.spinner)).setSelection(1);
        awaitFeed(list, 15, "Take 15");
        // without records the feed has nothing to show
        feed.findViewById(R.id.hashtag_header_record).performClick();
        awaitFeed(list, 0, null);

        // Liking the tag raises the signed-in user's totalLike by one, so the count before the
        // taps is kept to compare against.
        final int likes = me.totalLike;
        // a second tap before the answer sends nothing more
        shadowOf(feed).clickMenuItem(R.id.menu_like_item);
        shadowOf(feed).clickMenuItem(R.id.menu_like_item);
        Reply.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AuthUserData.userData.totalLike == likes + 1;
            }
        });
        // The follow round trip gives a wrongly sent second like time to land, so the count is
        // checked again after it.
        ServerData.follow(user.getString("_id"));
        assertEquals(likes + 1, AuthUserData.userData.totalLike);
        // A third tap, after the first answer, takes the like back and returns the count to where
        // it began.
        shadowOf(feed).clickMenuItem(R.id.menu_like_item);
        Reply.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AuthUserData.userData.totalLike == likes;
            }
        });
    }

    /** Waits until the comment box is emptied, as a comment the server took leaves it. */
    private static void awaitSent(final EditText input) {
        Reply.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return input.length() == 0;
            }
        });
    }

    @Test
    public void anEventPageListsPostsAndDeletesComments() throws Exception {
        UserData me = ServerData.signIn("Fan");
        // The test server creates the event with a title, an HTML body and the tag "jam", and
        // returns its id.
        final String eventId = TestTorreVioApplication.server().addEvent("Summer jam", "<p>Bring songs</p>", "jam");
        Reply<JSONObject> first = new Reply<>();
        // Posts a first comment with an empty list, so the page has an existing comment to load.
        Network.postEventComment(me.userID, eventId, "See you there", new java.util.ArrayList<String>(), first, first);
        first.get();

        // opened from its id alone: the page loads the events itself
        MainEventActivity page = Robolectric.buildActivity(MainEventActivity.class,
                new Intent().putExtra("_id", eventId)).setup().get();
        waitForText(page, "See you there");
        // The event's tag is shown with a leading "#".
        waitForText(page, "#jam");
        EditText input = (EditText) page.findViewById(R.id.send_msg);
        input.setText("Count me in");
        page.findViewById(R.id.send_btn).performClick();
        awaitSent(input);
        View row = (View) waitForText(page, "Count me in").getParent();
        // a delete called off leaves sending free
        row.findViewById(R.id.btn_comment_delete).performClick();
        // Cancels the delete dialog. idle() then runs the main thread's queued work before the
        // next send.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        input.setText("Still coming");
        page.findViewById(R.id.send_btn).performClick();
        awaitSent(input);
        row = (View) waitForText(page, "Count me in").getParent();
        removeComment(row);
        Reply.await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                Reply<JSONArray> now = new Reply<>();
                Network.getEventComments(eventId, 0, now, now);
                // After the delete, two comments remain and "See you there" is at index 1, so the
                // newest comes first.
                return now.get().length() == 2 && "See you there".equals(now.get().getJSONObject(1).getString("text"));
            }
        });

        final MainEventActivity shown = page;
        Reply.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The deleted comment must also leave the screen, not only the server.
                return ServerData.find(shown.getWindow().getDecorView(), "Count me in") == null;
            }
        });

        // a comment whose answer comes after the page has closed
        ActivityController<MainEventActivity> left = Robolectric.buildActivity(MainEventActivity.class,
                new Intent().putExtra("_id", eventId)).setup();
        waitForText(left.get(), "See you there");
        ((EditText) left.get().findViewById(R.id.send_msg)).setText("Gone already");
        left.get().findViewById(R.id.send_btn).performClick();
        // The page is destroyed before its send can be answered. The sleep lets the answer arrive,
        // and idle() runs its callback against the closed page, so the test passes only if that
        // throws nothing.
        left.pause().stop().destroy();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
