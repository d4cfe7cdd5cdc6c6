// Replacement for the app's API server, which can't be had here: a small HTTP server on
// 127.0.0.1 that serves every path the app calls through network/Network.java, keeps its data in
// memory (users, sessions by cookie, records, likes, follows, albums, comments, feed,
// notifications), stores uploaded files and serves them back by the URL it returns.
// Run: java -cp <test class path> com.torrevio.stubserver.ApiServer [port]; the app is pointed at
// it with the system property torrevio.server=http://127.0.0.1:<port>.
package com.torrevio.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.torrevio.stubserver.Store.Album;
import com.torrevio.stubserver.Store.Comment;
import com.torrevio.stubserver.Store.Feed;
import com.torrevio.stubserver.Store.Notification;
import com.torrevio.stubserver.Store.Record;
import com.torrevio.stubserver.Store.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class ApiServer {

    private static final int COMMENT_PAGE = 20;

    private final HttpServer server;
    private final Store store = new Store();
    private final File files;

    public ApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        files = Files.createTempDirectory("torrevio-files").toFile();
        BufferedImage placeholder = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                placeholder.setRGB(x, y, 0x546E7A);
            }
        }
        ImageIO.write(placeholder, "png", new File(files, "default.png"));
        // the service's own account, whose public albums the app shows as recommended
        store.newUser("TorreVio", "postBy");
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = new ApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        server.start();
        System.out.println("API server on " + server.url());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The reports received so far. */
    public List<JSONObject> reports() {
        synchronized (store) {
            return new ArrayList<>(store.reports);
        }
    }

    /** The push token the user's device sent last, or null. */
    /** Posts an event, as the service does; gives its id. */
    public String addEvent(String title, String description, String... tags) {
        synchronized (store) {
            String id = store.newId();
            try {
                store.events.put(id, new JSONObject().put("_id", id).put("title", title)
                        .put("description", description).put("tags", new JSONArray(Arrays.asList(tags))));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            return id;
        }
    }

    /** Puts a record on a user's playlist; the app itself only reads and trims the list. */
    public void addToPlaylist(String userId, String recordId) {
        synchronized (store) {
            store.users.get(userId).playlist.add(recordId);
        }
    }

    public String androidToken(String userId) {
        synchronized (store) {
            return store.users.get(userId).androidToken;
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        Http http = new Http(exchange);
        try {
            if (http.path.startsWith("files/")) {
                serveFile(http);
                return;
            }
            synchronized (store) {
                route(http);
            }
        } catch (Http.Failure f) {
            http.sendText(f.status, f.getMessage());
        } catch (JSONException | RuntimeException e) {
            http.sendText(500, String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    private void route(Http h) throws IOException, JSONException, Http.Failure {
        switch (h.path) {
            // accounts and session
            case "api/user/register": register(h); break;
            case "api/user/login": login(h); break;
            case "api/user/facebooktoken": facebook(h); break;
            case "api/user/logout": store.sessions.remove(h.cookie("sid")); h.sendText(200, "OK"); break;
            case "api/user/findpassword": findPassword(h); break;
            case "api/user/session": h.sendJson(new JSONObject().put("user", store.userJson(me(h), me(h)))); break;
            case "api/user/mypage": myPage(h); break;
            case "api/upload/userSetting": userSetting(h); break;
            case "api/upload/userSetting/website": website(h); break;
            case "api/upload/userSetting/artist": artist(h); break;
            case "api/user/password": password(h); break;
            case "api/upload/user/profile": me(h).profile = saveFile(h, "profile"); me(h).updated = store.now(); h.sendText(200, absolute(me(h).profile)); break;
            case "api/upload/user/cover": me(h).cover = saveFile(h, "cover"); me(h).updated = store.now(); h.sendText(200, absolute(me(h).cover)); break;
            case "api/setting/post/notification/change": notificationSetting(h); break;
            case "api/user/android/token": me(h).androidToken = h.required("token"); h.sendText(200, "OK"); break;
            // social graph
            case "api/user/follow": follow(me(h), user(h.required("id"))); h.sendJson(new JSONObject()); break;
            case "api/user/unfollow": me(h).following.remove(user(h.required("id")).id); h.sendText(200, "OK"); break;
            case "api/user/follow/list": followAll(h); break;
            case "api/user/followerlist": followers(h, true); break;
            case "api/user/followinglist": followers(h, false); break;
            case "api/recommend/user/default": recommend(h); break;
            case "api/search/user": searchUser(h); break;
            // records
            case "api/record/list": case "api/music/list": recordList(h); break;
            case "api/record/get": h.sendJson(store.recordJson(record(h.required("record"), viewer(h)), viewer(h))); break;
            case "api/music/get": h.sendJson(new JSONObject().put("data", store.recordJson(record(h.required("musicID"), viewer(h)), viewer(h)))); break;
            case "api/hashtag/get/record": tagList(h); break;
            case "api/hashtag/like": me(h).likedTags.add(h.required("tag")); h.sendText(200, "OK"); break;
            case "api/hashtag/unlike": me(h).likedTags.remove(h.required("tag")); h.sendText(200, "OK"); break;
            case "api/search/music/new": searchRecords(h); break;
            case "api/music/like": like(h, true); break;
            case "api/music/unlike": like(h, false); break;
            case "api/music/hit": hit(h); break;
            case "api/music/remove": removeRecord(h); break;
            case "api/upload/music/file": h.sendText(200, absolute(saveFile(h, "audio"))); break;
            case "api/upload/music/image": h.sendText(200, absolute(saveFile(h, "image"))); break;
            case "api/upload/music/upload": uploadRecord(h); break;
            case "api/upload/music/update": editRecord(h); break;
            // comments
            case "api/comment/get": getComments(h); break;
            case "api/comment/write": writeComment(h); break;
            case "api/comment/remove": removeComment(h); break;
            case "api/discussion/get": getDiscussion(h); break;
            case "api/discussion/write": writeDiscussion(h); break;
            case "api/discussion/remove": removeDiscussion(h); break;
            case "api/event/list": events(h); break;
            case "api/event/comment/get": sendComments(h, event(h.required("eventID"))); break;
            case "api/event/comment/write": h.sendJson(store.commentJson(addComment(me(h), event(h.json().getString("eventID")), h.json()), me(h))); break;
            case "api/event/comment/remove": removeEventComment(h); break;
            // albums
            case "api/album/get/list": albumList(h); break;
            case "api/album/getalbum": h.sendJson(store.albumJson(album(h.required("albumID"), viewer(h)), viewer(h), null)); break;
            case "api/album/addalbum": addAlbum(h); break;
            case "api/album/addmusic": albumMusic(h, true); break;
            case "api/album/removemusic": albumMusic(h, false); break;
            case "api/album/changetitle": ownAlbum(h).title = h.required("title"); h.sendText(200, "OK"); break;
            case "api/album/delete": store.albums.remove(ownAlbum(h).id); h.sendText(200, "OK"); break;
            case "api/playlist/get": playlist(h); break;
            case "api/playlist/delete": deletePlaylist(h); break;
            // feed, notifications, reports
            case "api/newsfeed/get/activity": feed(h); break;
            case "api/notification/get": notifications(h); break;
            case "api/notification/check": checkNotification(h); break;
            case "api/notification/countToZero": me(h).notificationCount = 0; h.sendJson(new JSONObject()); break;
            case "api/report/post/add": report(h); break;
            default: throw new Http.Failure(404, "no such path: " + h.path);
        }
    }

    // ---- session ----

    private User viewer(Http h) {
        String sid = h.cookie("sid");
        String id = sid == null ? null : store.sessions.get(sid);
        return id == null ? null : store.users.get(id);
    }

    private User me(Http h) throws Http.Failure {
        User u = viewer(h);
        if (u == null) {
            throw new Http.Failure(401, "not logged in");
        }
        return u;
    }

    private void startSession(Http h, User u) {
        String sid = UUID.randomUUID().toString();
        store.sessions.put(sid, u.id);
        u.lastLogin = store.now();
        h.exchange.getResponseHeaders().add("Set-Cookie", "sid=" + sid + "; Path=/; HttpOnly");
    }

    // ---- lookups ----

    private User user(String id) throws Http.Failure {
        User u = store.users.get(id);
        if (u == null) {
            throw new Http.Failure(404, "no such user");
        }
        return u;
    }

    private Record record(String id, User viewer) throws Http.Failure {
        Record r = store.records.get(id);
        if (r == null || !store.canSee(viewer, r)) {
            throw new Http.Failure(404, "no such record");
        }
        return r;
    }

    private Album album(String id, User viewer) throws Http.Failure {
        Album a = store.albums.get(id);
        if (a == null || !store.canSee(viewer, a)) {
            throw new Http.Failure(404, "no such album");
        }
        return a;
    }

    private Record ownRecord(Http h, String id) throws Http.Failure {
        Record r = record(id, me(h));
        if (!r.ownerId.equals(me(h).id)) {
            throw new Http.Failure(403, "not the owner");
        }
        return r;
    }

    private Album ownAlbum(Http h) throws Http.Failure {
        Album a = album(h.required("albumID"), me(h));
        if (!a.ownerId.equals(me(h).id)) {
            throw new Http.Failure(403, "not the owner");
        }
        return a;
    }

    private static <T> List<T> page(List<T> items, int from, int count) {
        if (from >= items.size() || count <= 0) {
            return Collections.emptyList();
        }
        return items.subList(Math.max(0, from), Math.min(items.size(), from + count));
    }

    // ---- accounts ----

    private void register(Http h) throws IOException, JSONException, Http.Failure {
        String email = h.required("email").trim();
        String password = h.required("password");
        String name = h.required("name").trim();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || password.isEmpty() || name.isEmpty()) {
            throw new Http.Failure(422, "invalid sign-up");
        }
        if (store.userByEmail(email) != null) {
            throw new Http.Failure(400, "email already registered");
        }
        User u = store.newUser(name, email.substring(0, email.indexOf('@')));
        u.email = email;
        u.password = password;
        store.notify("WELCOME", u, store.userByIdname("postBy"), "/" + u.idname, "", u.id);
        startSession(h, u);
        h.sendJson(new JSONObject().put("user", store.userJson(u, u)).put("album", new JSONArray()));
    }

    private void login(Http h) throws IOException, JSONException, Http.Failure {
        User u = store.userByEmail(h.required("email").trim());
        if (u == null || u.password == null) {
            throw new Http.Failure(401, "InvalidAuthenticationEmail");
        }
        if (!u.password.equals(h.required("password"))) {
            throw new Http.Failure(401, "InvalidAuthenticationPassword");
        }
        startSession(h, u);
        h.sendJson(new JSONObject().put("user", store.userJson(u, u)));
    }

    /** Facebook can't be asked here: a token stands for one account, made on its first use. */
    private void facebook(Http h) throws IOException, JSONException, Http.Failure {
        String token = h.json().optString("access_token", "");
        if (token.isEmpty()) {
            throw new Http.Failure(400, "missing access_token");
        }
        User u = null;
        for (User candidate : store.users.values()) {
            if (token.equals(candidate.facebookToken)) {
                u = candidate;
            }
        }
        if (u == null) {
            u = store.newUser("Facebook user", "fb");
            u.facebookToken = token;
        }
        startSession(h, u);
        h.sendJson(new JSONObject().put("user", store.userJson(u, u)));
    }

    private void findPassword(Http h) throws IOException, Http.Failure {
        String email = h.required("email").trim();
        if (store.userByEmail(email) == null || store.userByEmail(email).password == null) {
            throw new Http.Failure(404, "InvalidAuthenticationEmail");
        }
        h.sendText(200, "OK");
    }

    private void myPage(Http h) throws IOException, JSONException, Http.Failure {
        String idname = h.required("idname");
        User u = store.userByIdname(idname);
        if (u == null) {
            u = user(idname);
        }
        h.sendJson(new JSONObject().put("user", store.userJson(u, viewer(h))));
    }

    private void userSetting(Http h) throws IOException, JSONException, Http.Failure {
        User u = me(h);
        if (!u.id.equals(h.param("_id"))) {
            throw new Http.Failure(403, "not this user");
        }
        String idname = h.param("idname");
        if (idname != null) {
            User other = store.userByIdname(idname);
            if (!idname.matches("[A-Za-z0-9._-]+") || (other != null && other != u)) {
                throw new Http.Failure(400, "idname taken or invalid");
            }
            u.idname = idname;
        }
        if (h.param("name") != null) u.name = h.param("name");
        if (h.param("description") != null) u.description = h.param("description");
        if (h.param("profile") != null) u.profile = h.param("profile");
        if (h.param("cover") != null) u.cover = h.param("cover");
        u.updated = store.now();
        h.sendJson(store.userJson(u, u));
    }

    private void website(Http h) throws IOException, JSONException, Http.Failure {
        User u = me(h);
        JSONObject body = h.json();
        if (!u.id.equals(body.optString("_id"))) {
            throw new Http.Failure(403, "not this user");
        }
        JSONObject website = body.getJSONObject("website");
        u.website.clear();
        for (java.util.Iterator<String> keys = website.keys(); keys.hasNext(); ) {
            String key = keys.next();
            u.website.put(key, website.getString(key));
        }
        u.updated = store.now();
        h.sendJson(store.userJson(u, u));
    }

    private void artist(Http h) throws IOException, JSONException, Http.Failure {
        User u = me(h);
        JSONObject body = h.json();
        if (!u.id.equals(body.optString("_id"))) {
            throw new Http.Failure(403, "not this user");
        }
        u.extra.put("artist", body.getJSONObject("artist"));
        u.updated = store.now();
        h.sendJson(store.userJson(u, u));
    }

    /** An account made through Facebook has no password yet; any other must give its old one. */
    private void password(Http h) throws IOException, Http.Failure {
        User u = me(h);
        String newPassword = h.required("newPassword");
        if (u.password != null && !u.password.equals(h.param("oldPassword"))) {
            throw new Http.Failure(403, "InvalidAuthenticationPassword");
        }
        if (newPassword.isEmpty()) {
            throw new Http.Failure(400, "empty password");
        }
        u.password = newPassword;
        h.sendText(200, "OK");
    }

    private void notificationSetting(Http h) throws IOException, JSONException, Http.Failure {
        JSONObject alarm = h.json().getJSONObject("notification").getJSONObject("push_alarm");
        User u = me(h);
        for (java.util.Iterator<String> keys = alarm.keys(); keys.hasNext(); ) {
            String key = keys.next();
            u.pushAlarm.put(key, alarm.getInt(key));
        }
        h.sendText(200, "OK");
    }

    // ---- social graph ----

    private void follow(User me, User target) {
        if (me.id.equals(target.id) || !me.following.add(target.id)) {
            return;
        }
        store.addFeed("FOLLOW_USER", me, null, target.id, null, null);
        store.notify("FOLLOW_USER", target, me, "/" + me.idname, "", me.id);
    }

    private void followAll(Http h) throws IOException, Http.Failure {
        User me = me(h);
        for (String id : h.all("IDs[]")) {
            follow(me, user(id));
        }
        h.sendText(200, "OK");
    }

    private void followers(Http h, boolean followersOf) throws IOException, JSONException, Http.Failure {
        User of = store.userByIdname(h.required("user"));
        if (of == null) {
            throw new Http.Failure(404, "no such user");
        }
        List<User> list = new ArrayList<>();
        for (User u : store.users.values()) {
            if (followersOf ? u.following.contains(of.id) : of.following.contains(u.id)) {
                list.add(u);
            }
        }
        sendUsers(h, page(list, h.intParam("from", 0), h.intParam("count", 12)));
    }

    private void recommend(Http h) throws IOException, JSONException, Http.Failure {
        final User me = me(h);
        List<User> list = new ArrayList<>();
        for (User u : store.users.values()) {
            if (!u.id.equals(me.id) && !me.following.contains(u.id)) {
                list.add(u);
            }
        }
        list.sort(Comparator.comparingInt((User u) -> -store.followers(u)).thenComparingInt(u -> -u.totalHit));
        sendUsers(h, page(list, 0, h.intParam("count", 3)));
    }

    private void searchUser(Http h) throws IOException, JSONException {
        String query = h.param("query") == null ? "" : h.param("query").trim().replaceFirst("^@", "").toLowerCase();
        List<User> list = new ArrayList<>();
        for (User u : store.users.values()) {
            if (!query.isEmpty() && (u.idname.toLowerCase().contains(query) || u.name.toLowerCase().replace(' ', '_').contains(query)
                    || u.name.toLowerCase().contains(query))) {
                list.add(u);
            }
        }
        sendUsers(h, page(list, h.intParam("from", 0), h.intParam("count", 12)));
    }

    private void sendUsers(Http h, List<User> users) throws IOException, JSONException {
        JSONArray out = new JSONArray();
        for (User u : users) {
            out.put(store.userJson(u, viewer(h)));
        }
        h.sendJson(out);
    }

    // ---- records ----

    private void recordList(Http h) throws IOException, JSONException, Http.Failure {
        User viewer = viewer(h);
        List<Record> list = new ArrayList<>();
        String albumId = h.param("album");
        String idname = h.param("user");
        if (albumId != null) {
            for (String id : album(albumId, viewer).records) {
                Record r = store.records.get(id);
                if (r != null && store.canSee(viewer, r)) list.add(r);
            }
        } else if ("true".equals(h.param("like")) && idname != null) {
            likedBy(h, idname, list);
        } else {
            int genre = h.intParam("genre", 0);
            User owner = idname == null ? null : store.userByIdname(idname);
            for (Record r : store.records.values()) {
                if (store.canSee(viewer, r) && (genre == 0 || r.genre == genre)
                        && (idname == null || (owner != null && r.ownerId.equals(owner.id)))) {
                    list.add(r);
                }
            }
            sort(list, h.param("sort"));
        }
        sendRecords(h, page(list, h.intParam("from", 0), h.intParam("count", 15)), false);
    }


    private void likedBy(Http h, String idname, List<Record> list) throws Http.Failure {
        User liker = store.userByIdname(idname);
        if (liker == null) {
            throw new Http.Failure(404, "no such user");
        }
        for (Record r : store.records.values()) {
            if (r.likedBy.contains(liker.id) && store.canSee(viewer(h), r)) list.add(r);
        }
        sort(list, "new");
    }

    /** new: newest first; hot: most liked, then most played; popular: most played. */
    private void sort(List<Record> list, String sort) {
        if ("hot".equals(sort)) {
            list.sort(Comparator.comparingInt((Record r) -> -r.likedBy.size()).thenComparingInt(r -> -r.hit).thenComparingLong(r -> -r.created));
        } else if ("popular".equals(sort)) {
            list.sort(Comparator.comparingInt((Record r) -> -r.hit).thenComparingLong(r -> -r.created));
        } else {
            list.sort(Comparator.comparingLong((Record r) -> -r.created));
        }
    }

    private void sendRecords(Http h, List<Record> records, boolean wrapped) throws IOException, JSONException {
        JSONArray out = new JSONArray();
        for (Record r : records) {
            JSONObject json = store.recordJson(r, viewer(h));
            out.put(wrapped ? new JSONObject().put("record", json) : json);
        }
        h.sendJson(out);
    }

    private void tagList(Http h) throws IOException, JSONException, Http.Failure {
        String tag = h.required("tag").replaceFirst("^#", "");
        List<Record> list = new ArrayList<>();
        for (Record r : store.records.values()) {
            if (store.canSee(viewer(h), r) && r.tags.contains(tag)) list.add(r);
        }
        sort(list, h.param("sort"));
        sendRecords(h, page(list, h.intParam("from", 0), h.intParam("count", 12)), true);
    }

    private void searchRecords(Http h) throws IOException, JSONException {
        String query = h.param("query") == null ? "" : h.param("query").trim().replaceFirst("^#", "").toLowerCase();
        List<Record> list = new ArrayList<>();
        for (Record r : store.records.values()) {
            boolean tagged = false;
            for (String t : r.tags) tagged |= t.toLowerCase().contains(query);
            if (!query.isEmpty() && store.canSee(viewer(h), r)
                    && (tagged || r.title.toLowerCase().contains(query) || r.description.toLowerCase().contains(query))) {
                list.add(r);
            }
        }
        sort(list, "new");
        sendRecords(h, page(list, h.intParam("from", 0), h.intParam("count", 12)), false);
    }


    private void like(Http h, boolean like) throws IOException, Http.Failure {
        User me = me(h);
        Record r = record(h.required("id"), me);
        if (like && r.likedBy.add(me.id)) {
            store.addFeed("LIKE_RECORD", me, r.id, null, null, null);
            store.notify("LIKE_RECORD", store.users.get(r.ownerId), me, "/" + store.users.get(r.ownerId).idname + "/" + r.id, r.title, r.id);
        } else if (!like) {
            r.likedBy.remove(me.id);
        }
        h.sendText(200, "OK");
    }

    private void hit(Http h) throws IOException, Http.Failure {
        Record r = record(h.required("musicID"), viewer(h));
        r.hit++;
        store.users.get(r.ownerId).totalHit++;
        h.sendText(200, "OK");
    }

    private void removeRecord(Http h) throws IOException, Http.Failure {
        Record r = ownRecord(h, h.required("musicID"));
        store.records.remove(r.id);
        for (Album a : store.albums.values()) a.records.remove(r.id);
        store.comments.values().removeIf(c -> c.musicId.equals(r.id));
        store.feeds.removeIf(f -> r.id.equals(f.recordId) || (f.commentId != null && !store.comments.containsKey(f.commentId)));
        store.notifications.removeIf(n -> r.id.equals(n.contentId));
        h.sendText(200, "OK");
    }

    /** Stores an uploaded file under a new name and gives back its base-relative path. */
    private String saveFile(Http h, String kind) throws IOException, Http.Failure {
        Http.Part part = h.file("file");
        String ext = part.fileName.contains(".") ? part.fileName.substring(part.fileName.lastIndexOf('.')).replaceAll("[^A-Za-z0-9.]", "") : "";
        String name = kind + "-" + store.newId() + ext;
        Files.write(new File(files, name).toPath(), part.data);
        return "/files/" + name;
    }

    private String absolute(String path) {
        return url() + path;
    }

    private void readRecord(Record r, JSONObject body) throws JSONException {
        r.title = body.getString("title");
        String image = body.optString("image", "");
        r.image = image.isEmpty() ? Store.DEFAULT_IMAGE : image;
        r.description = body.optString("description", "");
        JSONObject video = body.optJSONObject("video");
        r.youtube = video == null ? "" : video.optString("youtube", "");
        r.genre = Integer.parseInt(body.optString("genre", "0"));
        r.buy = body.optString("buy", "");
        r.isPublic = Integer.parseInt(body.optString("public", "1"));
        r.license = Integer.parseInt(body.optString("license", "1"));
        r.tags = new ArrayList<>();
        if (body.has("hashtag")) {
            JSONArray tags = new JSONArray(body.getString("hashtag"));
            for (int i = 0; i < tags.length(); i++) {
                String tag = tags.optString(i, "").trim().replaceFirst("^#", "");
                if (!tag.isEmpty() && !r.tags.contains(tag)) r.tags.add(tag);
            }
        }
        r.updated = store.now();
    }

    private void uploadRecord(Http h) throws IOException, JSONException, Http.Failure {
        User me = me(h);
        JSONObject body = h.json();
        String file = body.optString("file", "");
        if (file.isEmpty() || body.optString("title", "").trim().isEmpty()) {
            throw new Http.Failure(400, "a record needs a title and a file");
        }
        Record r = new Record();
        r.id = store.newId();
        r.ownerId = me.id;
        r.file = file;
        readRecord(r, body);
        r.created = r.updated;
        store.records.put(r.id, r);
        if (r.isPublic != 2) {
            store.addFeed("UPLOAD_RECORD", me, r.id, null, null, null);
            for (User u : store.users.values()) {
                if (u.following.contains(me.id)) {
                    store.notify("UPLOAD_RECORD", u, me, "/" + me.idname + "/" + r.id, r.title, r.id);
                }
            }
        }
        h.sendJson(store.recordJson(r, me));
    }

    private void editRecord(Http h) throws IOException, JSONException, Http.Failure {
        JSONObject body = h.json();
        readRecord(ownRecord(h, body.getString("id")), body);
        h.sendText(200, "OK");
    }

    // ---- comments ----

    private void getComments(Http h) throws IOException, JSONException, Http.Failure {
        sendComments(h, record(h.required("musicID"), viewer(h)).id);
    }

    /** The comments kept under a record's or a user's id, newest first, a page at a time. */
    private void sendComments(Http h, String key) throws IOException, JSONException {
        List<Comment> list = new ArrayList<>();
        for (Comment c : store.comments.values()) {
            if (c.musicId.equals(key)) list.add(c);
        }
        list.sort(Comparator.comparingLong((Comment c) -> -c.created));
        JSONArray out = new JSONArray();
        for (Comment c : page(list, h.intParam("from", 0), COMMENT_PAGE)) {
            out.put(store.commentJson(c, viewer(h)));
        }
        h.sendJson(out);
    }

    /** A new comment of the session user under a record's or a user's id; "" tags become null. */
    private Comment addComment(User me, String key, JSONObject body) throws JSONException {
        Comment c = new Comment();
        c.id = store.newId();
        c.musicId = key;
        c.authorId = me.id;
        c.text = body.getString("text");
        c.created = c.updated = store.now();
        JSONArray tags = body.optJSONArray("tag");
        for (int i = 0; tags != null && i < tags.length(); i++) {
            c.tags.add(tags.isNull(i) || tags.optString(i).isEmpty() ? null : tags.optString(i));
        }
        store.comments.put(c.id, c);
        return c;
    }

    private void writeComment(Http h) throws IOException, JSONException, Http.Failure {
        User me = me(h);
        JSONObject body = h.json();
        Record r = record(body.getString("musicID"), me);
        Comment c = addComment(me, r.id, body);
        User owner = store.users.get(r.ownerId);
        String url = "/" + owner.idname + "/" + r.id;
        store.addFeed("WRITE_COMMENT_TO_RECORD", me, r.id, null, null, c.id);
        store.notify("WRITE_COMMENT_TO_RECORD", owner, me, url, r.title, r.id);
        for (String tagged : c.tags) {
            if (tagged != null && store.users.containsKey(tagged)) {
                store.notify("TAG_RECORD", store.users.get(tagged), me, url, r.title, r.id);
            }
        }
        h.sendJson(store.commentJson(c, me));
    }

    private void removeComment(Http h) throws IOException, JSONException, Http.Failure {
        JSONObject comment = h.json().getJSONObject("comment");
        Comment c = store.comments.get(comment.getString("_id"));
        if (c == null) {
            throw new Http.Failure(404, "no such comment");
        }
        if (!c.authorId.equals(me(h).id)) {
            throw new Http.Failure(403, "not the author");
        }
        store.comments.remove(c.id);
        store.feeds.removeIf(f -> c.id.equals(f.commentId));
        h.sendText(200, "OK");
    }

    // ---- discussion boards: comments kept under a user's id instead of a record's ----

    private void getDiscussion(Http h) throws IOException, JSONException, Http.Failure {
        sendComments(h, user(h.required("userID")).id);
    }

    private void writeDiscussion(Http h) throws IOException, JSONException, Http.Failure {
        User me = me(h);
        JSONObject body = h.json();
        Comment c = addComment(me, user(body.getString("userID")).id, body);
        h.sendJson(store.commentJson(c, me));
    }

    private void removeDiscussion(Http h) throws IOException, Http.Failure {
        removeOwnComment(h, h.required("userID"), h.required("_id"), me(h).id);
    }

    /** Removes a comment kept under key, if the session user wrote it and is who the app says. */
    private void removeOwnComment(Http h, String key, String commentId, String author) throws IOException, Http.Failure {
        Comment c = store.comments.get(commentId);
        if (c == null || !c.musicId.equals(key)) {
            throw new Http.Failure(404, "no such comment");
        }
        if (!c.authorId.equals(me(h).id) || !c.authorId.equals(author)) {
            throw new Http.Failure(403, "not the author");
        }
        store.comments.remove(c.id);
        h.sendText(200, "OK");
    }

    // ---- events: comments kept under an event's id ----

    private String event(String id) throws Http.Failure {
        if (!store.events.containsKey(id)) {
            throw new Http.Failure(404, "no such event");
        }
        return id;
    }

    private void events(Http h) throws IOException, JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject e : store.events.values()) {
            int count = 0;
            for (Comment c : store.comments.values()) {
                if (c.musicId.equals(e.getString("_id"))) count++;
            }
            out.put(new JSONObject(e.toString()).put("commentCount", count));
        }
        h.sendJson(out);
    }

    private void removeEventComment(Http h) throws IOException, JSONException, Http.Failure {
        JSONObject body = h.json();
        removeOwnComment(h, body.getString("eventID"), body.getString("_id"), body.optString("userID"));
    }

    // ---- albums ----

    private void albumList(Http h) throws IOException, JSONException, Http.Failure {
        User owner = store.userByIdname(h.required("idname"));
        if (owner == null) {
            throw new Http.Failure(404, "no such user");
        }
        List<Album> list = new ArrayList<>();
        for (Album a : store.albums.values()) {
            if (a.ownerId.equals(owner.id) && store.canSee(viewer(h), a)) list.add(a);
        }
        list.sort(Comparator.comparingLong((Album a) -> -a.created));
        JSONArray out = new JSONArray();
        for (Album a : page(list, h.intParam("from", 0), h.intParam("count", 12))) {
            out.put(store.albumJson(a, viewer(h), h.param("recordID")));
        }
        h.sendJson(out);
    }


    private void playlist(Http h) throws IOException, JSONException, Http.Failure {
        List<Record> list = new ArrayList<>();
        for (String id : me(h).playlist) {
            Record r = store.records.get(id);
            if (r != null && store.canSee(me(h), r)) list.add(r);
        }
        int from = Math.min(h.intParam("from", 0), list.size());
        sendRecords(h, list.subList(from, Math.min(list.size(), from + h.intParam("count", 20))), false);
    }

    private void deletePlaylist(Http h) throws IOException, JSONException, Http.Failure {
        JSONArray ids = h.json().getJSONArray("ids");
        for (int i = 0; i < ids.length(); i++) me(h).playlist.remove(ids.getString(i));
        h.sendText(200, "OK");
    }

    private void addAlbum(Http h) throws IOException, JSONException, Http.Failure {
        User me = me(h);
        String title = h.required("albumTitle").trim();
        if (title.isEmpty()) {
            throw new Http.Failure(400, "an album needs a title");
        }
        Album a = new Album();
        a.id = store.newId();
        a.ownerId = me.id;
        a.title = title;
        a.created = store.now();
        String musicId = h.param("musicID");
        if (musicId != null) {
            a.records.add(record(musicId, me).id);
        }
        store.albums.put(a.id, a);
        store.addFeed("CREATE_ALBUM", me, null, null, a.id, null);
        h.sendJson(store.albumJson(a, me, musicId));
    }

    private void albumMusic(Http h, boolean add) throws IOException, Http.Failure {
        Album a = ownAlbum(h);
        String recordId = record(h.required("musicID"), me(h)).id;
        if (add && !a.records.contains(recordId)) {
            a.records.add(recordId);
        } else if (!add) {
            a.records.remove(recordId);
        }
        h.sendText(200, "OK");
    }

    // ---- feed, notifications, reports ----

    private void feed(Http h) throws IOException, JSONException, Http.Failure {
        User me = me(h);
        List<String> types = h.all("type[]");
        long before = h.param("from") == null ? Long.MAX_VALUE : Store.parseDate(h.param("from"));
        List<Feed> list = new ArrayList<>();
        for (Feed f : store.feeds) {
            if (me.following.contains(f.authorId) && f.created < before && (types.isEmpty() || types.contains(f.type))
                    && (f.recordId == null || store.canSee(me, store.records.get(f.recordId)))
                    && (f.albumId == null || (store.albums.containsKey(f.albumId) && store.canSee(me, store.albums.get(f.albumId))))) {
                list.add(f);
            }
        }
        list.sort(Comparator.comparingLong((Feed f) -> -f.created));
        JSONArray out = new JSONArray();
        for (Feed f : page(list, 0, 20)) {
            out.put(store.feedJson(f, me));
        }
        h.sendJson(out);
    }

    private void notifications(Http h) throws IOException, JSONException, Http.Failure {
        User me = me(h);
        List<String> types = h.all("type[]");
        List<Notification> list = new ArrayList<>();
        for (Notification n : store.notifications) {
            if (n.targetId.equals(me.id) && (types.isEmpty() || types.contains(n.type))) list.add(n);
        }
        list.sort(Comparator.comparingLong((Notification n) -> -n.created));
        JSONArray out = new JSONArray();
        for (Notification n : page(list, h.intParam("from", 0), h.intParam("count", 15))) {
            out.put(store.notificationJson(n, me));
        }
        h.sendJson(out);
    }

    private void checkNotification(Http h) throws IOException, Http.Failure {
        String id = h.required("notificationID");
        for (Notification n : store.notifications) {
            if (n.id.equals(id) && n.targetId.equals(me(h).id)) {
                n.check = true;
                h.sendJson(new JSONObject());
                return;
            }
        }
        throw new Http.Failure(404, "no such notification");
    }

    private void report(Http h) throws IOException, JSONException, Http.Failure {
        store.reports.add(new JSONObject().put("reporter", me(h).id).put("id", h.required("id"))
                .put("type", h.required("type")).put("status", h.intParam("status", 0)));
        h.sendText(200, "OK");
    }

    // ---- files ----

    /** Serves a stored file, with byte ranges for streaming players. */
    private void serveFile(Http h) throws IOException {
        File file = new File(files, h.path.substring("files/".length()));
        if (!file.isFile() || !file.getParentFile().equals(files)) {
            h.sendText(404, "no such file");
            return;
        }
        byte[] data = Files.readAllBytes(file.toPath());
        String type = Files.probeContentType(file.toPath());
        if (file.getName().endsWith(".wav")) type = "audio/wav";
        if (type == null) type = "application/octet-stream";
        h.exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = h.exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.matches("bytes=\\d*-\\d*")) {
            String[] bounds = range.substring(6).split("-", -1);
            int start = bounds[0].isEmpty() ? Math.max(0, data.length - Integer.parseInt(bounds[1])) : Integer.parseInt(bounds[0]);
            int end = bounds[0].isEmpty() || bounds[1].isEmpty() ? data.length - 1 : Math.min(data.length - 1, Integer.parseInt(bounds[1]));
            if (start > end) {
                h.sendText(416, "range not satisfiable");
                return;
            }
            byte[] slice = new byte[end - start + 1];
            System.arraycopy(data, start, slice, 0, slice.length);
            h.exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
            h.send(206, type, slice);
            return;
        }
        h.send(200, type, data);
    }
}
