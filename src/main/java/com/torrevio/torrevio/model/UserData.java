package com.torrevio.torrevio.model;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.torrevio.torrevio.network.Network;
import com.torrevio.torrevio.util.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Profile of one user parsed from server JSON. An instance that finishes parsing puts itself in
 * mapUsers under its userID and replaces any earlier instance with that ID.
 */
public class UserData implements Serializable {
	private final String TAG = "UserData";	// 디버깅용 태그 변수
	
	/**
	 * Keyed by userID. The last put wins, so the entry is whichever instance was most recently
	 * parsed, followed or given albums.
	 */
	public static HashMap<String, UserData> mapUsers = new HashMap<String, UserData>();	// 방문한 사용자 캐쉬를 위한 해쉬맵
	
	public String userID;		// 사용자 ID 변수
	public String email;		// 사용자 이메일 변수
	public String idname;		// 사용자 ID(닉네임) 변수
	public String name;			// 사용자 이름 변수
	public String cover;		// 사용자 커버 이미지 URL 변수
	public String profile;		// 사용자 프로필 이미지 URL 변수
	public String description;	// 사용자 소개글 변수
	public boolean isFan;		// 팬(Follower) 여부
	
	public int totalHit;			// 총 재생회수 변수
	public int totalAlbum;			// 총 앨범수 변수  
	public int totalLike;			// 총 즐겨찾기(좋아요) 수 변수 
	public int totalNotification;	// 알림 수
	public int totalRecord;			// 총 레코드수 변수
	public int totalFollowing;		// 총 팔로우(Following)수 변수
	public int totalFollower;		// 총 팬(Follower)수 변수 
	public String twitter;			// 사용자 트위터 아이디 변수
	public String facebook;			// 사용자 페이스북 아이디 변수
	public String homepage;			// 사용자 홈페이지 주소 변수
	public String lastLogin;		// 사용자 최종 로그인 변수
	public String updatedAt;		// 사용자 정보 업데이트 변수
	public String createdAt;		// 사용자 생성된 일자 변수
	public String activityType = "";	// artist: "1" solo, "2" group
	public String gender = "";			// artist: "1" male, "2" female, "3" mixed
	public ArrayList<Integer> genres = new ArrayList<Integer>();		// artist genre ids
	public ArrayList<Integer> instruments = new ArrayList<Integer>();	// artist instrument ids
	
	public ArrayList<AlbumData> albums = new ArrayList<AlbumData>();	// 사용자의 앨범 모음 변수 
	private boolean isProcess = false;									// 팔로우(팬) 등록 및 해제 과정시 연타 방지를 위한 변수

	
	/**
	 * UserData new 생성시 파라미터가 없는 기본 생성자 메서드
	 */
	public UserData(){
	}

	/**
	 * UserData new 생성시 사용자 정보의 JsonObject를 파라미터로 넘겨주는 생성자 메서드 
	 * @param userJsonObject 사용자 정보가 담긴 서버로 부터 수신한 JsonObject
	 * @throws JSONException
	 */
	public UserData(JSONObject userJsonObject) throws JSONException {
		super();
		// Every failure below is caught and logged, so the constructor never actually throws. The
		// object is left half filled and, because the cache put is the last step, it is not
		// cached.
		try {
			Gson gson = new Gson();
						
			
			if (userJsonObject.has("email")){
				this.email = userJsonObject.getString("email");
			}
			
			// _id, idname, name, cover and profile are required, and getString throws when one is
			// missing. userID must be set before the stat and setting blocks compare it with the
			// logged-in user.
			this.userID = userJsonObject.getString("_id");
			this.idname = userJsonObject.getString("idname");
			this.name = userJsonObject.getString("name");
			this.cover = userJsonObject.getString("cover");
			this.profile = userJsonObject.getString("profile");
			
			if (userJsonObject.has("description")){
				this.description = userJsonObject.getString("description");
			}
			
			// A description that is empty or one character long gets a default. For example, name
			// "Kim" gives "Hi, this is Kim's Page!".
			if(this.description == null || this.description.length() < 2){
				this.description = "Hi, this is " + this.name + "'s Page!";
			}
			
			if(userJsonObject.has("isFan")){
				this.isFan = userJsonObject.getBoolean("isFan");
			}

					
			if (userJsonObject.has("stat")){
				JSONObject userStatJsonObject = userJsonObject.getJSONObject("stat");				
				if (userStatJsonObject.has("total_hit")){
					this.totalHit = userStatJsonObject.getInt("total_hit");
				}				
				if (userStatJsonObject.has("album")){
					this.totalAlbum = userStatJsonObject.getInt("album");
				}				
				if (userStatJsonObject.has("like")){
					this.totalLike = userStatJsonObject.getInt("like");
				}				
				if (userStatJsonObject.has("notificationCount")){
					this.totalNotification = userStatJsonObject.getInt("notificationCount");
				}				
				if (userStatJsonObject.has("record_public")){					
					this.totalRecord = userStatJsonObject.getInt("record_public");
				}				
				// For the logged-in user's own profile the total includes private records, e.g.
				// public 3 and private 2 give 5. Both keys must exist here, or parsing stops
				// before the cache put.
				if(AuthUserData.isLoggedIn() && AuthUserData.userData.userID.equals(this.userID)){
					// 접속한 유저가 로그인 된 경우인데, 공개 레코드와 공개되지않은 레코드를 모두 합산한다.
					this.totalRecord = userStatJsonObject.getInt("record_public") + userStatJsonObject.getInt("record_private");
				}		
				
				if (userStatJsonObject.has("following")){
					this.totalFollowing = userStatJsonObject.getInt("following");
				}				
				if (userStatJsonObject.has("follower")){
					this.totalFollower = userStatJsonObject.getInt("follower");
				}
				
					
			}
						
			JSONObject artist = userJsonObject.optJSONObject("artist");
			if (artist != null) {
				this.activityType = artist.optString("activity_type");
				this.gender = artist.optString("gender");
				for (int i = 0; i < artist.getJSONArray("genre").length(); i++) {
					this.genres.add(artist.getJSONArray("genre").getInt(i));
				}
				for (int i = 0; i < artist.getJSONArray("instrument").length(); i++) {
					this.instruments.add(artist.getJSONArray("instrument").getInt(i));
				}
			}

			// website and date are required objects. A missing one ends parsing before the cache
			// put.
			JSONObject userWebJsonObject = userJsonObject.getJSONObject("website");			
			if (userWebJsonObject.has("twitter")){
				this.twitter = userWebJsonObject.getString("twitter");
			}
				
			if (userWebJsonObject.has("facebook")){
				this.facebook = userWebJsonObject.getString("facebook");
			}
			
			if (userWebJsonObject.has("homepage")){
				this.homepage = userWebJsonObject.getString("homepage");
			}
								
			JSONObject userDateJsonObject = userJsonObject.getJSONObject("date");			
			if (userDateJsonObject.has("last_login")){
				this.lastLogin = userDateJsonObject.getString("last_login");
			}
			
			if (userDateJsonObject.has("updated_at")){
				this.updatedAt = userDateJsonObject.getString("updated_at");
			}				
			if (userDateJsonObject.has("created_at")){
				this.createdAt = userDateJsonObject.getString("created_at");
			}
												
			if (userJsonObject.has("setting")){
				
				// 알림 설정 정보 
				if(AuthUserData.isLoggedIn() && AuthUserData.userData.userID.equals(this.userID)){
										
					// These flags are global on AuthUserData and are written only from the
					// logged-in user's own data. notification, email and push_alarm must all
					// exist.
					JSONObject userSettingJsonObject = userJsonObject.getJSONObject("setting");
					JSONObject userNotificationJsonObject = userSettingJsonObject.getJSONObject("notification");
					
					JSONObject userNotiEmailJsonObject = userNotificationJsonObject.getJSONObject("email");   // 이메일 알림 정보
					
					JSONObject userNotiPushAlarmJsonObject = userNotificationJsonObject.getJSONObject("push_alarm"); // 푸쉬 알림 정보 
					
					if(userNotiPushAlarmJsonObject.has("record_like")){
						// Any nonzero value turns a flag on: 0 gives false, and 1 or 2 gives true.
						// A key that is absent keeps the previous setting.
						AuthUserData.settingNotiLike = (userNotiPushAlarmJsonObject.getInt("record_like") == 0) ? false : true;
					}

					if(userNotiPushAlarmJsonObject.has("record_comment")){
						AuthUserData.settingNotiComment = (userNotiPushAlarmJsonObject.getInt("record_comment") == 0) ? false : true;
					}

					if(userNotiPushAlarmJsonObject.has("record_tag")){
						AuthUserData.settingNotiMention = (userNotiPushAlarmJsonObject.getInt("record_tag") == 0) ? false : true;
					}
					
					if(userNotiPushAlarmJsonObject.has("user_fan")){
						AuthUserData.settingNotiFan = (userNotiPushAlarmJsonObject.getInt("user_fan") == 0) ? false : true;
					}
				}						
			}			
				
			mapUsers.put(userID, this);		// 사용자를 캐쉬에 저장하기 위한 맵	 (사용자 캐쉬)		
		}
		catch(Exception user_e){
			user_e.getStackTrace();
			Logger.debug("User.js", "error: " + user_e);
		}
	}
	
	
	/**
	 * 사용자 정보 JSONObject를 리턴하는 메서드  
	 * @return 사용자의 정보 JSONObject
	 */
	public JSONObject toJSONObject() {
		// Rebuilds the server layout so the result can go back into the constructor. org.json
		// drops any key whose value is null.
		JSONObject jsonReturn = new JSONObject();
		try {
			jsonReturn.put("_id", this.userID);
			jsonReturn.put("email", this.email);
			jsonReturn.put("idname", this.idname);
			jsonReturn.put("name", this.name);
			jsonReturn.put("cover", this.cover);
			jsonReturn.put("profile", this.profile);
			jsonReturn.put("description", this.description);
			jsonReturn.put("isFan", this.isFan);
			
			JSONObject userStatJsonObject = new JSONObject();
			userStatJsonObject.put("total_hit", this.totalHit);
			userStatJsonObject.put("album", this.totalAlbum);
			userStatJsonObject.put("like", this.totalLike);
			userStatJsonObject.put("notificationCount", this.totalNotification);
			// Both record keys carry the combined total and record_private is 0, so reparsing
			// gives the same number back, e.g. 5 becomes 5 + 0.
			userStatJsonObject.put("music", this.totalRecord);
			userStatJsonObject.put("record_public", this.totalRecord);
			userStatJsonObject.put("record_private", 0);
			userStatJsonObject.put("following", this.totalFollowing);
			userStatJsonObject.put("follower", this.totalFollower);
			jsonReturn.put("stat", userStatJsonObject);
			
			JSONObject userWebJsonObject = new JSONObject();
			userWebJsonObject.put("twitter", this.twitter);
			userWebJsonObject.put("facebook", this.facebook);
			userWebJsonObject.put("homepage", this.homepage);
			jsonReturn.put("website", userWebJsonObject);
			
			JSONObject userDateJsonObject = new JSONObject();
			userDateJsonObject.put("last_login", this.lastLogin);
			userDateJsonObject.put("updated_at", this.updatedAt);
			userDateJsonObject.put("created_at", this.createdAt);
			jsonReturn.put("date", userDateJsonObject);
			jsonReturn.put("artist", new JSONObject().put("activity_type", this.activityType).put("gender", this.gender)
					.put("genre", new JSONArray(this.genres)).put("instrument", new JSONArray(this.instruments)));
			
		}
		catch(Exception user_e){
			user_e.getStackTrace();
			Logger.debug("User.js", "error: " + user_e);
		}
		
		return jsonReturn;
	}

	/**
	 * 앨범 목록 정보를 담은 JsonArray로부터 앨범 리스트를 셋팅하는 메서드
	 * @param albumJsonArray 사용자의 앨범 목록을 담은 JsonArray
	 * @throws JSONException
	 */
	public void setAlbums(JSONArray albumJsonArray) throws JSONException{
		
		try{			
			JSONObject albumJsonObject;
			AlbumData albumItem;
			// Appends without clearing, so a second call adds the same albums again. On failure
			// the albums added so far stay and cached() is skipped.
			for(int i = 0 ; i < albumJsonArray.length() ; i++){
				albumJsonObject = albumJsonArray.getJSONObject(i);
				albumItem = new AlbumData(albumJsonObject);
				albums.add(albumItem);
			}
			cached();
		}
		catch(Exception album_e){
			album_e.getStackTrace();
		}		
	}	
	
	/**
	 * 팬(Follower) 추가 및 해제 눌렀을 때
	 */
	public boolean clickFollow(){		
		// isFan and the follower count flip at once, before the server answers, and flip back if
		// it fails. Later clicks return false until a callback clears isProcess.
		if(isProcess == false){			
			isProcess = true;			
			
			if(isFan == true){			
				// 팬 취소 과정			
				isFan = false;
				totalFollower--;				
				Network.unFollow(userID, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// 성공
						isProcess = false;						
					}
			    }, new Response.ErrorListener() {
			        @Override
			        public void onErrorResponse(VolleyError error) {
			        	// 실패
			            isFan = true;
			            totalFollower++;
			            cached();
			            isProcess = false;
			        }
			    });				
			}
			else {				
				// 팬 추가 과정
				isFan = true;
				totalFollower++;
				Network.follow(userID, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// 성공
						isProcess = false;
					}
			    }, new Response.ErrorListener() {
			        @Override
			        public void onErrorResponse(VolleyError error) {
			        	// 실패
			        	isFan = false;
			        	totalFollower--;
			        	cached();
			        	isProcess = false;
			        }
			    });
			}
			
			cached();
			
			return true;			
		}		
		else {
			// 연타 방지를 위해 연속 클릭 방지
			cached();
			return false;	
		}		
	}
	
	public boolean isLoggedIn(){
		if(this.userID != null){
			return true;
		}
		else {
			return false;
		}
	}
	
	public static boolean isCached(JSONObject userJsonObject) throws JSONException{
		boolean isCached = false;
		
		try {
			// A missing _id is swallowed and reported as not cached.
			String userID = userJsonObject.getString("_id");
			if(mapUsers.containsKey(userID)){
				isCached = true;
			}
		}
		catch(Exception cached_e){
			cached_e.getStackTrace();
		}
		
		return isCached;
	}

	public void cached(){		
		// Removing and then putting leaves the same entry as a plain put: this instance becomes
		// the cached one for its userID.
		if(mapUsers.containsKey(userID)){			
			mapUsers.remove(userID);
			mapUsers.put(userID, this);			
		}
		else {			
			mapUsers.put(userID, this);
		}		
	}

}
