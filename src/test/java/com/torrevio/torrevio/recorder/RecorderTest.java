/*
 * Drives the recording screen and the application's recorder service. setUp signs in, builds
 * RecorderActivity and takes the shared recorder service. The record button toggles between
 * recording and paused. The complete button finishes the take as a WAV file in a directory on
 * external storage, lists it, and readies the service for a new take. The tests then check the WAV
 * header, the notification's pause button, playback through the player service, and renaming and
 * deleting a listed file.
 */
package com.torrevio.torrevio.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.torrevio.torrevio.NotificationRecorder;
import com.torrevio.torrevio.PlayerService;
import com.torrevio.torrevio.R;
import com.torrevio.torrevio.RecorderService;
import com.torrevio.torrevio.ServerData;
import com.torrevio.torrevio.TorreVioApplication;
import com.torrevio.torrevio.ui.upload.RecorderActivity;
import com.torrevio.torrevio.util.Recorder.AudioRecorder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@RunWith(RobolectricTestRunner.class)
public class RecorderTest {

    /**
     * The screen built in setUp; the helpers find its buttons and its file list.
     */
    private RecorderActivity recorder;
    private RecorderService service;

    @Before
    public void setUp() {
        ServerData.signIn("Recorder");
        recorder = Robolectric.buildActivity(RecorderActivity.class).setup().get();
        // Read after the activity is set up; the tests assume it is the same service the screen
        // drives.
        service = TorreVioApplication.recorderService;
    }

    private AudioRecorder.Status status() {
        return service.getAudioRecorder().getStatus();
    }

    /** Records one take of about a second in two parts, then completes it; gives the file. */
    private File recordATake() throws InterruptedException {
        // Four clicks go record, pause, resume, pause, so the take is built from two recorded
        // parts.
        View record = recorder.findViewById(R.id.btn_record);
        record.performClick();
        assertEquals(AudioRecorder.Status.STATUS_RECORDING, status());
        // Real waiting, not looper idling, because the length of the written data depends on
        // elapsed wall time.
        Thread.sleep(500);
        record.performClick();
        assertEquals(AudioRecorder.Status.STATUS_RECORD_PAUSED, status());
        record.performClick();
        Thread.sleep(500);
        record.performClick();
        // The path is taken while this take is still current; after completion the service is
        // ready for another take.
        File take = new File(service.getFilePath());
        recorder.findViewById(R.id.btn_complete).performClick();
        return take;
    }

    private ListView files() {
        return (ListView) recorder.findViewById(R.id.list_file);
    }

    @Test
    public void aCompletedTakeIsAListedWavFileOfTheRecordedLength() throws Exception {
        File take = recordATake();
        assertTrue(take.getParentFile().equals(new File(Environment.getExternalStorageDirectory(), "TorreVio")));
        assertEquals(1, files().getAdapter().getCount());
        assertEquals(take, files().getAdapter().getItem(0));

        // Reads the 44-byte canonical WAV header, whose fields are little-endian.
        RandomAccessFile wav = new RandomAccessFile(take, "r");
        byte[] header = new byte[44];
        wav.readFully(header);
        ByteBuffer le = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(header, 0, 4, "US-ASCII"));
        // The RIFF chunk size excludes the first eight bytes, the RIFF tag and the size field
        // itself.
        assertEquals(wav.length() - 8, le.getInt(4));
        assertEquals("WAVEfmt ", new String(header, 8, 8, "US-ASCII"));
        // Format 1 is PCM, and the next field is the channel count, here mono.
        assertEquals(1, le.getShort(20));
        assertEquals(1, le.getShort(22));
        assertEquals(44100, le.getInt(24));
        // Byte rate equals sample rate × channels × bytes per sample: 44100 × 1 × 2 = 88200.
        assertEquals(88200, le.getInt(28));
        assertEquals(16, le.getShort(34));
        assertEquals("data", new String(header, 36, 4, "US-ASCII"));
        int data = le.getInt(40);
        // The data chunk is everything after the header.
        assertEquals(wav.length() - 44, data);
        // about a second at 88200 bytes a second, read in whole buffers
        assertTrue("data bytes " + data, data > 60000 && data < 200000 && data % 2 == 0);
        wav.close();
        // a new take is ready
        assertEquals(AudioRecorder.Status.STATUS_READY_TO_RECORD, status());
    }

    @Test
    public void theNotificationButtonPausesAndResumes() {
        // the notification of an earlier recorder service, cancelled since
        NotificationRecorder.service = Robolectric.buildService(RecorderService.class).create().get();
        // Starting a recording replaces the stale service in NotificationRecorder with the live
        // one, as the next assertion checks.
        recorder.findViewById(R.id.btn_record).performClick();
        assertEquals(service, NotificationRecorder.service);
        NotificationRecorder.NotificationRecorderButtonHandler handler = new NotificationRecorder.NotificationRecorderButtonHandler();
        // The same RECORDING action pauses a running take and resumes a paused one.
        handler.onReceive(RuntimeEnvironment.getApplication(), new Intent("com.torrevio.torrevio.action.RECORDING"));
        assertEquals(AudioRecorder.Status.STATUS_RECORD_PAUSED, status());
        handler.onReceive(RuntimeEnvironment.getApplication(), new Intent("com.torrevio.torrevio.action.RECORDING"));
        assertEquals(AudioRecorder.Status.STATUS_RECORDING, status());
        service.pause();
    }

    @Test
    public void aTakePlaysBackThroughThePlayer() throws Exception {
        View record = recorder.findViewById(R.id.btn_record);
        record.performClick();
        Thread.sleep(200);
        record.performClick();
        // The play button hands the path of the current take to the player service.
        recorder.findViewById(R.id.btn_play).performClick();
        PlayerService player = TorreVioApplication.playerService;
        assertEquals(service.getFilePath(), player.getCurrentPlaying().file);
        // The player reaches Playing only after the looper has handled the start.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(PlayerService.State.Playing, player.getCurrentState());
    }

    @Test
    public void aFileIsRenamedAndDeleted() throws Exception {
        File take = recordATake();
        // Builds a row straight from the adapter, so clicks act on a fresh view of item 0.
        View row = files().getAdapter().getView(0, null, files());
        // Tapping the title switches the row to its edit field.
        row.findViewById(R.id.txt_file_title).performClick();
        EditText name = (EditText) row.findViewById(R.id.edit_file_text);
        name.setText("first song");
        // The done action renames the file to the typed name plus .wav, in the same directory, and
        // the list entry follows the renamed file.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        File renamed = new File(take.getParentFile(), "first song.wav");
        assertTrue(renamed.exists());
        assertFalse(take.exists());
        assertEquals(renamed, files().getAdapter().getItem(0));

        row = files().getAdapter().getView(0, null, files());
        row.findViewById(R.id.btn_file_delete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deletion and the list refresh finish only after the looper runs.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(renamed.exists());
        assertEquals(0, files().getAdapter().getCount());
    }
}
