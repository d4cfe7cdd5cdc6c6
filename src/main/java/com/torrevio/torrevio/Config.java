/*
 * Holds static app-wide values: a record count of 10 and the lists of recognized feed and
 * notification type names.
 */
package com.torrevio.torrevio;

public class Config {

	public static int RECORD_CALL_COUNT = 10;

	// 피드 항목 유형 목록
	public static String[] FEED_TYPES = new String[]
			{ "WRITE_COMMENT_TO_RECORD", "UPLOAD_RECORD", "LIKE_RECORD",
		"FOLLOW_USER" };

	// 알림 항목 유형 목록
	public static String[] NOTIFICATION_TYPES = new String[]
			{ "LIKE_RECORD", "UPLOAD_RECORD", "FOLLOW_USER", "CREATE_ALBUM",
		"WRITE_COMMENT_TO_RECORD", "WELCOME", "TAG_RECORD" };

}
