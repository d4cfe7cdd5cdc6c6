/*
 * Static helpers that open the profile, player and comment screens, plus helpers that take the
 * last segment of a URL path. Each screen can be opened from data already loaded or from a record
 * ID that is first fetched through Network.getSingleRecord. The ID-based variants open their
 * screen only after the fetch succeeds and parses; failures are printed and nothing opens.
 */
package com.torrevio.torrevio.model;

import android.content.Context;
import android.content.Intent;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torrevio.torrevio.network.Network;
import com.torrevio.torrevio.ui.PlayerFullActivity;
import com.torrevio.torrevio.ui.comment.CommentActivity;
import com.torrevio.torrevio.ui.mypage.MyPageActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class AccessPageModel {

    /**
     * split drops trailing empty strings, so both user/bob and user/bob/ give bob. An empty string
     * gives the empty string, while a string made only of slashes gives an empty array and an
     * out-of-bounds exception.
     */
    public static String getIdnameFromUrl(String pathString) {
        String[] pathArray = pathString.split("/");
        return pathArray[pathArray.length - 1];
    }

    /**
     * Same last-segment rule as getIdnameFromUrl, applied to record paths.
     */
    public static String getRecordIDFromUrl(String pathString) {
        String[] segments = pathString.split("/");
        return segments[segments.length - 1];
    }

    /**
     * Opens the profile screen with the extras idname and position; the overload below does the
     * same from a bare idname.
     */
    public static void openMyPage(UserData userData, int position,  Context context) {
        Intent intent = new Intent(context, MyPageActivity.class);
        intent.removeExtra("idname");
        intent.removeExtra("position");
        intent.putExtra("idname", userData.idname);
        intent.putExtra("position", position);
        context.startActivity(intent);
    }

    public static void openMyPage(String idname, int position,  Context context) {
        Intent intent = new Intent(context, MyPageActivity.class);
        intent.removeExtra("idname");
        intent.removeExtra("position");
        intent.putExtra("idname", idname);
        intent.putExtra("position", position);
        context.startActivity(intent);
    }

    /**
     * Passes the whole RecordData as an extra under the key recordData, so it must be Parcelable
     * or Serializable for putExtra to accept it.
     */
    public static void openRecordPage(RecordData recordData, Context context) {
        Intent intent = new Intent(context, PlayerFullActivity.class);
        intent.putExtra("recordData", recordData);
        context.startActivity(intent);
    }

    public static void openRecordPage(String recordID,  Context context) {
        // The activity is started from the response callback, so the context must still be usable
        // when the fetch returns.
        Network.getSingleRecord(recordID, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    RecordData recordData = new RecordData(response);
                    Intent intent = new Intent(context, PlayerFullActivity.class);
                    intent.putExtra("recordData", recordData);
                    context.startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
            }
        });
    }


    /**
     * The comment screen gets the record ID, its image URL, the comment count under reflyCount and
     * a fixed position of 1. The String overload builds the same extras from a fetched record.
     */
    public static void openCommentPage(RecordData recordData, Context context) {
        Intent intent = new Intent(context, CommentActivity.class);
        intent.putExtra("recordID", recordData.recordID);
        intent.putExtra("imageUrl", recordData.image);
        intent.putExtra("reflyCount", recordData.comment);
        intent.putExtra("position", 1);
        context.startActivity(intent);
    }

    public static void openCommentPage(String recordID, Context context) {
        Network.getSingleRecord(recordID, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    RecordData recordData = new RecordData(response);
                    Intent intent = new Intent(context, CommentActivity.class);
                    intent.putExtra("recordID", recordData.recordID);
                    intent.putExtra("imageUrl", recordData.image);
                    intent.putExtra("reflyCount", recordData.comment);
                    intent.putExtra("position", 1);
                    context.startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
            }
        });
    }
}
