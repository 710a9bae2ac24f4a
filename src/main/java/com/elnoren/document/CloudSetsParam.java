/*
 * Maps server endpoint names and request parameter keys for one of two backends, which init
 * chooses from its flag. The fields are public and not final, so a later init call or a direct
 * write replaces them in place.
 */
package com.elnoren.document;

public class CloudSetsParam {
	
	public String svr_query;
	public String svr_down;
	public String svr_upload;
	public String svr_update;
	public String p_md5;
	public String p_uptype;
	public String p_ssId;
	public String p_userId;
	public String p_notetype;
	public String p_dlshare;
	public String p_share;
	public String p_revison;
	public String p_querytype;
	/**
	 * With no argument the false branch of init is used, which gives the ".php" endpoints.
	 */
	public CloudSetsParam(){
		this.init(false);
	}
	public CloudSetsParam(boolean isGyCloud){
		this.init(isGyCloud);
	}
	/**
	 * Every field is set in both branches, so a second call fully switches to the other set. In
	 * the true branch p_dlshare and p_share are both "share", while in the false branch they
	 * differ ("share" and "dl_share").
	 */
	public void init(boolean isGyCloud){
		if (isGyCloud){
			this.svr_query="queryApk.jspx";
			this.svr_down="downloadApk.jspx";
			this.svr_upload="upLoadFileApk.jspx";
			this.svr_update="updateApk.jspx";
			this.p_userId="userid";
			this.p_ssId="dxid";
			this.p_md5="file_md5";
			this.p_notetype="note_type";
			this.p_uptype="up_type";
			this.p_dlshare="share";
			this.p_share="share";
			this.p_revison="version";
			this.p_querytype="query_type";
		}else{
			this.svr_query="query.php";
			this.svr_down="download.php";
			this.svr_upload="upload.php";
			this.svr_update="update.php";
			this.p_userId="user_name";
			this.p_ssId="ssid";
			this.p_md5="file_md5";
			this.p_notetype="note_type";
			this.p_uptype="up_type";
			this.p_dlshare="share";
			this.p_share="dl_share";
			this.p_revison="local_revison";
			this.p_querytype="query_type";

		}

	}
}
