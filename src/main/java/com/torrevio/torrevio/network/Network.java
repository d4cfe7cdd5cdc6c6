/*
 * Builds the app's HTTP calls to its server and puts them on the shared Volley queue from
 * RequestManager. Each public method turns its arguments into a query string, form params, a JSON
 * body or a multipart entity, wraps them in one of the request classes, and mostly tags the
 * request before adding it; results reach the caller only through the listener and error listener
 * passed in. Relative paths become full URLs through getBaseUrlWithSuffix. The static *Record
 * fields are a shared list query: callers set them, then call getRecordList, getRecordListInTag or
 * getSearchRecordList, which read them and reset them before sending.
 */
package com.torrevio.torrevio.network;

import android.graphics.Bitmap;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.torrevio.torrevio.Config;
import com.torrevio.torrevio.model.RequestManager;
import com.torrevio.torrevio.util.Logger;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only static members, so there is one shared set of list query fields for the whole process; no
 * method here synchronizes on them.
 */
public class Network {

    /**
     * Base for every relative path passed to getBaseUrlWithSuffix. The system property
     * torrevio.server points it at another server, such as the replacement one on this machine.
     */
    private static final String sUrl = System.getProperty("torrevio.server", "https://www.musicshare.example");

    /**
     * Log tag passed to Logger by the methods that log a caught exception.
     */
    private static final String TAG = Logger.makeLogTag(Network.class);

    // get record list query
    public static int fromRecord = 0;
    /**
     * Page size of the next list request. The defaults on these fields must stay equal to the
     * values in resetRecordListQuery, which restores them after each list request.
     */
    public static int countRecord = 15;
    /**
     * getRecordList always sends this as genre=..., so the default 0 goes out as genre=0; the
     * overloaded getRecordList instead leaves genre out when it is 0.
     */
    public static int genreRecord = 0;
    /**
     * Sent as sort=... by getRecordList only when non-null; getRecordListInTag appends it with no
     * null check.
     */
    public static String sortRecord = "new";
    /**
     * This and the following String fields are optional filters: getRecordList appends each one
     * only when it is non-null, so null means the key is absent from the URL.
     */
    public static String languageRecord = null;
    public static String periodFromRecord = null;
    public static String periodToRecord = null;
    public static String idnameRecord = null;
    public static String albumIDRecord = null;
    /**
     * Only true adds like=true; false adds nothing, so there is no way to send like=false.
     */
    public static boolean likeRecord = false;
    /**
     * Read only by getSearchRecordList, which URL-encodes it in place before building the query.
     */
    public static String queryRecord = "";

    public static String getBaseUrlWithSuffix(String suffix) {
        // A leading slash is kept as is, so both slash and no-slash paths end up with exactly one
        // '/' after the base.
        if (suffix.startsWith("/")) {
            return sUrl + suffix;
        } else if (suffix.startsWith("http")) {
            // Any string starting with "http" (which also covers "https") is treated as already
            // absolute, and sUrl is not added.
            return suffix;
        } else {
            // An empty suffix gives the base followed by a single "/".
            return sUrl + "/" + suffix;
        }
    }

    /**
     * 회원가입
     *
     * @param email            사용자 eMail
     * @param password         사용자가 정한 비밀번호
     * @param name             사용자 이름
     * @param responseListener 회원가입 응답 리스너
     * @param errr             Error 리스너
     */
    public static void register(String email, String password, String name,
                                Response.Listener<JSONObject> responseListener, Response.ErrorListener errr) {
        // make params
        HashMap<String, String> params = new HashMap<>();
        // Form fields for the register call; a HashMap holds each key once, so each field is sent
        // once.
        params.put("email", email);
        params.put("password", password);
        params.put("name", name);
        // send params to server as POST
        RequestQueue queue = RequestManager.getRequestQueue();
        // The params map is handed to the request class together with the full URL; the reply is
        // delivered to responseListener as a JSONObject.
        StringRequestJsonObjectResponse stringRequest = new StringRequestJsonObjectResponse(Request.Method.POST,
                getBaseUrlWithSuffix("api/user/register"),
                params,
                responseListener,
                errr);
        // setTag returns the request, so tagging and enqueuing happen in one expression; the tag
        // lets RequestQueue.cancelAll("tag_register") drop pending register calls.
        queue.add(stringRequest.setTag("tag_register"));
    }

    /**
     * Logout sends no parameters; the reply is handed over as a plain String.
     */
    public static void logout(Response.Listener<String> listener, Response.ErrorListener errr) {
        RequestQueue queue = RequestManager.getRequestQueue();
        // Null params means the POST carries no form fields.
        StringRequestStringResponse request = new StringRequestStringResponse(
                Request.Method.POST, getBaseUrlWithSuffix("api/user/logout"),
                null, listener, errr
        );
        queue.add(request.setTag("tag_logout"));
    }

    /**
     * Same form-POST shape as register but with only email and password; the reply is parsed as a
     * JSONObject.
     */
    public static void login(String email, String password,
                             Response.Listener<JSONObject> listener, Response.ErrorListener errr) {
        HashMap<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("password", password);
        RequestQueue queue = RequestManager.getRequestQueue();
        StringRequestJsonObjectResponse stringRequest = new StringRequestJsonObjectResponse(Request.Method.POST,
                getBaseUrlWithSuffix("api/user/login"),
                params, listener, errr);
        queue.add(stringRequest.setTag("tag_login"));
    }

    /**
     * The reply body is passed to the listener as a plain String.
     */
    public static void findPassword(String email, Response.Listener<String> listener, Response.ErrorListener errr) {
        // The value is URL-encoded, so a '+' or '&' in the address reaches the server as typed.
        // A null email becomes the text "null".
        String url = getBaseUrlWithSuffix("api/user/findpassword") + "?email=%s";
        url = String.format(url, Uri.encode(email));
        RequestQueue queue = RequestManager.getRequestQueue();
        StringRequestStringResponse stringRequest = new StringRequestStringResponse(Request.Method.GET, url, null, listener, errr);
        queue.add(stringRequest.setTag("tag_findPassword"));
    }

    /**
     * Plain GET with no query; the reply is handed to the listener as a JSONObject.
     */
    public static void getSession(Response.Listener<JSONObject> listener, Response.ErrorListener errr) {
        String url = getBaseUrlWithSuffix("api/user/session");
        RequestQueue queue = RequestManager.getRequestQueue();
        StringRequestJsonObjectResponse stringRequest = new StringRequestJsonObjectResponse(Request.Method.GET, url, null, listener, errr);
        queue.add(stringRequest.setTag("tag_getSession"));
    }

    /**
     * 음원을 가져옵니다.
     *
     * @param musicID  음원의 ID
     * @param listener 성공시에 대한 리스너
     * @param errr     에러 발생시에 대한 리스너
     */
    public static void getMusic(String musicID
            , Response.Listener<JSONObject> listener, Response.ErrorListener errr) {
        // make param
        String url = getBaseUrlWithSuffix("api/music/get") + "?musicID=%s";
        // musicID is inserted without URL encoding, so it must already be URL-safe; a null id
        // becomes the text "null" through String.format.
        url = String.format(url, musicID);
        // send param to server as GET
        RequestQueue queue = RequestManager.getRequestQueue();
        // GET request with no body; the JSON object reply is passed to listener.
        StringRequestJsonObjectResponse stringRequest = new StringRequestJsonObjectResponse(Request.Method.GET,
                url, null, listener, errr);
        queue.add(stringRequest.setTag("tag_getMusic"));
    }

    /**
     * Puts every shared list query field back to the same values as its initializer, so the next
     * list request starts from defaults unless the caller sets fields again.
     */
    public static void resetRecordListQuery() {
        Network.fromRecord = 0;
        Network.countRecord = 15;
        Network.genreRecord = 0;
        Network.sortRecord = "new";
        Network.languageRecord = null;
        Network.periodFromRecord = null;
        Network.periodToRecord = null;
        Network.idnameRecord = null;
        Network.albumIDRecord = null;
        Network.likeRecord = false;
        Network.queryRecord = "";
    }

    /**
     * Builds the query from the shared fields in a fixed order. Example with defaults plus
     * idnameRecord "bob" and likeRecord true:
     * "?from=0&count=15&genre=0&sort=new&user=bob&like=true". No value is URL-encoded here.
     */
    public static void getRecordList(Response.Listener<JSONArray> listener, Response.ErrorListener errr) {
        String url = "?from=" + fromRecord;
        url += "&count=" + countRecord;
        url += "&genre=" + genreRecord;
        if (sortRecord != null)
            url += "&sort=" + sortRecord;
        // Each optional filter is appended only when set, so unset filters are absent from the URL
        // rather than sent empty.
        if (languageRecord != null)
            url += "&language=" + languageRecord;
        if (periodFromRecord != null)
            url += "&periodFrom=" + periodFromRecord;
        if (periodToRecord != null)
            url += "&periodTo=" + periodToRecord;
        if (idnameRecord != null)
            url += "&user=" + idnameRecord;
        if (albumIDRecord != null)
            url += "&album=" + albumIDRecord;
        if (likeRecord)
            url += "&like=" + "true";

        // Reset runs after the query string is built and before the request is queued, so the
        // settings apply to this one call and do not carry into the next list request.
        resetRecordListQuery();

        // send param to server as GET
        RequestQueue queue = RequestManager.getRequestQueue();
        // The query is passed as the argument of "%s", so a '%' inside it is copied as is and not
        // read as a format code.
        StringRequestJsonArrayResponse stringRequest = new StringRequestJsonArrayResponse(Request.Method.GET,
                String.format(getBaseUrlWithSuffix("api/record/list") + "%s", url), null, listener, errr);
        queue.add(stringRequest.setTag("tag_getRecordList"));
    }

    /**
     * Uses only from, count and sort from the shared state and ignores the other filters, but the
     * reset below still clears all of them.
     */
    public static void getRecordListInTag(String hashtag, Response.Listener<JSONArray> listener, Response.ErrorListener errr) {
        String url = "?from=" + fromRecord;
        url += "&count=" + countRecord;
        url += "&sort=" + sortRecord;

        try {
            // URLEncoder uses form encoding, so a space becomes '+' and '#' becomes "%23": "#rock
            // band" is sent as "%23rock+band".
            hashtag = URLEncoder.encode(hashtag, "UTF-8");
            url += "&tag=" + hashtag;
        } catch (Exception e) {
            url += "&tag=" + hashtag;
        }

        // Clears the shared query state in the same place in the sequence as getRecordList: after
        // reading, before sending.
        resetRecordListQuery();

        // send param to server as GET
        RequestQueue queue = RequestManager.getRequestQueue();
        StringRequestJsonArrayResponse stringRequest = new StringRequestJsonArrayResponse(Request.Method.GET,
                String.format(getBaseUrlWithSuffix("/api/hashtag/get/record") + "%s", url), null, listener, errr);
        queue.add(stringRequest.setTag("tag_getRecordListInTag"));
    }

    /**
     * Resets the shared list query fields before asking for a random record image; the reply is
     * passed on as a String.
     */
    public static void getRandomRecordImage(int from, Response.Listener<String> listener, Response.ErrorListener errr) {
        resetRecordListQuery();

        RequestQueue queue = RequestManager.getRequestQueue();
        StringRequestStringResponse stringRequest = new StringRequestStringResponse(Request.Method.GET,
                getBaseUrlWithSuffix("api/record/random/image"), null, listener, errr);
        queue.add(stringRequest.setTag("tag_randomRecordImage"));
    }

    public static void getSingleRecord
    (String recordID, Response.Listener<JSONObject> listener, Response.ErrorListener errr) {
        // recordID is appended without encoding; the "%s" below just appends this string to the
        // endpoint URL.
        String url = "?record=" + recordID;
        // send param to server as GET
        RequestQueue queue = RequestManager.getRequestQueue();
        StringRequestJsonObjectResponse stringRequest = new StringRequestJsonObjectResponse(Request.Method.GET,
                String.format(getBaseUrlWithSuffix("api/record/get") + "%s", url), null, listener, errr);
        queue.add(stringRequest.setTag("tag_getSingleRecord"));
    }

    /**
     * Searches with the shared fromRecord, countRecord and queryRecord; the other filters are not
     * sent, though the reset below clears them as well.
     */
    public static void getSearchRecordList(Response.Listener<JSONArray> listener, Response.ErrorListener errr) {
        try {
            // Encoding writes back into the static field, so it holds the encoded form ("hello
            // world" becomes "hello+world") until resetRecordListQuery sets it back to "".
            queryRecord = URLEncoder.encode(queryRecord, "UTF-8");

        } catch (UnsupportedEncodingException e) {
            e.getStackTrace();
            Logger.debug(TAG, e.toString());
        } finally {
            // The finally block runs after the try whether or not encoding succeeded, so a request
            // is always sent; on the catch path the query goes out unencoded.
            String url = "?from=" + fromRecord;
            url += "&count=" + countRecord;
            url += "&query=" + queryRecord;
            // Reset comes after the query string is built, so the values just read still go out in
            // this request.
            resetRecordListQuery();
            System.out.println(url);
            RequestQueue queue = RequestManager.getRequestQueue();
            StringRequestJsonArrayResponse stringRequest = new StringRequestJsonArrayResponse(Request.Method.GET,
                    String.format(getBaseUrlWithSuffix("api/search/music/new") + "%s", url), null, listener, errr);
            queue.add(stringRequest.setTag("tag_getSearchRecordList"));
        }
    }

    /**
     * Unlike the record searches, this one takes its query and paging as arguments and does not
     * touch the shared static fields.
     */
    public static void searchUser(String query, int from, int count
            , Response.Listener<JSONArray> listener, Response.ErrorListener errr) {
        String urlQuery = "";
        try {
            // If encoding throws, urlQuery keeps its initial "", and the request goes out with an
            // empty query value.
            urlQuery = URLEncoder.encode(query, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        String url = getBaseUrlWithSuffix("api/search/user") + "?query=%s&from=%d&count=%d";
        // Example: query "a b", from 0, count 20 gives
        // "...api/search/user?query=a+b&from=0&count=20".
        url = String.format(url, urlQuery, from, count);
        RequestQueue queue = RequestManager.getRequestQueue();
        StringRequestJsonArrayResponse stringRequest = new StringRequestJsonArrayResponse(Request.Method.GET,
                url, null, listener, errr);
        queue.add(stringRequest.setTag("tag_searchUser"));
    }

    public static void getComment(String musicID, int from, Response.Listener<JSONArray> listener
            , Response.ErrorListener errr) {
        // musicID is inserted raw; from is the paging offset and is formatted as a decimal
        // integer.
        String url = getBaseUrlWithSuffix("api/comment/get") + "?musicID=%s&from=%d";
        url = String.format(url, musicID, from);
        RequestQueue queue = RequestManager.getRequestQueue();
        StringRequestJsonArrayResponse stringRequest = new StringRequestJsonArrayResponse(Request.Method.GET,
                url, null, listener, errr);
        queue.add(stringRequest.setTag("tag_getComment"));
    }

    public static void removeComment
            (String authorID, String _id, String musicID, Response.Listener<String> listener
                    , Response.ErrorListener errr) {
        // Builds the nested body
        // {"comment":{"author":{"_id":authorID},"_id":_id,"music":musicID}}. With org.json,
        // putting a null value removes the key, so a null id leaves that key out.
        JSONObject jo = new JSONObject();
        JSONObject authorJo = new JSONObject();
        JSONObject commentJo = new JSONObject();
        try {
            authorJo.put("_id", authorID);
            commentJo.put("author", authorJo);
            commentJo.put("_id", _id);
            commentJo.put("music", musicID);
            jo.put("comment", commentJo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestQueue queue = RequestManager.getRequestQueue();
        // JSON object body POSTed; the reply goes to listener as a String.
        JsonObjectRequestStringResponse stringRequest = new JsonObjectRequestStringResponse(Request.Method.POST,
                getBaseUrlWithSuffix("api/comment/remove"), jo, listener, errr);
        queue.add(stringRequest.setTag("tag_removeComment"));
    }

    public static void writeComment(String musicID, String comment
            , List<String> hashtag
            , Response.Listener<JSONObject> listener, Response.ErrorListener errr) {
        // Body is {"musicID":..., "text":..., "tag":[...]}; the "tag" key is added only when the
        // list is non-null and non-empty.
        JSONObject jsonParamObject = new JSONObject();
        try {
            jsonParamObject.put("musicID", musicID);
            jsonParamObject.put("text", comment);
            if (hashtag != null && hashtag.size() != 0) {
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < hashtag.size(); i++) {
                    // An empty-string entry becomes a null slot, so positions keep matching the
                    // list: ["", "u1"] becomes [null,"u1"].
                    if (hashtag.get(i).equals("")) {
                        jsonArray.put(null);
                    } else
                        jsonArray.put(hashtag.get(i));
                }
                jsonParamObject.put("tag", jsonArray);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.error(TAG, e);
        }

        RequestQueue queue = RequestManager.getRequestQueue();
        // JSON body in, JSON object out: the reply reaches listener as a JSONObject.
        JsonObjectRequestJsonObjectResponse request = new JsonObjectRequestJsonObjectResponse(Request.Method.POST,
                getBaseUrlWithSuffix("api/comment/write"), jsonParamObject, listener, errr);
        queue.add(request.setTag("tag_writeComment"));
    }

    public static void getLikeList(int from, int count, String idname
            , Response.Listener<JSONArray> listener, Response.ErrorListener errr) {
        // Argument order (from, count, idname) follows the query's key order; idname is inserted
        // without encoding.
        String url = getBaseUrlWithSuffix("api/music/likelist") + "?from=%d&count=%d&user=%s";
        url = String.format(url, from, count, idname);
        RequestQueue queue = RequestManager.getRequestQueue();
        StringRequestJsonArrayResponse stringRequest = new StringRequestJsonArrayResponse(Request.Method.GET,
                url, null, listener, errr);
        queue.add(stringRequest.setTag("tag_getLikeList"));
    }

    public static void getFollowerlist(String idname, int count, int from
            , Response.Listener<JSONArray> listener, Response.ErrorListener errr) {
        // The parameters come in as (idname, count, from) and fill user, count, from in that same
        // order.
        String url = getBaseUrlWithSuffix("api/user/followerlist") + "?user=%s&count=%d&from=%d";
        url = String.format(url, idname, count, from);
        RequestQueue queue = RequestManager.getRequestQueue();
        StringRequestJsonArrayResponse stringRequest = new StringRequestJsonArrayResponse(Request.Method.GET,
                url, null, listener, errr);
        queue.add(stringRequest.setTag("tag_getFollowerList"));
    }

    public static void getFollowinglist(String idname, int count, int from
            , Response.Listener<JSONArray> listener, Response.ErrorListener errr) {
        // Same shape as getFollowerlist, but for the following list and with its own tag.
        String url = getBaseUrlWithSuffix("api/user/followinglist") + "?user=%s&count=%d&from=%d";
        url = String.format(url, idname, count, from);
        RequestQueue queue = RequestManager.getRequestQueue();
        StringRequestJsonArrayResponse stringRequest = new StringRequestJsonArrayResponse(Request.Method.GET,
                url, null, listener, errr);
        queue.add(stringRequest.setTag("tag_getFollowingList"));
    }

    public static void unFollow(String id, Response.Listener<String> listener, Response.ErrorListener errr) {
        // Form POST with the single key "id"; the reply is a String, while follow's reply is
        // parsed as JSON.
        HashMap<String, String> params = new HashMap<>();
        params.put("id", id);
        RequestQueue queue = RequestManager.getRequestQueue();
        StringRequestStringResponse stringRequest = new StringRequestStringResponse(Request.Method.POST,
                getBaseUrlWithSuffix("api/user/unfollow"),
                params, listener, errr);
        queue.add(stringRequest.setTag("tag_unfollow"));
    }

    public static void follow(String id, Response.Listener<JSONObject> listener, Response.ErrorListener errr) {
        // Same form as unFollow; the reply is delivered as a JSONObject.
        HashMap<String, String> params = new HashMap<>();
        params.put("id", id);
        RequestQueue queue = RequestManager.getRequestQueue();
        StringRequestJsonObjectResponse stringRequest = new StringRequestJsonObjectResponse(Request.Method.POST,
                getBaseUrlWithSuffix("api/user/follow"),
                params, listener, errr);
        queue.add(stringRequest.setTag("tag_follow"));
    }

    /**
     * Reads no static state and does not reset it; hits api/music/list. It shares the tag
     * "tag_getRecordList" with the no-argument overload, so cancelAll with that tag drops pending
     * requests from both.
     */
    public static void getRecordList(int from, int count, int genre, String keyword, String idname
            , Response.Listener<JSONArray> listener, Response.ErrorListener errr) {
        // Example: (0, 15, 0, null, "bob") gives "?from=0&count=15&user=bob"; genre 0 is left out
        // and keyword is sent under the key sort.
        String url = "?from=" + from + "&count=" + count;
        if (genre != 0)
            url += "&genre=" + genre;
        if (keyword != null)
            url += "&sort=" + keyword;
        if (idname != null)
            url += "&user=" + idname;
        // send param to server as GET
        RequestQueue queue = RequestManager.getRequestQueue();
        StringRequestJsonArrayResponse stringRequest = new StringRequestJsonArrayResponse(Request.Method.GET,
                getBaseUrlWithSuffix("api/music/list") + url, null, listener, errr);
        queue.add(stringRequest.setTag("tag_getRecordList"));
    }

    public static void getSingleAlbum(String albumID
            , Response.Listener<JSONObject> listener, Response.ErrorListener errr) {
        String url = "?albumID=" + albumID;
        RequestQueue queue = RequestManager.getRequestQueue();
        StringRequestJsonObjectResponse stringRequest = new StringRequestJsonObjectResponse(Request.Method.GET,
                String.format(getBaseUrlWithSuffix("api/album/getalbum") + "%s", url), null, listener, errr);
        queue.add(stringRequest.setTag("tag_getSingleAlbum"));
    }

    /**
     * 앨범리스트를 반환합니다
     *
     * @param idname   앨범리스트를 반환할 사용자의 ID ( 공개된 앨범리스트만 반환 )
     * @param recordID 해당 음원은 제외 (모든 앨범리스트를 가져오는데, 특정 앨범을 제외시킨다. 현재 음원이 이미 들어있는 앨범 제외)
     * @param from     가져올 음원의 시작 지점
     * @param count    가져올 음원의 개수
     * @param listener 성공시 동작 리스너
     * @param errr     에러 발생시 동작 리스너
     */
    public static void getAlbumList(String idname, String recordID, int from, int count
            , Response.Listener<JSONArray> listener, Response.ErrorListener errr) {
        // make http param
        String url = "?idname=" + idname;
        // idname is always sent, even when null (as "null"); from and count follow in that order.
        url += "&from=" + from;
        url += "&count=" + count;
        // recordID is optional and appended only when non-null.
        if (recordID != null)
            url += "&recordID=" + recordID;
        // send param to server as GET
        RequestQueue queue = RequestManager.getRequestQueue();
        StringRequestJsonArrayResponse stringRequest = new StringRequestJsonArrayResponse(Request.Method.GET,
                String.format(getBaseUrlWithSuffix("api/album/get/list") + "%s", url), null, listener, errr);
        queue.add(stringRequest.setTag("tag_getAlbumList"));
    }

    /**
     * 앨범 안의 음원 리스트를 반환합니다
     *
     * @param albumID  앨범의 ID
     * @param listener 성공시 동작 리스너
     * @param errr     에러 발생시 동작 리스너
     */
    public static void getAlbumMusics(String albumID
            , Response.Listener<JSONArray> listener, Response.ErrorListener errr) {
        // make http param
        String url = getBaseUrlWithSuffix("api/album/getmusics") + "?albumID=%s";
        // albumID is inserted raw into the GET query.
        url = String.format(url, albumID);
        // send param to server as GET
        RequestQueue queue = RequestManager.getRequestQueue();
        StringRequestJsonArrayResponse stringRequest = new StringRequestJsonArrayResponse(Request.Method.GET,
                url, null, listener, errr);
        queue.add(stringRequest.setTag("tag_getAlbumMusics"));
    }

    /**
     * 신규 앨범을 등록합니다
     *
     * @param albumTitle 신규 앨범의 제목(이름)
     * @param recordID   앨범 생성과 동시에 앨범에 추가할 음원의 ID ( 앨범 생성시 한곡을 자동으로 해당 앨범에 추가 ) nullable
     * @param listener   성공시 동작 리스너
     * @param errr       에러 발생시 동작 리스너
     */
    public static void addAlbum(String albumTitle, String recordID
            , Response.Listener<JSONObject> listener, Response.ErrorListener errr) {
        // Creates an album by GET with the title in the query, so the title must be URL-encoded
        // first.
        String url;
        try {
            // Form encoding: "My Songs" becomes "My+Songs".
            albumTitle = URLEncoder.encode(albumTitle, "UTF-8");
            // make http param
            if (recordID != null)
                url = getBaseUrlWithSuffix("api/album/addalbum") + "?albumTitle=%s&musicID=%s";
            else
                url = getBaseUrlWithSuffix("api/album/addalbum") + "?albumTitle=%s";
            // With a single "%s" in the pattern, String.format ignores the extra recordID
            // argument. Example: "My+Songs" and "r1" give "?albumTitle=My+Songs&musicID=r1".
            url = String.format(url, albumTitle, recordID);
        } catch (UnsupportedEncodingException e) {
            // If encoding fails nothing is sent, and neither listener is called.
            return;
        }
        // send param to server as GET
        RequestQueue queue = RequestManager.getRequestQueue();
        StringRequestJsonObjectResponse stringRequest = new StringRequestJsonObjectResponse(Request.Method.GET,
                url, null, listener, errr);
        queue.add(stringRequest.setTag("tag_addAlbum"));
    }

    /**
     * 해당 음원을 해당 앨범에 추가합니다.
     *
     * @param recordID 추가하려는 음원의 ID
     * @param albumID  음원을 추가하려는 앨범의 ID
     * @param listener 성공시 동작 리스너
     * @param errr     에러 발생시 동작 리스너
     */
    public static void addRecordToAlbum(String recordID, String albumID
            , Response.Listener<String> listener, Response.ErrorListener errr) {

        // make http param
        String url = getBaseUrlWithSuffix("api/album/addmusic") + "?musicID=%s&albumID=%s";
        // Both ids go into the GET query unencoded, in the order musicID then albumID.
        url = String.format(url, recordID, albumID);
        // send param to server as GET
        RequestQueue queue = RequestManager.getRequestQueue();
        StringRequestStringResponse stringRequest = new StringRequestStringResponse(Request.Method.GET,
                url, null, listener, errr);
        queue.add(stringRequest.setTag("tag_addRecordToAlbum"));
    }

    /**
     * 해당 앨범의 이름을 수정합니다
     *
     * @param albumID    앨범의 ID
     * @param albumTitle 앨범의 신규 이름
     * @param listener   성공시 동작 리스너
     * @param errr       에러 발생시 동작 리스너
     */
    public static void editAlbumTitle(String albumID, String albumTitle
            , Response.Listener<String> listener, Response.ErrorListener errr) {
        // make http param
        HashMap<String, String> params = new HashMap<>();
        // Form POST; the title travels in the form params, not in the URL, so it is not
        // URL-encoded here.
        params.put("albumID", albumID);
        params.put("title", albumTitle);
        // send param to server as POST
        RequestQueue queue = RequestManager.getRequestQueue();
        StringRequestStringResponse stringRequest = new StringRequestStringResponse(Request.Method.POST,
                getBaseUrlWithSuffix("api/album/changetitle"), params, listener, errr);
        queue.add(stringRequest.setTag("tag_editAlbumTitle"));
    }

    /**
     * 해당 음원을 해당 앨범에서 삭제합니다.
     *
     * @param albumID  음원을 삭제하려는 앨범의 ID
     * @param recordID 삭제하려는 음원의 ID
     * @param listener 성공시 동작 리스너
     * @param errr     에러 발생시 동작 리스너
     */
    public static void deleteRecordFromAlbum(String albumID, String recordID
            , Response.Listener<String> listener, Response.ErrorListener errr) {
        // make http param
        HashMap<String, String> params = new HashMap<>();
        // The record id is sent under the key "musicID".
        params.put("albumID", albumID);
        params.put("musicID", recordID);
        // send param to server as POST
        RequestQueue queue = RequestManager.getRequestQueue();
        StringRequestStringResponse stringRequest = new StringRequestStringResponse(Request.Method.POST,
                getBaseUrlWithSuffix("api/album/removemusic"), params, listener, errr);
        queue.add(stringRequest.setTag("tag_deleteRecordFromAlbum"));
    }

    /**
     * 해당 앨범을 삭제합니다
     *
     * @param albumID  삭제할 앨범의 ID
     * @param listener 성공시 동작 리스너
     * @param errr     에러 발생시 동작 리스너
     */
    public static void deleteAlbum(String albumID
            , Response.Listener<String> listener, Response.ErrorListener errr) {
        // make http param
        String url = getBaseUrlWithSuffix("api/album/delete") + "?albumID=%s";
        // Uses the multipart request class with GET and a null entity, so the album id travels
        // only in the query string.
        url = String.format(url, albumID);
        RequestQueue queue = RequestManager.getRequestQueue();
        MultiRequestStringResponse stringRequest = new MultiRequestStringResponse(Request.Method.GET,
                url, null, listener, errr);
        queue.add(stringRequest.setTag("tag_deleteAlbum"));
    }

    public static void getFeedList(String from, Response.Listener<JSONArray> listener, Response.ErrorListener errr) {
        // The first type is read at index 0 without a length check, so Config.FEED_TYPES must have
        // at least one entry. With two entries A and B the query starts "?type[]=A&type[]=B".
        String url = "?type[]=" + Config.FEED_TYPES[0];
        for (int i = 1; i < Config.FEED_TYPES.length; i++) {
            url += "&type[]=" + Config.FEED_TYPES[i];
        }
        // from is a String here and is sent only when non-null, so a null from asks for the first
        // page.
        if (from != null)
            url += "&from=" + from;

        RequestQueue queue = RequestManager.getRequestQueue();
        StringRequestJsonArrayResponse stringRequest = new StringRequestJsonArrayResponse(Request.Method.GET,
                String.format(getBaseUrlWithSuffix("api/newsfeed/get/activity") + "%s", url), null, listener, errr);
        queue.add(stringRequest.setTag("tag_getFeedList"));
    }

    public static void getNotificationList(int from, Response.Listener<JSONArray> listener, Response.ErrorListener errr) {
        // The page size is fixed at 15. The loop starts at index 0, so an empty NOTIFICATION_TYPES
        // sends no type[] keys.
        String url = "?from=" + from;
        url += "&count=15";
        for (int i = 0; i < Config.NOTIFICATION_TYPES.length; i++) {
            url += "&type[]=" + Config.NOTIFICATION_TYPES[i];
        }
        // Prints the query to standard output as well as sending it.
        System.out.println(url);

        RequestQueue queue = RequestManager.getRequestQueue();
        StringRequestJsonArrayResponse stringRequest = new StringRequestJsonArrayResponse(Request.Method.GET,
                String.format(getBaseUrlWithSuffix("api/notification/get") + "%s", url), null, listener, errr);
        queue.add(stringRequest.setTag("tag_getNotificationList"));
    }

    public static void checkNotification(String notificationID, Response.Listener<JSONObject> listener, Response.ErrorListener errr) {
        // notificationID is appended raw; the reply is a JSONObject.
        String url = "?notificationID=" + notificationID;

        RequestQueue queue = RequestManager.getRequestQueue();
        StringRequestJsonObjectResponse stringRequest = new StringRequestJsonObjectResponse(Request.Method.GET,
                String.format(getBaseUrlWithSuffix("api/notification/check") + "%s", url), null, listener, errr);
        queue.add(stringRequest.setTag("tag_checkNotification"));
    }

    /**
     * A GET with no parameters; the reply is delivered as a JSONObject.
     */
    public static void setNotificationCount2Zero(Response.Listener<JSONObject> listener, Response.ErrorListener errr) {
        RequestQueue queue = RequestManager.getRequestQueue();
        StringRequestJsonObjectResponse stringRequest = new StringRequestJsonObjectResponse(Request.Method.GET,
                getBaseUrlWithSuffix("api/notification/countToZero"), null, listener, errr);
        queue.add(stringRequest.setTag("tag_setNotificationCountToZero"));
    }

    public static void userRecommendDefault(int count, Response.Listener<JSONArray> listener, Response.ErrorListener errr) {
        // count is the only query parameter.
        String url = "?count=" + count;

        RequestQueue queue = RequestManager.getRequestQueue();
        StringRequestJsonArrayResponse stringRequest = new StringRequestJsonArrayResponse(Request.Method.GET
                , String.format(getBaseUrlWithSuffix("/api/recommend/user/default") + "%s", url), null, listener, errr);
        queue.add(stringRequest.setTag("tag_userRecommendDefault"));
    }

    public static void userArrayFan(ArrayList<String> userIDs, Response.Listener<String> listener, Response.ErrorListener errr) {
        // Each id becomes its own "IDs[]" part, in list order; an empty list sends an entity with
        // no parts, and a null list throws NullPointerException at size().
        MultipartEntity mpe = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

        try {
            for (int i = 0; i < userIDs.size(); i++) {
                // This StringBody constructor declares UnsupportedEncodingException, which is why
                // the loop is wrapped; UTF-8 is always available on Java.
                mpe.addPart("IDs[]", new StringBody(userIDs.get(i), Charset.forName("UTF-8")));
            }
        } catch (UnsupportedEncodingException e) {
        }

        RequestQueue queue = RequestManager.getRequestQueue();
        MultiRequestStringResponse stringrequest = new MultiRequestStringResponse(Request.Method.POST
                , getBaseUrlWithSuffix("/api/user/follow/list"), mpe, listener, errr);
        queue.add(stringrequest.setTag("tag_userFollowList"));
    }

    public static void getMyPage(final String idname, Response.Listener<JSONObject> listener, Response.ErrorListener errr) {
        String idnameTmp = "";
        try {
            // Form encoding, so a space in the name becomes '+'.
            idnameTmp = URLEncoder.encode(idname, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.getStackTrace();
            return;
        } finally {
            // Logs the raw name and the encoded name side by side.
            Logger.info("NETWORK", idname + idnameTmp);
            String url = getBaseUrlWithSuffix("api/user/mypage") + "?idname=%s";
            // The already-encoded name fills the single "%s".
            url = String.format(url, idnameTmp);
            RequestQueue queue = RequestManager.getRequestQueue();
            StringRequestJsonObjectResponse stringRequest = new StringRequestJsonObjectResponse(Request.Method.GET,
                    url, null, listener, errr);
            queue.add(stringRequest.setTag("tag_getMyPage"));
        }
    }

    /**
     * 음원에 좋아요를 표시합니다
     *
     * @param musicID   음원의 ID
     * @param listener 성공시 동작 리스너
     * @param errr     에러 발생시 동작 리스너
     */
    public static void musicLike(String musicID
            , Response.Listener<String> listener, Response.ErrorListener errr) {
        // make http param
        MultipartEntity mpe = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        // Multipart body with one part, "id", holding the music id as UTF-8 text.
        try {
            mpe.addPart("id", new StringBody(musicID, Charset.forName("UTF-8")));
        } catch (UnsupportedEncodingException e) {
        }
        RequestQueue queue = RequestManager.getRequestQueue();
        MultiRequestStringResponse stringRequest = new MultiRequestStringResponse(Request.Method.POST,
                getBaseUrlWithSuffix("api/music/like"), mpe, listener, errr);
        queue.add(stringRequest.setTag("tag_musicLike"));
    }

    /**
     * 음원에 좋아요를 취소합니다
     *
     * @param musicID  음원의 ID
     * @param listener 성공시 동작 리스너
     * @param errr     에러 발생시 동작 리스너
     */
    public static void musicUnLike(String musicID, Response.Listener<String> listener
            , Response.ErrorListener errr) {
        // make http param
        MultipartEntity mpe = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        // Same single-part body as musicLike, sent to the unlike endpoint.
        try {
            mpe.addPart("id", new StringBody(musicID, Charset.forName("UTF-8")));
        } catch (UnsupportedEncodingException e) {
        }
        RequestQueue queue = RequestManager.getRequestQueue();
        MultiRequestStringResponse stringRequest = new MultiRequestStringResponse(Request.Method.POST,
                getBaseUrlWithSuffix("api/music/unlike"), mpe, listener, errr);
        queue.add(stringRequest.setTag("tag_musicUnlike"));
    }

    /**
     * 음원을 재생할 때 조회수를 증가시킵니다
     *
     * @param musicID  음원의 ID
     * @param userID   해당 음원을 조회한 유저의 ID
     * @param listener 성공시 동작 리스너
     * @param errr     에러 발생시 동작 리스너
     */
    public static void musicHit
    (String musicID, String userID, Response.Listener<String> listener, Response.ErrorListener errr) {
        // With either id null the method returns at once: nothing is queued and neither listener
        // is called.
        if (musicID == null || userID == null)
            return;
        // make http param
        MultipartEntity mpe = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        // Two UTF-8 text parts, musicID then userID.
        try {
            mpe.addPart("musicID", new StringBody(musicID, Charset.forName("UTF-8")));
            mpe.addPart("userID", new StringBody(userID, Charset.forName("UTF-8")));
        } catch (UnsupportedEncodingException e) {
        }
        RequestQueue queue = RequestManager.getRequestQueue();
        MultiRequestStringResponse stringRequest = new MultiRequestStringResponse(Request.Method.POST,
                getBaseUrlWithSuffix("api/music/hit"), mpe, listener, errr);
        queue.add(stringRequest.setTag("tag_musicHit"));
    }

    /**
     * 해당 음원을 삭제합니다
     *
     * @param musicID  삭제하려는 음원의 ID
     * @param listener 성공시 동작 리스너
     * @param errr     에러 발생시 동작 리스너
     */
    public static void recordDelete(String musicID
            , Response.Listener<String> listener, Response.ErrorListener errr) {
        // make http param
        MultipartEntity mpe = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        // Single "musicID" part; the request is built in the finally block, after the try has run.
        try {
            mpe.addPart("musicID", new StringBody(musicID, Charset.forName("UTF-8")));
        } catch (UnsupportedEncodingException e) {
        } finally {
            RequestQueue queue = RequestManager.getRequestQueue();
            MultiRequestStringResponse stringRequest = new MultiRequestStringResponse(Request.Method.POST,
                    getBaseUrlWithSuffix("api/music/remove"), mpe, listener, errr);
            queue.add(stringRequest.setTag("tag_recordDelete"));
        }
    }

    /**
     * 음원 파일을 업로드합니다
     *
     * @param audioFile 업로드하려는 음원 파일
     * @param listener  성공시 동작 리스너
     * @param errr      에러 발생시 동작 리스너
     */
    public static void uploadMusicFile(File audioFile
            , Response.Listener<String> listener, Response.ErrorListener errr) {
        MultipartEntity mpe = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        // FileBody opens the file when the entity is written, not here, so the file must still
        // exist when the queue sends the request.
        mpe.addPart("file", new FileBody(audioFile));
        RequestQueue queue = RequestManager.getRequestQueue();
        // The reply is passed on as a String.
        MultiRequestStringResponse stringRequest = new MultiRequestStringResponse(Request.Method.POST,
                getBaseUrlWithSuffix("api/upload/music/file"), mpe, listener, errr);
        queue.add(stringRequest.setTag("tag_uploadMusicFile"));
    }

    /**
     * 음원 이미지를 업로드합니다
     *
     * @param filePath 배경 이미지 파일의 주소
     * @param listener 성공시 동작 리스너
     * @param errr     에러 발생시 동작 리스너
     */
    public static void uploadMusicImage(String filePath
            , Response.Listener<String> listener, Response.ErrorListener errr) {
        MultipartEntity mpe = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        // new File throws NullPointerException for a null path before any request is built.
        mpe.addPart("file", new FileBody(new File(filePath)));
        RequestQueue queue = RequestManager.getRequestQueue();
        MultiRequestStringResponse stringRequest = new MultiRequestStringResponse(Request.Method.POST,
                getBaseUrlWithSuffix("api/upload/music/image"), mpe, listener, errr);
        queue.add(stringRequest.setTag("tag_uploadMusicImage"));
    }

    /**
     * 음원 정보를 서버에 등록합니다
     *
     * @param title    음원의 이름
     * @param user     음원 업로더의 ID
     * @param image    음원 배경 이미지의 url
     * @param file     음원의 url
     * @param video    음원 동영상(youtube)
     * @param hashtag  음원에 사용된 해시태그들의 arraylist
     * @param listener 성공시 동작 리스너
     * @param errr     에러 발생시 동작 리스너
     */
    public static void uploadRecord(String title, String user, String image, String file, String description
            , ArrayList<String> hashtag, String video, int genre, String buy, int open, int license
            , Response.Listener<String> listener, Response.ErrorListener errr) {
        // build parameter json
        JSONObject jsonObject2 = new JSONObject();
        // Body keys: title, user, image, file, description, video, genre, buy, public, license,
        // and hashtag when given.
        try {
            jsonObject2.put("title", title);
            jsonObject2.put("user", user);
            // A null image is sent as "", so the image key is always present.
            if (image == null)
                jsonObject2.put("image", "");
            else
                jsonObject2.put("image", image);
            jsonObject2.put("file", file);
            jsonObject2.put("description", description);
            // make video json
            JSONObject videoObject = new JSONObject();
            // video is nested as {"youtube": video}; with a null video that put removes the key,
            // leaving "video":{}.
            videoObject.put("youtube", video);
            // put video json into param
            jsonObject2.put("video", videoObject);
            // The ints go out as strings: genre 3 is sent as "3", and open is sent under the key
            // "public".
            jsonObject2.put("genre", String.valueOf(genre));
            jsonObject2.put("buy", buy);
            jsonObject2.put("public", String.valueOf(open));
            jsonObject2.put("license", String.valueOf(license));
            // hashtag is sent as the array's JSON text inside a string, not as a nested array:
            // ["a","b"] is sent as "[\"a\",\"b\"]".
            if (hashtag != null) {
                // make hashtag array
                JSONArray jsonArray = new JSONArray(hashtag);
                // put hashtag array into param
                jsonObject2.put("hashtag", jsonArray.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        } finally {
            // send json as post
            RequestQueue queue = RequestManager.getRequestQueue();
            // The JSON object is POSTed and the reply is passed on as a String.
            JsonObjectRequestStringResponse stringRequest = new JsonObjectRequestStringResponse(Request.Method.POST,
                    getBaseUrlWithSuffix("api/upload/music/upload"), jsonObject2, listener, errr);
            queue.add(stringRequest.setTag("tag_uploadRecord"));
        }
    }

    /**
     * Same body as uploadRecord except that the id goes under "id" and there are no "user" or
     * "file" keys; it is POSTed to the update endpoint.
     */
    public static void editRecord(String musicID, String title, String image, String description
            , ArrayList<String> hashtag, String video, int genre, String buy, int open, int license, Response.Listener<String> listener, Response.ErrorListener errr) {
        // build parameter json
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("title", title);
            jsonObject.put("id", musicID);
            // Null image becomes "", as in uploadRecord.
            if (image == null) {
                jsonObject.put("image", "");
            } else {
                jsonObject.put("image", image);
            }

            jsonObject.put("description", description);
            // make video json
            JSONObject videoObject = new JSONObject();
            videoObject.put("youtube", video);
            // put video json into param
            jsonObject.put("video", videoObject);
            jsonObject.put("genre", String.valueOf(genre));
            jsonObject.put("buy", buy);
            jsonObject.put("public", String.valueOf(open));
            jsonObject.put("license", String.valueOf(license));
            // Same stringified hashtag array as uploadRecord.
            if (hashtag != null) {
                // make hashtag array
                JSONArray jsonArray = new JSONArray(hashtag);
                // put hashtag array into param
                jsonObject.put("hashtag", jsonArray.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        } finally {
            // send json as post
            RequestQueue queue = RequestManager.getRequestQueue();
            JsonObjectRequestStringResponse stringRequest = new JsonObjectRequestStringResponse(Request.Method.POST,
                    getBaseUrlWithSuffix("api/upload/music/update"), jsonObject, listener, errr);
            queue.add(stringRequest.setTag("tag_editRecord"));
        }
    }

    public static void uploadUserSetting(String id
            , String name, String idname, String description, String profile, String cover
            , Response.Listener<JSONObject> listener, Response.ErrorListener errr) {
        // "_id" is always put, even when null, since HashMap accepts null values; every other
        // field is added only when non-null. Example: name "Ann" with the rest null sends just _id
        // and name.
        HashMap<String, String> params = new HashMap<>();
        params.put("_id", id);
        if (name != null)
            params.put("name", name);
        if (idname != null)
            params.put("idname", idname);
        if (description != null)
            params.put("description", description);
        if (profile != null)
            params.put("profile", profile);
        if (cover != null)
            params.put("cover", cover);
        RequestQueue queue = RequestManager.getRequestQueue();

        // Form POST to the full settings endpoint; the reply is delivered as a JSONObject.
        StringRequestJsonObjectResponse stringRequest2
                = new StringRequestJsonObjectResponse(Request.Method.POST,
                getBaseUrlWithSuffix("api/upload/userSetting"), params, listener, errr);
        queue.add(stringRequest2.setTag("tag_uploadUserSetting"));
    }

    public static void updateNotificationSetting(JSONObject settingObject,
                                                 Response.Listener<String> listener, Response.ErrorListener errr) {
        // The caller's JSON object is posted as given, with no keys added here.
        RequestQueue queue = RequestManager.getRequestQueue();
        JsonObjectRequestStringResponse stringRequest
                = new JsonObjectRequestStringResponse(Request.Method.POST,
                getBaseUrlWithSuffix("api/setting/post/notification/change"),
                settingObject, listener, errr);
        queue.add(stringRequest.setTag("tag_updateNotificationSetting"));
    }

    /**
     * Replaces the user's web links (homepage and social accounts) with the given ones.
     */
    public static void uploadUserWebsite(String id, JSONObject website,
                                         Response.Listener<JSONObject> listener, Response.ErrorListener errr) {
        // Delegates with part "website": the body key, the path suffix and the tag suffix are all
        // "website".
        uploadUserSettingPart(id, "website", website, listener, errr);
    }

    /**
     * Replaces the user's artist info: activity_type, gender, genre ids and instrument ids.
     */
    public static void uploadUserArtist(String id, JSONObject artist,
                                        Response.Listener<JSONObject> listener, Response.ErrorListener errr) {
        // Same delegation with part "artist", so the request goes to
        // api/upload/userSetting/artist.
        uploadUserSettingPart(id, "artist", artist, listener, errr);
    }

    /**
     * Posts {"_id": id, part: value} to api/upload/userSetting/part; the reply is the user.
     */
    private static void uploadUserSettingPart(String id, String part, JSONObject value,
                                              Response.Listener<JSONObject> listener, Response.ErrorListener errr) {
        // part serves three purposes. With part "artist" the body is {"_id":id,"artist":{...}},
        // the URL ends in api/upload/userSetting/artist, and the tag is
        // "tag_uploadUserSetting_artist".
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("_id", id);
            jsonObject.put(part, value);
        } catch (JSONException e) {
            Logger.error(TAG, e);
            return;
        }
        RequestQueue queue = RequestManager.getRequestQueue();
        JsonObjectRequestJsonObjectResponse request = new JsonObjectRequestJsonObjectResponse(Request.Method.POST,
                getBaseUrlWithSuffix("api/upload/userSetting/" + part), jsonObject, listener, errr);
        queue.add(request.setTag("tag_uploadUserSetting_" + part));
    }

    /**
     * Sets a new password. An account made through Facebook has none yet, and sends "" as the old
     * one.
     */
    public static void updatePassword(String oldPassword, String newPassword,
                                      Response.Listener<String> listener, Response.ErrorListener errr) {
        // Form POST with both passwords as fields; the reply is a String.
        HashMap<String, String> params = new HashMap<>();
        params.put("oldPassword", oldPassword);
        params.put("newPassword", newPassword);
        RequestQueue queue = RequestManager.getRequestQueue();
        StringRequestStringResponse stringRequest = new StringRequestStringResponse(Request.Method.POST,
                getBaseUrlWithSuffix("api/user/password"), params, listener, errr);
        queue.add(stringRequest.setTag("tag_updatePassword"));
    }

    /**
     * Comments on a user's discussion board, newest first, 20 a page.
     */
    public static void getDiscussion(String userID, int from, Response.Listener<JSONArray> listener, Response.ErrorListener errr) {
        // userID is inserted raw; from is the page offset.
        String url = getBaseUrlWithSuffix("api/discussion/get") + "?userID=%s&from=%d";
        url = String.format(url, userID, from);
        RequestQueue queue = RequestManager.getRequestQueue();
        StringRequestJsonArrayResponse stringRequest = new StringRequestJsonArrayResponse(Request.Method.GET, url, null, listener, errr);
        queue.add(stringRequest.setTag("tag_getDiscussion"));
    }

    /**
     * Writes on a user's discussion board; tag holds the mentioned users' ids ("" for none).
     */
    public static void writeDiscussion(String userID, String comment, List<String> tag,
                                       Response.Listener<JSONObject> listener, Response.ErrorListener errr) {
        // Body {"userID", "text", "tag"}; tag must be non-null because mentionIds iterates over
        // it.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userID", userID);
            jsonObject.put("text", comment);
            jsonObject.put("tag", mentionIds(tag));
        } catch (JSONException e) {
            Logger.error(TAG, e);
            return;
        }
        RequestQueue queue = RequestManager.getRequestQueue();
        JsonObjectRequestJsonObjectResponse request = new JsonObjectRequestJsonObjectResponse(Request.Method.POST,
                getBaseUrlWithSuffix("api/discussion/write"), jsonObject, listener, errr);
        queue.add(request.setTag("tag_writeDiscussion"));
    }

    /** The mentioned users' ids as sent with a comment: "" (no user) becomes null. */
    private static JSONArray mentionIds(List<String> ids) {
        // JSONObject.NULL is the sentinel that org.json writes as null: ["", "u7"] becomes
        // [null,"u7"]. A null element in the list throws NullPointerException at equals.
        JSONArray tags = new JSONArray();
        for (String id : ids) {
            tags.put(id.equals("") ? JSONObject.NULL : id);
        }
        return tags;
    }

    /**
     * Removes one of the session user's own comments from a user's discussion board.
     */
    public static void removeDiscussion(String userID, String commentID,
                                        Response.Listener<String> listener, Response.ErrorListener errr) {
        // Form POST naming the board owner and the comment's "_id".
        HashMap<String, String> params = new HashMap<>();
        params.put("userID", userID);
        params.put("_id", commentID);
        RequestQueue queue = RequestManager.getRequestQueue();
        StringRequestStringResponse stringRequest = new StringRequestStringResponse(Request.Method.POST,
                getBaseUrlWithSuffix("api/discussion/remove"), params, listener, errr);
        queue.add(stringRequest.setTag("tag_removeDiscussion"));
    }

    /**
     * The events the service has posted.
     */
    public static void getEvents(Response.Listener<JSONArray> listener, Response.ErrorListener errr) {
        // GET with no parameters; the reply is delivered as a JSONArray.
        RequestQueue queue = RequestManager.getRequestQueue();
        StringRequestJsonArrayResponse stringRequest = new StringRequestJsonArrayResponse(Request.Method.GET,
                getBaseUrlWithSuffix("api/event/list"), null, listener, errr);
        queue.add(stringRequest.setTag("tag_getEvents"));
    }

    /**
     * An event's comments, newest first, 20 a page from skip.
     */
    public static void getEventComments(String eventID, int skip, Response.Listener<JSONArray> listener, Response.ErrorListener errr) {
        // The skip argument is sent under the key "from".
        String url = getBaseUrlWithSuffix("api/event/comment/get") + "?eventID=%s&from=%d";
        url = String.format(url, eventID, skip);
        RequestQueue queue = RequestManager.getRequestQueue();
        StringRequestJsonArrayResponse stringRequest = new StringRequestJsonArrayResponse(Request.Method.GET, url, null, listener, errr);
        queue.add(stringRequest.setTag("tag_getEventComments"));
    }

    /**
     * Comments on an event as userID; mentions holds the mentioned users' ids ("" for none).
     */
    public static void postEventComment(String userID, String eventID, String text, List<String> mentions,
                                        Response.Listener<JSONObject> listener, Response.ErrorListener errr) {
        // Same body shape as writeDiscussion plus eventID; mentions must be non-null.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userID", userID);
            jsonObject.put("eventID", eventID);
            jsonObject.put("text", text);
            jsonObject.put("tag", mentionIds(mentions));
        } catch (JSONException e) {
            Logger.error(TAG, e);
            return;
        }
        RequestQueue queue = RequestManager.getRequestQueue();
        JsonObjectRequestJsonObjectResponse request = new JsonObjectRequestJsonObjectResponse(Request.Method.POST,
                getBaseUrlWithSuffix("api/event/comment/write"), jsonObject, listener, errr);
        queue.add(request.setTag("tag_postEventComment"));
    }

    /**
     * Removes one of userID's own comments from an event.
     */
    public static void deleteEventComment(String eventID, String commentID, String userID,
                                          Response.Listener<String> listener, Response.ErrorListener errr) {
        // JSON body with eventID, "_id" and userID; the reply is a String.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("eventID", eventID);
            jsonObject.put("_id", commentID);
            jsonObject.put("userID", userID);
        } catch (JSONException e) {
            Logger.error(TAG, e);
            return;
        }
        RequestQueue queue = RequestManager.getRequestQueue();
        JsonObjectRequestStringResponse request = new JsonObjectRequestStringResponse(Request.Method.POST,
                getBaseUrlWithSuffix("api/event/comment/remove"), jsonObject, listener, errr);
        queue.add(request.setTag("tag_deleteEventComment"));
    }

    /**
     * Adds the hashtag to the session user's liked tags.
     */
    public static void likeHashtag(String tag, Response.Listener<String> listener, Response.ErrorListener errr) {
        // likeHashtag and unlikeHashtag differ only in path; both share the tag "tag_hashtagLike",
        // so cancelAll with that tag drops pending likes and unlikes together.
        hashtagLike("api/hashtag/like", tag, listener, errr);
    }

    /**
     * Takes the hashtag off the session user's liked tags.
     */
    public static void unlikeHashtag(String tag, Response.Listener<String> listener, Response.ErrorListener errr) {
        hashtagLike("api/hashtag/unlike", tag, listener, errr);
    }

    /**
     * Form POST with the single key "tag" to the given relative path.
     */
    private static void hashtagLike(String path, String tag, Response.Listener<String> listener, Response.ErrorListener errr) {
        HashMap<String, String> params = new HashMap<>();
        params.put("tag", tag);
        RequestQueue queue = RequestManager.getRequestQueue();
        StringRequestStringResponse stringRequest = new StringRequestStringResponse(Request.Method.POST,
                getBaseUrlWithSuffix(path), params, listener, errr);
        queue.add(stringRequest.setTag("tag_hashtagLike"));
    }

    /**
     * The session user's playlist: count records from position from.
     */
    public static void getPlaylist(int from, int count, Response.Listener<JSONArray> listener, Response.ErrorListener errr) {
        // Both paging values are formatted as decimal integers.
        String url = getBaseUrlWithSuffix("api/playlist/get") + "?from=%d&count=%d";
        url = String.format(url, from, count);
        RequestQueue queue = RequestManager.getRequestQueue();
        StringRequestJsonArrayResponse stringRequest = new StringRequestJsonArrayResponse(Request.Method.GET, url, null, listener, errr);
        queue.add(stringRequest.setTag("tag_getPlaylist"));
    }

    /**
     * Removes the records with the given ids from the session user's playlist.
     */
    public static void deletePlaylist(JSONArray ids, Response.Listener<String> listener, Response.ErrorListener errr) {
        // Body is {"ids": ids}, with the caller's array as the value.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ids", ids);
        } catch (JSONException e) {
            Logger.error(TAG, e);
            return;
        }
        RequestQueue queue = RequestManager.getRequestQueue();
        JsonObjectRequestStringResponse request = new JsonObjectRequestStringResponse(Request.Method.POST,
                getBaseUrlWithSuffix("api/playlist/delete"), jsonObject, listener, errr);
        queue.add(request.setTag("tag_deletePlaylist"));
    }

    /**
     * Same multipart shape as uploadMusicImage, with one "file" part, sent to the profile
     * endpoint.
     */
    public static void uploadUserProfile(String filePath,
                                         Response.Listener<String> listener, Response.ErrorListener errr) {
        MultipartEntity mpe = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        mpe.addPart("file", new FileBody(new File(filePath)));
        RequestQueue queue = RequestManager.getRequestQueue();
        MultiRequestStringResponse stringRequest = new MultiRequestStringResponse(Request.Method.POST,
                getBaseUrlWithSuffix("api/upload/user/profile"), mpe, listener, errr);
        queue.add(stringRequest.setTag("tag_uploadUserProfile"));
    }

    /**
     * Identical to uploadUserProfile except for the endpoint and the tag.
     */
    public static void uploadUserCover(String filePath,
                                       Response.Listener<String> listener, Response.ErrorListener errr) {
        MultipartEntity mpe = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        mpe.addPart("file", new FileBody(new File(filePath)));
        RequestQueue queue = RequestManager.getRequestQueue();
        MultiRequestStringResponse stringRequest = new MultiRequestStringResponse(Request.Method.POST,
                getBaseUrlWithSuffix("api/upload/user/cover"), mpe, listener, errr);
        queue.add(stringRequest.setTag("tag_uploadUserCover"));
    }

    // Facebook Token
    public static void facebook(String fbToken, Response.Listener<JSONObject> listener, Response.ErrorListener errr) {
        // Body {"access_token": fbToken}; a JSONException is only printed, and the request is
        // still sent.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("access_token", fbToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestQueue queue = RequestManager.getRequestQueue();
        // Uses Volley's own JsonObjectRequest, which sends the object as a JSON body and parses
        // the reply as a JSONObject.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                getBaseUrlWithSuffix("api/user/facebooktoken"), jsonObject, listener, errr);
        queue.add(jsonObjectRequest.setTag("tag_facebook"));

    }

    // send the device token to the server
    public static void androidToken(String token, Response.Listener<String> listener, Response.ErrorListener errr) {
        // Single UTF-8 "token" part, posted as multipart.
        MultipartEntity mpe = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            mpe.addPart("token", new StringBody(token, Charset.forName("UTF-8")));
        } catch (UnsupportedEncodingException e) {
            e.getStackTrace();
        }
        RequestQueue queue = RequestManager.getRequestQueue();
        MultiRequestStringResponse stringRequest = new MultiRequestStringResponse(Request.Method.POST
                , getBaseUrlWithSuffix("api/user/android/token"), mpe, listener, errr);
        queue.add(stringRequest.setTag("tag_androidToken"));
    }

    /**
     * @param id       신고대상의 id값
     * @param type     신고 대상의 종류
     * @param status   신고 사유
     * @param listener 성공시
     * @param errr     에러발생시
     */
    public static void sendReport(String id, String type, int status, Response.Listener<String> listener, Response.ErrorListener errr) {
        // Three text parts; status is sent as its decimal text, so 3 becomes "3".
        MultipartEntity mpe = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            mpe.addPart("id", new StringBody(id, Charset.forName("UTF-8")));
            mpe.addPart("type", new StringBody(type, Charset.forName("UTF-8")));
            mpe.addPart("status", new StringBody(Integer.toString(status), Charset.forName("UTF-8")));
        } catch (UnsupportedEncodingException e) {
            e.getStackTrace();
        }
        RequestQueue queue = RequestManager.getRequestQueue();
        MultiRequestStringResponse stringRequest = new MultiRequestStringResponse(Request.Method.POST
                , getBaseUrlWithSuffix("api/report/post/add"), mpe, listener, errr);
        queue.add(stringRequest.setTag("tag_sendReport"));
    }

    /**
     * Takes an absolute URL, which is not passed through getBaseUrlWithSuffix.
     */
    public static void downloadBitmap(String url, Response.Listener<Bitmap> listener) {
        // In Volley, max width and height 0 mean no downscaling, and a null decode config leaves
        // the platform default. The null error listener means a failed download reaches no
        // callback.
        ImageRequest imageRequest = new ImageRequest(url, listener, 0, 0, null, null);
        RequestManager.getRequestQueue().add(imageRequest.setTag("tag_downloadBitmap"));
    }

    public static void requestBanner(
            Response.Listener<JSONObject> listener, Response.ErrorListener errr) {

        // Maps the device language to the banner language: "ko" stays "ko", "zh" becomes "cn", and
        // any other language falls back to "en". A Chinese-language device sends "?language=cn".
        String url = getBaseUrlWithSuffix("api/app/banner/single");
        String appLanguage = "en";
        switch (Locale.getDefault().getLanguage()) {
            case "ko":
                appLanguage = "ko";
                break;
            case "zh":
                appLanguage = "cn";
                break;
        }
        url += "?language=" + appLanguage;
        // This request is enqueued without a tag, so a cancelAll by tag does not reach it.
        RequestManager.getRequestQueue().add(
                new StringRequestJsonObjectResponse(Request.Method.GET, url, null, listener, errr));
    }
}
