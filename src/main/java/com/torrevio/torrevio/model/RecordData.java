/*
 * Model of one music record, parsed from server JSON into public fields and stored in the static
 * mapRecords registry keyed by record id. Other models read that registry so they share one
 * instance per id. toJSONObject writes the fields back in the same nested layout the constructor
 * reads. clickLike toggles the like state locally and sends it to the server, allowing one request
 * at a time, and the getters read the first artist.
 */
package com.torrevio.torrevio.model;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.torrevio.torrevio.network.Network;
import com.torrevio.torrevio.util.Logger;
import com.torrevio.torrevio.util.Utils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordData implements Serializable {

    /**
     * Shared across the process and filled by the JSON constructor; the default constructor does
     * not register itself here.
     */
    public static HashMap<String, RecordData>   mapRecords    = new HashMap<>();

    public                  String              recordID      = null;
    public                  String              title         = null;
    public                  String              file          = null;
    public                  String              HLS           = null;
    public                  String              HDS           = null;
    public                  String              image         = null;
    public                  String              imageOriginal = null;
    public                  String              description   = null;
    public                  String              youtube       = null;
    public                  int                 genre;
    public                  String              buy           = null;
    public                  ArrayList<UserData> artist        = new ArrayList<>();
    public                  ArrayList<String>   tags          = new ArrayList<>();
    public                  int                 hit           = 0;
    public                  int                 comment       = 0;
    public                  int                 like          = 0;
    public                  boolean             isLike        = false;
    /**
     * Set while a like or unlike request is pending, so clickLike ignores further clicks; either
     * listener clears it.
     */
    private                 boolean             isLikeProcess = false;
    public                  int                 isPublic;
    public                  int                 license;
    public                  Date                updatedAt     = null;
    public                  Date                createdAt     = null;


    /**
     * Defaults for a new record: genre, public and license are all 1, and artist holds one empty
     * UserData, so the artist getters read that placeholder rather than returning "". The dates
     * stay null, so toJSONObject on such a record stops at "date".
     */
    public RecordData() {
        genre = 1;
        artist.add(new UserData());
        isPublic = 1;
        license = 1;
    }

    public RecordData(JSONObject recordJsonObject) throws JSONException {
        // Becomes true only when every step below succeeds; the finally block uses it to decide
        // whether to overwrite an existing registry entry.
        boolean parsed = false;
        try {
            Gson gson = new Gson();
            this.recordID       = recordJsonObject.getString("_id");
            this.title          = recordJsonObject.getString("title");
            this.file           = recordJsonObject.getString("file");
            this.image          = recordJsonObject.getString("image");
            // image_original is optional and stays null when absent, whereas a missing image
            // throws.
            if(recordJsonObject.has("image_original")) {
                this.imageOriginal  = recordJsonObject.getString("image_original");
            }
            this.description    = recordJsonObject.getString("description");
            this.genre          = recordJsonObject.getInt("genre");

            // isNull is true for a missing key as well as for JSON null, and either case leaves
            // tags empty. Each element is cast to String, so a non-string tag throws
            // ClassCastException and ends parsing.
            if (!recordJsonObject.isNull("tag")) {
                JSONArray tagJSONArray = recordJsonObject.getJSONArray("tag");
                for (int i = 0; i < tagJSONArray.length(); i++) {
                    tags.add((String) tagJSONArray.get(i));
                }
            }

            JSONArray artistArrayJsonObject = recordJsonObject.getJSONArray("artist");
            // Only the first artist entry is read, so a full parse leaves exactly one user in
            // artist; an empty array throws and stops parsing here.
            JSONObject artistJsonObject = artistArrayJsonObject.getJSONObject(0);
            UserData user = new UserData(artistJsonObject.getJSONObject("user"));

            this.artist.add(user);

            JSONObject statJsonObject   = recordJsonObject.getJSONObject("stat");
            this.hit        = statJsonObject.getInt("hit");
            this.comment    = statJsonObject.getInt("comment");
            this.like       = statJsonObject.getInt("like");

            JSONObject settingJsonObject    = recordJsonObject.getJSONObject("setting");
            this.isPublic                   = settingJsonObject.getInt("public");
            this.license                    = settingJsonObject.getInt("license");

            JSONObject dateJsonObject   = recordJsonObject.getJSONObject("date");
            String temp_updatedAt       = dateJsonObject.getString("updated_at");
            String temp_createdAt       = dateJsonObject.getString("created_at");
            // If created_at fails to parse, updated_at is never attempted and stays null; parsing
            // then goes on.
            try {
                this.createdAt = Utils.dateFormats[1].parse(temp_createdAt);
                this.updatedAt = Utils.dateFormats[1].parse(temp_updatedAt);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            if(recordJsonObject.has("streaming")){
                JSONObject streamingJsonObject = recordJsonObject.getJSONObject("streaming");
                String path = streamingJsonObject.getString("path");
                String foreignId = streamingJsonObject.getString("foreignId");
                // The server sends the string "null" for absent values, and both parts are
                // required. They are joined directly; for example, path "a/" and foreignId "b"
                // give ".../delivery/a/b_a,128k,...". Otherwise HLS and HDS stay null.
                if(!path.equals("null")&&!foreignId.equals("null")) {
                    this.HLS = "http://stream-cdn.example/i/rflib-1/delivery/" + path + foreignId + "_a,128k,.mp4.csmil/master.m3u8";
                    this.HDS = "http://stream-cdn.example/z/rflib-1/delivery/" + path + foreignId + "_a,128k,.mp4.csmil/manifest.f4m";
                }
            }

            if(recordJsonObject.has("video")) {
                JSONObject videoJsonObject = recordJsonObject.getJSONObject("video");
                if(videoJsonObject.has("youtube")) {
                    this.youtube = videoJsonObject.getString("youtube");

                    // "null" or any value shorter than three characters counts as no video, so
                    // youtube ends up either null or at least three characters long.
                    if("null".equals(this.youtube) || this.youtube.length() < 3) {
                        this.youtube = null;
                    }
                }
            }

            if(recordJsonObject.has("buy")) {
                this.buy = recordJsonObject.getString("buy");
            }

            // isLike stays false when the server leaves it out.
            if(recordJsonObject.has("isLike")) {
                this.isLike = recordJsonObject.getBoolean("isLike");
            }
            parsed = true;
        } catch (Exception e) {
            e.getStackTrace();
            Logger.debug("model/Record.js", "error: " + e);
        } finally {
            // This runs even when parsing failed, so a partly filled record is stored, but it
            // replaces no record already stored. If "_id" was missing, it is stored under the
            // null key.
            if (parsed || !mapRecords.containsKey(this.recordID))
                mapRecords.put(this.recordID, this);
        }
    }

    /**
     * Follows the constructor's layout, except that HLS, HDS and youtube are not written, and
     * every artist is written even though the constructor reads only the first. Any exception
     * stops filling, and the partial object is returned.
     */
    public JSONObject toJSONObject() {

        JSONObject jsonReturn = new JSONObject();

        try {
            jsonReturn.put("_id", recordID);
            jsonReturn.put("title", title);
            jsonReturn.put("file", file);
            jsonReturn.put("image", image);
            if(imageOriginal != null) {
                jsonReturn.put("image_original", imageOriginal);
            }
            jsonReturn.put("description", description);
            jsonReturn.put("genre", genre);

            JSONArray tagJSONArray = new JSONArray(tags);
            jsonReturn.put("tag", tagJSONArray);

            JSONArray jsonArtist = new JSONArray();
            for(int i = 0; i < artist.size(); i ++) {
                JSONObject jsonUser = new JSONObject();
                jsonUser.put("user", artist.get(i).toJSONObject());
                jsonArtist.put(jsonUser);
            }

            jsonReturn.put("artist", jsonArtist);

            JSONObject jsonStat = new JSONObject();
            jsonStat.put("hit", hit);
            jsonStat.put("comment", comment);
            jsonStat.put("like", like);
            jsonReturn.put("stat", jsonStat);

            JSONObject jsonSetting = new JSONObject();
            jsonSetting.put("public", isPublic);
            jsonSetting.put("license", license);
            jsonReturn.put("setting", jsonSetting);

            JSONObject jsonDate = new JSONObject();
            // Formats in the device's default time zone, and the quoted Z is written out as
            // literal text.
            SimpleDateFormat dtf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            // A null date throws NullPointerException here, which the catch swallows, so "date",
            // "buy" and "isLike" are missing from the result.
            jsonDate.put("updated_at", dtf.format(updatedAt));
            jsonDate.put("created_at", dtf.format(createdAt));
            jsonReturn.put("date", jsonDate);

            if(buy != null) jsonReturn.put("buy", buy);

            jsonReturn.put("isLike", isLike);

        } catch (Exception e) {

        }
        return jsonReturn;
    }

    /**
     * Toggles the like at once, before the server answers. For example, like 5 with isLike false
     * becomes 6 with isLike true, and musicLike is sent. Returns true when the click was applied
     * and false while an earlier request is still pending. Both listeners only clear the guard, so
     * a failed request leaves the local change in place.
     */
    public boolean clickLike() {
        boolean isLikeClick = false;
        if(!isLikeProcess) {
            isLikeProcess = true;

            if (!isLike) {
                isLike = true;
                like += 1;
                Network.musicLike(recordID, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        isLikeProcess = false;
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        isLikeProcess = false;
                    }
                });
            } else {
                isLike = false;
                like -= 1;
                Network.musicUnLike(recordID, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        isLikeProcess = false;
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        isLikeProcess = false;
                    }
                });
            }
            isLikeClick = true;
        }
        return isLikeClick;
    }

    public String getShareUrl() {
        String url = "";

        // Gives "idname/recordID" with no host, or "" for a record read without its artist.
        if (this.artist.size() > 0)
            url += this.artist.get(0).idname + "/" + this.recordID;

        return url;
    }

    /**
     * Both artist getters read only the first artist and return "" when the list is empty; a
     * present artist whose field is null gives null.
     */
    public String getArtistName() {
        String artistName = "";

        if(artist.size() > 0) {
            artistName = artist.get(0).name;
        }

        return artistName;
    }

    public String getArtistIdname() {
        String artistName = "";

        if(artist.size() > 0) {
            artistName = artist.get(0).idname;
        }

        return artistName;
    }
}
