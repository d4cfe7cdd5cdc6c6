/*
 * Parses one activity-feed entry from server JSON and builds its one-line description. The entry's
 * type decides which content is read: a record, a user, an album, or a comment plus a record.
 * Records are swapped for the instance held in RecordData.mapRecords. Author details are flattened
 * into three strings, and getDescription later switches on the same type to pick a localized
 * phrase that follows the bold author name.
 */
package com.torrevio.torrevio.model;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;

import com.google.gson.Gson;
import com.torrevio.torrevio.Const;
import com.torrevio.torrevio.R;
import com.torrevio.torrevio.util.Logger;
import com.torrevio.torrevio.util.Utils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedData {

    public Const.FEED_TYPE  type;
    public String       feedID;
    public String       userProfileUrl;
    public String       userName;
    public String       userIdname;

    public Date         createdAt;
    public String       createdAtString;

    public RecordData   contentRecord;
    public UserData     contentUser;
    public AlbumData    contentAlbum;
    public CommentData  contentComment;

    public FeedData(JSONObject feedJsonObject) throws JSONException {
        try {
            Gson gson = new Gson();
            feedID = feedJsonObject.getString("_id");
            // An unknown type string makes valueOf throw. The catch below then leaves type null,
            // and the switch on it in getDescription throws NullPointerException.
            type = Const.FEED_TYPE.valueOf(feedJsonObject.getString("type"));

            JSONObject authorJsonObject = feedJsonObject.getJSONObject("author");
            // Only profile, name and idname are kept from the author; the UserData object itself
            // is not stored.
            UserData author = new UserData(authorJsonObject);
            userProfileUrl = author.profile;
            userName = author.name;
            userIdname = author.idname;

            JSONObject contentJsonObject = feedJsonObject.getJSONObject("content");

            switch (type) {
                case LIKE_RECORD:
                case UPLOAD_RECORD:
                    contentRecord = new RecordData(contentJsonObject.getJSONObject("record"));
                    // The RecordData constructor stores itself in mapRecords. This lookup
                    // therefore returns the new object when it parsed fully, and the record stored
                    // earlier when a partial parse found one already there.
                    contentRecord = RecordData.mapRecords.get(contentRecord.recordID);
                    break;
                case FOLLOW_USER:
                    contentUser = new UserData(contentJsonObject.getJSONObject("user"));
                    break;
                case CREATE_ALBUM:
                    contentAlbum = new AlbumData(contentJsonObject.getJSONObject("album"));
                    break;
                case WRITE_COMMENT_TO_RECORD:
                    // The comment is parsed before the record, so a missing "record" key leaves
                    // contentComment set and contentRecord null.
                    contentComment = new CommentData(contentJsonObject.getJSONObject("comment"));
                    contentRecord = new RecordData(contentJsonObject.getJSONObject("record"));
                    contentRecord = RecordData.mapRecords.get(contentRecord.recordID);
                    break;
                default:
                    break;
            }

            JSONObject dateJsonObject = feedJsonObject.getJSONObject("date");
            this.createdAtString = dateJsonObject.getString("created_at");

            // A parse failure here also goes to the catch, which leaves createdAt null while
            // createdAtString keeps the raw text.
            this.createdAt = Utils.dateFormats[1].parse(createdAtString);

        } catch (Exception e) {
            e.getStackTrace();
            Logger.debug("model/FeedData.js", "error: " + e);
        }
    }

    public Spanned getDescription(Context context) {
        Spanned spanned;

        switch (type) {
            case LIKE_RECORD:
                String feedLike = context.getString(R.string.feed_like);
                // For example, with userName "Ann" the HTML is "<b>Ann</b>" followed by the
                // feed_like string, so only the name is bold.
                spanned = Html.fromHtml("<b>" + userName + "</b>" + feedLike);
                break;
            case UPLOAD_RECORD:
                String feedUpload = context.getString(R.string.feed_upload);
                spanned = Html.fromHtml("<b>" + userName + "</b>" + feedUpload);
                break;
            case FOLLOW_USER:
                String feedFan = context.getString(R.string.feed_fan);
                spanned = Html.fromHtml("<b>" + userName + "</b>" + feedFan);
                break;
            case CREATE_ALBUM:
                String feedAlbum = context.getString(R.string.feed_create_album);
                spanned = Html.fromHtml("<b>" + userName + "</b>" + feedAlbum);
                break;
            case WRITE_COMMENT_TO_RECORD:
                String feedComment = context.getString(R.string.feed_comment);
                spanned = Html.fromHtml("<b>" + userName + "</b>" + feedComment);
                break;
            default:
                spanned = Html.fromHtml("");
                break;
        }

        return spanned;
    }
}
