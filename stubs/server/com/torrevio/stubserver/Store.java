// Part of the replacement API server (see ApiServer): what it remembers, in memory, and how each
// thing is written as the JSON the app parses, seen by a given session user.
package com.torrevio.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

class Store {

    static final String DEFAULT_IMAGE = "/files/default.png";

    static class User {
        String id, email, password, facebookToken, idname, name, description = "";
        String cover = DEFAULT_IMAGE, profile = DEFAULT_IMAGE;
        final Map<String, String> website = new LinkedHashMap<>();
        long created, updated, lastLogin;
        int totalHit, notificationCount;
        String androidToken;
        final Set<String> following = new LinkedHashSet<>();
        final List<String> playlist = new ArrayList<>();
        final Set<String> likedTags = new LinkedHashSet<>();
        final Map<String, Integer> pushAlarm = new LinkedHashMap<>();
        final JSONObject extra = new JSONObject();
    }

    static class Record {
        String id, ownerId, title, file, image, description, youtube = "", buy = "";
        int genre, isPublic = 1, license = 1, hit;
        long created, updated;
        List<String> tags = new ArrayList<>();
        final Set<String> likedBy = new LinkedHashSet<>();
    }

    static class Album {
        String id, ownerId, title;
        int isPublic = 1;
        long created;
        final List<String> records = new ArrayList<>();
    }

    static class Comment {
        String id, musicId, authorId, text;
        long created, updated;
        List<String> tags = new ArrayList<>();
    }

    static class Feed {
        String id, type, authorId, recordId, userId, albumId, commentId;
        long created;
    }

    static class Notification {
        String id, type, targetId, image, url, title, actor, contentId;
        boolean check;
        long created;
    }

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Record> records = new LinkedHashMap<>();
    final Map<String, Album> albums = new LinkedHashMap<>();
    final Map<String, Comment> comments = new LinkedHashMap<>();
    final List<Feed> feeds = new ArrayList<>();
    final List<Notification> notifications = new ArrayList<>();
    final Map<String, String> sessions = new HashMap<>();
    final List<JSONObject> reports = new ArrayList<>();
    /** Events by id: {"_id", "title", "description", "tags"}; the service posts them, the app only reads. */
    final Map<String, JSONObject> events = new LinkedHashMap<>();
    private long lastTime;
    private int nextId;

    String newId() {
        return String.format(Locale.US, "%024x", ++nextId);
    }

    /** Strictly increasing times, so every item has its own place in a newest-first list. */
    long now() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }

    static String date(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    static long parseDate(String text) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return f.parse(text).getTime();
        } catch (Exception e) {
            return Long.MAX_VALUE;
        }
    }

    User userByIdname(String idname) {
        for (User u : users.values()) {
            if (u.idname.equals(idname)) {
                return u;
            }
        }
        return null;
    }

    User userByEmail(String email) {
        for (User u : users.values()) {
            if (email.equalsIgnoreCase(u.email)) {
                return u;
            }
        }
        return null;
    }

    User newUser(String name, String idnameBase) {
        User u = new User();
        u.id = newId();
        u.name = name;
        String base = idnameBase.replaceAll("[^A-Za-z0-9._-]", "");
        if (base.isEmpty()) {
            base = "user";
        }
        String idname = base;
        for (int i = 2; userByIdname(idname) != null; i++) {
            idname = base + i;
        }
        u.idname = idname;
        u.created = u.updated = u.lastLogin = now();
        for (String key : new String[]{"record_like", "record_comment", "record_tag", "user_fan"}) {
            u.pushAlarm.put(key, 1);
        }
        for (String key : new String[]{"twitter", "facebook", "homepage"}) {
            u.website.put(key, "");
        }
        users.put(u.id, u);
        return u;
    }

    boolean canSee(User viewer, Record r) {
        return r.isPublic != 2 || (viewer != null && viewer.id.equals(r.ownerId));
    }

    boolean canSee(User viewer, Album a) {
        return a.isPublic != 2 || (viewer != null && viewer.id.equals(a.ownerId));
    }

    int followers(User u) {
        int n = 0;
        for (User other : users.values()) {
            if (other.following.contains(u.id)) {
                n++;
            }
        }
        return n;
    }

    int liked(User u) {
        int n = 0;
        for (Record r : records.values()) {
            if (r.likedBy.contains(u.id)) {
                n++;
            }
        }
        return n;
    }

    int commentCount(Record r) {
        int n = 0;
        for (Comment c : comments.values()) {
            if (c.musicId.equals(r.id)) {
                n++;
            }
        }
        return n;
    }

    JSONObject userJson(User u, User viewer) throws JSONException {
        int pub = 0, priv = 0, albumCount = 0;
        for (Record r : records.values()) {
            if (r.ownerId.equals(u.id)) {
                if (r.isPublic == 2) priv++; else pub++;
            }
        }
        for (Album a : albums.values()) {
            if (a.ownerId.equals(u.id) && canSee(viewer, a)) {
                albumCount++;
            }
        }
        JSONObject stat = new JSONObject()
                .put("total_hit", u.totalHit).put("album", albumCount).put("like", liked(u))
                .put("notificationCount", u.notificationCount).put("record_public", pub)
                .put("record_private", viewer != null && viewer.id.equals(u.id) ? priv : 0)
                .put("following", u.following.size()).put("follower", followers(u));
        JSONObject json = new JSONObject()
                .put("_id", u.id).put("idname", u.idname).put("name", u.name)
                .put("cover", u.cover).put("profile", u.profile).put("description", u.description)
                .put("isFan", viewer != null && viewer.following.contains(u.id))
                .put("stat", stat)
                .put("website", new JSONObject(u.website))
                .put("date", new JSONObject().put("last_login", date(u.lastLogin)).put("updated_at", date(u.updated)).put("created_at", date(u.created)))
                .put("setting", new JSONObject().put("notification", new JSONObject()
                        .put("email", new JSONObject()).put("push_alarm", new JSONObject(u.pushAlarm))));
        if (u.email != null) {
            json.put("email", u.email);
        }
        for (java.util.Iterator<String> keys = u.extra.keys(); keys.hasNext(); ) {
            String key = keys.next();
            json.put(key, u.extra.get(key));
        }
        return json;
    }

    JSONObject recordJson(Record r, User viewer) throws JSONException {
        JSONArray tags = new JSONArray();
        for (String t : r.tags) {
            tags.put(t);
        }
        return new JSONObject()
                .put("_id", r.id).put("title", r.title).put("file", r.file).put("image", r.image)
                .put("image_original", r.image).put("description", r.description).put("genre", r.genre)
                .put("tag", tags)
                .put("artist", new JSONArray().put(new JSONObject().put("user", userJson(users.get(r.ownerId), viewer))))
                .put("stat", new JSONObject().put("hit", r.hit).put("comment", commentCount(r)).put("like", r.likedBy.size()))
                .put("setting", new JSONObject().put("public", r.isPublic).put("license", r.license))
                .put("date", new JSONObject().put("updated_at", date(r.updated)).put("created_at", date(r.created)))
                .put("video", new JSONObject().put("youtube", r.youtube))
                .put("buy", r.buy)
                .put("isLike", viewer != null && r.likedBy.contains(viewer.id));
    }

    JSONObject albumJson(Album a, User viewer, String recordId) throws JSONException {
        JSONArray thumbnails = new JSONArray();
        int tracks = 0;
        for (String id : a.records) {
            Record r = records.get(id);
            if (r != null && canSee(viewer, r)) {
                tracks++;
                if (thumbnails.length() < 4) {
                    thumbnails.put(r.image);
                }
            }
        }
        if (thumbnails.length() == 0) {
            thumbnails.put(DEFAULT_IMAGE);
        }
        JSONObject json = new JSONObject()
                .put("_id", a.id).put("title", a.title).put("user", userJson(users.get(a.ownerId), viewer))
                .put("stat", new JSONObject().put("tracks", tracks))
                .put("setting", new JSONObject().put("public", a.isPublic))
                .put("thumbnail", thumbnails)
                .put("date", new JSONObject().put("created_at", date(a.created)));
        if (recordId != null) {
            json.put("isIn", a.records.contains(recordId));
        }
        return json;
    }

    JSONObject commentJson(Comment c, User viewer) throws JSONException {
        JSONArray tags = new JSONArray();
        for (String t : c.tags) {
            tags.put(t == null ? JSONObject.NULL : t);
        }
        return new JSONObject()
                .put("_id", c.id).put("music", c.musicId).put("text", c.text)
                .put("author", userJson(users.get(c.authorId), viewer))
                .put("date", new JSONObject().put("updated_at", date(c.updated)).put("created_at", date(c.created)))
                .put("tag", tags);
    }

    JSONObject feedJson(Feed f, User viewer) throws JSONException {
        JSONObject content = new JSONObject();
        if (f.recordId != null) content.put("record", recordJson(records.get(f.recordId), viewer));
        if (f.userId != null) content.put("user", userJson(users.get(f.userId), viewer));
        if (f.albumId != null) content.put("album", albumJson(albums.get(f.albumId), viewer, null));
        if (f.commentId != null) content.put("comment", commentJson(comments.get(f.commentId), viewer));
        return new JSONObject()
                .put("_id", f.id).put("type", f.type).put("author", userJson(users.get(f.authorId), viewer))
                .put("content", content)
                .put("date", new JSONObject().put("created_at", date(f.created)));
    }

    JSONObject notificationJson(Notification n, User viewer) throws JSONException {
        return new JSONObject()
                .put("_id", n.id).put("type", n.type).put("targetUser", userJson(users.get(n.targetId), viewer))
                .put("image", n.image)
                .put("content", new JSONObject().put("url", n.url).put("title", new JSONArray().put(n.title))
                        .put("user", new JSONArray().put(n.actor)).put("_id", n.contentId))
                .put("check", n.check)
                .put("date", date(n.created));
    }

    void addFeed(String type, User author, String recordId, String userId, String albumId, String commentId) {
        Feed f = new Feed();
        f.id = newId();
        f.type = type;
        f.authorId = author.id;
        f.recordId = recordId;
        f.userId = userId;
        f.albumId = albumId;
        f.commentId = commentId;
        f.created = now();
        feeds.add(f);
    }

    /** A notification for target about actor's act, unless target is the actor. */
    void notify(String type, User target, User actor, String url, String title, String contentId) {
        if (target == null || target.id.equals(actor.id)) {
            return;
        }
        Notification n = new Notification();
        n.id = newId();
        n.type = type;
        n.targetId = target.id;
        n.image = actor.profile;
        n.url = url;
        n.title = title == null ? "" : title;
        n.actor = actor.name;
        n.contentId = contentId;
        n.created = now();
        notifications.add(n);
        target.notificationCount++;
    }
}
