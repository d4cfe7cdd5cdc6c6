/*
 * Collects the details of an audio recording and sends them through an UploadController that every
 * widget callback writes into directly. onCreate passes the controller the audio path from the
 * launching intent, wires the spinners, checkboxes, text fields and cover picker, and sets the
 * public flag to 1. Genre, license and visibility are stored in the controller as soon as they
 * change, and a picked cover image is uploaded at once by path. The upload button copies the text
 * fields and tags into the controller, calls upload() and then uploadRecord(), broadcasts a
 * refresh and closes. Back press asks for confirmation first.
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
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.torrevio.torrevio.Const;
import com.torrevio.torrevio.R;
import com.torrevio.torrevio.controller.UploadController;
import com.torrevio.torrevio.lib.CustomSpinnerAdapter;
import com.torrevio.torrevio.model.AuthUserData;
import com.torrevio.torrevio.ui.BaseActivity;
import com.torrevio.torrevio.util.SingleToast;
import com.torrevio.torrevio.util.Utils;

public class UploadActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener {
    private final String TAG = "UploadActivity";
    private UploadController mUploadController;

    // View의 위젯들
    private Spinner mGenreSpinner;
    private Spinner mLicenseSpinner;

    private ImageView mRecordCover;
    private ImageView mBgUpload;
    private CheckBox mPublicOn;
    private CheckBox mPublicOff;
    private Button btn_upload_server;

    private EditText mRecordTitle;
    private EditText mRecordDescription;
    private EditText mRecordYoutube;
    private EditText mRecordTag;
    private EditText mRecordBuy;

    String[] licenseNames;

    /**
     * The controller is built when the activity object is created, before onCreate, so it exists
     * before any widget callback can write into its fields.
     */
    public UploadActivity() {
        mUploadController = new UploadController(this);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload);
        // Spinner positions map to these entries: 0 is the prompt, 1 all rights reserved, 2
        // Creative Commons. onItemSelected stores the raw position as the license, so picking
        // Creative Commons stores 2, and reordering this array changes the stored values.
        licenseNames = new String[]{getString(R.string.upload_license), getString(R.string.upload_license_all_rights_reserved), getString(R.string.upload_license_creative_commons)};
        Toolbar toolbar = getActionBarToolbar();
        toolbar.setNavigationIcon(R.drawable.toolbar_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 음악 정보 받아옴.
        mUploadController.uploadAudioFile(getIntent().getStringExtra("filePath"));

        // Upload 버튼(업로드 하고 창 닫음)
        btn_upload_server = (Button) findViewById(R.id.btn_upload_server);
        btn_upload_server.setOnClickListener(this);

        // Record Genre
        mGenreSpinner = (Spinner) findViewById(R.id.spinner_genre);
        // onItemSelected looks up Const.SELECT_GENRE_ID with the position shown from
        // SELECT_GENRE_STRING, so the two arrays must have the same length and order.
        CustomSpinnerAdapter mGenreAdapter = new CustomSpinnerAdapter(this, R.layout.spinner_upload, Const.SELECT_GENRE_STRING);
        mGenreAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        mGenreSpinner.setAdapter(mGenreAdapter);
        mGenreSpinner.setOnItemSelectedListener(this);

        // License
        mLicenseSpinner = (Spinner) findViewById(R.id.spinner_license);
        CustomSpinnerAdapter mLicenseAdapter = new CustomSpinnerAdapter(this, R.layout.spinner_upload, licenseNames);
        mLicenseAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        mLicenseSpinner.setAdapter(mLicenseAdapter);
        mLicenseSpinner.setOnItemSelectedListener(this);

        // Record Cover
        mRecordCover = (ImageView) findViewById(R.id.img_record_cover);
        mRecordCover.setOnClickListener(this);
        mBgUpload = (ImageView) findViewById(R.id.bg_upload);

        // Public ON/OFF
        mPublicOn = (CheckBox) findViewById(R.id.chk_public_on);
        mPublicOn.setChecked(true);
        mPublicOn.setOnCheckedChangeListener(this);
        mPublicOff = (CheckBox) findViewById(R.id.chk_public_off);
        mPublicOff.setChecked(false);
        mPublicOff.setOnCheckedChangeListener(this);

        // 정보들 (이름, 설명, 태그 등등.)
        mRecordTitle = (EditText)findViewById(R.id.ed_recordname);
        mRecordDescription = (EditText)findViewById(R.id.ed_record_description);;
        mRecordTag = (EditText)findViewById(R.id.ed_record_tag);
        mRecordYoutube = (EditText)findViewById(R.id.ed_record_youtube);
        mRecordBuy = (EditText)findViewById(R.id.ed_record_buy);

        // Public 디폴트 ON
        mUploadController.mPublic =1;
    }

    // public On/off 체크박스
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The two boxes act as a radio pair, with 1 for public and 2 for not public. Checking one
        // unchecks the other, which calls back here with isChecked false; the guard then finds the
        // first box checked and does nothing. Unchecking the only checked box re-checks it. For
        // example, tapping a checked "on" box gives a false callback with both boxes unchecked, so
        // on is set again, the nested true callback clears off, and mPublic ends at 1.
        if(buttonView.getId() == R.id.chk_public_on) {
            if(isChecked) {
                mPublicOn.setChecked(true);
                mPublicOff.setChecked(false);
                mUploadController.mPublic = 1;
            }else{
                if(!mPublicOn.isChecked() && !mPublicOff.isChecked()) {
                    mPublicOn.setChecked(true);
                }
            }
        }

        if(buttonView.getId() == R.id.chk_public_off) {
            if(isChecked) {
                mPublicOff.setChecked(true);
                mPublicOn.setChecked(false);
                mUploadController.mPublic = 2;
            }else{
                if(!mPublicOff.isChecked() && !mPublicOn.isChecked()) {
                    mPublicOff.setChecked(true);
                }
            }
        }
    }

    // Genre와 License 선택 시
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getId() == R.id.spinner_genre) {
            mUploadController.mGenre = Const.SELECT_GENRE_ID[position];
        }

        if (parent.getId() == R.id.spinner_license) {
            // Stores the position itself, not a looked-up ID, as the license value.
            mUploadController.mLicense = position;
        }
    }

    /**
     * With nothing selected, the controller keeps the values from the last selection.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_record_cover:
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
                // Request code 1001 is matched in onActivityResult; any other code is ignored
                // there.
                startActivityForResult(intent, 1001);
                break;
            case R.id.btn_upload_server:
                try {
                    try {
                        // 각 변수에 데이터 받아와서 tag를 split하고 upload , 그리고 마지막으로 창 닫음.
                        mUploadController.mTitle = mRecordTitle.getText().toString();
                        mUploadController.mUser = AuthUserData.userData.userID;
                        mUploadController.mDescription = mRecordDescription.getText().toString();
                        mUploadController.mYoutube = mRecordYoutube.getText().toString();
                        mUploadController.mBuy = mRecordBuy.getText().toString();
                        // Splitting on one space keeps empty entries between repeated spaces and
                        // drops trailing ones: "rock  live " gives "rock", "", "live", and an
                        // empty field gives one empty string.
                        String[] tags = mRecordTag.getText().toString().split(" "); // 공백을 기준으로 태그 구분
                        for (String tag : tags) {
                            mUploadController.mTag.add(tag);
                        }

                        // Only when upload() returns true is the record saved, the refresh sent
                        // and the screen closed; on false the form stays as entered.
                        if (mUploadController.upload()) {

                            mUploadController.uploadRecord();

                            Intent broadcastIntent = new Intent("com.torrevio.torrevio.broadcast.record.refresh");
                            // Only receivers registered with LocalBroadcastManager in this process
                            // for this action string get the refresh.
                            LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);

                            finish();
                        }
                        // exception -> toast
                    } catch (Exception e) {
                        SingleToast.show(this, getString(R.string.alert_upload_fail), Toast.LENGTH_SHORT);
                    }
                } catch (Throwable e) {
                }
                break;
        }
    }

    // 앨범으로부터 이미지 받아오기 위한 함수
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1001:
                // A cancelled pick leaves the cover and background unchanged.
                if (resultCode == RESULT_OK) {
                    // image 불러옴
                    Uri imageUri = data.getData();
                    String imagePath = getPath(imageUri);
                    if (imagePath == null) {
                        // the picker's provider gives no file for this image
                        SingleToast.show(this, getString(R.string.alert_setting_profile_image_fail), Toast.LENGTH_SHORT);
                        // Leaves the switch, so nothing is uploaded or shown for an image without
                        // a file path.
                        break;
                    }
                    // The file is decoded with the argument 1920 and scaled with 1000 by 1000.
                    // This bitmap is only for display; the controller gets the file path.
                    Bitmap bitmap = Utils.scaleBitmap(Utils.decodeFile(1920, imagePath), 1000, 1000);
                    // 서버에 업로드
                    mUploadController.uploadImageFile(imagePath);
                    // 화면에 표시
                    mRecordCover.setImageBitmap(bitmap);
                    // The same bitmap fills both the cover and the background image.
                    mBgUpload.setImageBitmap(bitmap);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The dialog is not cancelable, so the user must pick yes, which finishes, or no, which
        // dismisses. The toolbar back icon finishes without asking.
        AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
        alt_bld.setMessage(getString(R.string.alert_ask_really_close)).setCancelable(
                false).setPositiveButton(getString(R.string.alert_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        }).setNegativeButton(getString(R.string.alert_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = alt_bld.create();
        alert.show();
    }

    /**
     * Turns a gallery content Uri into a file path by reading the MediaStore DATA column of the
     * first row, or null when the provider has no such row or column. managedQuery ties the
     * cursor to this activity's lifecycle.
     */
    private String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        if (cursor == null || !cursor.moveToFirst())
            return null;
        int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        return column_index < 0 ? null : cursor.getString(column_index);
    }
}
