package com.lantatix.filemanager.image;

public class ClientConfig {
	// group id
	public static final String g_id = "YOUR_GROUP_ID";

}
