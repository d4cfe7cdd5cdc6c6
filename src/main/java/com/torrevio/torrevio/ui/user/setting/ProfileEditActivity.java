/*
 * Lets the logged-in user edit name, idname and description and replace the profile and cover
 * images. Tapping an image opens the gallery. onActivityResult then copies the picked image into a
 * fixed cache file, shows a scaled preview and starts its upload at once. When an upload succeeds,
 * the returned URL is stored in AuthUserData and sent in a separate setting update. Save validates
 * the text fields and sends them through uploadUserSetting; while any request is pending, it sets
 * directlyUpload instead, so an image success callback sends them later. A successful text update
 * replaces AuthUserData.userData and closes the screen.
 */
package com.torrevio.torrevio.ui.user.setting;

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

public class ProfileEditActivity extends BaseActivity implements View.OnClickListener {
	private final String TAG = ProfileEditActivity.class.getSimpleName();
    RoundedCornerNetworkImageView mProfileImage;
    NetworkImageView mCoverImage;
    
    private Button mSave;
    private TextView mTitle;
    EditText mUserName;
    EditText mUserId;
    EditText mDescription;
    
    /**
     * Each flag is true from the start of its request until one of its callbacks clears it. Save
     * checks all three before deciding whether to send now or defer.
     */
    boolean processingProfileUpload, processingCoverUpload, processingUpload;
    /**
     * Set when Save is pressed while a request is pending. The next image success with no text
     * upload running then sends the text fields, and every failure path clears it.
     */
    boolean directlyUpload; 
    
    /**
     * These hold the values last read from the form on Save, so a deferred send started from an
     * image callback uses them. mId is the account key, not the editable handle.
     */
    String	mId, mName, mIdName, mUserDescription;
    private String mProfilePath; 
    private String mCoverPath = null;
    /**
     * These point at the fixed cache copies made in onActivityResult.
     */
    private Uri mOriginalProfileImageUri, mOriginalCoverImageUri;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_profile);
        
        /** Toolbar **/
        Toolbar toolbar = getActionBarToolbar();
        toolbar.setNavigationIcon(R.drawable.toolbar_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
        	@Override
			public void onClick(View v) {
        		finish();
        	}
        });
        
        /** Initialize **/
        processingProfileUpload = false;
        processingCoverUpload = false;
        processingUpload = false;
        directlyUpload = false;
        
        /** Images **/
        mProfileImage = (RoundedCornerNetworkImageView)findViewById(R.id.img_profile);
        mProfileImage.setDefaultImageResId(R.drawable.profile_default);
        // The stored path is URL-encoded and joined to the server base. The default drawable is
        // set first so it shows until the network image arrives.
        mProfileImage.setImageUrl(Network.getBaseUrlWithSuffix(Utils.encodeUrl(AuthUserData.userData.profile)), ImageCacheManager.getInstance().getImageLoader());
        mProfileImage.setOnClickListener(this);
        
        mCoverImage = (NetworkImageView)findViewById(R.id.img_cover);
        mCoverImage.setDefaultImageResId(R.drawable.cover_default);
        mCoverImage.setImageUrl(Network.getBaseUrlWithSuffix(Utils.encodeUrl(AuthUserData.userData.cover)), ImageCacheManager.getInstance().getImageLoader());
        mCoverImage.setOnClickListener(this);
        
        mSave = (Button)findViewById(R.id.btn_save);
        mSave.setOnClickListener(this);
        
        //EditText
        mName = AuthUserData.userData.name;
        mUserName = (EditText)findViewById(R.id.ed_name);
        mUserName.setText(mName);
        
        // userID goes with every update as the account key. idname is the editable handle shown in
        // the ed_id box.
        mId = AuthUserData.userData.userID;
        mIdName = AuthUserData.userData.idname;
        mUserId = (EditText)findViewById(R.id.ed_id);
        // This private IME option asks keyboards that read it to start in English input for the
        // handle field.
        mUserId.setPrivateImeOptions("defaultInputmode=english;");
        mUserId.setText(mIdName);
        
        mUserDescription = AuthUserData.userData.description;
        mDescription = (EditText)findViewById(R.id.ed_description);
        mDescription.setText(mUserDescription);
    }

    @Override
	public void onClick(View v) {
		// Request codes 1003 for the profile image and 1004 for the cover are how onActivityResult
		// tells the two picks apart.
		switch(v.getId()) {
		case R.id.img_cover:
    		Intent coverIntent = new Intent(Intent.ACTION_PICK);
			coverIntent.setType(MediaStore.Images.Media.CONTENT_TYPE);
			startActivityForResult(coverIntent, 1004);
    		break;
		case R.id.img_profile:
    		Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
			startActivityForResult(intent, 1003);
    		break;
    	case R.id.btn_save:
    		// The fields are read again here, so any later send, including a deferred one from an
    		// image callback, uses what the form holds at the moment Save is pressed.
    		mId = AuthUserData.userData.userID;
    		mName = mUserName.getText().toString();
    		mIdName = mUserId.getText().toString();
    		mUserDescription = mDescription.getText().toString();
    		// A name or idname that is empty or only whitespace is rejected, also while an image
    		// uploads. The description may be empty.
    		if(mName.trim().length() == 0)
                SingleToast.show(this, getString(R.string.alert_setting_profile_no_name), Toast.LENGTH_SHORT);
    		else if(mIdName.trim().length() == 0)
                SingleToast.show(this, getString(R.string.alert_setting_profile_no_idname), Toast.LENGTH_SHORT);
    		else if(processingCoverUpload || processingProfileUpload || processingUpload) {
                // Nothing is queued: this flag only tells the next image success, if no text
                // upload is running, to send mName, mIdName and mUserDescription.
                directlyUpload = true;
                SingleToast.show(this, getString(R.string.alert_setting_profile_processing), Toast.LENGTH_SHORT);
    		} else
    			uploadUserSetting(mId, mName, mIdName, mUserDescription);
    	default:
			break;
    	}
	}
    
    /** Functions Needed for Upload **/
    //Function for upload photo
    private Uri originalFileUri(boolean profilepic) {
    	// Profile and cover use different fixed file names in the external cache, so one never
    	// overwrites the other, but a new pick of the same kind replaces the older copy.
    	if(profilepic){
	    	String tmpFile = getExternalCacheDir() + "/tmporiginal.jpeg";
	        return Uri.fromFile(new File(tmpFile));
    	} else {
	    	String tmpFile = getExternalCacheDir() + "/tmpcoveroriginal.jpeg";
	        return Uri.fromFile(new File(tmpFile));
    	}
    }

    /**
     * Copies the stream in 4096-byte chunks until read returns -1, and the finally block closes
     * the output even when a write fails. The input stream is left open for the caller to close.
     * Returns false on any IOException and true otherwise.
     */
    private static boolean copyToFile(InputStream inputStream, File destFile) {
        try {
            OutputStream out = new FileOutputStream(destFile);
            try {
                byte[] buffer = new byte[4096];
                int bytesRead;
                while ((bytesRead = inputStream.read(buffer)) >= 0) {
                    out.write(buffer, 0, bytesRead);
                }
            } finally {
                out.close();
            }
        }
        catch(IOException e) {
            return false;
        }
        return true;
    }
    
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed pick returns here, so data is only read after a successful pick.
        if(resultCode != RESULT_OK)
            return;

        switch (requestCode) {
            case 1003:
                Uri profileImageUrl = data.getData();
                String[] profileImageFilePathColumn = { MediaStore.Images.Media.DATA };
                CursorLoader profileImageCursorLoader = new CursorLoader(this, profileImageUrl, profileImageFilePathColumn, null, null, null);
                Cursor profileImageCursor = profileImageCursorLoader.loadInBackground();
                if(profileImageCursor != null) {
                    profileImageCursor.moveToFirst();
                }

                /** temp file for original **/
                mOriginalProfileImageUri = originalFileUri(true);
                // The picked content is copied into the app cache first, and both the preview and
                // the upload read that local path rather than the content URI.
                File profileImageCopyFile = new File(mOriginalProfileImageUri.getPath());
                try {
                    InputStream profileImageIS = getContentResolver().openInputStream(profileImageUrl);
                    copyToFile(profileImageIS, profileImageCopyFile);
                    profileImageIS.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if(profileImageCursor != null) {
                    profileImageCursor.close();
                }
                String profileImagePath = mOriginalProfileImageUri.getPath();
                // The preview bitmap is decoded from the copied file and scaled with the Utils
                // helpers. Only the view shows this bitmap; the upload sends the copied file
                // itself.
                Bitmap profileImageThumbnailBitmap = Utils.decodeFile(1920, profileImagePath);
                profileImageThumbnailBitmap = Utils.scaleBitmap(profileImageThumbnailBitmap, 1000, 1000);
                mProfilePath = profileImagePath;
                mProfileImage.setImageBitmap(profileImageThumbnailBitmap);
                // The upload starts as soon as the image is picked, without waiting for Save.
                uploadUserProfile(mProfilePath);
                break;
            // Runs the same steps as 1003, using the cover temp file, the cover view and
            // uploadUserCover.
            case 1004:
                Uri coverImageUrl = data.getData();
                String[] coverImageFilePathColumn = { MediaStore.Images.Media.DATA };
                CursorLoader coverImageCursorLoader = new CursorLoader(this, coverImageUrl,
                        coverImageFilePathColumn, null, null, null);
                Cursor coverImageCursor = coverImageCursorLoader.loadInBackground();
                if(coverImageCursor != null) {
                    coverImageCursor.moveToFirst();
                }

                /** temp file for original **/
                mOriginalCoverImageUri = originalFileUri(false);
                File coverImageCopyFile = new File(mOriginalCoverImageUri.getPath());
                try {
                    InputStream coverImageIS = getContentResolver().openInputStream(coverImageUrl);
                    copyToFile(coverImageIS, coverImageCopyFile);
                    coverImageIS.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if(coverImageCursor != null) {
                    coverImageCursor.close();
                }
                String coverImagePath = mOriginalCoverImageUri.getPath();
                Bitmap coverImageThumbnailBitmap = Utils.decodeFile(1920, coverImagePath);
                coverImageThumbnailBitmap = Utils.scaleBitmap(coverImageThumbnailBitmap, 1000, 1000);
                mCoverPath = coverImagePath;
                mCoverImage.setImageBitmap(coverImageThumbnailBitmap);
                uploadUserCover(mCoverPath);
                break;
            default:
                break;
        }
    }
    /**
     * Marks the profile upload as pending and sends the file. On success the response string is
     * used as the new image URL, both for the view and for AuthUserData.userData.profile.
     */
    public void uploadUserProfile(String profileFilePath){
    	processingProfileUpload = true;
    	Network.uploadUserProfile(profileFilePath, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				processingProfileUpload = false;
				mProfileImage.setImageUrl(response, ImageCacheManager.getInstance().getImageLoader());
				AuthUserData.userData.profile = response;
				// A second request stores only the profile URL, with every other field null. Its
				// result is ignored, so AuthUserData already holds the new URL whether or not this
				// request succeeds.
				Network.uploadUserSetting(mId, null, null, null, response, null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
				// A deferred Save is sent here only if no text upload is already running. The
				// cover flag is not checked, so with both images pending, the first to succeed
				// sends the text fields, and processingUpload then stops the second from sending
				// them again.
				if(directlyUpload && !processingUpload) {
					uploadUserSetting(mId, mName, mIdName, mUserDescription);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A deferred Save is dropped and the user told; Save sends it again.
				processingProfileUpload = false;
				directlyUpload = false;
				SingleToast.show(ProfileEditActivity.this, getString(R.string.alert_setting_profile_image_fail), Toast.LENGTH_SHORT);
			}
		});
    }

    /**
     * Does the same as uploadUserProfile for the cover, with the same flag handling; the URL is
     * passed as the sixth argument of the setting update instead of the fifth.
     */
    public void uploadUserCover(String coverFilePath){
    	processingCoverUpload = true;
    	Network.uploadUserCover(coverFilePath, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				processingCoverUpload = false;
				mCoverImage.setImageUrl(response, ImageCacheManager.getInstance().getImageLoader());
				AuthUserData.userData.cover = response;
				Network.uploadUserSetting(mId, null, null, null, null, response, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
				if(directlyUpload && !processingUpload) {
					uploadUserSetting(mId, mName, mIdName, mUserDescription);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A deferred Save is dropped and the user told; Save sends it again.
				processingCoverUpload = false;
				directlyUpload = false;
				SingleToast.show(ProfileEditActivity.this, getString(R.string.alert_setting_profile_image_fail), Toast.LENGTH_SHORT);
			}
		});
    }

    /**
     * Sends the three text fields with both image arguments null. On success the server's JSON is
     * parsed into a new UserData that replaces AuthUserData.userData, the form is refilled from
     * it, and the screen closes.
     */
    public void uploadUserSetting(String id, final String name, final String idname, final String description) {
        processingUpload = true;
        Network.uploadUserSetting(id, name, idname, description, null, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    // processingUpload is not cleared on this path because the activity finishes.
                    // If UserData parsing throws a JSONException, the catch below resets both
                    // flags so Save can be used again.
                    AuthUserData.userData = new UserData(jsonObject);
                    mUserName.setText(AuthUserData.userData.name);
                    mUserId.setText(AuthUserData.userData.idname);
                    mDescription.setText(AuthUserData.userData.description);
                    SingleToast.show(ProfileEditActivity.this, ProfileEditActivity.this.getString(R.string.alert_setting_profile_success), Toast.LENGTH_SHORT);
                    finish();
                } catch (JSONException e) {
                	System.out.println("TETETE2");
                    e.getStackTrace();
                    directlyUpload = false;
                    processingUpload = false;
                    Logger.error("ProfileEditActivity Upload Error - ", e);
                    SingleToast.show(ProfileEditActivity.this, ProfileEditActivity.this.getString(R.string.alert_setting_profile_fail), Toast.LENGTH_SHORT);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            	System.out.println("TETETE3");
                // A network failure resets both flags with no toast, so the form stays open and
                // Save can send again.
                directlyUpload = false;
                processingUpload = false;
            }
        });
    }
}
