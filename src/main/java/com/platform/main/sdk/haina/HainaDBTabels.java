package com.platform.main.sdk.haina;

/**
 * 留存数据库的表
 */
public class HainaDBTabels {
	/** 列的顺序 id, timestamp, Url, AppID, Content, Sign 与 HainaDBHelper 的读取一致 */
	public static final String RetentionTable = "CREATE TABLE IF NOT EXISTS HainaDB ("
			+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "timestamp VARCHAR(32),"
			+ "Url TEXT,"
			+ "AppID VARCHAR(64),"
			+ "Content TEXT,"
			+ "Sign VARCHAR(64))";
}
