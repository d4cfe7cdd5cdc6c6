/*
 * Lets the signed-in user edit their name, id name, description, profile image and cover image,
 * starting from the values in AuthUserData.userData. Tapping either image opens a gallery picker;
 * the picked image is copied to a cache file, shown as a preview and uploaded at once, before Save
 * is pressed. Save checks the text fields and sends them. If an image upload is still running,
 * Save only sets directlyUpload, and that upload's success callback sends the settings later. Four
 * boolean flags, shared by the click handler and the network callbacks, coordinate this. A
 * successful settings upload replaces AuthUserData.userData and closes the screen.
 */
package com.torrevio.torrevio.ui.user;

import android.content.CursorLoader;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.torrevio.torrevio.R;
import com.torrevio.torrevio.model.AuthUserData;
import com.torrevio.torrevio.model.UserData;
import com.torrevio.torrevio.model.images.ImageCacheManager;
import com.torrevio.torrevio.network.Network;
import com.torrevio.torrevio.ui.BaseActivity;
import com.torrevio.torrevio.model.images.RoundedCornerNetworkImageView;
import com.torrevio.torrevio.util.Logger;
import com.torrevio.torrevio.util.SingleToast;
import com.torrevio.torrevio.util.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing OnClickListener lets one onClick handle the profile image, the cover image and the
 * save button, told apart by view id.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener{

    private final String TAG = SettingActivity.class.getSimpleName();

    /**
     * True from the start of a cover upload until its success or error callback runs.
     */
    private boolean processingCoverUpload;
    private boolean processingProfileUpload;
    /**
     * Set when a settings upload starts. It is cleared only by the error callback or by a failed
     * parse of the response; on success the activity finishes instead.
     */
    private boolean processingUpload;
    /**
     * Set when Save is pressed while any upload is running. An image upload's success callback
     * then sends the settings with the values stored at that press. Any image or settings failure
     * clears it, which drops the pending save.
     */
    private boolean directlyUpload;


    private ImageButton mBack;
    private ImageButton mSearch;
    private ImageButton mNotifi;
    private TextView mTitle;
    private RoundedCornerNetworkImageView mProfileImage;
    private NetworkImageView mCoverImage;
    private TextView mTxt_cover;
    private TextView mTxt_profile;

    private Button mSave;

    /**
     * These point to fixed files in the external cache directory that hold copies of the picked
     * images (see originalFileUri).
     */
    private Uri mOriginalProfileImageUri;
    private Uri mOriginalCoverImageUri;
    private String mProfilePath;
    private String mCoverPath = null;

    private EditText mUserName;
    private EditText mUserId;
    private EditText mDescription;

    /**
     * These hold the values read when Save is pressed, so a deferred upload sent from an image
     * callback uses those values and not later edits. mId is only assigned on Save.
     */
    private String mId;
    private String mName;
    private String mIdName;
    private String mUserDescription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_profile);

        Toolbar toolbar = getActionBarToolbar();

        toolbar.setNavigationIcon(R.drawable.toolbar_back);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Every new instance starts with no upload running and no save pending.
        processingProfileUpload = false;
        processingCoverUpload = false;
        processingUpload = false;
        directlyUpload = false;

        // set profile
        mProfileImage = (RoundedCornerNetworkImageView) findViewById(R.id.img_profile);
        mProfileImage.setDefaultImageResId(R.drawable.profile_default);
        // The stored profile value is URL-encoded and joined to the base URL. The default drawable
        // is shown while the image loads.
        mProfileImage.setImageUrl(Network.getBaseUrlWithSuffix(Utils.encodeUrl(AuthUserData.userData.profile)), ImageCacheManager.getInstance().getImageLoader());
        mProfileImage.setOnClickListener(this);

        mTxt_profile = (TextView)findViewById(R.id.txt_profile);

        // set cover
        mCoverImage = (NetworkImageView) findViewById(R.id.img_cover);
        mTxt_cover = (TextView)findViewById(R.id.txt_cover);
        mCoverImage.setDefaultImageResId(R.drawable.cover_default);
        mCoverImage.setImageUrl(Network.getBaseUrlWithSuffix(Utils.encodeUrl(AuthUserData.userData.cover)), ImageCacheManager.getInstance().getImageLoader());
        mCoverImage.setOnClickListener(this);

        // set save
        mSave = (Button) findViewById(R.id.btn_save);
        mSave.setOnClickListener(this);

        // set name
        mName = AuthUserData.userData.name;
        mUserName = (EditText)findViewById(R.id.ed_name);
        mUserName.setText(mName);

        // set idname
        mIdName = AuthUserData.userData.idname;
        mUserId = (EditText)findViewById(R.id.ed_id);
        // Asks keyboards that honour this private option to start in English input mode for the id
        // name.
        mUserId.setPrivateImeOptions("defaultInputmode=english;");
        mUserId.setText(mIdName);

        // set description
        mUserDescription = AuthUserData.userData.description;
        mDescription = (EditText)findViewById(R.id.ed_description);
        mDescription.setText(mUserDescription);
    }

    @Override
    public void onClick(View v) {
        Intent galleryIntent;
        // Request codes 1003 (profile) and 1004 (cover) are matched in onActivityResult to tell
        // the two picks apart.
        switch(v.getId()){
            case R.id.img_profile:
                galleryIntent = new Intent(Intent.ACTION_PICK);
                // This MIME type asks for a pick from the image directory, such as a gallery.
                galleryIntent.setType("vnd.android.cursor.dir/image");
                startActivityForResult(galleryIntent, 1003);
                break;

            case R.id.img_cover:
                galleryIntent = new Intent(Intent.ACTION_PICK);
                galleryIntent.setType("vnd.android.cursor.dir/image");
                startActivityForResult(galleryIntent, 1004);
                break;

            case R.id.btn_save:
                // The user id comes from the stored user data and cannot be edited here.
                mId = AuthUserData.userData.userID;
                mName = mUserName.getText().toString();
                mIdName = mUserId.getText().toString();
                mUserDescription =mDescription.getText().toString();

                // A name made only of spaces counts as empty and blocks the save. The description
                // may be empty.
                if(mName.trim().length() == 0){
                    SingleToast.show(this, getString(R.string.alert_setting_profile_no_name), Toast.LENGTH_SHORT);
                    return;
                }
                if(mIdName.trim().length() == 0){
                    SingleToast.show(this, getString(R.string.alert_setting_profile_no_idname), Toast.LENGTH_SHORT);
                    return;
                }

                // For example, if the cover upload is running, Save sets directlyUpload and shows
                // a toast. When the cover upload succeeds and no settings upload is running, its
                // callback calls uploadUserSetting with the values captured on this press.
                if(processingCoverUpload || processingProfileUpload || processingUpload){
                    directlyUpload = true;
                    SingleToast.show(this, getString(R.string.alert_setting_profile_processing), Toast.LENGTH_SHORT);
                    return;
                }

                uploadUserSetting(mId, mName, mIdName, mUserDescription);

                break;
        }
    }

    /**
     * Profile and cover use different fixed file names, so both copies can exist together, and
     * each new pick of the same kind overwrites the previous copy.
     */
    private Uri originalFileUri(boolean isProfile) {
        Uri uri;

        if(isProfile) {
            String uriPath = "/tmporiginal.jpeg";
            String mUri = getExternalCacheDir() + uriPath;
            File uriFile = new File(mUri);
            uri = Uri.fromFile(uriFile);
        }
        else{
            String uriPath = "/tmpcoveroriginal.jpeg";
            String mUri = getExternalCacheDir() + uriPath;
            File uriFile = new File(mUri);
            uri = Uri.fromFile(uriFile);
        }

        return uri;
    }

    /**
     * Returns true only if every read, every write and the close of the output succeed. Any
     * IOException gives false. The output is closed in finally, even on failure; the input stream
     * is left for the caller to close.
     */
    private static boolean copyToFile(InputStream inputStream, File destFile) {

        boolean result = false;
        try {
            OutputStream out = new FileOutputStream(destFile);
            try {
                byte[] buffer = new byte[4096];
                int bytesRead;
                // read returns -1 at the end of the stream, which ends the loop. A read of 0 bytes
                // just writes nothing.
                while ((bytesRead = inputStream.read(buffer)) >= 0) {
                    out.write(buffer, 0, bytesRead);
                }
            } finally {
                out.close();
            }
            result = true;
        } catch (IOException e) {
            result = false;
        }

        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick is ignored, so the previous preview, path and upload state
        // stay unchanged.
        if (resultCode == RESULT_OK) {
            Uri uri;

            switch (requestCode) {
                // 갤러리에서 선택
                case 1003:
                    uri = data.getData();
                    String[] proj = {MediaStore.Images.Media.DATA};

                    CursorLoader loader = new CursorLoader(this, uri, proj, null, null, null);
                    Cursor cursor = loader.loadInBackground();

                    if(cursor != null) {
                        cursor.moveToFirst();
                    }

                    mOriginalProfileImageUri = originalFileUri(true);

                    // copy original file to save temporary file
                    File targetFile = new File(mOriginalProfileImageUri.getPath());
                    try {

                        InputStream src = getContentResolver().openInputStream(uri);
                        copyToFile(src, targetFile);
                        src.close();
                    } catch (FileNotFoundException e1) {
                        e1.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    if(cursor != null) {
                        cursor.close();
                    }

                    String path =  mOriginalProfileImageUri.getPath();

                    // The decoded and scaled bitmap is used only for the preview. The upload sends
                    // the copied file at path.
                    Bitmap photo = Utils.decodeFile(1920, path);
                    photo = Utils.scaleBitmap(photo, 1000, 1000);

                    mProfilePath = path;
                    mProfileImage.setImageBitmap(photo);
                    // The profile image is uploaded as soon as it is picked, separate from the
                    // text settings sent on Save.
                    uploadUserProfile(mProfilePath);
                    break;

                case 1004:
                    uri = data.getData();
                    String[] coverProj = {MediaStore.Images.Media.DATA};

                    CursorLoader coverLoader = new CursorLoader(this, uri, coverProj, null, null, null);
                    Cursor coverCursor = coverLoader.loadInBackground();

                    if(coverCursor != null) {
                        coverCursor.moveToFirst();
                    }

                    // The cover pick follows the same copy, preview and upload steps as the
                    // profile case, using its own cache file.
                    mOriginalCoverImageUri = originalFileUri(false);

                    // copy original file to save temporary file
                    File coverTargetFile = new File(mOriginalCoverImageUri.getPath());
                    try {

                        InputStream src = getContentResolver().openInputStream(uri);
                        copyToFile(src, coverTargetFile);
                        src.close();
                    } catch (FileNotFoundException e1) {
                        e1.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    if(coverCursor != null) {
                        coverCursor.close();
                    }

                    String coverPath =  mOriginalCoverImageUri.getPath();

                    // As with the profile, this bitmap is only a preview; uploadUserCover receives
                    // the file path.
                    Bitmap coverPhoto = Utils.decodeFile(1920, coverPath);
                    coverPhoto = Utils.scaleBitmap(coverPhoto, 1000, 1000);

                    mCoverPath = coverPath;
                    mCoverImage.setImageBitmap(coverPhoto);
                    uploadUserCover(mCoverPath);
                    break;
            }
        }
    }

    /**
     * Sets processingProfileUpload, then sends the file at path. On success, the response string
     * is used directly as the image URL and is stored as the user's profile value.
     */
    public void uploadUserProfile(String path){
        processingProfileUpload = true;
        Network.uploadUserProfile(path, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                processingProfileUpload = false;
                mProfileImage.setImageUrl(response, ImageCacheManager.getInstance().getImageLoader());
                AuthUserData.userData.profile = response;

                // Sends the pending save only if Save was pressed during an upload and no settings
                // upload has started.
                if(directlyUpload && !processingUpload){
                    uploadUserSetting(mId, mName, mIdName, mUserDescription);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                processingProfileUpload = false;
                // After a failure the pending save is dropped, so the user must press Save again.
                // Save still works because the flag is cleared.
                directlyUpload = false;
                SingleToast.show(SettingActivity.this, getString(R.string.alert_setting_profile_image_fail), Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Works like uploadUserProfile for the cover image. Its flag and the stored cover value take
     * the place of the profile ones.
     */
    public void uploadUserCover(String path){
        processingCoverUpload = true;
        Network.uploadUserCover(path, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                processingCoverUpload = false;
                mCoverImage.setImageUrl(response, ImageCacheManager.getInstance().getImageLoader());
                AuthUserData.userData.cover = response;

                // This is the same deferred-save check as in the profile callback.
                if(directlyUpload && !processingUpload){
                    uploadUserSetting(mId, mName, mIdName, mUserDescription);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                processingCoverUpload = false;
                directlyUpload = false;
                SingleToast.show(SettingActivity.this, getString(R.string.alert_setting_profile_image_fail), Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Sends the text settings with null for the last two arguments. On success, the JSON response
     * is parsed into a new UserData that replaces the global one. The fields are refreshed, a
     * toast is shown and the activity finishes.
     */
    public void uploadUserSetting(String id, String name, String idname, String description){
        processingUpload = true;
        Network.uploadUserSetting(id, name, idname, description, null, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try{
                    // The UserData constructor can throw JSONException. The catch then clears both
                    // flags so Save can be tried again, and shows a failure toast.
                    AuthUserData.userData = new UserData(response);

                    mUserName.setText(AuthUserData.userData.name);
                    mUserId.setText(AuthUserData.userData.idname);
                    mDescription.setText(AuthUserData.userData.description);

                    SingleToast.show(SettingActivity.this, getString(R.string.alert_setting_profile_success), Toast.LENGTH_SHORT);
                    finish();

                }catch(JSONException e){
                    e.getStackTrace();
                    directlyUpload = false;
                    processingUpload = false;
                    Logger.error("SettingActivity Upload Error - ", e);
                    SingleToast.show(SettingActivity.this, getString(R.string.alert_setting_profile_fail), Toast.LENGTH_SHORT);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error clears both flags so Save works again. No toast is shown on this
                // path.
                directlyUpload = false;
                processingUpload = false;
            }
        });
    }

}
