/*
 * Robolectric tests that drive the profile pages and their settings screens against a test server
 * and check what they show or save. ServerData helpers register users, upload records, follow and
 * sign in, and Network calls add albums and likes; each test builds those server rows before it
 * builds the screen that loads them. A Reply serves as both the success and failure callback, so
 * get() blocks until either answer arrives. Reply.await keeps polling a Callable until it returns
 * true, which is how tests wait for asynchronous UI or server changes. session() reads back what
 * the server stored, so tests can assert it.
 */
package com.torrevio.torrevio.mypage;

import static com.torrevio.torrevio.ServerData.nextScreen;
import static com.torrevio.torrevio.ServerData.waitForText;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.webkit.WebView;

import com.torrevio.torrevio.Picker;
import com.torrevio.torrevio.R;
import com.torrevio.torrevio.Reply;
import com.torrevio.torrevio.ServerData;
import com.torrevio.torrevio.network.Network;
import com.torrevio.torrevio.ui.MainActivity;
import com.torrevio.torrevio.ui.album.AlbumActivity;
import com.torrevio.torrevio.ui.etc.WebViewActivity;
import com.torrevio.torrevio.ui.mypage.LikeFragment;
import com.torrevio.torrevio.ui.mypage.MyPageActivity;
import com.torrevio.torrevio.ui.mypage.RecordFragment;
import com.torrevio.torrevio.ui.user.setting.NotificationSettingActivity;
import com.torrevio.torrevio.ui.user.setting.ProfileEditActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class MyPageTest {

    /**
     * Builds MyPageActivity through setup() with the "idname" of the user whose page to show and a
     * "position" pager index. The tests pass 1 to start on the records tab and 0 elsewhere.
     */
    private static MyPageActivity openPage(String idname, int position) {
        return Robolectric.buildActivity(MyPageActivity.class,
                new Intent().putExtra("idname", idname).putExtra("position", position)).setup().get();
    }

    /**
     * Fetches the current session from the server and returns its "user" object, so tests can read
     * what a screen saved. The same Reply takes both callbacks, and get() waits for whichever one
     * answers.
     */
    private static JSONObject session() throws Exception {
        Reply<JSONObject> session = new Reply<>();
        Network.getSession(session, session);
        return session.get().getJSONObject("user");
    }

    @Test
    public void anotherUsersPageShowsTheirRecordsAlbumsLikesFansAndArtists() throws Exception {
        // The test relies on each register leaving the new user as the one acting. Here the owner
        // uploads, makes an album, likes the other artist's song and follows them, and then a fan
        // follows the owner. The visitor signs in last, so the page is seen by a third party.
        JSONObject liked = ServerData.register("Liked Artist");
        String likedId = ServerData.upload(liked, "Other song", 1).getString("_id");
        JSONObject owner = ServerData.register("Page Owner");
        String recordId = ServerData.upload(owner, "Own song", 2).getString("_id");
        Reply<JSONObject> album = new Reply<>();
        Network.addAlbum("Own album", recordId, album, album);
        album.get();
        Reply<String> like = new Reply<>();
        Network.musicLike(likedId, like, like);
        like.get();
        ServerData.follow(liked.getString("_id"));
        ServerData.register("Faithful Fan");
        ServerData.follow(owner.getString("_id"));
        ServerData.signIn("Visitor");

        MyPageActivity page = openPage(owner.getString("idname"), 1);
        waitForText(page, "Page Owner");
        ViewPager tabs = (ViewPager) page.findViewById(R.id.content);
        waitForText(tabs, "Own song");
        // Tabs 2 to 5 hold albums, likes, fans and followed artists, in the order the waited-for
        // texts show. Each tab loads only after it becomes current.
        tabs.setCurrentItem(2);
        waitForText(tabs, "Own album");
        tabs.setCurrentItem(3);
        waitForText(tabs, "Other song");
        tabs.setCurrentItem(4);
        waitForText(tabs, "Faithful Fan");
        tabs.setCurrentItem(5);
        waitForText(tabs, "Liked Artist");
    }

    /** One's own page, opened the way the drawer opens it. */
    private static MyPageActivity openOwnPageFromTheDrawer(int item) {
        // Opens the main screen, taps the drawer row whose label is the given string resource, and
        // builds the MyPageActivity that main started from that captured intent. The drawer item
        // therefore decides which tab the page opens on.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup items = (ViewGroup) main.findViewById(R.id.navdrawer_items_list);
        ((View) ServerData.find(items, main.getString(item)).getParent()).performClick();
        return Robolectric.buildActivity(MyPageActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @Test
    public void ownPageFromTheDrawerShowsItsTabsAndOpensAnAlbum() throws Exception {
        JSONObject me = ServerData.register("Page Keeper");
        String recordId = ServerData.upload(me, "Kept song", 2).getString("_id");
        Reply<JSONObject> album = new Reply<>();
        Network.addAlbum("Kept album", recordId, album, album);
        album.get();
        ServerData.logIn(me);

        MyPageActivity page = openOwnPageFromTheDrawer(R.string.mypage_album);
        ViewPager tabs = (ViewPager) page.findViewById(R.id.content);
        View albumTitle = waitForText(tabs, "Kept album");
        // The albums drawer item opens the pager at index 2, the albums tab.
        assertEquals(2, tabs.getCurrentItem());
        // the album row lies below the grid's header row, not over it
        View row = albumTitle;
        // Climbs from the title text to the grid's direct child, the album row, so its position
        // can be compared with the grid's first child, the header row.
        while (!(row.getParent() instanceof GridView)) {
            row = (View) row.getParent();
        }
        assertTrue(row.getTop() >= ((GridView) row.getParent()).getChildAt(0).getBottom());
        waitForText(tabs, "Kept song");
        // the albums tab has rows, so its empty-list notice is hidden
        assertNull(ServerData.find(tabs, page.getString(R.string.album_no_list)));
        ((View) albumTitle.getParent()).performClick();
        assertEquals(AlbumActivity.class.getName(), nextScreen(page));
        // the full-size photo gets the same server address as the header's
        page.findViewById(R.id.img_mypage_profile).performClick();
        // Tapping the header photo starts a viewer whose "url" extra must start with the server
        // base plus "/". The full-size photo therefore comes from the same server as the header
        // image.
        assertTrue(shadowOf(page).getNextStartedActivity().getStringExtra("url").startsWith(Network.getBaseUrlWithSuffix("/")));
    }

    @Test
    public void theLikesTabPagesOnThroughLikedRecords() throws Exception {
        JSONObject artist = ServerData.register("Prolific");
        // Thirteen records are one more than a page of twelve. They are uploaded and liked in
        // order A to M, so A is the oldest like and lands on the second page.
        String[] ids = new String[13];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = ServerData.upload(artist, "Liked take " + (char) ('A' + i), 1).getString("_id");
        }
        JSONObject me = ServerData.register("Devoted");
        ServerData.upload(me, "My own upload", 1);
        for (String id : ids) {
            Reply<String> like = new Reply<>();
            Network.musicLike(id, like, like);
            like.get();
        }
        ServerData.logIn(me);

        MyPageActivity page = openOwnPageFromTheDrawer(R.string.mypage_like);
        // M is the newest like and shows on the first page.
        waitForText(page, "Liked take M");
        View likes = tabView(page, LikeFragment.class);
        // the oldest like is on the second page of twelve, which scrolling to the end loads
        final GridView grid = (GridView) likes.findViewById(R.id.gridView);
        final View shown = likes;
        Reply.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll selects the last loaded row so the grid reaches its end and asks for
                // the next page, until A appears.
                grid.setSelection(grid.getCount() - 1);
                return ServerData.find(shown, "Liked take A") != null;
            }
        });
        // The user never liked their own upload, so it must not appear among the likes.
        assertNull(ServerData.find(likes, "My own upload"));
    }

    @Test
    public void followAndUnfollowChangeTheFanList() throws Exception {
        final JSONObject artist = ServerData.register("Artist");
        final String me = ServerData.signIn("New Fan").userID;
        MyPageActivity page = openPage(artist.getString("idname"), 0);
        waitForText(page, "Artist");
        // The first tap follows the artist, and awaitFans confirms it on the server's follower
        // list.
        page.findViewById(R.id.btn_mypage_fan).performClick();
        awaitFans(artist, me, true);
        // the page takes a second tap once the first one's answer has come back
        awaitFollowAnswer(page);
        page.findViewById(R.id.btn_mypage_fan).performClick();
        awaitFans(artist, me, false);

        // a follow the server refuses, its session having ended, is undone
        awaitFollowAnswer(page);
        Reply<String> logout = new Reply<>();
        // Logging out ends the session, so the next follow is refused. The page must then roll
        // back both the fan flag and the follower count.
        Network.logout(logout, logout);
        logout.get();
        page.findViewById(R.id.btn_mypage_fan).performClick();
        awaitFollowAnswer(page);
        assertFalse(page.mUserData.isFan);
        // The count is 0 because the earlier unfollow left the artist with no followers.
        assertEquals(0, page.mUserData.totalFollower);
    }

    @Test
    public void theRecordsTabHidesItsEmptyNoticeOnceARefreshFindsRecords() throws Exception {
        JSONObject me = ServerData.register("Beginner");
        ServerData.logIn(me);
        // The albums drawer item only serves to open one's own page. The records tab is then found
        // by its fragment class, not by pager index.
        MyPageActivity page = openOwnPageFromTheDrawer(R.string.mypage_album);
        waitForText(page, "Beginner");
        View records = tabView(page, RecordFragment.class);
        waitForText(records, page.getString(R.string.record_no_list));
        ServerData.upload(me, "First take", 1);
        // This local broadcast action makes the records tab reload, and that reload picks up the
        // upload made after the page opened.
        LocalBroadcastManager.getInstance(page).sendBroadcast(new Intent("com.torrevio.torrevio.broadcast.record.refresh"));
        waitForText(records, "First take");
        assertNull(ServerData.find(records, page.getString(R.string.record_no_list)));
    }

    /** The view of the page's tab of this fragment class. */
    private static View tabView(MyPageActivity page, Class<? extends Fragment> type) {
        // Returns the view of the last fragment of the given class among the page's fragments, or
        // null if none is attached.
        View view = null;
        for (Fragment tab : page.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(tab)) view = tab.getView();
        }
        return view;
    }

    private static void awaitFollowAnswer(final MyPageActivity page) {
        Reply.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Reads the page's private "isProcess" flag by reflection; it is true while a
                // follow or unfollow request is in flight. Waiting for false lets the next tap
                // reach the server.
                return !(Boolean) ReflectionHelpers.getField(page.mUserData, "isProcess");
            }
        });
    }

    private static void awaitFans(final JSONObject artist, final String fanId, final boolean present) {
        Reply.await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                Reply<JSONArray> fans = new Reply<>();
                // Asks for the first 12 followers at offset 0 and searches the JSON text for the
                // fan's id. With a single fan it is always on this page, and "present" decides
                // whether appearing or vanishing ends the wait.
                Network.getFollowerlist(artist.getString("idname"), 12, 0, fans, fans);
                return fans.get().toString().contains(fanId) == present;
            }
        });
    }

    @Test
    public void aNewNameAndIntroAreSavedToTheSession() throws Exception {
        ServerData.signIn("Old Name");
        ProfileEditActivity edit = Robolectric.buildActivity(ProfileEditActivity.class).setup().get();
        ((EditText) edit.findViewById(R.id.ed_name)).setText("New Name");
        ((EditText) edit.findViewById(R.id.ed_description)).setText("I sing at night.");
        edit.findViewById(R.id.btn_save).performClick();
        // The editor finishes once the server accepts the save, so the session read afterwards
        // holds the new name and intro.
        awaitFinish(edit);
        JSONObject user = session();
        assertEquals("New Name", user.getString("name"));
        assertEquals("I sing at night.", user.getString("description"));
    }

    @Test
    public void aProfilePhotoIsUploaded() throws Exception {
        ServerData.signIn("Photographed");
        final String before = session().getString("profile");
        // Writes a four-byte temp file for the picker to return; only its upload matters, not its
        // content.
        File photo = File.createTempFile("photo", ".png");
        FileOutputStream out = new FileOutputStream(photo);
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        out.close();
        ProfileEditActivity edit = Robolectric.buildActivity(ProfileEditActivity.class).setup().get();
        edit.findViewById(R.id.img_profile).performClick();
        // Takes the pick intent the editor started for a result and feeds back the file's Uri as a
        // successful pick, the way a gallery would.
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Picker.pick(photo)));
        // Polls until the session's profile value differs from before, which shows the upload
        // reached the server.
        Reply.await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return !session().getString("profile").equals(before);
            }
        });
        assertTrue(session().getString("profile").contains("/files/profile-"));
    }

    @Test
    public void aNotificationSettingIsSaved() throws Exception {
        ServerData.signIn("Quiet");
        NotificationSettingActivity settings = Robolectric.buildActivity(NotificationSettingActivity.class).setup().get();
        CheckBox likes = (CheckBox) settings.findViewById(R.id.checkbox_noti_setting_like);
        // Like notifications start switched on for a fresh user.
        assertTrue(likes.isChecked());
        likes.performClick();
        Reply.await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The server keeps the like notification switch under
                // setting.notification.push_alarm.record_like, with 0 meaning off.
                return session().getJSONObject("setting").getJSONObject("notification")
                        .getJSONObject("push_alarm").getInt("record_like") == 0;
            }
        });
        assertFalse(likes.isChecked());
    }

    @Test
    public void aWebPageIsShown() {
        ServerData.signIn("Reader");
        // The activity loads its "url" extra into the WebView and shows its "title" extra in the
        // action bar.
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra("title", "Shop").putExtra("url", "https://shop.example/record")).setup().get();
        WebView view = (WebView) web.findViewById(R.id.webview);
        assertEquals("https://shop.example/record", shadowOf(view).getLastLoadedUrl());
        assertEquals("Shop", web.getSupportActionBar().getTitle());
    }

    /**
     * Waits until the activity has finished itself, which these editors do after a save succeeds.
     */
    private static void awaitFinish(final Activity activity) {
        Reply.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }
}
