/*
 * Holds one flat set of string constants that name network requests, loosely grouped by feature:
 * my page, follow lists, albums, records, comments, uploads, login, session and notifications. The
 * class has no state and no methods, so there is no call order to keep; callers only read the
 * values.
 */
package com.torrevio.torrevio.network;

/**
 * Each value is "tag_" followed by a short camelCase name, and no two values in the class are
 * equal; a new constant should keep both, so that one tag still stands for exactly one kind of
 * request.
 */
public class NetworkTags {	
	/**
	 * These fields are public static final String literals, so Java copies their values into every
	 * class that reads them when that class is compiled; changing a value here means rebuilding
	 * those classes as well.
	 */
	public final static String TAG_REQUEST_GET_MY_PAGE = "tag_getMyPage"; // 마이페이지 정보 받아오는 태그
	public final static String TAG_REQUEST_GET_FOLLOWING_LIST = "tag_getFollowingList"; // 팔로잉 리스트 받아오는 태그
	public final static String TAG_REQUEST_GET_FOLLOWER_LIST = "tag_getFollowerList"; // 팔로워 리스트 받아오는 태그
	public final static String TAG_REQUEST_GET_LIKE_LIST = "tag_getLikeList"; // 즐겨찾기 리스트 받아오는 태그
	public final static String TAG_REQUEST_GET_NOTIFICATION_LIST = "tag_getNotificationList"; // 알림 리스트 받아오는 태그
	public final static String TAG_REQUEST_GET_ALBUM_LIST = "tag_getAlbumList"; // 앨범 리스트 받아오는 태그
	public final static String TAG_REQUEST_GET_ALBUM_MUSICS = "tag_getAlbumMusics"; // 앨범 리스트 내부 음악들 리스트
	public final static String TAG_REQUEST_GET_SINGLE_ALBUM = "tag_getSingleAlbum"; // 선택한 단일 앨범에 대한 정보 받아오는 태그 
	public final static String TAG_REQUEST_DELETE_ALBUM = "tag_deleteAlbum"; // 앨범 삭제 태그
	public final static String TAG_REQUEST_EDIT_ALBUM_TITLE = "tag_editAlbumTitle"; // 앨범 타이틀 변경
	public final static String TAG_REQUEST_ADD_ALBUM = "tag_addAlbum"; // 앨범 생성하는 태그
	public final static String TAG_REQUEST_ADD_RECORD_TO_ALBUM = "tag_addRecordToAlbum"; // 앨범에 레코드 저장하는 태그
	public final static String TAG_REQUEST_DELETE_RECORD_FROM_ALBUM = "tag_deleteRecordFromAlbum"; // 앨범에서 레코드 삭제하는 태그
	public final static String TAG_REQUEST_GET_FEED_LIST = "tag_getFeedList"; // 피드 리스트 받아오는 태그
	public final static String TAG_REQUEST_LOGOUT = "tag_logout"; // 로그아웃 태그
	public final static String TAG_REQUEST_REMOVE_COMMENT = "tag_removeComment"; // 레코드 페이지 내 코멘트 삭제
	public final static String TAG_REQUEST_MUSIC_HIT = "tag_musicHit"; // 음악 재생 수 태그
	public final static String TAG_REQUEST_MUSIC_LIKE = "tag_musicLike"; // 음악 즐겨찾기
	public final static String TAG_REQUEST_MUSIC_UNLIKE = "tag_musicUnlike"; // 음악 즐겨찾기 삭제	
	/**
	 * The value is the only record of this request kind, so renaming the string changes the tag
	 * that code reading this constant will see.
	 */
	public final static String TAG_REQUEST_DOWNLOAD_BITMAP = "tag_downloadBitmap"; 
	
	public final static String TAG_REQUEST_SEARCH_USER = "tag_searchUser"; // 그 외 태그들~

	/**
	 * The record tags from here to the music file upload tag each have their own value, so an
	 * edit, an upload and an image upload never share a tag.
	 */
	public final static String TAG_REQUEST_EDIT_RECORD = "tag_editRecord";
	public final static String TAG_REQUEST_UPLOAD_RECORD = "tag_uploadRecord";
	public final static String TAG_REQUEST_UPLOAD_MUSIC_IMAGE = "tag_uploadMusicImage";


	public final static String TAG_REQUEST_GET_RECORD_LIST = "tag_getRecordList";
	public final static String TAG_REQUEST_GET_RECORD_LIST_IN_TAG = "tag_getRecordListInTag";
	public final static String TAG_REQUEST_GET_SEARCH_RECORD_LIST = "tag_getSearchRecordList";
	public final static String TAG_REQUEST_GET_MUSIC = "tag_getMusic";
	public final static String TAG_REQUEST_GET_SINGLE_RECORD = "tag_getSingleRecord";
	public final static String TAG_REQUEST_GET_COMMENT = "tag_getComment";
	public final static String TAG_REQUEST_WRITE_COMMENT = "tag_writeComment";
	public final static String TAG_REQUEST_RANDOM_RECORD_IMAGE = "tag_randomRecordImage";
	public final static String TAG_REQUEST_UPLOAD_USER_PROFILE = "tag_uploadUserProfile";
	public final static String TAG_REQUEST_UPLOAD_USER_COVER = "tag_uploadUserCover";
	public final static String TAG_REQUEST_UPDATE_USER_SETTING = "tag_uploadUserSetting";
	public final static String TAG_REQUEST_UPLOAD_MUSIC_FILE = "tag_uploadMusicFile";
	/**
	 * TAG_REQUEST_FOLLOW and TAG_REQUEST_UNFOLLOW hold different values, so a follow request and
	 * an unfollow request can be told apart by their tag alone.
	 */
	public final static String TAG_REQUEST_FOLLOW = "tag_follow";
	public final static String TAG_REQUEST_UNFOLLOW = "tag_unfollow";
	
	// network tags
	public final static String TAG_REQUEST_ANDROID_TOKEN = "tag_androidToken";
	public final static String TAG_REQUEST_LOGIN = "tag_login";
	public final static String TAG_REQUEST_FACEBOOK = "tag_facebook";
	public final static String TAG_REQUEST_REGISTER = "tag_register";
	public final static String TAG_REQUEST_SEND_REPORT = "tag_sendReport";
	public final static String TAG_REQUEST_USER_RECOMMEND_DEFAULT = "tag_userRecommendDefault";
	public final static String TAG_REQUEST_CHECK_NOTIFICATION = "tag_checkNotification";
	public final static String TAG_REQUEST_UPDATE_NOTIFICATION_SETTING = "tag_updateNotificationSetting";
	/**
	 * TAG_REQUEST_RECORD_DELETE and TAG_REQUEST_DELETE_RECORD_FROM_ALBUM are separate constants
	 * with separate values, so they tag different requests.
	 */
	public final static String TAG_REQUEST_RECORD_DELETE = "tag_recordDelete";
	
	// find password
	public final static String TAG_REQUEST_FIND_PASSWORD = "tag_findPassword";
	
	public final static String TAG_REQUEST_GET_SESSION = "tag_getSession";
	
	/**
	 * This value differs from TAG_REQUEST_CHECK_NOTIFICATION, so clearing the notification count
	 * and checking notifications use separate tags.
	 */
	public final static String TAG_REQUEST_SET_NOTIFICATION_COUNT_TO_ZERO = "tag_setNotificationCountToZero";
	public final static String TAG_REQUEST_USER_FOLLOW_LIST = "tag_userFollowList";
}
