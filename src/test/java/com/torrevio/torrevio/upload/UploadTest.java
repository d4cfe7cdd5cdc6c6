/*
 * Covers the upload path: picking an audio file, filling the upload form with a cover image,
 * title, tags, genre and licence, and checking the record the server then lists. It also covers
 * the form's refusals, editing a title, deleting from the full player and sending a report.
 * Accounts and records are made through ServerData helpers, and saved records are read back
 * through Network. Uploads, edits and deletes finish asynchronously, so each test waits for the
 * activity to finish or for the server's data to change before it asserts.
 */
package com.torrevio.torrevio.upload;

import static com.torrevio.torrevio.ServerData.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.Spinner;

import com.torrevio.torrevio.Picker;
import com.torrevio.torrevio.R;
import com.torrevio.torrevio.Reply;
import com.torrevio.torrevio.ServerData;
import com.torrevio.torrevio.TestTorreVioApplication;
import com.torrevio.torrevio.controller.UploadController;
import com.torrevio.torrevio.model.RecordData;
import com.torrevio.torrevio.network.Network;
import com.torrevio.torrevio.ui.PlayerFullActivity;
import com.torrevio.torrevio.ui.etc.ReportActivity;
import com.torrevio.torrevio.ui.upload.FileUploadActivity;
import com.torrevio.torrevio.ui.upload.RecordEditActivity;
import com.torrevio.torrevio.ui.upload.UploadActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    /**
     * Writes the given bytes to a new temp file with that suffix. Only a few leading bytes are
     * written, enough for the tests to pass it as a picked file.
     */
    private static File file(String suffix, byte[] content) throws IOException {
        File f = File.createTempFile("pick", suffix);
        FileOutputStream out = new FileOutputStream(f);
        out.write(content);
        out.close();
        return f;
    }

    /**
     * Waits until the activity is finishing. The screens here close themselves once the server has
     * answered.
     */
    private static void awaitFinish(final Activity activity) {
        Reply.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    /**
     * Network.idnameRecord is a static the record-list call reads, so it must be set before
     * getRecordList and is overwritten by every call.
     */
    private static JSONArray recordsOf(String idname) {
        Network.idnameRecord = idname;
        Reply<JSONArray> list = new Reply<>();
        Network.getRecordList(list, list);
        return list.get();
    }

    /**
     * The form reads the audio path from the "filePath" extra, the same extra the chooser test
     * expects the chooser to send.
     */
    private UploadActivity openUpload(File audio) {
        final UploadActivity upload = Robolectric.buildActivity(UploadActivity.class,
                new Intent().putExtra("filePath", audio.getAbsolutePath())).setup().get();
        return upload;
    }

    @Test
    public void aWavWithTitleGenreAndImageIsUploadedAndListed() throws Exception {
        JSONObject me = ServerData.register("Uploader");
        ServerData.logIn(me);
        UploadActivity upload = openUpload(file(".wav", new byte[]{'R', 'I', 'F', 'F', 0, 0, 0, 0}));
        upload.findViewById(R.id.img_record_cover).performClick();
        Intent pick = shadowOf(upload).getNextStartedActivityForResult().intent;
        Uri picked = Picker.pick(file(".png", new byte[]{(byte) 0x89, 'P', 'N', 'G'}));
        // an image its provider gives no file for is refused
        shadowOf(upload).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked.buildUpon().clearQuery().build()));
        assertEquals(upload.getString(R.string.alert_setting_profile_image_fail), ShadowToast.getTextOfLatestToast());
        shadowOf(upload).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        // the cover is sent as soon as it is picked; the form waits for it
        final UploadController controller = ReflectionHelpers.getField(upload, "mUploadController");
        Reply.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !controller.isImageFileUploading;
            }
        });
        ((EditText) upload.findViewById(R.id.ed_recordname)).setText("Harbor lights");
        ((EditText) upload.findViewById(R.id.ed_record_tag)).setText("night sea");
        ((Spinner) upload.findViewById(R.id.spinner_genre)).setSelection(2);
        ((Spinner) upload.findViewById(R.id.spinner_license)).setSelection(1);
        // Running the main looper delivers the spinner selections before the upload button reads
        // them.
        shadowOf(Looper.getMainLooper()).idle();
        upload.findViewById(R.id.btn_upload_server).performClick();
        awaitFinish(upload);

        final String idname = me.getString("idname");
        // The record shows up on the server after the activity has finished, so the list is polled
        // until it holds one entry.
        Reply.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return recordsOf(idname).length() == 1;
            }
        });
        JSONObject record = recordsOf(idname).getJSONObject(0);
        assertEquals("Harbor lights", record.getString("title"));
        assertEquals(2, record.getInt("genre"));
        // The tag field "night sea" is split on the space into two tags.
        assertEquals("[\"night\",\"sea\"]", record.getJSONArray("tag").toString());
        // The cover sent earlier is stored as an image file on the server, and the audio is given
        // an http address.
        assertTrue(record.getString("image").contains("/files/image-"));
        assertTrue(record.getString("file").startsWith("http"));
    }

    @Test
    public void anEmptyTitleOrNoGenreIsRefused() throws Exception {
        ServerData.signIn("Hasty uploader");
        UploadActivity upload = openUpload(file(".wav", new byte[]{'R', 'I', 'F', 'F'}));
        ((Spinner) upload.findViewById(R.id.spinner_genre)).setSelection(1);
        ((Spinner) upload.findViewById(R.id.spinner_license)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        upload.findViewById(R.id.btn_upload_server).performClick();
        assertEquals(upload.getString(R.string.alert_upload_no_title), ShadowToast.getTextOfLatestToast());
        assertFalse(upload.isFinishing());

        ((EditText) upload.findViewById(R.id.ed_recordname)).setText("Named");
        ((Spinner) upload.findViewById(R.id.spinner_genre)).setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        upload.findViewById(R.id.btn_upload_server).performClick();
        assertEquals(upload.getString(R.string.alert_upload_no_genre), ShadowToast.getTextOfLatestToast());
        assertFalse(upload.isFinishing());
    }

    @Test
    public void thePickedAudioFileGoesToTheUploadForm() throws Exception {
        ServerData.signIn("Picker");
        File audio = file(".wav", new byte[]{'R', 'I', 'F', 'F'});
        FileUploadActivity chooser = Robolectric.buildActivity(FileUploadActivity.class).setup().get();
        // The chooser asks for a file with ACTION_GET_CONTENT as soon as it is set up, with no
        // click needed.
        Intent pick = shadowOf(chooser).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(chooser).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Picker.pick(audio)));
        Intent upload = shadowOf(chooser).getNextStartedActivity();
        assertEquals(UploadActivity.class.getName(), upload.getComponent().getClassName());
        assertEquals(audio.getAbsolutePath(), upload.getStringExtra("filePath"));
    }

    /**
     * Uploads a record as a new user through ServerData, logs in as that user and returns the
     * first listed record. Only the owner can edit or delete it.
     */
    private RecordData ownRecord(String title) throws Exception {
        JSONObject me = ServerData.register("Owner");
        ServerData.upload(me, title, 1, "old");
        ServerData.logIn(me);
        return new RecordData(recordsOf(me.getString("idname")).getJSONObject(0));
    }

    @Test
    public void aRecordsTitleIsEdited() throws Exception {
        final RecordData record = ownRecord("Draft");
        // the full player left open behind the editor shows the edit when it is back
        ActivityController<PlayerFullActivity> player = Robolectric.buildActivity(PlayerFullActivity.class,
                new Intent().putExtra("recordData", record)).setup().pause();
        RecordEditActivity edit = Robolectric.buildActivity(RecordEditActivity.class,
                new Intent().putExtra("record", record)).setup().get();
        ((EditText) edit.findViewById(R.id.ed_recordname)).setText("Final");
        edit.findViewById(R.id.btn_edit_server).performClick();
        awaitFinish(edit);
        // waitForText is given the resumed player and the new title.
        waitForText(player.resume().get(), "Final");

        Reply<JSONObject> music = new Reply<>();
        // The server's copy of the record must carry the new title too.
        Network.getMusic(record.recordID, music, music);
        assertEquals("Final", music.get().getJSONObject("data").getString("title"));
    }

    @Test
    public void theOwnerDeletesARecordFromTheFullPlayer() throws Exception {
        final RecordData record = ownRecord("Unwanted");
        PlayerFullActivity full = Robolectric.buildActivity(PlayerFullActivity.class,
                new Intent().putExtra("recordData", record)).setup().get();
        // Deleting takes the menu item followed by the dialog's positive button. The player
        // finishes once the delete is done.
        shadowOf(full).clickMenuItem(R.id.menu_more_delete_item);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitFinish(full);

        Reply<JSONObject> gone = new Reply<>();
        Network.getSingleRecord(record.recordID, gone, gone);
        gone.failure();
        // A deleted record is answered with 404.
        assertEquals(404, gone.status());
    }

    @Test
    public void aReportReachesTheServer() throws Exception {
        ServerData.signIn("Reporter");
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class,
                new Intent().putExtra("contentType", "record").putExtra("contentID", "r-42")).setup().get();
        // The count is taken before the click, so the new report is the one at that index whatever
        // earlier tests left on the shared server.
        final int before = TestTorreVioApplication.server().reports().size();
        report.findViewById(R.id.btn_report_3).performClick();
        // The report screen closes at once, before the server has stored the report.
        assertTrue(report.isFinishing());
        Reply.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TestTorreVioApplication.server().reports().size() == before + 1;
            }
        });
        JSONObject last = TestTorreVioApplication.server().reports().get(before);
        assertEquals("r-42", last.getString("id"));
        assertEquals("record", last.getString("type"));
        // The third report button sends status 3.
        assertEquals(3, last.getInt("status"));
    }
}
