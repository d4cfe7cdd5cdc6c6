/*
 * Tests albums against the replacement server. setUp registers an owner, uploads one record for it
 * and logs in again as that owner, so every test acts as the owner and has one record to add. The
 * helpers read the album list over Network, create an album holding the record, wait until the
 * listed JSON contains a fragment, and reach the view of the dialog fragment tagged "dialog". The
 * tests cover the add-to-album dialog of the full player, sharing, renaming and deleting from an
 * album page, and playing from it.
 */
package com.torrevio.torrevio.album;

import static com.torrevio.torrevio.ServerData.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.torrevio.torrevio.R;
import com.torrevio.torrevio.Reply;
import com.torrevio.torrevio.ServerData;
import com.torrevio.torrevio.TorreVioApplication;
import com.torrevio.torrevio.model.RecordData;
import com.torrevio.torrevio.model.RequestManager;
import com.torrevio.torrevio.network.Network;
import com.torrevio.torrevio.ui.PlayerFullActivity;
import com.torrevio.torrevio.ui.album.AlbumActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AlbumTest {

    /**
     * JUnit makes a new instance for each test, so these hold that test's own owner and record.
     */
    private JSONObject owner;
    private JSONObject record;

    @Before
    public void setUp() {
        owner = ServerData.register("Album Owner");
        record = ServerData.upload(owner, "Track one", 1);
        ServerData.logIn(owner);
    }

    private JSONArray albums(String recordId) throws Exception {
        Reply<JSONArray> list = new Reply<>();
        // With a record id, each album carries isIn, which tells whether the album holds that
        // record; the tests also call this with null.
        Network.getAlbumList(owner.getString("idname"), recordId, 0, 100, list, list);
        return list.get();
    }

    private String newAlbum(String title) throws Exception {
        Reply<JSONObject> album = new Reply<>();
        Network.addAlbum(title, record.getString("_id"), album, album);
        return album.get().getString("_id");
    }

    private static View dialogView(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        // Idling first lets the pending fragment transaction commit, so the dialog just asked for
        // is attached before it is looked up.
        return ((DialogFragment) activity.getFragmentManager().findFragmentByTag("dialog")).getView();
    }

    private void awaitAlbums(final String recordId, final String expected) {
        Reply.await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Each poll fetches the list from the server again, so the wait follows the stored
                // state and not the screen.
                return albums(recordId).toString().contains(expected);
            }
        });
    }

    @Test
    public void anAlbumIsCreatedWithARecordWhichIsThenTakenOut() throws Exception {
        ActivityController<PlayerFullActivity> shown = Robolectric.buildActivity(PlayerFullActivity.class,
                new Intent().putExtra("recordData", new RecordData(record))).setup();
        shown.get().findViewById(R.id.btn_record_add).performClick();
        dialogView(shown.get());
        // a rotation brings the dialog back for the same record
        PlayerFullActivity full = shown.recreate().get();
        final View addDialog = dialogView(full);
        // the user's albums are listed before a new one is made
        Reply.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The album list having an adapter is taken as the sign that the user's albums
                // have loaded.
                return ((ListView) addDialog.findViewById(R.id.list_album)).getAdapter() != null;
            }
        });
        addDialog.findViewById(R.id.btn_add_album).performClick();
        // The create dialog uses the same "dialog" tag, so dialogView now finds it.
        View create = dialogView(full);
        ((EditText) create.findViewById(R.id.input_create_album)).setText("Road trip");
        create.findViewById(R.id.btn_create_album).performClick();

        String recordId = record.getString("_id");
        awaitAlbums(recordId, "\"isIn\":true");
        // The new album is the owner's only one, hence index 0.
        assertEquals("Road trip", albums(recordId).getJSONObject(0).getString("title"));

        // the add-to-album list shows the album as holding the record; a tap takes it out
        View row = waitForText(addDialog, "Road trip");
        ((View) row.getParent()).performClick();
        awaitAlbums(recordId, "\"isIn\":false");
        // A track count of 0 shows that the removal reached the stored album and not only its isIn
        // flag.
        assertEquals(0, albums(recordId).getJSONObject(0).getJSONObject("stat").getInt("tracks"));
    }

    private AlbumActivity openAlbum(String albumId) {
        final AlbumActivity page = Robolectric.buildActivity(AlbumActivity.class,
                new Intent().putExtra("albumID", albumId)).setup().get();
        Reply.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return page.mAlbumData != null;
            }
        });
        return page;
    }

    @Test
    public void anAlbumIsSharedOnlyOnceItHasLoaded() throws Exception {
        String albumId = newAlbum("Shared");
        // With the queue stopped the album's data never arrives, so the page stays without
        // mAlbumData.
        RequestManager.getRequestQueue().stop();
        AlbumActivity page = Robolectric.buildActivity(AlbumActivity.class,
                new Intent().putExtra("albumID", albumId)).setup().get();
        shadowOf(page).clickMenuItem(R.id.menu_share_item);
        // Without loaded data the share item sends nothing.
        assertNull(shadowOf(page).getNextStartedActivity());
        // The queue runs again for the rest of the test, and openAlbum builds a second page that
        // does load.
        RequestManager.getRequestQueue().start();
        page = openAlbum(albumId);
        shadowOf(page).clickMenuItem(R.id.menu_share_item);
        assertEquals(Intent.ACTION_SEND, shadowOf(page).getNextStartedActivity().getAction());
    }

    @Test
    public void anAlbumIsRenamedAndDeletedFromItsPage() throws Exception {
        AlbumActivity page = openAlbum(newAlbum("Untitled"));
        shadowOf(page).clickMenuItem(R.id.menu_more_edit_album);
        View rename = dialogView(page);
        ((EditText) rename.findViewById(R.id.input_create_album)).setText("Summer");
        rename.findViewById(R.id.btn_create_album).performClick();
        // A null record id gives the plain album list, where the new title must appear.
        awaitAlbums(null, "\"title\":\"Summer\"");

        shadowOf(page).clickMenuItem(R.id.menu_more_delete_item);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final AlbumActivity closing = page;
        Reply.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return closing.isFinishing();
            }
        });
        // The page closes after a confirmed delete, and by then the server list has to be empty.
        assertEquals(0, albums(null).length());
    }

    @Test
    public void anAlbumShowsItsRecordsAndPlaysThem() throws Exception {
        AlbumActivity page = openAlbum(newAlbum("Live"));
        View title = waitForText(page.findViewById(R.id.content), "Track one");
        // Three parents up from the title text is the record card that holds the play button, so
        // this step depends on the card layout.
        View card = (View) title.getParent().getParent().getParent();
        card.findViewById(R.id.btn_card_play).performClick();
        // One idle runs what the click posted before the player service is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Track one", TorreVioApplication.playerService.getCurrentPlaying().title);
        assertTrue(TorreVioApplication.playerService.getPlayer().isPlaying());
        assertFalse(page.isFinishing());
    }
}
