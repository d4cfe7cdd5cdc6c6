/*
 * Lets the user edit an existing record's details and cover image, then send the changes to the
 * server. onCreate reads a RecordData from the launching intent, copies its genre, license,
 * visibility and image into a shared UploadController, and fills the form. The spinner, checkbox
 * and image-picker callbacks keep writing the user's changes into that controller. On the edit
 * button the text fields and tags are copied in too, and upload() is called; only if it returns
 * true are editRecord and a local refresh broadcast run. Back presses go through a confirmation
 * dialog.
 */
package com.torrevio.torrevio.ui.upload;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.torrevio.torrevio.Const;
import com.torrevio.torrevio.R;
import com.torrevio.torrevio.controller.UploadController;
import com.torrevio.torrevio.lib.CustomSpinnerAdapter;
import com.torrevio.torrevio.model.RecordData;
import com.torrevio.torrevio.model.images.ImageCacheManager;
import com.torrevio.torrevio.network.Network;
import com.torrevio.torrevio.ui.BaseActivity;
import com.torrevio.torrevio.model.images.RoundedCornerNetworkImageView;
import com.torrevio.torrevio.util.SingleToast;
import com.torrevio.torrevio.util.Utils;

/**
 * The activity is its own click, spinner-selection and checkbox-change listener, so each callback
 * tells its source views apart by id.
 */
public class RecordEditActivity
        extends BaseActivity
        implements View.OnClickListener
        , AdapterView.OnItemSelectedListener
        , CompoundButton.OnCheckedChangeListener {
    private final String TAG = "RecordEditActivity";
    /**
     * Every handler writes its edited value into this controller rather than into local state.
     * onClick then submits whatever the controller has collected.
     */
    private UploadController mUploadController = new UploadController(this);

    /**
     * The license spinner's selected position is stored directly as the license code, so the order
     * of these labels must match the numeric values in recordData.license.
     */
    String[] licenseNames;

    private RoundedCornerNetworkImageView mRecordCover;
    private RoundedCornerNetworkImageView mBgEdit;
    private CheckBox mPublicOn;
    private CheckBox mPublicOff;
    private EditText mRecordTitle;
    private EditText mRecordDescription;
    private EditText mRecordTag;
    private EditText mRecordYoutube;
    private EditText mRecordBuy;
    private Spinner mGenreSpinner;
    private Spinner mLicenseSpinner;

    /**
     * The record being edited, passed in as a serializable extra under the key "record". Its
     * recordID names the record for editRecord and for the refresh broadcast.
     */
    private RecordData recordData;

    private Button btn_edit_server;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_edit);

        licenseNames = new String[]{
                getString(R.string.upload_license)
                , getString(R.string.upload_license_all_rights_reserved)
                , getString(R.string.upload_license_creative_commons)
        };

        Toolbar toolbar = getActionBarToolbar();
        toolbar.setNavigationIcon(R.drawable.toolbar_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        recordData = (RecordData) getIntent().getSerializableExtra("record");
        // Without a record there is nothing to edit, so the activity closes before any view is set
        // up.
        if (recordData == null) {
            finish();
            return;
        }
        // Seeds the controller with the record's current image, so a submit without a new pick
        // still carries the existing value.
        mUploadController.mImageUrl = recordData.image;

        btn_edit_server = (Button) findViewById(R.id.btn_edit_server);
        btn_edit_server.setOnClickListener(this);

        mGenreSpinner = (Spinner) findViewById(R.id.spinner_genre);
        CustomSpinnerAdapter mGenreAdapter = new CustomSpinnerAdapter(this, R.layout.spinner_upload, Const.SELECT_GENRE_STRING);
        mGenreAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        mGenreSpinner.setAdapter(mGenreAdapter);
        mGenreSpinner.setOnItemSelectedListener(this);
        // Genre is stored as an id, not a position. The map turns the record's genre id into its
        // index in SELECT_GENRE_STRING, and onItemSelected maps back through SELECT_GENRE_ID. The
        // controller is also set directly on the next line rather than relying on the selection
        // callback.
        mGenreSpinner.setSelection(Const.MAP_SELECT_GENRE_ID.get(recordData.genre));
        mUploadController.mGenre = recordData.genre;

        mLicenseSpinner = (Spinner) findViewById(R.id.spinner_license);
        CustomSpinnerAdapter mLicenseAdapter = new CustomSpinnerAdapter(this, R.layout.spinner_upload, licenseNames);
        mLicenseAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        mLicenseSpinner.setAdapter(mLicenseAdapter);
        mLicenseSpinner.setOnItemSelectedListener(this);
        // License codes are spinner positions. For example, a stored license of 2 selects the
        // third label in licenseNames.
        mLicenseSpinner.setSelection(recordData.license);
        mUploadController.mLicense = recordData.license;

        // Builds a full server URL from the record's image path for the cover and background
        // views.
        String defaultImageUrl = Network.getBaseUrlWithSuffix(Utils.encodeUrl(recordData.image));
        mRecordCover = (RoundedCornerNetworkImageView) findViewById(R.id.img_record_cover);
        mRecordCover.setImageUrl(Network.getBaseUrlWithSuffix(Utils.encodeUrl(defaultImageUrl)),
                ImageCacheManager.getInstance().getImageLoader());
        mRecordCover.setOnClickListener(this);

        mBgEdit = (RoundedCornerNetworkImageView) findViewById(R.id.bg_upload);
        mBgEdit.setImageUrl(Network.getBaseUrlWithSuffix(Utils.encodeUrl(defaultImageUrl)),
                ImageCacheManager.getInstance().getImageLoader());

        mPublicOn = (CheckBox) findViewById(R.id.chk_public_on);
        // Both boxes start in the public state. A record whose isPublic is anything other than 1
        // then flips them to private.
        mPublicOn.setChecked(true);
        mPublicOn.setOnCheckedChangeListener(this);
        mPublicOff = (CheckBox) findViewById(R.id.chk_public_off);
        mPublicOff.setChecked(false);
        mPublicOff.setOnCheckedChangeListener(this);
        if (recordData.isPublic != 1) {
            mPublicOn.setChecked(false);
            mPublicOff.setChecked(true);
        }
        // Assigned after the checkbox changes because those setChecked calls fire
        // onCheckedChanged, which writes 1 or 2. This line restores the record's own value.
        mUploadController.mPublic = recordData.isPublic;

        mRecordTitle = (EditText) findViewById(R.id.ed_recordname);
        mRecordTitle.setText(recordData.title);
        mRecordDescription = (EditText) findViewById(R.id.ed_record_description);
        mRecordDescription.setText(recordData.description);
        mRecordTag = (EditText) findViewById(R.id.ed_record_tag);
        // Each tag is followed by a space, so [rock, live] becomes "rock live ". onClick splits
        // this text on single spaces to rebuild the list.
        String tagString = "";
        for (String tag : recordData.tags) {
            tagString += tag + " ";
        }
        mRecordTag.setText(tagString);
        mRecordYoutube = (EditText) findViewById(R.id.ed_record_youtube);
        // Only the video id is stored, so it is shown as a full watch URL. The whole field text is
        // what onClick copies into mYoutube.
        if (recordData.youtube != null)
            mRecordYoutube.setText("https://www.youtube.com/watch?v=" + recordData.youtube);
        mRecordBuy = (EditText) findViewById(R.id.ed_record_buy);
        mRecordBuy.setText(recordData.buy);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // The two boxes act as a radio pair. Checking one unchecks the other and records 1 for
        // public or 2 for private. Unchecking the only checked box re-checks it, so one box always
        // stays selected. The nested setChecked calls re-enter this method, which is why each
        // branch tests the current box states and not just the argument.
        if (compoundButton.getId() == R.id.chk_public_on) {
            if (b) {
                mPublicOn.setChecked(true);
                mPublicOff.setChecked(false);
                mUploadController.mPublic = 1;
            } else if (!mPublicOn.isChecked() && !mPublicOff.isChecked()) {
                mPublicOn.setChecked(true);
            }
        }
        if (compoundButton.getId() == R.id.chk_public_off) {
            if (b) {
                mPublicOff.setChecked(true);
                mPublicOn.setChecked(false);
                mUploadController.mPublic = 2;
            } else if (!mPublicOff.isChecked() && !mPublicOn.isChecked()) {
                mPublicOff.setChecked(true);
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
        if (adapterView.getId() == R.id.spinner_genre) {
            // Converts the spinner position back to a genre id, the reverse of the mapping used in
            // onCreate.
            mUploadController.mGenre = Const.SELECT_GENRE_ID[pos];
        }
        if (adapterView.getId() == R.id.spinner_license) {
            mUploadController.mLicense = pos;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_record_cover:
                // Opens the system image picker. Request code 1001 is matched again in
                // onActivityResult.
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                photoPickerIntent.setType("vnd.android.cursor.dir/image");
                startActivityForResult(photoPickerIntent, 1001);
                break;
            case R.id.btn_edit_server:
                try {
                    mUploadController.mTitle = mRecordTitle.getText().toString();
                    mUploadController.mDescription = mRecordDescription.getText().toString();
                    mUploadController.mBuy = mRecordBuy.getText().toString();
                    mUploadController.mYoutube = mRecordYoutube.getText().toString();

                    // With the form's trailing space, "rock live " yields rock and live, because
                    // split drops trailing empty strings. Consecutive spaces inside the text still
                    // produce empty entries.
                    String[] tags = mRecordTag.getText().toString().split(" ");
                    for (String tag : tags) {
                        mUploadController.mTag.add(tag);
                    }
                    // The broadcast carries the record id so that receivers can reload that
                    // specific record.
                    if (mUploadController.upload()) {
                        mUploadController.editRecord(recordData.recordID);
                        Intent recordRefresh = new Intent("com.torrevio.torrevio.broadcast.record.refresh");
                        recordRefresh.putExtra("type", "record");
                        recordRefresh.putExtra("recordID", recordData.recordID);
                        LocalBroadcastManager.getInstance(this).sendBroadcast(recordRefresh);
                    }
                } catch (Exception e) {
                    // Any exception while collecting fields or submitting shows a single failure
                    // toast and leaves the screen open for another try.
                    SingleToast.show(this, getString(R.string.alert_upload_fail), Toast.LENGTH_SHORT);
                } catch (Throwable e) {

                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled. A cancelled picker leaves the current cover and the
        // controller's image unchanged.
        if (resultCode == RESULT_OK)
            switch (requestCode) {
                case 1001:
                    Uri selectedImage = data.getData();
                    String imgPath = getPath(selectedImage);
                    // The preview bitmap comes from the Utils decode and scale helpers, while the
                    // controller receives the picked file's path rather than the bitmap.
                    Bitmap bitmap = Utils.scaleBitmap(Utils.decodeFile(1920, imgPath), 1000, 1000);
                    mUploadController.uploadImageFile(imgPath);
                    mRecordCover.setImageBitmap(bitmap);
                    mBgEdit.setImageBitmap(bitmap);
                    break;
            }
    }

    @Override
    public void onBackPressed() {
        // Back is intercepted with a non-cancelable yes/no dialog. Only yes finishes the activity
        // and discards the unsaved edits; no just closes the dialog.
        AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
        alt_bld.setMessage(getString(R.string.alert_ask_really_close)).setCancelable(
                false).setPositiveButton(getString(R.string.alert_yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                }).setNegativeButton(getString(R.string.alert_no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = alt_bld.create();
        alert.show();
    }

    /**
     * Resolves a picked content URI to a file path by querying the media DATA column and reading
     * it from the first row of the cursor.
     */
    private String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }
}
