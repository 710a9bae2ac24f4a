/*
 * Builds request URLs for syncing a book's notes, note variants, bookmarks and shared notes with a
 * cloud service. Each URL is cloudServer, a slash, a service path taken from param, then query
 * parameters whose names also come from param. The values are placed through formatString, which
 * pins number formatting to Locale.US. The constructor sets a default server and a fresh param,
 * and setIsGyCloud, setServer and setParam change them afterwards, so whichever of
 * setIsGyCloud(true) and setServer runs last decides the server.
 */
package com.elnoren.document;

import java.util.Locale;

/**
 * 图书云存储设置
 */
public class CloudSetsEx extends CloudSets{
	public String cloudServer;
	public CloudSetsParam param;
	public CloudSetsEx(){
		init();
	}
	/**
	 * Runs on every construction, so each instance starts with isGyCloud false, its own new param
	 * and the default server.
	 */
	private void init(){
		isGyCloud = false;
		param = new CloudSetsParam();
		cloudServer = "http://cloud.example/cloud";
	}
	
	public boolean getIsGyCloud(){
		return this.isGyCloud;
	}
	
	/**
	 * 设置为远程服务器
	 * @param isJc
	 */
	private boolean isGyCloud;
	/**
	 * Only true switches the server; passing false keeps whatever cloudServer already holds, so
	 * switching back requires setServer. param.init receives the same flag and is skipped when
	 * param is null.
	 */
	public void setIsGyCloud(boolean isJc){
		this.isGyCloud = isJc;
		if(isGyCloud) cloudServer = "http://mirror.library.example/apk";
		if(param!=null)
			param.init(isJc);
	}
	public void setServer(String server){
		this.cloudServer = server;
	}
	public void setParam(CloudSetsParam param){
		this.param = param;
	}
	/**
	 * Numbers for %d are formatted with ASCII digits, independent of the device's locale.
	 */
	public String formatString(String format,Object ...args){
		// String.format throws when a template has more placeholders than arguments, so each
		// builder passes exactly one value per %s or %d in the template it has assembled.
		String temp = String.format(Locale.US, format, args);
		return temp;
	}
	public String getQueryNoteUrl(String userId,String ssId,String md5){
		return getQueryUrl(userId, ssId, md5,0,0);
	}
	public String getQueryNoteUrlex(String userId,String ssId,String md5){
		return getQueryUrl(userId, ssId, md5,1,0);
	}
	private String getQueryUrl(String userId,String ssId,String md5,int notetype,int uptype){
		String urlTemp = cloudServer+"/"+
	 	 param.svr_query+"?"+
		 param.p_userId+"=%s&"+
		 param.p_ssId+"=%s&"+
		 param.p_md5+"=%s";
		 String upUrl;
		 // A bookmark request (uptype above 0) takes precedence over notetype, and at most one
		 // extra parameter is appended. Example: getQueryBookMarkUrl("u","s","m") passes uptype 1,
		 // so the URL ends with p_md5=m&p_uptype=1; getQueryNoteUrlex ends with p_notetype=1; the
		 // plain note call adds neither.
		 if(uptype>0){//书签
			 urlTemp = urlTemp+
			 "&"+param.p_uptype+"=%d";
			 upUrl = formatString(urlTemp,userId,ssId,md5,uptype);
		 }else if(notetype>0){//笔记例句
			 urlTemp = urlTemp+
			 "&"+param.p_notetype+"=%d";
			 upUrl = formatString(urlTemp,userId,ssId,md5,notetype);
		 }else{//笔记
			 upUrl = formatString(urlTemp,userId,ssId,md5);
		 }
		return upUrl;
	}
	
	public String getUploadNoteUrl(String userId,String ssId,String md5){
		return getUploadUrl(userId, ssId, md5, 0,0);
	}
	public String getUploadNoteUrlex(String userId,String ssId,String md5){
		return getUploadUrl(userId, ssId, md5, 1,0);
	}
	/**
	 * Same layout and the same uptype-over-notetype precedence as getQueryUrl, but under
	 * param.svr_upload.
	 */
	private String getUploadUrl(String userId,String ssId,String md5,int notetype,int uptype){
		String urlTemp = cloudServer+"/"+
	 	 param.svr_upload+"?"+
		 param.p_userId+"=%s&"+
		 param.p_ssId+"=%s&"+
		 param.p_md5+"=%s";
		 String upUrl;
		 if(uptype>0){//书签
			 urlTemp = urlTemp+
			 "&"+param.p_uptype+"=%d";
			 upUrl = formatString(urlTemp,userId,ssId,md5,uptype);
		 }else if(notetype>0){//笔记例句
			 urlTemp = urlTemp+
			 "&"+param.p_notetype+"=%d";
			 upUrl = formatString(urlTemp,userId,ssId,md5,notetype);
		 }else{//笔记
			 upUrl = formatString(urlTemp,userId,ssId,md5);
		 }
		return upUrl;
	}
	/*查询书签*/
	public String getQueryBookMarkUrl(String userId,String ssId,String md5){
		return getQueryUrl(userId, ssId, md5,0,1);
	}
	/*上传书签*/
	public String getUploadBookMarkUrl(String userId,String ssId,String md5){
		return getUploadUrl(userId, ssId, md5,0,1);
	}
	/*查询分享的笔记数量*/
	public String getQuerySharedUrl(String ssId){
		return getQuerySharedUrl("",ssId,1);
	}
	/*查询指定用户的分享笔记数量*/
	public String getQueryUserSharedUrl(String userId,String ssId){
		return getQuerySharedUrl(userId,ssId,2);
	}
	/**
	 * 查询分享笔记
	 * @param userId
	 * @param ssId
	 * @param querytype 大于0时附加查询类型
	 * @return
	 */
	private String getQuerySharedUrl(String userId,String ssId,int querytype){
		String urlTemp = cloudServer+"/"+
	 	 param.svr_query+"?"+
		 param.p_ssId+"=%s";
		 String upUrl;
		 // userId must not be null, since equals is called on it. Arguments follow template order
		 // with ssId first. getQuerySharedUrl("s") takes the second branch and yields
		 // p_ssId=s&p_querytype=1, while getQueryUserSharedUrl("u","s") yields
		 // p_ssId=s&p_userId=u&p_querytype=2. An empty userId with querytype 2 also takes the
		 // second branch.
		 if(querytype>0 && !userId.equals(""))//查询指定用户的全部分享
		 {
			 urlTemp = urlTemp+
			 "&"+param.p_userId+"=%s&"+
			 param.p_querytype+"=%d";
			 upUrl = formatString(urlTemp,ssId,userId,querytype);
		 }else if(querytype>0 && userId.equals("")){//查询公开分享
			 urlTemp = urlTemp+
			 "&"+param.p_querytype+"=%d";
			 upUrl = formatString(urlTemp,ssId,querytype);
		 }
		 else if(querytype<=0 && !userId.equals("")){//查询操作者用户的全部分享
			 urlTemp = urlTemp+"&"+param.p_userId+"=%s";
			 upUrl = formatString(urlTemp,ssId,userId);
		 }
		 else{
			 upUrl = formatString(urlTemp,ssId);
		 }
		return upUrl; 
	}
	
	/*更改分享状态*/
	public String getUpdateSharedUrl(String userId,String ssId,int share){
		String urlTemp = cloudServer+"/"+
	 	 param.svr_update+"?"+
		 param.p_userId+"=%s&"+
		 param.p_ssId+"=%s&"+
		 param.p_share+"=%d";
		 // share goes out as a decimal integer, so 1 gives a URL ending in p_share=1.
		 return formatString(urlTemp,userId,ssId,share);
	}
	
	public String getDownloadBookMarkUrl(String userId,String ssId,String md5, int revision){
		return getDownloadUrl(userId, ssId, md5,revision,0,1);
	}
	public String getDownloadUrl(String userId,String ssId,String md5, int revision){
		return getDownloadUrl(userId, ssId, md5,revision,0,0);
	}
	public String getDownloadUrlex(String userId,String ssId,String md5, int revision){
		return getDownloadUrl(userId, ssId, md5,revision,1,0);
	}
	private String getDownloadUrl(String userId,String ssId,String md5, int revision,int notetype,int uptype){
		String urlTemp = cloudServer+"/"+
	 	 param.svr_down+"?"+
		 param.p_userId+"=%s&"+
		 param.p_ssId+"=%s&"+
		 param.p_md5+"=%s&"+
		 param.p_revison+"=%d";
		 String upUrl;
		 // revision always comes right after md5 and before any bookmark or note-type parameter.
		 // Example: getDownloadBookMarkUrl("u","s","m",3) ends with p_revison=3&p_uptype=1.
		 if(uptype>0){//书签
			 urlTemp = urlTemp+
			 "&"+param.p_uptype+"=%d";
			 upUrl = formatString(urlTemp,userId,ssId,md5,revision,uptype);
		 }else if(notetype>0){//笔记例句
			 urlTemp = urlTemp+
			 "&"+param.p_notetype+"=%d";
			 upUrl = formatString(urlTemp,userId,ssId,md5,revision,notetype);
		 }else{//笔记
			 upUrl = formatString(urlTemp,userId,ssId,md5,revision);
		 }
		return upUrl;
	}

	
	/*下载分享笔记地址*/
	public String getDownloadSharedNoteUrl(String userId,String ssId){
		return getDownloadSharedNoteUrl(userId, ssId, 1,0);
	}
	/*下载分享笔记地址*/
	public String getDownloadSharedNoteUrlex(String userId,String ssId){
		return getDownloadSharedNoteUrl(userId, ssId, 1,1);
	}
	/**
	 * Both public callers pass dlshare 1. Unlike getDownloadUrl, this URL carries no md5 or
	 * revision.
	 */
	private String getDownloadSharedNoteUrl(String userId,String ssId,int dlshare,int notetype){
		String urlTemp = cloudServer+"/"+
	 	 param.svr_down+"?"+
		 param.p_userId+"=%s&"+
		 param.p_ssId+"=%s&"+
		 param.p_dlshare+"=%d";
		 String upUrl;
		 if(notetype>0){//笔记例句
			 urlTemp = urlTemp+
			 "&"+param.p_notetype+"=%d";
			 upUrl = formatString(urlTemp,userId,ssId,dlshare,notetype);
		 }else{//笔记
			 upUrl = formatString(urlTemp,userId,ssId,dlshare);
		 }
		return upUrl;
	}
	
}
