/*
 * Static fields shared across the process, holding client and server version numbers, names,
 * update text, a download URL and update flags; all start at zero, empty or false except
 * checkUpdate, which starts at 1.
 */
package com.elnoren.document;

public class Global {
	
	public static int localVersion = 0;//客户端版本号
	public static int serverVersion = 0;//服务器版本号
	public static String appName="";
	public static String apkName="";
	public static String localVerName="";
	public static String verName="";
	public static String updateInfo="";
	public static String downloadUrl = "";
	public static boolean isForcedUpdate = false;
	public static int checkUpdate = 1;
}
