/*
 * Coordinates the reader's annotations: it loads the user's note files into XML parsers that feed
 * the drawn-note container and the text-PDF note view, drives the bottom note toolbar and its pen
 * style, colour and width, and starts CloudServiceEx with numbered operations to sync, share or
 * fetch shared notes. The constructor needs a NoteView whose context is an Activity that also
 * implements ReaderListener. The container, pop-up container, PDF view and bottom panel come in
 * through setters and must be set before the init, toolbar and page methods that use them. List
 * actions arrive as messages on noteHandler and switch isMyNote between the user's own files and a
 * friend's shared copies, while CloudNotifyReceiver reads isMyNote to decide whether a downloaded
 * file is shown. Finished edits are saved asynchronously and come back through onSaveNoteComplete,
 * which uploads or retries.
 */
package com.elnoren.widget;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Toast;

import com.elnoren.CloudServiceEx;
import com.elnoren.ReaderApplication;
import com.elnoren.core.Res;
import com.elnoren.reader.bookreader.BookPageInfo;
import com.elnoren.reader.bookreader.BookReaderInfo;
import com.elnoren.reader.bookreader.NoteListener;
import com.elnoren.reader.bookreader.ReaderListener;
import com.elnoren.reader.document.PageInfo;
import com.elnoren.reader.note.BookNoteLineSizeAdapter;
import com.elnoren.reader.note.NoteContainer;
import com.elnoren.reader.note.NotePopViewContainer;
import com.elnoren.reader.note.NoteView;
import com.elnoren.reader.note.PdfNoteView;
import com.elnoren.reader.util.NoteXmlParser;
import com.elnoren.reader.util.NoteXmlParserPdf;
import com.elnoren.reader.util.UsersUtil;
import com.elnoren.util.Md5Util;
import com.elnoren.util.Security;
import com.elnoren.util.StatWrapper;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.util.EncodingUtils;

/**
 * 管理笔记功能
 *
 */
public class ReadNoteManager implements NoteListener {
	public NoteContainer mNoteContainer;					//动画笔记容器
	public NotePopViewContainer mNotePopViewContainer;		//动画笔记弹出框容器
	public PdfNoteView mPdfNoteView;
	public NoteXmlParser mNoteXmlParser;					//动画笔记Dom解析
	public NoteXmlParserPdf mPdfNoteXmlParser;				//文本笔记Dom解析
	public ReadNoteListManager mReadNoteListManager;		//笔记列表
	public NoteView mNoteView;								//动画笔记画板
	/**
	 * Created in the constructor; nothing in this class registers it, so it only acts once its
	 * owner registers it.
	 */
	public CloudNotifyReceiver rnfReceiver;
	
	/**
	 * Set by initNoteXmlParser to <user root>/note/<id>.ann; NoteHandler case 3 reloads it to
	 * return from a friend's notes to the user's own.
	 */
	public String nowUserNotePath;
	/**
	 * Same as nowUserNotePath but with the _txt.ann suffix used for text-PDF notes; set by
	 * initPdfNoteXmlParser.
	 */
	public String nowUserPdfNotePath;
	private NotePanel mBottomNotePanel;						//动画笔记标注栏
	private List<Map<String, Object>> lineSizeList;
	private List<Map<String, Object>> oldNoteList;
	private Context mContext;
	private ReaderListener mActionListener;
	private BookReaderInfo mBookReaderInfo;
	/**
	 * 1 means the user's notes are shared; changed by shareMyNote and by receiver type 5, and sent
	 * as the "share" extra of operation 5.
	 */
	private int share_note = 0;//默认为不共享
	/**
	 * False while a friend's shared notes are loaded. Every annotation entry point then refuses
	 * with the switch_note_tip toast, and the receiver uses it to pick which downloaded files to
	 * load.
	 */
	private boolean isMyNote = true;//默认为查看当前用户笔记
	/**
	 * Toggled by onNotifyMessage case 1; when false the note layers are hidden and editing is
	 * refused with view_note_tip.
	 */
	private boolean mViewNote = true;
	private ReaderApplication ssreader;
	
	/**
	 * Digest of the note file taken when the book opens, by operation 1 or by the init methods if
	 * still empty. Operations 2 and 3 compare against it so an unchanged file is sent with up_note
	 * 0.
	 */
	public String openBookNoteMd5;
	/**
	 * Baseline digest of the plain .ann file for text PDFs, whose main note file is the _txt.ann
	 * one; compared by operations 2 and 3 to set up_oldnote.
	 */
	public String openBookOldNoteMd5;
	/**
	 * Friend name read by operation 6; getShareNoteFromCloud sets it just before starting that
	 * operation.
	 */
	private String queryUserName = "";
	/**
	 * Pen widths offered in the size popup; index 1 (5) is the default, and onNoteLineSizeChange
	 * indexes this array, so its argument must be 0 to 2.
	 */
	private int[] lineSizes = {2,5,10};
	/**
	 * Built with a Callback and no Looper, so it binds to the Looper of the constructing thread
	 * and runs NoteHandler there; it is handed to NoteView and to the list manager.
	 */
	private Handler noteHandler = new Handler(new NoteHandler());
	
	public ReadNoteManager(NoteView noteView) {
		mContext = noteView.getContext();
		mNoteView = noteView;
		// The context must implement ReaderListener and, below, be an Activity; otherwise these
		// casts throw ClassCastException.
		mActionListener = (ReaderListener) mContext;
		mBookReaderInfo = mActionListener.getBookReaderInfo();
		rnfReceiver = new CloudNotifyReceiver();
		ssreader = (ReaderApplication)((Activity)mContext).getApplication();
		// Lets the note view post its messages to NoteHandler.
		mNoteView.setmNoteHandler(noteHandler);
	}
	
	public void setNoteContainer(NoteContainer noteContainer) {
		mNoteContainer = noteContainer;
	}
	
	public void setNotePopViewContainer(NotePopViewContainer notePopViewContainer) {
		mNotePopViewContainer = notePopViewContainer;
	}
	
	public void setPdfNoteView(PdfNoteView pdfNoteView) {
		mPdfNoteView = pdfNoteView;
	}
	
	public void setBottomNotePanel(NotePanel panel) {
		mBottomNotePanel = panel;
		// Routes every toolbar button click to mNoteListener, which dispatches by view id.
		mBottomNotePanel.setNoteListener(mNoteListener);
	}
	
	public void reloadNoteFile(String file) {
		// Builds a fresh parser for any file, own or shared, keyed by ssId, and rewires the list
		// manager and the container so all three read the same notes.
		mNoteXmlParser = new NoteXmlParser(mContext, mNoteView, mNoteContainer, mNotePopViewContainer, mBookReaderInfo.ssId);
		mNoteXmlParser.setNoteListener(this);
		if (null != mReadNoteListManager) {
			mReadNoteListManager.setmNoteXmlParser(mNoteXmlParser);
		}
		mNoteXmlParser.setHomeFolder(mBookReaderInfo.homeFolder);
		mNoteXmlParser.setPublicDir(UsersUtil.getPublicDir());
		mNoteXmlParser.loadDom(file);
		mNoteContainer.mXmlParser = mNoteXmlParser;
		// Clearing the loaded flag first makes reLoad re-read the new parser instead of keeping
		// the previous notes.
		mNoteContainer.setIsLoaded(false);
		mNoteContainer.reLoad();
	}
	
	public void reloadPdfNoteFile(String file) {
		mPdfNoteXmlParser = new NoteXmlParserPdf(mContext, mPdfNoteView, mBookReaderInfo.ssId);
		mPdfNoteXmlParser.setHomeFolder(mBookReaderInfo.homeFolder);
		mPdfNoteXmlParser.setPublicDir(UsersUtil.getPublicDir());
		if (null != mReadNoteListManager) {
			mReadNoteListManager.setPdfNoteXmlParser(mPdfNoteXmlParser);
		}
		mPdfNoteXmlParser.loadDom(file);
		// After loading, redraws the PDF note layer for the current page so the new notes show
		// without a page turn.
		PageInfo pi = mBookReaderInfo.mCurPage;
		mPdfNoteView.update(pi.pageType, pi.pageNo);
		mPdfNoteView.updateScreen();
	}
	
	public void initNoteXmlParser() {
		String rootdir = UsersUtil.getCurUserRootDir();
		String noteDir = rootdir + File.separator + "note";
		File f = new File(noteDir);
		// Creates the per-user note directory so the parser can later save into it.
		if (!f.exists()) {
			f.mkdirs();
		}
		// Rebuilds only when no parser exists or it failed to load, so repeated calls keep the
		// loaded notes and the baseline digest.
		if (null == mNoteXmlParser || !mNoteXmlParser.isLoaded()) {
			String temSSid = null;
			// Books without ssId fall back to the MD5 of the book path as file key; with ssId
			// 12345 the path becomes <root>/note/12345.ann.
			if (mBookReaderInfo.ssId == null) {
				temSSid = Md5Util.strToMd5(mBookReaderInfo.mBookPath);
			}else {
				temSSid = mBookReaderInfo.ssId;
			}
			mNoteXmlParser = new NoteXmlParser(mContext, mNoteView, mNoteContainer, mNotePopViewContainer, temSSid);
			mNoteXmlParser.setNoteListener(this);
			if (null != mReadNoteListManager) {
				mReadNoteListManager.setmNoteXmlParser(mNoteXmlParser);
			}
			mNoteXmlParser.setHomeFolder(mBookReaderInfo.homeFolder);
			mNoteXmlParser.setPublicDir(UsersUtil.getPublicDir());
			nowUserNotePath = noteDir+File.separator+temSSid+".ann";
			isMyNote = true;
			mNoteXmlParser.loadDom(nowUserNotePath);
			mNoteContainer.mXmlParser = mNoteXmlParser;
			
			// The baseline is taken once, and not for the public directory or the unRegister user,
			// which cloudUserData also excludes from syncing.
			if (openBookNoteMd5 == null || openBookNoteMd5.length() <= 0) {
				String username = UsersUtil.getCurUserName();
				if (!rootdir.endsWith("/public") && !username.equalsIgnoreCase("unRegister")) {
					openBookNoteMd5 = getFileMd5(noteDir+File.separator+temSSid+".ann");
				}	
			}
		}
	}
	
	/**
	 * Mirrors initNoteXmlParser for the text-PDF layer, using the _txt.ann file and pushing the
	 * own-notes flag to the PDF view.
	 */
	public void initPdfNoteXmlParser() {
		String rootdir = UsersUtil.getCurUserRootDir();
		String noteDir = rootdir + File.separator + "note";
		File f = new File(noteDir);
		if (!f.exists()) {
			f.mkdirs();
		}
		if (null == mPdfNoteXmlParser || !mPdfNoteXmlParser.isLoaded()) {
			String temSSid = null;
			if (mBookReaderInfo.ssId == null) {
				temSSid = Md5Util.strToMd5(mBookReaderInfo.mBookPath);
			}else {
				temSSid = mBookReaderInfo.ssId;
			}
			mPdfNoteXmlParser = new NoteXmlParserPdf(mContext, mPdfNoteView, temSSid);
			mPdfNoteXmlParser.setHomeFolder(mBookReaderInfo.homeFolder);
			mPdfNoteXmlParser.setPublicDir(UsersUtil.getPublicDir());
			nowUserPdfNotePath = noteDir+File.separator+temSSid+"_txt.ann";
			if (null != mReadNoteListManager) {
				mReadNoteListManager.setPdfNoteXmlParser(mPdfNoteXmlParser);
			}
			isMyNote = true;
			if (mPdfNoteView != null) {
				mPdfNoteView.setMyNote(isMyNote);
			}
			mPdfNoteXmlParser.loadDom(nowUserPdfNotePath);
			// Shares openBookNoteMd5 with initNoteXmlParser, so whichever init runs first with the
			// field empty sets the baseline.
			if (openBookNoteMd5 == null || openBookNoteMd5.length() <= 0) {
				String username = UsersUtil.getCurUserName();
				if (!rootdir.endsWith("/public") && !username.equalsIgnoreCase("unRegister")) {
					openBookNoteMd5 = getFileMd5(noteDir+File.separator+temSSid+"_txt.ann");
				}	
			}
		}
	}
	
	/**
	 * Reads the whole file as an ASCII string in one read sized by available(), then returns
	 * Security.MakeAuthCodeV1 of that text. On any exception it prints the trace and continues
	 * with the empty result, so a missing file still returns whatever MakeAuthCodeV1 gives for
	 * empty input.
	 */
	private String getFileMd5(String filename) {
		String result = "";
		try {
			FileInputStream fin = new FileInputStream(filename);  
			int length = fin.available();  
			byte [] buffer = new byte[length];  
			fin.read(buffer);    
			result = EncodingUtils.getAsciiString(buffer);  
			fin.close();
		}catch (Exception e) {
			e.printStackTrace();
		}
		Security sec = new Security();
		return sec.MakeAuthCodeV1(result);
	}
	
	/**
	 * 获取笔记列表视图
	 * @return
	 */
	public View getReadNoteListView() {
		// The list manager is created once and reused; the setters below run only on that first
		// call.
		if (null == mReadNoteListManager) {
			mReadNoteListManager = new ReadNoteListManager(mContext, Res.getResourceId(mContext, "layout", "pdg_book_note_list_popup"), noteHandler, mNoteXmlParser);	
			mReadNoteListManager.setPdfNoteXmlParser(mPdfNoteXmlParser);
			mReadNoteListManager.setNoteShared(share_note == 1 ? true:false);
			mReadNoteListManager.setBookType(mBookReaderInfo.mBookType);
			mReadNoteListManager.setPdfNoteView(mPdfNoteView);
			mReadNoteListManager.setReadNoteManager(this);
			oldNoteList = new ArrayList<Map<String,Object>>();
			mNoteXmlParser.getNoteList(oldNoteList, null);
		}
		
		// Later calls still refresh the view flag, start operation 4 and set the share button for
		// the current user.
		mReadNoteListManager.setViewNote(mViewNote);
		
		StatWrapper.onAnnoList(mContext);//发送统计信息
		
		cloudUserData(4);
		String userName = UsersUtil.getCurUserName();
		mReadNoteListManager.setUserName(userName);
		// The share button appears only for a non-empty user name other than unRegister.
		if (userName != null && userName.length() > 0 && !userName.equalsIgnoreCase("unRegister")) {
			mReadNoteListManager.showShareMyNoteButton(View.VISIBLE);
		}else {
			mReadNoteListManager.showShareMyNoteButton(View.GONE);
		}
		return mReadNoteListManager.getRootView();
	}
	
	private void shareMyNote(int share) {
		StatWrapper.onShareAnno(mContext);
		
		// Must be stored before operation 5, because that branch sends share_note as its "share"
		// extra.
		share_note = share;
		
		cloudUserData(5);
	}
	
	private void getUserSharedNote(String userName) {
		StatWrapper.onOpenSharedAnno(mContext);
		// Starts the download through operation 6, then at once loads whatever copy is already in
		// the share directory; the fresh file arrives later through CloudNotifyReceiver.
		getShareNoteFromCloud(userName);
		String usersDir = UsersUtil.getUsersRootDir();
		File shareDir = new File(usersDir+"/share");
		// With ssId 12345 and user u1 these are <users root>/share/12345_u1.ann and
		// 12345_u1_txt.ann.
		File file = new File(shareDir, mBookReaderInfo.ssId+"_"+userName+".ann");
		File txtfile = new File(shareDir, mBookReaderInfo.ssId+"_"+userName+"_txt.ann");
		if (file.exists()) {
			// For a text PDF the _txt file is loaded only when the plain .ann file exists.
			if (mBookReaderInfo.isTextPdf()) {
				reloadNoteFile(file.getAbsolutePath());
				if (txtfile.exists()) {
					reloadPdfNoteFile(txtfile.getAbsolutePath());
				}
			}else {
				reloadNoteFile(file.getAbsolutePath());
			}
		}
		mReadNoteListManager.refreshNoteList();
	}
	
	/**
	 * 云处理
	 * @param operation 操作类型
	 */
	public void cloudUserData(int operation) {
		// Books without ssId, such as those keyed by the path hash, never reach the service.
		if (mBookReaderInfo.ssId == null || mBookReaderInfo.ssId.length() <= 0) {
			return;
		}
		String username = UsersUtil.getCurUserName();
		String rootdir = UsersUtil.getCurUserRootDir();
		String usersDir = UsersUtil.getUsersRootDir();
		
		// Operation 4 is sent for every user, regardless of the auto-sync setting.
		if (operation == 4) {
			Intent intent = new Intent(mContext, CloudServiceEx.class);
			intent.putExtra("ssid", mBookReaderInfo.ssId);
			intent.putExtra("book_type", mBookReaderInfo.mBookType);
			intent.putExtra("operation", operation);
			if (mBookReaderInfo.extraRead) {
				intent.putExtra("extra_read", mBookReaderInfo.extraRead);
				intent.putExtra("extra_user_name", mBookReaderInfo.extraUserName);
				intent.putExtra("extra_cloud_svr", mBookReaderInfo.extraCloudSvr);
			}
			mContext.startService(intent);
		}else if (operation == 6) {
			//查询共享笔记
			File shareDir = new File(usersDir+"/share");
			if (!shareDir.exists()) {
				shareDir.mkdirs();
			}
			Intent intent = new Intent(mContext, CloudServiceEx.class);
			intent.putExtra("ssid", mBookReaderInfo.ssId);
			intent.putExtra("book_type", mBookReaderInfo.mBookType);
			intent.putExtra("operation", operation);
			intent.putExtra("user_name", username);
			intent.putExtra("query_user_name", queryUserName);
			intent.putExtra("share_dir", shareDir.getAbsolutePath());
			if (mBookReaderInfo.extraRead) {
				intent.putExtra("extra_read", mBookReaderInfo.extraRead);
				intent.putExtra("extra_user_name", mBookReaderInfo.extraUserName);
				intent.putExtra("extra_cloud_svr", mBookReaderInfo.extraCloudSvr);
			}
			mContext.startService(intent);
		}else if (ssreader.cloudSets.autoCloud != 0 || mBookReaderInfo.extraRead) {
			if (rootdir.endsWith("/public") || username.equalsIgnoreCase("unRegister")) {//如果是公共目录，不予关联笔记
				return;
			}
			if (operation == 5) {
				Intent intent = new Intent(mContext, CloudServiceEx.class);	
				intent.putExtra("user_name", username);
				intent.putExtra("ssid", mBookReaderInfo.ssId);
				intent.putExtra("book_type", mBookReaderInfo.mBookType);
				intent.putExtra("operation", operation);
				intent.putExtra("share", share_note);
				if (mBookReaderInfo.extraRead) {
					intent.putExtra("extra_read", mBookReaderInfo.extraRead);
					intent.putExtra("extra_user_name", mBookReaderInfo.extraUserName);
					intent.putExtra("extra_cloud_svr", mBookReaderInfo.extraCloudSvr);
				}
				mContext.startService(intent);
			}else if (operation == 7) {
				Intent intent = new Intent(mContext, CloudServiceEx.class);	
				intent.putExtra("user_name", username);
				intent.putExtra("ssid", mBookReaderInfo.ssId);
				intent.putExtra("book_type", mBookReaderInfo.mBookType);
				intent.putExtra("operation", operation);
				if (mBookReaderInfo.extraRead) {
					intent.putExtra("extra_read", mBookReaderInfo.extraRead);
					intent.putExtra("extra_user_name", mBookReaderInfo.extraUserName);
					intent.putExtra("extra_cloud_svr", mBookReaderInfo.extraCloudSvr);
				}
				mContext.startService(intent);
			}else {
			
				// Every operation other than 5 and 7 lands here, including 1, 2 and 3; uploads are
				// flagged on by default.
				int up_note = 1;
				int up_bookmark = 1;
				String notePath = rootdir+"/note/"+mBookReaderInfo.ssId+".ann";
				String oldNotePath = notePath;
				// For text PDFs notePath moves to the _txt.ann file while oldNotePath keeps the
				// .ann file, so both are tracked.
				if (mBookReaderInfo.isTextPdf()) {
					notePath = rootdir+"/note/"+mBookReaderInfo.ssId+"_txt.ann";
				}
				File file = new File(notePath);
				File oldFile = new File(oldNotePath);
				int up_oldnote = 1;
				
				// Operation 1 only records baselines for files that exist.
				if (operation == 1) {
					if (mBookReaderInfo.isTextPdf() && oldFile.exists()) {
						openBookOldNoteMd5 = getFileMd5(oldFile.getAbsolutePath());
					}
					if (file.exists()) {
						openBookNoteMd5 = getFileMd5(file.getAbsolutePath());
					}
				}else if (operation == 3 || operation == 2) {
					String md5 = getFileMd5(file.getAbsolutePath());
					if (md5 != null && md5.equalsIgnoreCase(openBookNoteMd5)) {
						up_note = 0;
					}
					if (mBookReaderInfo.isTextPdf()) {
						String oldmd5 = getFileMd5(oldFile.getAbsolutePath());
						if (oldmd5 != null && oldmd5.equalsIgnoreCase(openBookOldNoteMd5)) {
							up_oldnote = 0;
						}
					}
				}
				
				Intent intent = new Intent(mContext, CloudServiceEx.class);	
				intent.putExtra("user_name", username);
				intent.putExtra("ssid", mBookReaderInfo.ssId);
				intent.putExtra("book_type", mBookReaderInfo.mBookType);
				intent.putExtra("user_root_dir", rootdir);
				intent.putExtra("operation", operation);
				intent.putExtra("up_note", up_note);
				intent.putExtra("up_bookmark", up_bookmark);
				if (mBookReaderInfo.extraRead) {
					intent.putExtra("extra_read", mBookReaderInfo.extraRead);
					intent.putExtra("extra_user_name", mBookReaderInfo.extraUserName);
					intent.putExtra("extra_cloud_svr", mBookReaderInfo.extraCloudSvr);
				}
				// up_oldnote is sent only for text PDFs, the only case where it was computed.
				if (mBookReaderInfo.isTextPdf()) {
					intent.putExtra("up_oldnote", up_oldnote);
				}
				mContext.startService(intent);
			}
		}
	}
	
	/**
	 * 获取朋友共享的笔记
	 * @param userName
	 */
	public void getShareNoteFromCloud(String userName) {
		// Must be set before cloudUserData(6), which copies it into query_user_name.
		queryUserName = userName;
		cloudUserData(6);
	}
	
	/**
	 * Handles CloudServiceEx results by cloud_notify_type: 1, 3 and 4 are ignored, 2 delivers the
	 * share user list, 5 the share status, and any other value, including a missing one (0), is
	 * treated as a delivered note file.
	 */
	public class CloudNotifyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			int cloudNotifyType = bundle.getInt("cloud_notify_type", 0);
			if (cloudNotifyType == 1) {
				return;
			}else if (cloudNotifyType == 2) {
				String share_list = bundle.getString("share_list");
				if (share_list != null && share_list.length() > 0 && mReadNoteListManager != null) {
					mReadNoteListManager.setUserList(share_list);
				}
			}else if (cloudNotifyType == 3 || cloudNotifyType == 4) {
				return;
			}else if (cloudNotifyType == 5) {
				int share_status = bundle.getInt("share_status", 0);
				share_note = share_status;
			}else {
				String noteFile = bundle.getString("note_file");
				int dshare = bundle.getInt("dshare", 0);
				if (noteFile != null && noteFile.length() > 0) {
					// A file is loaded only if it matches what is shown: dshare 0 while viewing
					// own notes, or 1 while viewing a friend's; the list is refreshed either way.
					if (isMyNote && dshare == 0 || (!isMyNote && dshare == 1)) {
						// For a text PDF, note_ex_file feeds the drawn-note parser and note_file
						// feeds the PDF parser.
						if (mBookReaderInfo.isTextPdf()) {
							String noteFile_ex = bundle.getString("note_ex_file");
							if (noteFile_ex != null && noteFile_ex.length() > 0) {
								reloadNoteFile(noteFile_ex);
							}
							reloadPdfNoteFile(noteFile);
						}else {
							reloadNoteFile(noteFile);
						}
					}	
					if (mReadNoteListManager != null) {
						mReadNoteListManager.refreshNoteList();
					}
				}
			}
		}		
	}
	
	/**
	 * what 2 is a page change carrying the page type in obj; what 1 toggles note visibility.
	 */
	public void onNotifyMessage(Message message) {
		int msg = message.what;
		 switch (msg) {
		case 2: {
			// EPUB books skip page-change handling here.
			if (!mBookReaderInfo.isEpubBook()) {				
				// obj must be an Integer; a null or other type throws during the cast or unboxing.
				int pageType = (Integer) message.obj;
				if (pageType == 0) {
					clearPdfNoteList();
					// Here arg2 is passed as the page type and arg1 as the page number, while case
					// 2 passes arg1 and arg2 straight to the container.
					notifyNotePageChanged(message.arg2, message.arg1);
				}else if(pageType == 1){
					updatePdfNoteView(message.arg2, message.arg1, false);
				}else if (pageType == 2) {
					if (mNoteContainer != null) {
						mNoteContainer.notifyPageChanged(message.arg1, message.arg2, mBookReaderInfo.mBookReaderConfig.getPageMode());
					}
				}
			}
			break;
		}
		 	case 1: {
		 		int view = message.arg1;
		 		// arg1 values other than 0 or 1 keep the current flag but still reapply it.
		 		if (view == 0) {
					mViewNote = false;
				}else if (view == 1) {
					mViewNote = true;
				}
		 		viewNote(mViewNote);
		 		break;
		 	}
		 	
		}
	}
	
	private void viewNote(boolean visible) {
		if (visible) {
			// canView is set along with visibility so the container's own code can check it.
			mNoteContainer.canView = true;
			mNoteContainer.setVisibility(View.VISIBLE);
			if (mPdfNoteView != null) {
				mPdfNoteView.setVisibility(View.VISIBLE);
			}
		}else {
			mNoteContainer.canView = false;
			mNoteContainer.setVisibility(View.GONE);
			if (mPdfNoteView != null) {
				mPdfNoteView.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * 清空标注
	 */
	private void clearPdfNoteList() {
		//触发文本PDF事件
		if (mBookReaderInfo.isTextPdf()) {
			if (mPdfNoteView != null) {
				mPdfNoteView.clearList();
			}
		}
	}
	
	private void notifyNotePageChanged(int pageType, int pageNum) {
		if (mNoteContainer != null) {
			// The container takes the page number first, so the arguments are swapped relative to
			// this method's order.
			mNoteContainer.notifyPageChanged(pageNum, pageType, mBookReaderInfo.mBookReaderConfig.getPageMode());
		}
		if (mPdfNoteView != null) {
			mPdfNoteView.setCurrentPageTypeInfo(pageType, pageNum);
		}
	}
	
	/**
	 * 更新PDF笔记标注界面
	 * @param pageType 页类型（单页、左页、右页）
	 * @param pageIndex 页索引
	 * @param isClear 是否清空
	 */
	private void updatePdfNoteView(int pageType, int pageIndex, boolean isClear) {
		if (isClear) {
			clearPdfNoteList();
		}
		if (mBookReaderInfo.isTextPdf()) {
			if (mPdfNoteView != null) {
				mPdfNoteView.update(pageType, pageIndex);
			}
		}
	}
	
	/**
	 * Compares the clicked id with each button id looked up through Res; go_note_button opens the
	 * bar like showNoteBottomBar but without setting the panel background.
	 */
	private View.OnClickListener mNoteListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int tag = v.getId();
			if (tag == Res.getResourceId(mContext, "id", "go_note_button")){
				if (!isMyNote) {
					Toast.makeText(mContext, Res.getResourceId(mContext, "string", "switch_note_tip"), Toast.LENGTH_SHORT).show();
				}else if (!mViewNote) {
					Toast.makeText(mContext, Res.getResourceId(mContext, "string", "view_note_tip"), Toast.LENGTH_SHORT).show();
				}else {
					showNoteView(true);
					mNoteView.createOverlayBitmap();
					setNoteConfig();
					mNoteContainer.setVisibility(View.VISIBLE);
				}
			}else if (tag == Res.getResourceId(mContext, "id", "mNoteCloseBtn")) {
				noteCompleted();
			}else if (tag == Res.getResourceId(mContext, "id", "mNoteUndoBtn")) {
				mNoteContainer.undo();
				// Each tool choice and undo clears the exact-trace state so the new tool starts
				// fresh.
				mNoteView.clearExactModel();
			}else if (tag == Res.getResourceId(mContext, "id", "mNoteLine")){
				StatWrapper.onAnnoLine(mContext);//发送统计信息
				noteLineBtnSelected();
				mNoteView.clearExactModel();
			}else if (tag == Res.getResourceId(mContext, "id", "mNoteLiberalLine")) {
				StatWrapper.onAnnoLiberaline(mContext);//发送统计信息
				noteLiberalLineSelected();
				mNoteView.clearExactModel();
			}else if (tag == Res.getResourceId(mContext, "id", "mNoteRect")) {
				StatWrapper.onAnnoHighlight(mContext);//发送统计信息
				noteRectSelected();
				mNoteView.clearExactModel();
			}else if (tag == Res.getResourceId(mContext, "id", "mNoteLink")) {
				StatWrapper.onAnnohLink(mContext);//发送统计信息
				noteLinkSelected();
				mNoteView.clearExactModel();
			}else if (tag == Res.getResourceId(mContext, "id", "mNoteTag")) {
				StatWrapper.onAnnoNote(mContext);//发送统计信息
				noteTagSelected();
				mNoteView.clearExactModel();
			}
			else if (tag == Res.getResourceId(mContext, "id", "mNoteHighLt")) {
				StatWrapper.onAnnoBrush(mContext);//发送统计信息
				noteHighLtSelected();
				mNoteView.clearExactModel();
			}else if (tag == Res.getResourceId(mContext, "id", "mNoteColor")) {
				StatWrapper.onAnnoChangeColor(mContext);//发送统计信息
				showNoteColorPopup(v);
			}else if (tag == Res.getResourceId(mContext, "id", "mNoteLineSize")) {
				StatWrapper.onAnnoChangeLine(mContext);//发送统计信息
				showNoteLineSizePopup(v);
			}
		}
	};
	
	/**
	 * 显示笔记标注操作栏
	 */
	public void showNoteBottomBar() {
		// The friend-notes check comes first, so it wins when both conditions hold.
		if (!isMyNote) {
			Toast.makeText(mContext, Res.getResourceId(mContext, "string", "switch_note_tip"), Toast.LENGTH_SHORT).show();
		}else if (!mViewNote) {
			Toast.makeText(mContext, Res.getResourceId(mContext, "string", "view_note_tip"), Toast.LENGTH_SHORT).show();
		}else {
			showNoteView(true);
			// The overlay bitmap is created before setNoteConfig so the restored pen settings
			// apply to it.
			mNoteView.createOverlayBitmap();
			setNoteConfig();
			mBottomNotePanel.setBgAndIcon(mBookReaderInfo.mBookReaderConfig.getReadMode());
			mNoteContainer.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 是否显示笔记View，和标注栏
	 * @param isShow
	 */
	public void showNoteView(boolean isShow) {
		// Showing is immediate; hiding slides the panel down by its own height over 400 ms and
		// makes it invisible only when the animation ends, while the reader toolbar returns at
		// once.
		if (isShow) {
			mNoteView.setVisibility(View.VISIBLE);
			mActionListener.updateToolsBar(View.GONE, 0);
			mBottomNotePanel.setVisibility(View.VISIBLE);
			mBottomNotePanel.setOpen(true, true);
			mBottomNotePanel.setOnPanelListener(null);
		}else {
			mNoteView.setVisibility(View.GONE);
			Animation animation = new TranslateAnimation(
	    			Animation.RELATIVE_TO_SELF, 0,
	    			  Animation.RELATIVE_TO_SELF, 0,
	    			  Animation.RELATIVE_TO_SELF, 0,
	    			  Animation.RELATIVE_TO_SELF, 1);
	        animation.setDuration(400);
	        animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {}
				@Override
				public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) {
					mBottomNotePanel.setVisibility(View.INVISIBLE);
			        mBottomNotePanel.setOpen(false, false);
				}
			});
			mBottomNotePanel.startAnimation(animation);
			
			mActionListener.updateToolsBar(View.VISIBLE, 0);
		}
	}
	
	/**
	 * 设置笔记标注工具栏某一按钮选中
	 */
	private void setNoteConfig() {
		// Restores the saved tool, colour and width; a stored 0 means nothing was saved, giving
		// the line pen, the default blue and width 5. An unknown style value leaves the selection
		// as it was.
		int noteStyle = getNoteStyle();
		if (noteStyle == 0) {
			noteLineBtnSelected();
		}else {
			switch (noteStyle) {
			case 3:
				noteLineBtnSelected();
				break;
			case 2:
				noteTagSelected();
				break;
			case 4:
				noteRectSelected();
				break;
			case 5:
				noteLiberalLineSelected();
				break;
			case 1:
				noteHighLtSelected();
				break;
			case 6:
				noteLinkSelected();
				break;
			}
		}
		int noteColor = getNoteColor();
		if (noteColor == 0) {
			noteColorBluSelected();
		}else {
			// A saved colour is applied without saving again; only the default branch writes the
			// config.
			setNoteColorSelected(noteColor);
		}
		
		int noteLineSize = getNoteLineSize();
		if (noteLineSize == 0) {
			noteDefaultLineSize();
		}else {
			setNoteLineSize(noteLineSize);
		}
	}
	
	/**
	 * 画线笔
	 */
	private void noteLineBtnSelected() {
		mBottomNotePanel.setBtnsDefaultBg(mBookReaderInfo.mBookReaderConfig.getReadMode());
		// Each tool sets the paint, a style code and its button, then saves the code so
		// setNoteConfig can reselect it: 3 line, 1 highlighter, 2 tag, 6 link, 4 area, 5 free
		// line.
		mNoteView.paintChooser(Paint.Style.STROKE, Paint.Cap.ROUND, mNoteView.getmPenWidth());
		mNoteView.mNoteStyle = 3;
		mBottomNotePanel.mNoteLineBtn.setSelected(true);
		saveNoteStyle(3);
	}
	
	/**
	 * 荧光笔
	 */
	private void noteHighLtSelected() {
		mBottomNotePanel.setBtnsDefaultBg(mBookReaderInfo.mBookReaderConfig.getReadMode());
		// The highlighter ignores the chosen width and always uses 20 with a square cap.
		mNoteView.paintChooser(Paint.Style.STROKE, Paint.Cap.SQUARE, 20);
		mNoteView.mNoteStyle = 1;
		mBottomNotePanel.mNoteHighLtBtn.setSelected(true);
		saveNoteStyle(1);
	}
	
	/**
	 * 文本便签
	 */
	private void noteTagSelected() {
		mBottomNotePanel.setBtnsDefaultBg(mBookReaderInfo.mBookReaderConfig.getReadMode());
		// The text tag changes no paint settings; only the style code and button change.
		mNoteView.mNoteStyle = 2;
		mBottomNotePanel.mNoteTagBtn.setSelected(true);
		saveNoteStyle(2);
	}
	
	/**
	 * 关联
	 */
	private void noteLinkSelected() {
		mBottomNotePanel.setBtnsDefaultBg(mBookReaderInfo.mBookReaderConfig.getReadMode());
		mNoteView.paintChooser(Paint.Style.STROKE, Paint.Cap.ROUND, mNoteView.getmPenWidth());
		mNoteView.mNoteStyle = 6;
		mBottomNotePanel.mNoteLinkBtn.setSelected(true);
		saveNoteStyle(6);
	}
	
	/**
	 * 区域笔
	 */
	private void noteRectSelected() {
		mBottomNotePanel.setBtnsDefaultBg(mBookReaderInfo.mBookReaderConfig.getReadMode());
		// The area pen is the only tool that fills instead of stroking.
		mNoteView.paintChooser(Paint.Style.FILL, Paint.Cap.ROUND, mNoteView.getmPenWidth());
		mNoteView.mNoteStyle = 4;
		mBottomNotePanel.mNoteRectBtn.setSelected(true);
		saveNoteStyle(4);
	}
	
	/**
	 * 自由笔
	 */
	private void noteLiberalLineSelected() {
		mBottomNotePanel.setBtnsDefaultBg(mBookReaderInfo.mBookReaderConfig.getReadMode());
		mNoteView.paintChooser(Paint.Style.STROKE, Paint.Cap.ROUND, mNoteView.getmPenWidth());
		mNoteView.mNoteStyle = 5;
		mBottomNotePanel.mNoteLiberalBtn.setSelected(true);
		saveNoteStyle(5);
	}
	
	/**
	 * 其他颜色
	 */
	private void setNoteColorSelected(int color) {
		mNoteView.mColorStyle = color;
		mNoteView.mPaint.setColor(color);
	}
	
	private void noteColorBluSelected() {
		// ARGB value with alpha 0x80, about half opaque, and full blue.
		mNoteView.mColorStyle = 0x800000FF;
		mNoteView.mPaint.setColor(0x800000FF);
		saveNoteColor(0x800000FF);
	}
	
	private void saveNoteStyle(int notStyle) {
		mBookReaderInfo.mBookReaderConfig.saveConfig("noteStyle", notStyle);
	}
	
	private int getNoteStyle() {
		return mBookReaderInfo.mBookReaderConfig.getConfig("noteStyle", 0);
	}
	
	/**
	 * 保存笔触的颜色
	 * @param noteColor
	 */
	private void saveNoteColor(int noteColor) {
		mBookReaderInfo.mBookReaderConfig.saveConfig("noteColor", noteColor);
	}
	
	/**
	 * 获取笔触的颜色
	 * @return
	 */
	private int getNoteColor() {
		return mBookReaderInfo.mBookReaderConfig.getConfig("noteColor", 0);
	}
	
	/**
	 * 保存笔触的大小
	 * @param noteLineSize
	 */
	private void saveNoteLineSize(int noteLineSize) {
		mBookReaderInfo.mBookReaderConfig.saveConfig("noteLineSize", noteLineSize);
	}
	
	/**
	 * 获取笔触的大小
	 * @return
	 */
	private int getNoteLineSize() {
		return mBookReaderInfo.mBookReaderConfig.getConfig("noteLineSize", 0);
	}
	
	/**
	 * 笔触默认大小
	 */
	private void noteDefaultLineSize() {
		// lineSizes[1] is 5; it is saved so the next setNoteConfig finds a non-zero value.
		mNoteView.setmPenWidth(lineSizes[1]);
		saveNoteLineSize(lineSizes[1]);
	}
	
	private void setNoteLineSize(int lineSize) {
		// Applied without saving because the value was just read from config.
		mNoteView.setmPenWidth(lineSize);
	}
	
	/**
	 * 完成笔记：保存、退出标注界面
	 */
	private void noteCompleted() {
		// Hides the bar, frees the overlay and resets mNoteStyle to 0, which onLongPress and
		// onBackPressed read as "no tool active". The save then runs asynchronously with retry
		// count 0 and reports back through onSaveNoteComplete.
		showNoteView(false);
		mNoteView.destoryOverlayBitmap();
		mNoteView.mNoteStyle = 0;
		mNoteView.clearExactModel();
		mNotePopViewContainer.setSelectedNote(null);
		mNoteXmlParser.asychronousSave(0);
	}
	
	
	/**
	 * 笔记颜色选择
	 */
	private void showNoteColorPopup(View v) {
		LayoutInflater mLayoutInflater =  (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = mLayoutInflater.inflate(Res.getResourceId(mContext, "layout", "note_color_dlg"), null);
		NoteColorPopupWindow ncw = new NoteColorPopupWindow(mContext, v, popupView);
		ncw.changeBackground(mBookReaderInfo.mBookReaderConfig.getReadMode());
		ncw.setReadMode(mBookReaderInfo.mBookReaderConfig.getReadMode());
		ncw.initViews();
		ncw.show();
	}
	
	/**
	 * 笔记线条大小选择
	 */
	private void showNoteLineSizePopup(View v) {
		LayoutInflater mLayoutInflater =  (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = mLayoutInflater.inflate(Res.getResourceId(mContext, "layout", "note_line_size_dlg"), null);
		// Rebuilt on each opening, one map per width under the key "lineSize", in lineSizes order.
		lineSizeList = new ArrayList<Map<String,Object>>();
		for (int i = 0; i < lineSizes.length; i++) {
			Map<String, Object> line = new HashMap<String, Object>();
			line.put("lineSize", lineSizes[i]);
			lineSizeList.add(line);
		}
		BookNoteLineSizeAdapter adapter = new BookNoteLineSizeAdapter(mContext, lineSizeList);
		NoteLineSizePopupWindow nlsw = new NoteLineSizePopupWindow(mContext, v, popupView);
		nlsw.setNoteLineSizeAdapter(adapter);
		nlsw.changeBackground(mBookReaderInfo.mBookReaderConfig.getReadMode());
		nlsw.setReadMode(mBookReaderInfo.mBookReaderConfig.getReadMode());
		nlsw.initViews();
		nlsw.show();
	}
	
	/**
	 * Applies and saves the colour, then redraws the exact point so the change shows at once.
	 */
	public void onNoteColorChange(int color) {
		mNoteView.mColorStyle = color;
		mNoteView.mPaint.setColor(color);
		saveNoteColor(color);
		mNoteView.redrawExactPoint();
	}
	
	public void onNoteLineSizeChange(int which) {
		// which indexes lineSizes, so it must be 0 to 2 or this throws
		// ArrayIndexOutOfBoundsException.
		mNoteView.setmPenWidth(lineSizes[which]);
		saveNoteLineSize(lineSizes[which]);
		mNoteView.redrawExactPoint();
	}
	
	/**
	 * Same logic as onSaveNoteComplete: success starts operation 3, failure sleeps 100 ms on the
	 * calling thread and retries.
	 */
	public void onSaveComplete(boolean isSuccess, int reTryTimes) {
		if (isSuccess) {
			cloudUserData(3);
		}else {
			if (reTryTimes < 5) {//保存失败时重试
				try {
					Thread.sleep(100);
					mNoteXmlParser.asychronousSave(reTryTimes+1);	
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}	
		}
	}
	
	@Override
	public void onSaveNoteComplete(boolean isSuccess, int reTryTimes) {
		//如果操作成功，则将笔记上传
		if (isSuccess) {
			cloudUserData(3);
		}else {
			if (reTryTimes < 5) {//保存失败时重试
				try {
					Thread.sleep(100);
					mNoteXmlParser.asychronousSave(reTryTimes+1);	
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}	
		}
	}
	
	public void initCurPageNote() {
		PageInfo pi = mBookReaderInfo.mCurPage;
		// Min and max of the screen sides give portrait dimensions in any orientation; 1920 by
		// 1080 becomes width 1080 and height 1920.
		mNoteContainer.setmPageWidth(Math.min(mBookReaderInfo.mScreenWidth, mBookReaderInfo.mScreenHeight));
		mNoteContainer.setmPageHeight(Math.max(mBookReaderInfo.mScreenWidth, mBookReaderInfo.mScreenHeight));
		mNoteContainer.notifyPageChanged(pi.pageNo, pi.pageType, mBookReaderInfo.mBookReaderConfig.getPageMode());
		mNoteContainer.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Returns true for any text PDF with a PDF view, even when a toast refuses the edit, so the
	 * long press is consumed there.
	 */
	public boolean showTextNote(float x, float y) {
		boolean isLongPress = false;
		if (mBookReaderInfo.isTextPdf() && mPdfNoteView != null) {
				isLongPress = true;//如果是文本Pdf文档 那么长按事件都给当前界面
				if (!isMyNote) {
					Toast.makeText(mContext, Res.getResourceId(mContext, "string", "switch_note_tip"), Toast.LENGTH_SHORT).show();
				}else if (!mViewNote) {
					Toast.makeText(mContext, Res.getResourceId(mContext, "string", "view_note_tip"), Toast.LENGTH_SHORT).show();
				}else {
					mPdfNoteView.mStartX = (int) x;
					mPdfNoteView.mStartY = (int) y;
					// Start and end begin at the touch point; inside the start note tag it enters
					// mode 1 to move the tag, otherwise getbmp begins a new selection.
					mPdfNoteView.mEndX = mPdfNoteView.mStartX;
					mPdfNoteView.mEndY = mPdfNoteView.mStartY;
					if (mPdfNoteView.pointInStartNoteTag(x, y)) {
						mPdfNoteView.isExactTraceModel = false;
						mPdfNoteView.setMode(1);
					}else {
						mPdfNoteView.getbmp();
					}
				}
		}
		return isLongPress;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		// Long presses act only when no drawing tool is active.
		if (mNoteView.mNoteStyle == 0) {
			showTextNote(e.getX(), e.getY());
		}
	}

	@Override
	public void onLongPressUp(MotionEvent e)  {
		if (mNoteView.mNoteStyle == 0) {
			if (mPdfNoteView != null) {
				// Mode 1 without exact tracing ends a tag move; exact tracing ends through
				// touchUp.
				if (mPdfNoteView.getMode() == 1 && !mPdfNoteView.isExactTraceModel) {
					mPdfNoteView.onTouchUp(e);
				}else if (mPdfNoteView.isExactTraceModel){
					mPdfNoteView.touchUp(e);
				}
			}
		}
	}
	
	@Override
	public void onLongPressMove(MotionEvent e) {
		if (mNoteView.mNoteStyle == 0) {
			// In mode 1 a handled tag move stops here; mode 0 extends the selection.
			if (mPdfNoteView != null && mPdfNoteView.getMode() == 1) {//移动标签
				if (mPdfNoteView.moveNoteTag(e.getX(), e.getY())) {
					return;
				}
			}
			if (mPdfNoteView != null && mPdfNoteView.getMode() == 0) {
				mPdfNoteView.onTouchmove(e);
			}
		}
	}
	
	/**
	 * Returns true when the back press was used here: finishing an active tool, or leaving a PDF
	 * mode or note bar. Returns false when nothing was open, so the caller handles back.
	 */
	public boolean onBackPressed() {
		boolean isBack = true;
		if (mNoteView.mNoteStyle != 0) {
			noteCompleted();
		}else {
			if (mPdfNoteView != null) {
				if (mPdfNoteView.getMode() == 0 && !mPdfNoteView.isShowingNoteBar()) {
					isBack = false;
				}else {
					mPdfNoteView.setMode(0);
				}
			}else {
				isBack = false;
			}
		}
		return isBack;
	}

	@Override
	public void drawCurPageNote(BookPageInfo mBookPageInfo) {
		RectF mPageRectF = mBookPageInfo.mPageRectF;
		// Passes the page rectangle, truncated to ints, to the drawn-note container and, for text
		// PDFs, to the PDF view with the page info.
		mNoteContainer.setImgInfo((int)mPageRectF.left, (int)mPageRectF.top, 
				 (int)mPageRectF.width(), (int)mPageRectF.height(), 1);
		
		if (mBookReaderInfo.isTextPdf()) {
			if (mPdfNoteView != null) {
				mPdfNoteView.setImgInfo((int)mPageRectF.left, (int)mPageRectF.top, (int)mPageRectF.width(), (int)mPageRectF.height(), mBookPageInfo.mPageInfo);
			}
		}
		
	}
	
	/**
	 * Codes: 1 go to page (arg1, arg2), 2 view a friend's notes named in obj, 3 return to own
	 * notes, 0 share with arg1 as the flag, 4 mark friend view, start operation 4 and fetch the
	 * notes named in obj if any. Always returns true.
	 */
	class NoteHandler implements Handler.Callback{
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				PageInfo pi = new PageInfo(msg.arg1, msg.arg2);
				mActionListener.goToPage(pi);
				break;
			}
			case 2: {//查看朋友笔记
				// Cleared first so editing is refused and the receiver loads only dshare 1 files.
				isMyNote = false;
				if (mPdfNoteView != null) {
					mPdfNoteView.setMyNote(isMyNote);
				}
				String userName = (String) msg.obj;
				
				getUserSharedNote(userName);
				break;
			}
			case 3: {//查看自己笔记
				// Acts only when a friend's notes are shown, reloading the paths saved by the init
				// methods.
				if (!isMyNote) {
					isMyNote = true;
					if (mPdfNoteView != null) {
						mPdfNoteView.setMyNote(isMyNote);
					}
					
					if (mBookReaderInfo.isTextPdf()) {
						reloadPdfNoteFile(nowUserPdfNotePath);
					}
					reloadNoteFile(nowUserNotePath);
					mReadNoteListManager.refreshNoteList();
				}
				break;
			}
			case 0: {
				shareMyNote(msg.arg1);
				break;
			}
			case 4: {
				isMyNote = false;
				if (mPdfNoteView != null) {
					mPdfNoteView.setMyNote(isMyNote);
				}
				cloudUserData(4);
				
				String selUserName = (String) msg.obj;
				
				// A null or empty name skips the fetch, but the list is still refreshed.
				if (selUserName != null && selUserName.length() > 0) {
					getShareNoteFromCloud(selUserName);
				}
				
				mReadNoteListManager.notifyDataSetChanged();
				break;
			}
			default:
				break;
			}
			return true;
		}
	}

}
