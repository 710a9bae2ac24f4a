/*
 * Runs cloud sync jobs that arrive as intents. It pulls and pushes a book's note files and
 * bookmarks, queries and sets the book's sharing state, and downloads another user's shared notes.
 * onHandleIntent first copies the intent extras into the shared fields (userName, encodeUserName,
 * ssid, bookType, userRootDir, userDb) and then dispatches on the operation code, so every helper
 * depends on those fields being set first. Each helper builds a URL from ssreader.cloudSets and
 * calls CloudUtilEx, treating result 0 with resultCode 1 as success. On success it records the
 * server revision in a log table keyed by ssid and user_name, or sends a CLOUD_NOTIFY broadcast,
 * or both. When the built-in cloud flag is off, the whole intent goes to the parent service
 * unchanged.
 */
package com.elnoren;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;
import android.util.Log;

import com.elnoren.core.util.StringUtil;
import com.elnoren.document.CloudResult;
import com.elnoren.util.CloudUtilEx;
import com.elnoren.util.UsersDbHelper;

import java.io.File;

/**
 * @ClassName CloudServiceEx
 * @Description 扩展的CloudService，包括共享、上传云
 *
 */
public class CloudServiceEx extends CloudService {

	/**
	 * Serves as the log tag and is also the name handed to the parent constructor.
	 */
	static final String TAG = CloudServiceEx.class.getSimpleName();

	public CloudServiceEx() {
		super(TAG);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "onCreate");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy");
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/**
	 * Reads the extras into fields, then runs at most one operation branch. Each operation can run
	 * several network calls in a row within this one call.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		
		//判断云内置
		if(!ssreader.cloudSets.getIsGyCloud()){
			// In this path none of the fields below are assigned here, so the parent handles the
			// intent with whatever state it sets up itself.
			super.onHandleIntent(intent);
			return;
		}
		
		try{
			//以earth方式读取的书,不用判断开关
			boolean earth_book = intent.getBooleanExtra("extra_read",false);
			final String EXTRA_USER_NAME = "extra_user_name";
			final String USER_NAME = "user_name";
			if(earth_book){
				userName = intent.getStringExtra(EXTRA_USER_NAME);
			}else{
				userName = intent.getStringExtra(USER_NAME);
			}
			// Computed once and reused in every per-user URL built by the helpers.
			encodeUserName = StringUtil.utf8Url(userName);
			
			final String SSID = "ssid";
			ssid = intent.getStringExtra(SSID);
			
			final String BOOK_TYPE = "book_type";
			// Defaults to -1 when absent, which selects the non-PDF branches below.
			bookType = intent.getIntExtra(BOOK_TYPE, - 1);
			
			final String USER_ROOT_DIR = "user_root_dir";
			userRootDir = intent.getStringExtra(USER_ROOT_DIR);
			
			final String OPERATION = "operation";
			// The default 0 matches no branch, so such an intent only opens userDb and does
			// nothing else.
			int operation = intent.getIntExtra(OPERATION, 0);
			
			final String UP_NOTE = "up_note";
			int needUpNote = intent.getIntExtra(UP_NOTE, 0);
			
			final String UP_BOOKMARK = "up_bookmark";
			int needUpBookmark = intent.getIntExtra(UP_BOOKMARK,0);
			
			// Helpers check this for null before database writes but still make their network
			// calls, so a null instance skips only the local bookkeeping.
			userDb = UsersDbHelper.getUserDBInstance();
			
			final int REMOTE_TO_LOCAL = 1;
			final int LOCAL_TO_REMOTE = 2;
			final int UPLOAD_BOOK_NOTE = 3;
			final int QUERY_SHARED = 4;
			final int SET_SHARED = 5;
			final int DOWNLOAD_SHARED = 6;
			final int QUERY_USER_SHARED = 7;
			
			//从远程到本地
			if(operation == REMOTE_TO_LOCAL){
				//cloud_note,是否打开云笔记开关
				if(earth_book || ssreader.cloudSets.cloudNote == 1){
					// Book types 51, 2 and 100 take the PDF path, which handles two files:
					// ssid_txt.ann for the main notes and ssid.ann for the extension notes.
					if(bookType == 51 || bookType == 2 || bookType == 100){//PDF文件
						updateFromCloud(true);
					}
					else{
						updateFromCloud(false);
					}
				}
				
				// Checked separately from the note switch, so the note pull and the bookmark pull
				// can each run alone or both run.
				if(earth_book || ssreader.cloudSets.cloudBookMark == 1){
					updateBookmark();
				}
				
			}
			//从本地到远程
			else if(operation == LOCAL_TO_REMOTE){
				if(earth_book || ssreader.cloudSets.cloudNote == 1){
					if(bookType == 51 || bookType == 2 || bookType == 100){//PDF文件
						// up_oldnote lets a PDF upload run even when up_note is not 1; non-PDF
						// books look only at up_note.
						int upOldNote = intent.getIntExtra("up_oldnote", 0);
						if(needUpNote == 1 || upOldNote == 1){
							uploadPdfNoteFile2Cloud();
						}
					}
					else{
						if(needUpNote == 1)
							uploadNoteFile2Cloud();
					}
				}
				if(earth_book || ssreader.cloudSets.cloudBookMark == 1){
					if(needUpBookmark == 1){
						uploadBookMark2Cloud();
					}
				}
				
			} 
			//通知笔记上传
			else if(operation == UPLOAD_BOOK_NOTE){
				// Same note logic as LOCAL_TO_REMOTE, but bookmarks are never uploaded and the
				// earth-book close below is not triggered.
				if(earth_book || ssreader.cloudSets.cloudNote == 1){
					if(bookType == 51 || bookType == 2 || bookType == 100){//PDF文件
						int upOldNote = intent.getIntExtra("up_oldnote", 0);
						if(needUpNote == 1 || upOldNote == 1){
							uploadPdfNoteFile2Cloud();
						}
					}
					else{
						if(needUpNote == 1){
							uploadNoteFile2Cloud();
						}
					}
				}
			}
			//查寻共享列表
			else if(operation == QUERY_SHARED){
				queryShared(0);
			}
			//设置制定书是否共享
			else if(operation == SET_SHARED){
				final String SHARE = "share";
				int share = intent.getIntExtra(SHARE, 0);
				// A missing share extra sends 0 to the server and later stores 0 locally.
				share(share,0);
			}
			//下载共享笔记
			else if(operation == DOWNLOAD_SHARED){
				final String SHARE_DIR = "share_dir";
				// Directory that receives the downloaded files; the file names are built from ssid
				// and the sharing user's name.
				String shareDir = intent.getStringExtra(SHARE_DIR);
				
				final String QUERY_USER_NAME = "query_user_name";
				String shareUserName = intent.getStringExtra(QUERY_USER_NAME);
				
				if(bookType == 51 || bookType == 2 || bookType == 100){//PDF文件
					downloadSharedNote(shareDir, shareUserName, true);
				}
				else{
					downloadSharedNote(shareDir, shareUserName, false);
				}

			}
			//查询指定用户指定的书的状态
			else if(operation == QUERY_USER_SHARED){
				queryUserShareStatus(0);
			}
			
			//earth情况，不纳入数据库同步
			if(earth_book && operation == LOCAL_TO_REMOTE)
				UsersDbHelper.close();
			
		}catch(Exception ex){
			// Any exception, for example from a missing string extra, ends this job with only a
			// stack trace: no broadcast, and no database write for the remaining steps.
			ex.printStackTrace();
		}

	}
	
	
	
	/**
	 * 下载共享笔记
	 * @param shareDir
	 * @param shareUserName
	 * @return
	 */
	private int downloadSharedNote(String shareDir,String shareUserName,boolean pdftype){
		// Always returns 0; callers ignore the value.
		CloudUtilEx up = new CloudUtilEx();
		String encodeShareUserName = StringUtil.utf8Url(shareUserName);
		String downloadUrl;
		
		// Rejects a user name that carries a directory part. For example, "a/b" gives
		// "ssid_a/b.ann", whose getName() is "b.ann", so nothing is downloaded and nothing is
		// broadcast.
		if(!isPlainFileName(ssid + "_" + shareUserName + ".ann")){
			return 0;
		}
		String filePath = shareDir + "/" +  ssid + "_" + shareUserName + ".ann";
		// For PDF books the plain name receives the extension notes, and the main notes go to a
		// _txt file. For ssid 123 and user bob this gives 123_bob.ann for the extension notes and
		// 123_bob_txt.ann for the main notes.
		String filePath_ex = filePath;
		CloudResult cloudResult_ex = null;
		//PDF文件
		if(pdftype){
			downloadUrl = ssreader.cloudSets.getDownloadSharedNoteUrlex(encodeShareUserName,ssid);
			cloudResult_ex = up.downloadSharedNote(downloadUrl,filePath_ex,ssreader.cloudSets.getIsGyCloud());
			
			filePath = shareDir + "/" +  ssid + "_" + shareUserName + "_txt" + ".ann";
		}
		
		
		downloadUrl = ssreader.cloudSets.getDownloadSharedNoteUrl(encodeShareUserName,ssid);
		CloudResult cloudResult = up.downloadSharedNote(downloadUrl,filePath,ssreader.cloudSets.getIsGyCloud());
		
		// The broadcast depends only on the main download; the extension path is attached only
		// when its own download also reports success and asks for a broadcast.
		if(cloudResult.result == 0){
			if(cloudResult.resultCode == 1){
				if(cloudResult.sendBroadcast == 1){
					Intent intent = new Intent();
					intent.setAction("android.intent.action.CLOUD_NOTIFY");
					
					final String NOTE_FILE = "note_file";
					intent.putExtra(NOTE_FILE, filePath);
					
					//下载笔记成功时，发送广播。（dshare，down-share,下载共享笔记） 1:代表下载共享笔记
					final String DSHARE = "dshare";
					// dshare=1 tells receivers these are another user's shared notes, not the
					// user's own notes, whose broadcast from updateFromCloud has no dshare extra.
					intent.putExtra(DSHARE, 1);
					//把扩展笔记文件传回
					if(cloudResult_ex != null && cloudResult_ex.sendBroadcast == 1
							&& cloudResult_ex.result == 0
							&& cloudResult_ex.resultCode == 1){
						intent.putExtra("note_ex_file" , filePath_ex);
					}
					sendBroadcast(intent);
				}
			}
		}
		
		return 0;
	}
	
	/**
	 * 判断文件名是否为单一的文件名（不含目录部分）
	 * @param name
	 * @return
	 */
	private static boolean isPlainFileName(String name){
		// True only when the name has no directory component. "x.ann" passes, while "../x.ann"
		// fails because getName() returns "x.ann"; null also fails.
		return name != null && name.equals(new File(name).getName());
	}
	
	/**
	 * 上传PDF文件笔记
	 * @return
	 */
	private int uploadPdfNoteFile2Cloud(){
		// The extension file is checked only inside the block for the main file, so if
		// ssid_txt.ann is missing, ssid.ann is never uploaded even when it exists.
		CloudUtilEx up = new CloudUtilEx();
		if(!isPlainFileName(ssid + "_txt" + ".ann")){
			return 0;
		}
		String noteFilePath = userRootDir + "/note" + "/" + ssid + "_txt" + ".ann";
		String note_ex_FilePath = userRootDir + "/note" + "/" + ssid + ".ann";
		File noteFile = new File(noteFilePath);
		File note_exFile = new File(note_ex_FilePath);
		if(noteFile.exists()){
			String filePath = noteFile.getAbsolutePath();
			String md5 = up.getFileMd5(filePath);
			//1、检查是否需要上传
			String queryUrl = ssreader.cloudSets.getQueryNoteUrl(encodeUserName,ssid, md5);
			CloudResult cloudResult = null;
			// Only a return of 1 triggers an upload; any other value skips it.
			int ret = up.isNeedUpload(queryUrl,ssreader.cloudSets.getIsGyCloud());
	    	//2、需要上传，则上传
			if(ret == 1 ){
				String uploadUrl = ssreader.cloudSets.getUploadNoteUrl(encodeUserName,ssid, md5);
				cloudResult = up.uploadFile(uploadUrl,filePath,ssreader.cloudSets.getIsGyCloud());
			}
			//PDF文件的扩展笔记
			if(note_exFile.exists()){
				filePath = note_exFile.getAbsolutePath();
				md5 = up.getFileMd5(filePath);
				queryUrl = ssreader.cloudSets.getQueryNoteUrlex(encodeUserName, ssid, md5);
				ret = up.isNeedUpload(queryUrl,ssreader.cloudSets.getIsGyCloud());
				if(ret == 1){
					String uploadUrl_ex = ssreader.cloudSets.getUploadNoteUrlex(encodeUserName, ssid, md5);
					// When both uploads run, this replaces the main upload's result, so the
					// database step below sees only the extension upload's outcome.
					cloudResult = up.uploadFile(uploadUrl_ex,filePath,ssreader.cloudSets.getIsGyCloud());
				}
			}
			
			//3、如果上传成功，更新数据库
			if(cloudResult != null){
				if(cloudResult.result == 0){
					if(cloudResult.resultCode == 1){
						if(cloudResult.newRevision > 0){
							updateNoteDb(cloudResult);//更新数据库
						}
					}
				}
			}
			
		}
		return 0;
	}
	
	//更新数据库
	private void updateNoteDb(CloudResult cloudResult){
		// Upserts into note_cloud_log keyed by ssid and user_name. Unlike updateFromCloud it
		// writes no last_update_md5, so an update leaves the old value in place and an insert
		// leaves it unset.
		if(userDb != null){
			long d = System.currentTimeMillis();
			String where = "ssid=?" + " and " + "user_name=?";
			// String.valueOf on a null field yields the text "null", so a missing ssid or user
			// name matches rows stored with that literal text.
			String[] whereArgs = new String[]{String.valueOf(ssid), String.valueOf(userName)};
			Cursor c = userDb.query("note_cloud_log", 
					null, 
					where, 
					whereArgs, 
					null, 
					null, 
					null); 
			//不存在，插入
			if(c.getCount() <= 0){
				ContentValues values = new ContentValues();
				values.put("ssid",ssid);
				values.put("user_name",userName);
				values.put("revision",cloudResult.newRevision);
				values.put("update_time",d);
				userDb.insert("note_cloud_log",null,values);
			}
			//存在，更新
			else{
				ContentValues values = new ContentValues();
				values.put("revision",cloudResult.newRevision);
				values.put("update_time",d);
				userDb.update("note_cloud_log", values, where, whereArgs);
			}
			c.close();
		}
		
	}
	
	
	/**
	 * 上传笔记到远程
	 * @return
	 */
	private int uploadNoteFile2Cloud(){
		CloudUtilEx up = new CloudUtilEx();
		// Only ssid.ann is considered here; for a non-PDF book it holds the main notes.
		if(!isPlainFileName(ssid + ".ann")){
			return 0;
		}
		String noteFilePath = userRootDir + "/note" + "/" + ssid + ".ann";
		File noteFile = new File(noteFilePath);
		if(noteFile.exists()){
			String filePath = noteFile.getAbsolutePath();
			String md5 = up.getFileMd5(filePath);
			//1、检查是否需要上传
			String queryUrl = ssreader.cloudSets.getQueryNoteUrl(encodeUserName, ssid, md5);
			int ret = up.isNeedUpload(queryUrl,ssreader.cloudSets.getIsGyCloud());
	    	//2、需要上传，则上传
			if(ret == 1 ){
				String uploadUrl = ssreader.cloudSets.getUploadNoteUrl(encodeUserName, ssid, md5);
				CloudResult cloudResult = up.uploadFile(uploadUrl,filePath,ssreader.cloudSets.getIsGyCloud());
				//3、如果上传成功，更新数据库
				if(cloudResult.result == 0){
					if(cloudResult.resultCode == 1){
						if(cloudResult.newRevision > 0){
							updateNoteDb(cloudResult);
						}
					}
				}
			}
		}
		return 0;
	}
	
	/**
	 * 上传书签
	 * @return
	 */
	private int uploadBookMark2Cloud(){
		CloudUtilEx up = new CloudUtilEx();
		// Bookmarks are serialized from the user database, and the MD5 of that text is sent so the
		// server can compare versions.
		String content = up.getBookMarkContent(userDb, ssid);
		String md5 = up.getMd5(content);
		//1、检查是否需要上传
		String queryUrl = ssreader.cloudSets.getQueryBookMarkUrl(encodeUserName, ssid, md5);
		// Unlike the other calls, the second argument here is fixed to true rather than read from
		// getIsGyCloud().
		int ret = up.isNeedUpload(queryUrl,true);
    	//2、需要上传，则上传
		if(ret == 1 ){
			String uploadUrl = ssreader.cloudSets.getUploadBookMarkUrl(encodeUserName, ssid, md5);
			// The content is uploaded under the name userName_ssid.bm, for example alice_123.bm.
			String tempFileName = userName + "_" +  ssid + ".bm";
			CloudResult cloudResult = up.uploadBookMark(uploadUrl,content,tempFileName,ssreader.cloudSets.getIsGyCloud());
			//3、如果上传成功，更新数据库
			if(cloudResult.result == 0){
				if(cloudResult.resultCode == 1){
					if(cloudResult.newRevision > 0){
						// Same upsert pattern as updateNoteDb, applied to book_mark_cloud_log.
						if(userDb != null){
							long d = System.currentTimeMillis();
							String where = "ssid=?" + " and " + "user_name=?";
							String[] whereArgs = new String[]{String.valueOf(ssid), String.valueOf(userName)};
							Cursor c = userDb.query("book_mark_cloud_log", 
									null, 
									where, 
									whereArgs, 
									null, 
									null, 
									null); 
							//不存在，插入
							if(c.getCount() <= 0){
								ContentValues values = new ContentValues();
								values.put("ssid",ssid);
								values.put("user_name",userName);
								values.put("revision",cloudResult.newRevision);
								values.put("update_time",d);
								userDb.insert("book_mark_cloud_log",null,values);
							}
							//存在，更新
							else{
								ContentValues values = new ContentValues();
								values.put("revision",cloudResult.newRevision);
								values.put("update_time",d);
								userDb.update("book_mark_cloud_log", values, where, whereArgs);
							}
							c.close();
						}
					}
				}
			}
		}
		return 0;
	}
	
	
	
	/**
	 * 查询远程共享列表
	 * @return
	 */
	private int queryShared(int type){
		CloudUtilEx up = new CloudUtilEx();
		// The query URL uses only ssid and no user name; nothing is written locally.
		String queryUrl = ssreader.cloudSets.getQuerySharedUrl(ssid);
		CloudResult cloudResult = up.queryShareList(queryUrl,ssreader.cloudSets.getIsGyCloud());
		if(cloudResult.result == 0){
			if(cloudResult.resultCode == 1){
				if(cloudResult.sendBroadcast == 1){
					Intent intent = new Intent();
					intent.setAction("android.intent.action.CLOUD_NOTIFY");
					//获取共享列表，发送广播。消息类型为2,并传递共享列表
					final String CLOUD_NOTIFY_TYPE = "cloud_notify_type";
					// Type 2 carries the raw result content under share_list.
					intent.putExtra(CLOUD_NOTIFY_TYPE, 2);
					
					final String SHARE_LIST = "share_list";
					intent.putExtra(SHARE_LIST,cloudResult.content);
					sendBroadcast(intent);
				}
			}
		}
		return 0;
	}
	
	/**
	 * 查询本用户指定书的共享状态
	 * @return
	 */
	private int queryUserShareStatus(int type){
		CloudUtilEx up = new CloudUtilEx();
		// Asks for this user's sharing state for the current book and broadcasts it as type 5.
		String queryUrl = ssreader.cloudSets.getQueryUserSharedUrl(encodeUserName,ssid);
		CloudResult cloudResult = up.queryUserShareStatus(queryUrl,ssreader.cloudSets.getIsGyCloud());
		if(cloudResult.result == 0){
			if(cloudResult.resultCode == 1){
				if(cloudResult.sendBroadcast == 1){
					Intent intent = new Intent();
					intent.setAction("android.intent.action.CLOUD_NOTIFY");
					//获取指定用户指定书的共享状态，发送广播。消息类型为5，并传递状态，是共享还是取消共享（传递1或0）
					final String CLOUD_NOTIFY_TYPE = "cloud_notify_type";
					intent.putExtra(CLOUD_NOTIFY_TYPE,5);
					
					
					final String SHARE_STATUS = "share_status";
					intent.putExtra(SHARE_STATUS, cloudResult.share_status);
					sendBroadcast(intent);
				}
			}
			
			// Runs whenever result is 0, even if resultCode is not 1. It always inserts a new
			// share_records row, whereas share() below updates all rows matching ssid and
			// user_name.
			if(userDb != null){
				long d = System.currentTimeMillis();
				ContentValues values = new ContentValues();
				values.put("ssid",ssid);
				values.put("user_name",userName);
				values.put("share",cloudResult.share_status);
				
				//data_type先默认为0
				values.put("data_type",0);		
			
				values.put("update_time",d);
				
				userDb.insert("share_records",null, values);
			}
		}
		return 0;
	}
	
	
	/**
	 * 设置共享
	 * @param share
	 * @return
	 */
	private int share(int share,int type){
		CloudUtilEx up = new CloudUtilEx();
		String queryUrl = ssreader.cloudSets.getUpdateSharedUrl(encodeUserName, ssid, share);
		// The server call comes first; the local existence check that follows only decides between
		// insert and update.
		CloudResult cloudResult = up.share(queryUrl,ssreader.cloudSets.getIsGyCloud());
		
		// Stays true when userDb is null, but is then never read because the write below is also
		// guarded by the null check.
		boolean updated = true;
		
		String where = "ssid=?" + " and " + "user_name=?";
		String[] whereArgs = new String[]{String.valueOf(ssid), String.valueOf(userName)};
		
		if(userDb != null){
			Cursor c = userDb.query("share_records", 
					null, 
					where, 
					whereArgs, 
					null, 
					null, 
					null); 
			//存在时，update，
			if(c.getCount() > 0){
				c.moveToFirst();
			}
			//不存在，插入
			else{
				updated = false;
			}
			c.close();
		}
		
		// The local record takes the requested share value once the server returns result 0,
		// whatever resultCode is.
		if(cloudResult.result == 0){
			
			if(userDb != null){
				//upsert具有更新和插入功能
				long d = System.currentTimeMillis();
				if(!updated){
					ContentValues values = new ContentValues();
					values.put("ssid",ssid);
					values.put("user_name",userName);
					values.put("share",share);
					
					//data_type先默认为0
					values.put("data_type",0);		
				
					values.put("update_time",d);
					
					userDb.insert("share_records",null, values);
				}
				else{
					ContentValues values = new ContentValues();
					values.put("share",share);
					values.put("update_time",d);
					userDb.update("share_records", values, where, whereArgs);
				}
			}
			
			if(cloudResult.sendBroadcast == 1){
				Intent intent = new Intent();
				intent.setAction("android.intent.action.CLOUD_NOTIFY");
				// resultCode 1 broadcasts type 3 with the share value; resultCode 0 broadcasts
				// type 4 with no value; any other code sends nothing.
				if(cloudResult.resultCode == 1){
					//设置共享成功，发送广播。消息类型为3,并传递共享状态
					final String CLOUD_NOTIFY_TYPE = "cloud_notify_type";
					intent.putExtra(CLOUD_NOTIFY_TYPE, 3);
					
					final String SHARE = "share";	
					intent.putExtra(SHARE, share);
					
					sendBroadcast(intent);
					
				}else if(cloudResult.resultCode == 0){
					//发送广播。消息类型为4
					final String CLOUD_NOTIFY_TYPE = "cloud_notify_type";
					intent.putExtra(CLOUD_NOTIFY_TYPE, 4);
					
					
					sendBroadcast(intent);
				}
			}
			
		}
		
		return 0;
	}
	
	
	
	//从云端更新本地
	private int updateFromCloud(boolean pdfType){
		// Reads the stored revision, asks the server to refresh the local note files, and on
		// success records the new revision and MD5 and broadcasts the note path.
		CloudUtilEx up = new CloudUtilEx();
		//1、从数据库读取本地revision
		int localRevision = 0;
		String where = "ssid=?" + " and " + "user_name=?";
		String[] whereArgs = new String[]{String.valueOf(ssid), String.valueOf(userName)};
		boolean updated = true;
		
		if(userDb != null){
			Cursor c = userDb.query("note_cloud_log", 
					null, 
					where, 
					whereArgs, 
					null, 
					null, 
					null); 

			//存在
			if(c.getCount() > 0){
				c.moveToFirst();
				//取得revision值
				localRevision = c.getInt(c.getColumnIndex("revision"));
			}
			//不存在，插入
			else{
				updated = false;
			}
			c.close();
		}

		
		//2、调用http接口，检查是否需要更新本地
		if(!isPlainFileName(ssid + "_txt" + ".ann")){
			return 0;
		}
		CloudResult cloudResult_ex = null;
		String noteFilePath = userRootDir + "/note" + "/" + ssid + ".ann";
		// In PDF mode ssid.ann is the extension file and the main notes move to ssid_txt.ann. In
		// non-PDF mode ssid.ann is the main file and note_exFile is used only for this path.
		String note_exFilePath = noteFilePath;
		File note_exFile = new File(note_exFilePath);
		if(pdfType){//PDF文件笔记
			// Left empty when the file does not exist; the empty string is then sent in the
			// download URL.
			String md5 = "";
			if(note_exFile.exists())
				md5 = up.getFileMd5(note_exFile.getAbsolutePath());
			String downloadUrl = ssreader.cloudSets.getDownloadUrlex(encodeUserName,ssid, md5,localRevision);
			
			cloudResult_ex = up.updateLocalNote(downloadUrl,note_exFile.getAbsolutePath(),
					ssreader.cloudSets.getIsGyCloud());
			
			noteFilePath = userRootDir + "/note" + "/" + ssid + "_txt" + ".ann";
			
		}
		
		File noteFile = new File(noteFilePath);
		String md5 = "";
		if(noteFile.exists()){
			md5 = up.getFileMd5(noteFile.getAbsolutePath());
		}
		String downloadUrl = ssreader.cloudSets.getDownloadUrl(encodeUserName, ssid, md5,localRevision);
		
		CloudResult cloudResult = up.updateLocalNote(downloadUrl,noteFile.getAbsolutePath(),
				ssreader.cloudSets.getIsGyCloud());
		
		// Only the main file's outcome decides the database write and the broadcast; the extension
		// result only affects whether its path is attached.
		if(cloudResult.result == 0 && cloudResult.resultCode == 1){
			//工作成功，更新数据库中revision	
			String filePath = noteFile.getAbsolutePath();
			
			
			if(userDb != null){
				//upsert具有更新和插入功能
				long d = System.currentTimeMillis();
				// The MD5 is taken after updateLocalNote has run, so it reflects the file as it
				// now is on disk.
				String updateMd5 = up.getFileMd5(filePath);
				if(!updated){
					ContentValues values = new ContentValues();
					values.put("ssid",ssid);
					values.put("user_name",userName);
					values.put("revision",cloudResult.newRevision);
					values.put("last_update_md5",updateMd5);
					values.put("update_time",d);
					
					userDb.insert("note_cloud_log",null,values);
				}
				else{
					ContentValues values = new ContentValues();
					values.put("revision",cloudResult.newRevision);
					values.put("last_update_md5",updateMd5);
					values.put("update_time",d);
					
					userDb.update("note_cloud_log", values, where, whereArgs);
				}
			}
			
			// This broadcast carries no cloud_notify_type, unlike the bookmark broadcast, which
			// uses type 1.
			if(cloudResult.sendBroadcast == 1){//通知读取笔记
				Intent intent = new Intent();
				intent.setAction("android.intent.action.CLOUD_NOTIFY");
				
				final String NOTE_FILE = "note_file";
				intent.putExtra(NOTE_FILE, filePath);
				
				//把扩展笔记文件传回
				if(cloudResult_ex != null && cloudResult_ex.sendBroadcast == 1
						&& cloudResult_ex.result == 0
						&& cloudResult_ex.resultCode == 1){
					filePath = note_exFile.getAbsolutePath();
					intent.putExtra("note_ex_file" , filePath);
				}
				
				sendBroadcast(intent);
			}
		}	
		
		return 0;
	}
	
	//从云端更新书签
	private int updateBookmark(){
		// Sends the MD5 of the current local bookmarks along with the stored revision, then stores
		// the returned content and revision.
		CloudUtilEx up = new CloudUtilEx();
		
		String content = up.getBookMarkContent(userDb,ssid);
		String md5 = up.getMd5(content);
		
		//1、从数据库读取本地revision
		int localRevision = 0;
		String where = "ssid=?" + " and " + "user_name=?";
		String[] whereArgs = new String[]{String.valueOf(ssid), String.valueOf(userName)};
		boolean updated = true;
		
		if(userDb != null){
			Cursor c = userDb.query("book_mark_cloud_log", 
					null, 
					where, 
					whereArgs, 
					null, 
					null, 
					null); 
			//存在
			if(c.getCount() > 0){
				c.moveToFirst();
				// Stays 0 when no log row exists, and updated becomes false so the success path
				// inserts instead of updating.
				localRevision = c.getInt(c.getColumnIndex("revision"));
			}
			//不存在，插入
			else{
				updated = false;
			}
			c.close();
		}
		
		String downloadBookMarkUrl = ssreader.cloudSets.getDownloadBookMarkUrl(encodeUserName,ssid, md5,localRevision);
		CloudResult cloudResult = up.updateLocalBookmark(downloadBookMarkUrl,
				ssreader.cloudSets.getIsGyCloud());
		if(cloudResult.result == 0){
			// Sent on result 0 whatever resultCode is, and before updateDb below writes the
			// downloaded content.
			if(cloudResult.sendBroadcast == 1){//通知更新书签
				Intent intent = new Intent();
				intent.setAction("android.intent.action.CLOUD_NOTIFY");
				
				final String CLOUD_NOTIFY_TYPE = "cloud_notify_type";
				intent.putExtra(CLOUD_NOTIFY_TYPE, 1);
				
				sendBroadcast(intent);
			}
			//工作成功，更新数据库中revision
			if(userDb != null && cloudResult.resultCode == 1){
				// The downloaded content is handed to updateDb, and its MD5, not the earlier local
				// one, is stored as last_update_md5.
				updateDb(ssid,userDb,cloudResult.content);
				String updateMd5 = up.getMd5(cloudResult.content);
				//upsert具有更新和插入功能
				long d = System.currentTimeMillis();
				if(!updated){
					ContentValues values = new ContentValues();
					values.put("ssid",ssid);
					values.put("user_name",userName);
					values.put("revision",cloudResult.newRevision);
					values.put("last_update_md5",updateMd5);
					values.put("update_time",d);
					
					userDb.insert("book_mark_cloud_log",null, values);
				}
				else{
					ContentValues values = new ContentValues();
					values.put("revision",cloudResult.newRevision);
					values.put("last_update_md5",updateMd5);
					values.put("update_time",d);
					userDb.update("book_mark_cloud_log", values, where, whereArgs);
				}
			}
			
			
		}
		
		return 0;
	}
	
	
}
