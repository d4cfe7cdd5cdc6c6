/*
 * Collects the fields of an audio record from an upload or edit screen and sends them to the
 * server, with the audio and cover image uploaded ahead of time in the background. uploadAudioFile
 * and uploadImageFile store the returned URLs in mFileUrl and mImageUrl and clear their
 * in-progress flags. upload validates the form and reports whether uploadRecord can go ahead now.
 * If the audio is still uploading, upload sets uploadImmediately so the file callbacks start
 * uploadRecord once no upload is in progress. The submit and edit requests end the hosting
 * activity on either outcome.
 */
package com.torrevio.torrevio.controller;

import android.app.Activity;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torrevio.torrevio.R;
import com.torrevio.torrevio.network.Network;
import com.torrevio.torrevio.util.SingleToast;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public class UploadController {

	private Activity mActivity;
	public String mFileUrl;
	public String mTitle;
	public String mImageUrl;
	public String mUser;
	public String mDescription;
	public String mYoutube;
	public String mBuy = null;
	public int mGenre;
	public int mPublic;
	public int mLicense;
	public File mAudioFile;
    public ArrayList<String> mTag = new ArrayList<String>();
    public ArrayList<String> hashtags = null;

    public Boolean uploadImmediately = false;
	public Boolean isImageFileUploading = false;
	public Boolean isAudioFileUploading = false;
	public Boolean isProcessing = false;

	public UploadController(Activity activity){
		mActivity = activity;
	}

	/**
	 * Returns true only when title, genre and license are set and no file upload is running.
	 * Checks run in order, so only the first failing one is shown; the title must be non-null.
	 */
	public boolean upload(){
		if(mTitle.equals("")){
			SingleToast.show(mActivity, mActivity.getString(R.string.alert_upload_no_title), Toast.LENGTH_SHORT);
		}
		else if(mGenre == 0){
			SingleToast.show(mActivity, mActivity.getString(R.string.alert_upload_no_genre), Toast.LENGTH_SHORT);
		}
		else if(mLicense == 0 || mLicense > 2){
			SingleToast.show(mActivity, mActivity.getString(R.string.alert_upload_no_license), Toast.LENGTH_SHORT);
		}
		else if(isAudioFileUploading){
			uploadImmediately = true;
			SingleToast.show(mActivity, mActivity.getString(R.string.alert_upload_file_processing), Toast.LENGTH_SHORT);
		}
		else if(isImageFileUploading){
			SingleToast.show(mActivity, mActivity.getString(R.string.alert_upload_image_processing), Toast.LENGTH_SHORT);
		}
		else{
			SingleToast.show(mActivity, mActivity.getString(R.string.alert_upload_processing), Toast.LENGTH_SHORT);
			return true;
		}
		return false;
	}

	public void uploadRecord(){
		// isProcessing blocks a second submission until the server answers.
		if(!isProcessing){
			isProcessing = true;
		}
		else{
			SingleToast.show(mActivity, mActivity.getString(R.string.alert_please_wait_until_processing_done), Toast.LENGTH_SHORT);
			return;
		}

		Network.uploadRecord(
				mTitle,
				mUser,
				mImageUrl,
				mFileUrl,
				mDescription,
				mTag,
				mYoutube,
				mGenre,
				mBuy,
				mPublic,
				mLicense,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							// Only a valid JSON response counts as success
							new JSONObject(response);
							SingleToast.show(mActivity, mActivity.getString(R.string.alert_upload_success), Toast.LENGTH_SHORT);
							isProcessing = false;
						}
						catch(Exception e){

						}
						finally{
							// The activity closes whether or not the response parses; the success
							// toast and clearing of isProcessing happen only when it does.
							mActivity.finish();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						SingleToast.show(mActivity, mActivity.getString(R.string.alert_upload_fail), Toast.LENGTH_SHORT);
						isProcessing = false;
						mActivity.finish();
					}

				});
	}

	public void editRecord(String recordID){
		if(!isProcessing){
			isProcessing = true;
		}
		else{
			SingleToast.show(mActivity, mActivity.getString(R.string.alert_please_wait_until_processing_done), Toast.LENGTH_SHORT);
			return;
		}
		Network.editRecord(
				recordID,
				mTitle,
				mImageUrl,
				mDescription,
				mTag,
				mYoutube,
				mGenre,
				mBuy,
				mPublic,
				mLicense,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						SingleToast.show(mActivity, mActivity.getString(R.string.alert_upload_success), Toast.LENGTH_SHORT);
						isProcessing = false;
						mActivity.finish();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						SingleToast.show(mActivity, mActivity.getString(R.string.alert_upload_fail), Toast.LENGTH_SHORT);
						isProcessing = false;
						mActivity.finish();
					}
				});
	}

	public void uploadAudioFile(String fileUri){
		isAudioFileUploading = true;
		mAudioFile = new File(fileUri);

		// File.length() gives bytes and the divisions are integer, so a 100.9 MB file counts as
		// 100 and passes while 101 MB is rejected and the screen closes.
		if (mAudioFile.length() / 1024 / 1024 > 100) {
			SingleToast.show(mActivity, mActivity.getString(R.string.alert_upload_size_limit), Toast.LENGTH_SHORT);
			mActivity.finish();
		}
		else{

			Network.uploadMusicFile(mAudioFile,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							isAudioFileUploading = false;
							// The response body is kept as the audio file's URL for uploadRecord.
							mFileUrl = response;

							// Starts the record upload only if upload() was called while the audio
							// was in progress and the image is not still uploading.
							if(uploadImmediately && !isImageFileUploading)
								uploadRecord();
						}
					},
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							isAudioFileUploading = false;
							SingleToast.show(mActivity, mActivity.getString(R.string.alert_upload_fail), Toast.LENGTH_SHORT);
							mActivity.finish();
						}
					});
		}
	}

	public void uploadImageFile(String fileUri) {
		isImageFileUploading = true;

		Network.uploadMusicImage(fileUri,  new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				isImageFileUploading = false;
				mImageUrl = response;

				if(uploadImmediately && !isAudioFileUploading)
					uploadRecord();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				isImageFileUploading = false;
				// A failed image upload leaves no image URL and, unlike a failed audio upload,
				// keeps the screen open.
				mImageUrl = null;
				SingleToast.show(mActivity, mActivity.getString(R.string.alert_upload_fail), Toast.LENGTH_SHORT);
			}
		});
	}
}
