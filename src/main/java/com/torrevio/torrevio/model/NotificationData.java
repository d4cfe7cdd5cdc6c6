/*
 * Parses one notification from server JSON, marks it read, and renders its localized message. The
 * constructor keeps the first user and the first title from the content arrays.
 * getNotificationText then switches on the notification type and places those values, bold and in
 * #6BABFA, between localized string pieces. setCheck sets the local read flag, clears the stored
 * unread count and tells the server, without waiting for the reply.
 */
package com.torrevio.torrevio.model;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torrevio.torrevio.Const;
import com.torrevio.torrevio.R;
import com.torrevio.torrevio.network.Network;
import com.torrevio.torrevio.util.Logger;
import com.torrevio.torrevio.util.Utils;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationData {
    private final String TAG = "AlarmmData";
    public String         notificationID;

    public Const.NOTIFICATION_TYPE  type;
    public UserData             targetUser;
    public String               image;
    /**
     * The constructor adds at most one element to each list, and getNotificationText reads index 0
     * of these lists for most types.
     */
    public ArrayList<String>    contentUser     = new ArrayList<>();
    public ArrayList<String>    contentTitle    = new ArrayList<>();
    public String               contentUrl;
    public boolean              check;
    public Date                 createdAt;

    public RecordData   cRecord;
    public UserData     cUser;
    public String       contentID;

    public NotificationData(JSONObject jsonObject) throws JSONException {
        try {
            this.notificationID   = jsonObject.getString("_id");
            // An unknown type makes valueOf throw and the catch leaves type null; the switch in
            // getNotificationText then throws on it.
            this.type             = Const.NOTIFICATION_TYPE.valueOf(jsonObject.getString("type"));
            this.targetUser       = new UserData(jsonObject.getJSONObject("targetUser"));
            this.image            = jsonObject.getString("image");

            JSONObject contentObject = jsonObject.getJSONObject("content");
            this.contentUrl = contentObject.getString("url");
            // Only element 0 of each array is kept. An empty array throws here, so contentID,
            // check and createdAt are never set.
            this.contentTitle.add(contentObject.getJSONArray("title").getString(0));
            this.contentUser.add(contentObject.getJSONArray("user").getString(0));
            this.contentID  = contentObject.getString("_id");
            this.check = jsonObject.getBoolean("check");
            // A bad date here goes to the outer catch, but every field before it is already set by
            // then.
            this.createdAt = Utils.dateFormats[1].parse(jsonObject.getString("date"));

        } catch (Exception e) {
            e.getStackTrace();
            Logger.debug("model/AlbumData.js", "error: " + e);
        }
    }

    /**
     * The local flag and the unread count change before the request is sent. Both listeners ignore
     * the result, so a failed request still leaves this notification marked as read.
     */
    public void setCheck() {
        this.check = true;
        AuthUserData.setNotificationCount2Zero();

        Network.checkNotification(notificationID, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // nothing.
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // nothing.
            }
        });
    }

    /**
     * Each case puts contentUser.get(0) and, for most types, contentTitle.get(0) in bold #6BABFA,
     * the same RGB 107,171,250 used by the clickable spans. If the constructor failed before
     * filling the lists, get(0) throws IndexOutOfBoundsException.
     */
    public Spanned getNotificationText(Context context) {
        Spanned spanned;
        switch(type) {
            case LIKE_RECORD:
                String notification_like_record_1 = context.getString(R.string.notification_like_record_1);
                String notification_like_record_2 = context.getString(R.string.notification_like_record_2);
                String notification_like_record_3 = context.getString(R.string.notification_like_record_3);
                // For example, resource pieces P1, P2 and P3 with user "Ann" and title "Song"
                // render as P1, bold blue "Ann", P2, bold blue "Song", then P3.
                spanned = Html.fromHtml(notification_like_record_1 + "<b><font color=\"#6BABFA\">" + contentUser.get(0) + "</font></b>" + notification_like_record_2 + "<font color=\"#6BABFA\"><b>" + contentTitle.get(0) + "</b></font>" + notification_like_record_3);
                break;
            case UPLOAD_RECORD:
                String notification_upload_record_1 = context.getString(R.string.notification_upload_record_1);
                String notification_upload_record_2 = context.getString(R.string.notification_upload_record_2);
                String notification_upload_record_3 = context.getString(R.string.notification_upload_record_3);
                spanned = Html.fromHtml(notification_upload_record_1 + "<b><font color=\"#6BABFA\">" + contentUser.get(0) + "</font></b>" + notification_upload_record_2 + "<font color=\"#6BABFA\"><b>" + contentTitle.get(0) + "</b></font>" + notification_upload_record_3);
                break;
            case TAG_RECORD:
                String notification_tag_record_1 = context.getString(R.string.notification_tag_record_1);
                String notification_tag_record_2 = context.getString(R.string.notification_tag_record_2);
                String notification_tag_record_3 = context.getString(R.string.notification_tag_record_3);
                // Tag notifications show only the user, placed between two resource pieces.
                spanned = Html.fromHtml(notification_tag_record_1 + "<b><font color=\"#6BABFA\">" + contentUser.get(0) + "</font></b>" + notification_tag_record_2);
                break;
            case FOLLOW_USER:
                String notification_follow_user_1 = context.getString(R.string.notification_follow_user_1);
                String notification_follow_user_2 = context.getString(R.string.notification_follow_user_2);
                // Follow notifications show the user but no title.
                spanned = Html.fromHtml(notification_follow_user_1 + "<b><font color=\"#6BABFA\">" + contentUser.get(0) + "</font></b>" + notification_follow_user_2);
                break;
            case CREATE_ALBUM:
                // The album case takes its pieces from the feed_create_album_* resources.
                String feed_create_album_1 = context.getString(R.string.feed_create_album_1);
                String feed_create_album_2 = context.getString(R.string.feed_create_album_2);
                String feed_create_album_3 = context.getString(R.string.feed_create_album_3);
                spanned = Html.fromHtml(feed_create_album_1 + "<b><font color=\"#6BABFA\">" + contentUser.get(0) + "</font></b>" + feed_create_album_2 + "<font color=\"#6BABFA\"><b>" + contentTitle.get(0) + "</b></font>" + feed_create_album_3);
                break;
            case WRITE_COMMENT_TO_RECORD:
                String notification_write_comment_to_record_1 = context.getString(R.string.notification_write_comment_to_record_1);
                String notification_write_comment_to_record_2 = context.getString(R.string.notification_write_comment_to_record_2);
                String notification_write_comment_to_record_3 = context.getString(R.string.notification_write_comment_to_record_3);
                spanned = Html.fromHtml(notification_write_comment_to_record_1 + "<b><font color=\"#6BABFA\">" + contentUser.get(0) + "</font></b>" + notification_write_comment_to_record_2 + "<font color=\"#6BABFA\"><b>" + contentTitle.get(0) + "</b></font>" + notification_write_comment_to_record_3);
                break;
            case WELCOME:
                String notification_welcome_1 = context.getString(R.string.notification_welcome);
                // The welcome text uses targetUser.name rather than the content lists, so it does
                // not depend on the content arrays.
                spanned = Html.fromHtml(notification_welcome_1 + "<b><font color=\"#6BABFA\">" + targetUser.name + "</font></b>");
                break;
            default:
                spanned = Html.fromHtml("");
                break;
        }
        return spanned;
    }
}
