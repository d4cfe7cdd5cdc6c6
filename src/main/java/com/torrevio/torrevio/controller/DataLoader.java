/*
 * Seeds the player with a starting play list when the app opens with nothing playing. It sets
 * Network's shared query fields to the first 9 records sorted "hot", then asks for the record
 * list. On success every item becomes a RecordData, the list is handed to the player service and
 * setRecord is called on it. A failed request leaves the player as it was.
 */
package com.torrevio.torrevio.controller;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torrevio.torrevio.TorreVioApplication;
import com.torrevio.torrevio.model.RecordData;
import com.torrevio.torrevio.network.Network;
import com.torrevio.torrevio.util.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads what the main screen starts with: when nothing is loaded in the player, the hot records
 * become its play list, the first one set but not played.
 */
public class DataLoader {

    private static final String TAG = Logger.makeLogTag(DataLoader.class);

    public void load() {
        // Runs only when the player has no current record, so a play list already in use is never
        // replaced.
        if( TorreVioApplication.playerService.getCurrentPlaying() == null )
        {
            // The query fields are static and shared by list requests, so they are reset first; no
            // value left from an earlier request carries into this one.
            Network.resetRecordListQuery();
            Network.fromRecord = 0;
            Network.countRecord = 9;
            Network.sortRecord = "hot";

            // 레코드 리스트 가져오기
            Network.getRecordList(new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    ArrayList<RecordData> recordList = new ArrayList<>();
                    try {
                        // If any item fails to parse, the catch skips setPlayList and no playlist
                        // is set.
                        for (int i = 0; i < response.length(); i++) { // 서버에서 가져온 개수만큼 loop
                            JSONObject json = response.getJSONObject(i);
                            RecordData record = new RecordData(json);
                            recordList.add(record);
                        }

                        TorreVioApplication.playerService.setPlayList(recordList);
                        TorreVioApplication.playerService.setRecord();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Logger.debug(TAG, e.toString());
                    }
                }
            }, new Response.ErrorListener() {
                // A failed request is dropped here and not retried.
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
        }
    }
}
