/*
 * Album model built from a server JSON object, with the album's records loaded separately. The
 * constructor reads the ID, title, owner, track count, visibility, thumbnails, creation time and
 * the optional isIn flag. getRecords fetches the album's records and stores them for getRecordList
 * and getRecord, and can also start playback through the application's player service. deleteAlbum
 * sends a delete request only for the logged-in owner and closes the given activity when the
 * request succeeds.
 */
package com.torrevio.torrevio.model;

import android.app.Activity;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torrevio.torrevio.R;
import com.torrevio.torrevio.TorreVioApplication;
import com.torrevio.torrevio.network.Network;
import com.torrevio.torrevio.util.Logger;
import com.torrevio.torrevio.util.SingleToast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumData {
    public String albumID;
    public String title;
    public UserData user;
    public int tracks;
    public int isPublic;
    public ArrayList<String> thumbnail;
    public String createdAt;
    public boolean isIn;
    private final  String TAG = "AlbumData";
    private ArrayList<RecordData> recordList;


    /**
     * Every exception inside the try is caught and logged, so construction always completes.
     * Fields after the failing key keep their defaults, thumbnail may be only partly filled, and
     * isIn stays false.
     */
    public AlbumData( JSONObject obj) throws JSONException {
        thumbnail = new ArrayList<String>();
        isIn = false;
        try {
            albumID = obj.getString("_id");
            title = obj.getString("title");
            user = new UserData(obj.getJSONObject("user"));
            // The freshly parsed owner is swapped for the instance stored under its userID in
            // mapUsers.
            user = user.mapUsers.get(user.userID);

            tracks = obj.getJSONObject("stat").getInt("tracks");
            isPublic = obj.getJSONObject("setting").getInt("public");

            JSONArray thumbnailJsonArray = obj.getJSONArray("thumbnail");
            // Thumbnails keep their array positions, so thumbnail index i matches JSON index i.
            for (int i = 0; i < thumbnailJsonArray.length(); i++) {
                if (thumbnailJsonArray.getString(i) != null) {
                    thumbnail.add(i, thumbnailJsonArray.getString(i));
                }
                else {
                    thumbnail.add(i, "");
                }
            }

            createdAt = obj.getJSONObject("date").getString("created_at");
            // isIn is optional; without the key it stays false.
            if (obj.has("isIn")) {
                isIn = obj.getBoolean("isIn");
            }
        }catch (Exception e) {
            e.getStackTrace();
            Logger.debug("model/AlbumData.js","error: "+e);
        }
    }

    public void setRecordList(ArrayList<RecordData> list) {
        recordList = list;
    }

    public ArrayList<RecordData> getRecordList() {
        return recordList;
    }

    /**
     * Throws if the records have not been loaded yet or if position is out of range.
     */
    public RecordData getRecord(int position) {
        return recordList.get(position);
    }

    /**
     * Builds the public album link from the owner's idname and the album ID.
     */
    public String getShareUrl() {
        return "https://www.torrevio.com/" + user.idname + "/album/" + albumID;
    }

    /**
     * Returns true once the request is sent, not when the server confirms it; a non-owner gets
     * false and no request is made. On success a toast is shown and mActivity is finished, while
     * errors are silent. AuthUserData.userData must be non-null.
     */
    public boolean deleteAlbum(final Activity mActivity) {
        boolean isSuccess = false;
        if (user.userID.equals(AuthUserData.userData.userID)) {
            Network.deleteAlbum(albumID, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    SingleToast.show(mActivity, mActivity.getString(R.string.alert_player_remove_success), Toast.LENGTH_LONG);
                    mActivity.finish();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
            isSuccess = true;
        }
        return isSuccess;
    }

    public void getRecords(final boolean isPlay) {
        // The album reaches getRecordList through the static Network.albumIDRecord, so that field
        // must be set right before the request.
        Network.albumIDRecord = albumID;
        Network.getRecordList(new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                try {
                    ArrayList<RecordData> list = new ArrayList<RecordData>();
                    // Each element becomes a RecordData in server order; one bad element aborts
                    // the loop, and the stored list is not replaced.
                    for (int i=0; i < response.length(); i++){
                        JSONObject jsonObject = response.getJSONObject(i);
                        RecordData recordData = new RecordData(jsonObject);
                        list.add(recordData);
                    }
                    setRecordList(list);
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Playback starts at the first record only when isPlay is set and the list is
                    // non-empty; a first load that failed to parse has no list.
                    if (getRecordList() != null && getRecordList().size() > 0 && isPlay) {
                        TorreVioApplication.playerService.setPlayList(getRecordList());
                        TorreVioApplication.playerService.playRecordByPosInPlayList(0);
                    }
                }
            }
        }, new Response.ErrorListener() {
            // Request errors leave the record list unchanged and start no playback.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
    }
}
