/*
 * Builds a comment model from a server JSON object: id, music id, text, author, creation date and
 * tags. The author is resolved through the shared UserData.mapUsers lookup. Any parse failure is
 * logged rather than thrown, and the fields not yet reached stay unset.
 */
package com.torrevio.torrevio.model;

import com.google.gson.Gson;
import com.torrevio.torrevio.util.Logger;
import com.torrevio.torrevio.util.Utils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentData {

    public  String          commentID;
    public  String          musicID;
    public  UserData        author;
    public  String          text;
    public  Date            createdAt;
    public  List<String>    tags;

    public CommentData() {

    }

    public CommentData(JSONObject jsonObject) throws JSONException {
        try {
            Gson gson = new Gson();
            this.commentID  = jsonObject.getString("_id");
            this.musicID    = jsonObject.getString("music");
            this.text       = jsonObject.getString("text");

            JSONObject userJsonObject   = jsonObject.getJSONObject("author");
            this.author                 = new UserData(userJsonObject);
            // The parsed author is replaced by whatever UserData.mapUsers holds under its userID,
            // so comments share that instance.
            this.author                 = UserData.mapUsers.get(this.author.userID);

            JSONObject dateJsonObject   = jsonObject.getJSONObject("date");
            String temp_updatedAt       = dateJsonObject.getString("updated_at");
            String temp_createdAt       = dateJsonObject.getString("created_at");
            try {
                this.createdAt = Utils.dateFormats[1].parse(temp_createdAt);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            JSONArray tagsJsonArray = jsonObject.getJSONArray("tag");
            this.tags = new ArrayList<>();
            for(int i=0;i<tagsJsonArray.length();i++){
                // JSON null entries become "", so tags keeps one entry per array slot; for
                // example, ["a", null] gives ["a", ""].
                if(tagsJsonArray.isNull(i)){
                    this.tags.add("");
                }else {
                    this.tags.add(tagsJsonArray.getString(i));
                }
            }
        } catch (Exception e)     {
            e.getStackTrace();
            Logger.debug("Comment.js", "error: " + e);
        }
    }
}
