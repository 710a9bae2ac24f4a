/*
 * Runs cloud sync of one book's notes and bookmarks, plus note-sharing queries, on the
 * IntentService worker thread. onHandleIntent copies the user, ssid, book type and root directory
 * from each intent into fields, then dispatches on the "operation" code. The helpers build query,
 * upload and download URLs against cloudServer and call CloudUtil. They record server revisions in
 * the user database tables note_cloud_log, book_mark_cloud_log and share_records, and report
 * outcomes with a CLOUD_NOTIFY broadcast. Helpers read only the fields set at the start of the
 * current intent, so they are meaningful only after that setup. Book types 51, 2 and 100 sync a
 * pair of note files (ssid.ann and ssid_txt.ann); every other type syncs ssid.ann alone.
 */
package com.elnoren;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;

import com.elnoren.core.util.StringUtil;
import com.elnoren.dao.BookmarkMgrEx;
import com.elnoren.document.CloudResult;
import com.elnoren.util.CloudUtil;
import com.elnoren.util.UsersDbHelper;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in a service on a separate handler thread.
 */
public class CloudService extends IntentService {

    static final String TAG = "CloudService";
    /**
     * Default server base. It is overwritten only on the "extra_read" path when both a server and
     * a user name are supplied, and the new value then stays on this service instance for later
     * intents.
     */
    private String cloudServer = "http://cloud-service.example/cloud";
    /**
     * Set in onCreate; its cloudSets.cloudNote and cloudSets.cloudBookMark flags must equal 1 to
     * enable note and bookmark sync outside the "extra_read" path.
     */
    protected ReaderApplication ssreader;
    protected String userRootDir;
    /**
     * Comes from "extra_user_name" on the "extra_read" path and from "user_name" otherwise, so it
     * may be null in the second case.
     */
    protected String userName;
    protected String encodeUserName;
    protected String ssid;
    /**
     * Defaults to -1 when the extra is missing, which selects the single-file note handling.
     */
    protected int bookType;
    /**
     * Fetched from UsersDbHelper anew for every intent; every helper that writes to it checks for
     * null first and skips database work in that case.
     */
    protected SQLiteDatabase userDb;

    /**
     * Values of the "operation" extra. A missing extra reads as 0, which matches none of these
     * codes, so such an intent does nothing.
     */
    public static final int CLOUD_OPERATION_EVENT_OPENBOOK = 1;
    public static final int CLOUD_OPERATION_EVENT_CLOSEBOOK = 2;
    public static final int CLOUD_OPERATION_EVENT_NOTE_EDIT_FINISTH = 3;
    public static final int CLOUD_OPERATION_EVENT_QUERY_NOTE_SHARED = 4;
    public static final int CLOUD_OPERATION_EVENT_SHARE_MY_NOTE = 5;
    public static final int CLOUD_OPERATION_EVENT_GET_USER_SHARED_NOTE =6;
    public static final int CLOUD_OPERATION_EVENT_QUERY_MY_NOTE_SHARED_STATUS =7;

    /**
     * A public no-argument constructor is needed so the system can instantiate the service; the
     * string names the worker thread.
     */
    public CloudService() {
        super("CloudService");
    }

    public CloudService(String name) {
        super(name);
    }

    @Override
    public void onCreate()
    {
        // The superclass must be created first so the IntentService worker is ready before any
        // intent arrives.
        super.onCreate();

        // The cast throws ClassCastException if the application object is not a ReaderApplication.
        ssreader = (ReaderApplication) getApplication();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try
        {
            // When true, the server and user come from dedicated extras, and the cloudSets
            // switches are bypassed for every operation below.
            boolean isScriptCalled = intent.getBooleanExtra("extra_read", false);

            if(isScriptCalled)
            {
                String cloudserver = intent.getStringExtra("extra_cloud_svr");
                String username	   = intent.getStringExtra("extra_user_name");
                // Both values must be non-empty. For example, an empty server string returns at
                // once, before any field, database or network work happens.
                if(cloudserver != null && cloudserver.length() > 0 && username != null && username.length() > 0)
                {
                    cloudServer = cloudserver;
                    userName = username;
                }
                else
                {
                    return;
                }
            }
            else
            {
                userName = intent.getStringExtra("user_name");
            }

            // These three values are read on both paths and are shared by all helpers through the
            // fields.
            ssid 		   = intent.getStringExtra("ssid");
            bookType 	   = intent.getIntExtra("book_type", -1);
            userRootDir    = intent.getStringExtra("user_root_dir");

            int cloudOperation = intent.getIntExtra("operation", 0);
            // A value of 1 requests an upload; any other value, including the default 0, skips it.
            int upNote 		 = intent.getIntExtra("up_note", 0);
            int upBookmark 	 = intent.getIntExtra("up_bookmark", 0);

            // On the "extra_read" close-book path this handle is released again at the end of the
            // method.
            userDb = UsersDbHelper.getUserDBInstance();

            // Opening a book pulls notes first, then bookmarks. The two steps are gated
            // independently, so either can run without the other.
            if (cloudOperation == CLOUD_OPERATION_EVENT_OPENBOOK)
            {
                if(isScriptCalled || (ssreader.cloudSets.cloudNote == 1))
                {
                    // Paired-file types download both ssid.ann and ssid_txt.ann; other types
                    // download ssid.ann only.
                    if(bookType == 51 || bookType == 2 || bookType == 100)
                        updateFromCloud(true);
                    else
                        updateFromCloud(false);
                }
                if(isScriptCalled || (ssreader.cloudSets.cloudBookMark == 1))
                    updateBookmark();

            } else if (cloudOperation == CLOUD_OPERATION_EVENT_CLOSEBOOK)
            {
                // Closing a book pushes local changes, but only where the caller flagged them with
                // up_note, up_oldnote or up_bookmark.
                if(isScriptCalled || ssreader.cloudSets.cloudNote == 1)
                {
                    if(bookType == 51 || bookType == 2 || bookType == 100)
                    {
                        // Read only for paired-file types. Either flag being 1 triggers the
                        // two-file upload.
                        int upOldNote 	 = intent.getIntExtra("up_oldnote", 0);
                        if(upNote == 1 || upOldNote == 1)
                            uploadPdfNoteFile2Cloud();
                    }
                    else
                    {
                        if(upNote == 1)
                            uploadNoteFile2Cloud();
                    }
                }
                if(isScriptCalled || (ssreader.cloudSets.cloudBookMark == 1))
                {
                    if(upBookmark == 1)
                        uploadBookMark2Cloud();
                }
            }
            else if (cloudOperation == CLOUD_OPERATION_EVENT_NOTE_EDIT_FINISTH)
            {
                if(isScriptCalled || (ssreader.cloudSets.cloudNote == 1))
                {
                    if(bookType == 51 || bookType == 2 || bookType == 100)
                    {
                        int upOldNote 	 = intent.getIntExtra("up_oldnote", 0);
                        if(upNote == 1 || upOldNote == 1)
                            uploadPdfNoteFile2Cloud();
                    }
                    else
                    {
                        if(upNote == 1)
                            uploadNoteFile2Cloud();
                    }
                }
            }
            else if(cloudOperation == CLOUD_OPERATION_EVENT_QUERY_NOTE_SHARED)
            {
                // Sharing queries run regardless of the cloudSets switches and the "extra_read"
                // flag.
                queryShared(0);
            }
            else if(cloudOperation == CLOUD_OPERATION_EVENT_SHARE_MY_NOTE)
            {
                // The requested share value is sent to the server and, on success, stored locally;
                // it defaults to 0 when the extra is missing.
                int share 	 = intent.getIntExtra("share", 0);
                share(share,0);
            }
            else if(cloudOperation == CLOUD_OPERATION_EVENT_GET_USER_SHARED_NOTE)
            {
                String shareDir = intent.getStringExtra("share_dir");
                String queryUserName = intent.getStringExtra("query_user_name");
                // Paired-file types fetch two shared files into shareDir; other types fetch one.
                if(bookType == 51 || bookType == 2 || bookType == 100)
                    downloadSharedNote(shareDir,queryUserName,true);
                else
                    downloadSharedNote(shareDir,queryUserName,false);
            }
            else if(cloudOperation == CLOUD_OPERATION_EVENT_QUERY_MY_NOTE_SHARED_STATUS)
            {
                queryUserShareStatus(0);
            }
            // Only the "extra_read" close-book sequence closes the shared user database, as the
            // last step after its uploads.
            if(isScriptCalled && (cloudOperation == CLOUD_OPERATION_EVENT_CLOSEBOOK))
            {
                UsersDbHelper.close();
            }
        }
        catch(Exception e)
        {
            // Any exception from the steps above is printed and swallowed. The intent then ends
            // without a broadcast and without the database close above.
            e.printStackTrace();
        }
    }

    /**
     * Canonicalizes both paths and reports whether the target lies strictly under the base
     * directory. The base gets a trailing separator so the prefix test stops at a directory
     * boundary. For example, base /a/note and target /a/notes/x gives "/a/note/", which is not a
     * prefix, so the result is false. A target equal to the base also returns false. Any
     * IOException while resolving also yields false, and every caller then returns 0 without
     * network work.
     */
    private static boolean isWithinDir(String baseDir, String filePath)
    {
        try
        {
            // Canonicalization drops the appended slash again, which is why the separator is
            // re-added below.
            String base = new File(baseDir + "/").getCanonicalPath();
            String target = new File(filePath).getCanonicalPath();
            if(!base.endsWith(File.separator))
                base = base + File.separator;
            return target.startsWith(base);
        }
        catch(IOException e)
        {
            return false;
        }
    }

    /**
     * Downloads another user's shared notes for the current ssid into shareDir, using dl_share=1
     * and the shared user's name. It broadcasts only when the main download succeeds. It returns 0
     * in every case, so callers cannot tell outcomes apart.
     */
    private int downloadSharedNote(String shareDir,String shareUserName,boolean pdftype)
    {
        CloudUtil up = new CloudUtil();

        // The name is URL-encoded for the query string but used raw in the local file name.
        String encodeUserName = StringUtil.utf8Url(shareUserName);
        String downloadUrl = cloudServer + "/download.php?ssid=" + ssid + "&user_name=" + encodeUserName + "&dl_share=1";
        // The file name is built as <ssid>_<user>.ann. For paired types that name receives the
        // note_type=1 download, and the main file moves to <ssid>_<user>_txt.ann.
        String filePath = shareDir + "/" + ssid +"_"+ shareUserName + ".ann";
        String filePath_ex = filePath;
        if(!isWithinDir(shareDir, filePath_ex))
            return 0;
        CloudResult cloudResult_ex = null;
        if(pdftype)
        {
            String downloadUrl_ex = downloadUrl + "&note_type=1";
            // The extra file's result is used only to decide whether its path is added to the
            // broadcast.
            cloudResult_ex = up.downloadSharedNote(downloadUrl_ex,filePath_ex);
            filePath = shareDir + "/" + ssid +"_"+ shareUserName + "_txt.ann";
        }

        CloudResult cloudResult = up.downloadSharedNote(downloadUrl,filePath);

        // All three fields must match: result 0, resultCode 1 and sendBroadcast 1. Any other
        // combination sends nothing.
        if(cloudResult.result == 0 && cloudResult.resultCode == 1 && cloudResult.sendBroadcast == 1)
        {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.CLOUD_NOTIFY");
            intent.putExtra("note_file", filePath);
            // The dshare flag of 1 distinguishes a shared-note notification from the caller's own
            // note update, which uses the same action.
            intent.putExtra("dshare", 1);
            if(cloudResult_ex != null && cloudResult_ex.sendBroadcast == 1 && cloudResult_ex.result == 0 && cloudResult_ex.resultCode == 1)
                intent.putExtra("note_ex_file", filePath_ex);
            sendBroadcast(intent);
        }

        return 0;
    }

    /**
     * Pushes the paired note files. The server is first asked whether ssid_txt.ann needs
     * uploading. If it does, ssid.ann is uploaded with note_type=1 and then ssid_txt.ann. If not,
     * ssid.ann is queried on its own, and a positive answer re-uploads both files. Only the
     * revision from the ssid_txt.ann upload is recorded. When ssid_txt.ann does not exist, nothing
     * is sent, even if ssid.ann exists.
     */
    private int uploadPdfNoteFile2Cloud()
    {
        CloudUtil up = new CloudUtil();
        String noteFilePath = userRootDir + "/note/" + ssid + "_txt.ann";
        String encodeUserName = StringUtil.utf8Url(userName);
        String note_ex_FilePath = userRootDir + "/note/" + ssid + ".ann";
        // Both paths must resolve under userRootDir/note before either file is opened.
        if(!isWithinDir(userRootDir + "/note", noteFilePath) || !isWithinDir(userRootDir + "/note", note_ex_FilePath))
            return 0;
        File noteFile = new File(noteFilePath);
        File note_exFile = new File(note_ex_FilePath);
        if(noteFile.exists())
        {
            String filePath = noteFile.getAbsolutePath();
            String queryUrl = cloudServer + "/query.php?ssid=" + ssid + "&user_name=" + encodeUserName;

            // Only a return of 1 means the server wants the file; every other value skips to the
            // ssid.ann check.
            int ret =up.isNeedUploadFile(queryUrl,filePath);
            if(ret == 1)
            {
                // The MD5 of the file content travels in the URL as content_md5 alongside the
                // upload.
                String md5 = up.getFileMd5(filePath);
                String uploadUrl = cloudServer + "/upload.php?ssid=" + ssid +
                        "&user_name=" + encodeUserName + "&content_md5=" + md5;
                if(note_exFile.exists())
                {
                    String filePath_ex = note_exFile.getAbsolutePath();
                    String md5_ex = up.getFileMd5(filePath_ex);

                    String uploadUrl_ex = cloudServer + "/upload.php?ssid=" + ssid +
                            "&user_name=" + encodeUserName + "&content_md5=" + md5_ex+"&note_type=1";

                    // The result of the extra-file upload is not examined. A failure there does
                    // not stop the main upload or the revision write.
                    up.uploadFile(uploadUrl_ex,filePath_ex);
                }

                CloudResult cloudResult = up.uploadFile(uploadUrl,filePath);

                // A successful upload must also return a positive newRevision before
                // note_cloud_log is touched.
                if(cloudResult.result == 0 && cloudResult.resultCode == 1 && cloudResult.newRevision > 0)
                {
                    updateNoteDb(cloudResult);
                }
            }
            else
            {
                if(note_exFile.exists())
                {
                    String file_ex_Path = note_exFile.getAbsolutePath();
                    String queryUrl_ex = cloudServer + "/query.php?ssid=" + ssid + "&user_name=" + encodeUserName + "&note_type=1";
                    int ret_ex =up.isNeedUploadFile(queryUrl_ex,file_ex_Path);
                    if(ret_ex == 1)
                    {
                        String md5_ex = up.getFileMd5(file_ex_Path);

                        String uploadUrl_ex = cloudServer + "/upload.php?ssid=" + ssid +
                                "&user_name=" + encodeUserName + "&content_md5=" + md5_ex +"&note_type=1";

                        up.uploadFile(uploadUrl_ex,file_ex_Path);

                        // The main file is re-uploaded here too, so both files reach the server
                        // together whenever either one has changed.
                        String md5 = up.getFileMd5(filePath);
                        String uploadUrl = cloudServer + "/upload.php?ssid=" + ssid +
                                "&user_name=" + encodeUserName + "&content_md5=" + md5;

                        CloudResult cloudResult = up.uploadFile(uploadUrl,filePath);

                        if(cloudResult.result == 0 && cloudResult.resultCode == 1 && cloudResult.newRevision > 0)
                        {
                            updateNoteDb(cloudResult);
                        }
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Stores the revision returned by a note upload, keyed by ssid and user_name. It counts
     * matching rows, inserts a new row when there are none and otherwise updates revision and
     * update_time. Unlike updateFromCloud, it leaves last_update_md5 untouched. It does nothing
     * when userDb is null.
     */
    private void updateNoteDb(CloudResult cloudResult)
    {
        if(userDb != null)
        {
            // The update_time column holds epoch milliseconds.
            long d = System.currentTimeMillis();
            Cursor cursor;
            String where = "ssid=? and user_name=?";
            // String.valueOf turns a null field into the text "null" in these arguments.
            String[] whereArgs = {String.valueOf(ssid), String.valueOf(userName)};
            cursor = userDb.query("note_cloud_log", null, where, whereArgs, null, null, null);
            int count = cursor.getCount();
            if(count <= 0)
            {
                ContentValues values = new ContentValues();
                values.put("ssid",       ssid);
                values.put("user_name",  userName);
                values.put("revision",   cloudResult.newRevision);
                values.put("update_time",d);

                userDb.insert("note_cloud_log", null, values);
            }
            else
            {
                ContentValues values = new ContentValues();
                values.put("revision",   cloudResult.newRevision);
                values.put("update_time",d);

                userDb.update("note_cloud_log", values,where,whereArgs);
            }
            // Only the row count was needed, so the cursor is never positioned before it is
            // closed.
            cursor.close();
        }
    }

    /**
     * Single-file version of the note upload. It queries the server for ssid.ann, uploads it with
     * its MD5 when the answer is 1, and records a positive revision through updateNoteDb. It
     * returns 0 on every path.
     */
    private int uploadNoteFile2Cloud()
    {
        CloudUtil up = new CloudUtil();
        String noteFilePath = userRootDir + "/note/" + ssid + ".ann";
        String encodeUserName = StringUtil.utf8Url(userName);
        if(!isWithinDir(userRootDir + "/note", noteFilePath))
            return 0;
        File noteFile = new File(noteFilePath);
        if(noteFile.exists())
        {
            String filePath = noteFile.getAbsolutePath();
            String queryUrl = cloudServer + "/query.php?ssid=" + ssid + "&user_name=" + encodeUserName;

            int ret =up.isNeedUploadFile(queryUrl,filePath);
            if(ret == 1)
            {
                String md5 = up.getFileMd5(filePath);
                String uploadUrl = cloudServer + "/upload.php?ssid=" + ssid +
                        "&user_name=" + encodeUserName + "&content_md5=" + md5;

                CloudResult cloudResult = up.uploadFile(uploadUrl,filePath);

                if(cloudResult.result == 0 && cloudResult.resultCode == 1 && cloudResult.newRevision > 0)
                {
                    updateNoteDb(cloudResult);
                }
            }
        }
        return 0;
    }

    private int uploadBookMark2Cloud()
    {
        CloudUtil up = new CloudUtil();

        String encodeUserName = StringUtil.utf8Url(userName);
        // The bookmark content is serialized from userDb by CloudUtil; its MD5 serves both as the
        // change check and as the upload's content_md5.
        String content = up.getBookMarkContent(userDb,ssid);

        // The up_type=1 parameter marks bookmark traffic, so the same query, upload and download
        // endpoints serve both notes and bookmarks.
        String queryUrl = cloudServer + "/query.php?ssid=" + ssid + "&user_name=" + encodeUserName + "&up_type=1";

        int ret =up.isNeedUploadBookMark(queryUrl,content);

        if(ret == 1)
        {
            String md5 = up.getMd5(content);
            String uploadUrl = cloudServer + "/upload.php?ssid=" + ssid +
                    "&user_name=" + encodeUserName + "&up_type=1&content_md5=" + md5;
            // The upload is sent under the name <userName>_<ssid>.bm.
            String tempFileName = userName + "_" + ssid +".bm";

            CloudResult cloudResult = up.uploadBookMark(uploadUrl,content,tempFileName);

            // Same success test as for notes. The revision goes to book_mark_cloud_log with the
            // same insert-or-update pattern, again without an MD5.
            if(cloudResult.result == 0 && cloudResult.resultCode == 1 && cloudResult.newRevision > 0)
            {
                //update db
                if(userDb != null)
                {
                    long d = System.currentTimeMillis();
                    Cursor cursor;
                    String where = "ssid=? and user_name=?";
                    String[] whereArgs = {String.valueOf(ssid), String.valueOf(userName)};
                    cursor = userDb.query("book_mark_cloud_log", null, where, whereArgs, null, null, null);
                    int count = cursor.getCount();
                    if(count <= 0)
                    {
                        ContentValues values = new ContentValues();
                        values.put("ssid",       ssid);
                        values.put("user_name",  userName);
                        values.put("revision",   cloudResult.newRevision);
                        values.put("update_time",d);

                        userDb.insert("book_mark_cloud_log", null, values);
                    }
                    else
                    {
                        ContentValues values = new ContentValues();
                        values.put("revision",   cloudResult.newRevision);
                        values.put("update_time",d);

                        userDb.update("book_mark_cloud_log", values,where,whereArgs);
                    }
                    cursor.close();
                }
            }
        }

        return 0;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; work arrives only through started intents.
        return null;
    }

    /**
     * Asks the server which users share notes for this ssid, using query_type=1 without a user
     * name. On full success it broadcasts type 2 with the returned list in share_list. Nothing is
     * stored locally.
     */
    private int queryShared(int notify)
    {
        CloudUtil up = new CloudUtil();
        String queryUrl = cloudServer + "/query.php?ssid=" + ssid + "&query_type=1";
        CloudResult cloudResult = up.queryShareList(queryUrl);
        if(cloudResult.result == 0 && cloudResult.resultCode == 1 && cloudResult.sendBroadcast == 1)
        {
            //send Broadcast
            Intent intent = new Intent();
            intent.setAction("android.intent.action.CLOUD_NOTIFY");
            intent.putExtra("cloud_notify_type", 2);
            intent.putExtra("share_list", cloudResult.content);
            sendBroadcast(intent);
        }
        return 0;
    }

    /**
     * Asks the server whether the current user shares notes for this ssid, using query_type=2. On
     * result 0 with resultCode 1, it broadcasts type 5 only when sendBroadcast is 1. It writes
     * share_records whether or not it broadcasts.
     */
    private int queryUserShareStatus(int notify)
    {
        CloudUtil up = new CloudUtil();
        String encodeUserName = StringUtil.utf8Url(userName);
        String queryUrl = cloudServer + "/query.php?ssid=" + ssid + "&user_name=" + encodeUserName + "&query_type=2";
        CloudResult cloudResult = up.queryUserShareStatus(queryUrl);

        if(cloudResult.result == 0 && cloudResult.resultCode == 1)
        {
            if(cloudResult.sendBroadcast == 1)
            {
                //send Broadcast
                Intent intent = new Intent();
                intent.setAction("android.intent.action.CLOUD_NOTIFY");
                intent.putExtra("cloud_notify_type", 5);
                intent.putExtra("share_status", cloudResult.share_status);
                sendBroadcast(intent);
            }

            // This always inserts a new share_records row. Repeated successful queries therefore
            // add rows, whereas share() updates an existing one.
            if(userDb != null)
            {
                long d = System.currentTimeMillis();
                ContentValues values = new ContentValues();
                values.put("ssid",      ssid);
                values.put("user_name", userName);
                values.put("share",     cloudResult.share_status);
                values.put("data_type"	,0);
                values.put("update_time",d);

                userDb.insert("share_records", null, values);
            }
        }
        return 0;
    }

    /**
     * Sends the requested share value to update.php. It checks for an existing share_records row
     * for this ssid and user before looking at the result. A result of 0 stores the value,
     * whatever the resultCode. A broadcast then follows only when sendBroadcast is 1: type 3 with
     * the share value for resultCode 1, type 4 for resultCode 0, and none for other codes.
     */
    private int share(int share,int notify)
    {
        CloudUtil up = new CloudUtil();
        String encodeUserName = StringUtil.utf8Url(userName);
        String queryUrl = cloudServer + "/update.php?ssid=" + ssid + "&user_name=" + encodeUserName + "&share=" + share;
        CloudResult cloudResult = up.share(queryUrl);

        Cursor cursor = null;
        boolean update = false;
        String where = "ssid=? and user_name=?";
        String[] whereArgs = {String.valueOf(ssid), String.valueOf(userName)};

        if(userDb != null)
        {
            cursor = userDb.query("share_records", null, where, whereArgs, null, null, null);
            int count = cursor.getCount();
            if(count > 0)
            {
                // Only the row's existence matters; its columns are not read.
                cursor.moveToFirst();
                update = true;
            }
            cursor.close();
        }

        // A non-zero result leaves the database and broadcasts untouched.
        if(cloudResult.result == 0)
        {
            if(userDb != null)
            {
                long d = System.currentTimeMillis();
                if(!update)
                {
                    ContentValues values = new ContentValues();
                    values.put("ssid",      ssid);
                    values.put("user_name", userName);
                    values.put("share",     share);
                    values.put("data_type"	,0);
                    values.put("update_time",d);

                    userDb.insert("share_records", null, values);
                }
                else
                {
                    ContentValues values = new ContentValues();
                    values.put("share",     share);
                    values.put("update_time",d);

                    userDb.update("share_records", values,where,whereArgs);
                }
            }
            if(cloudResult.sendBroadcast == 1)
            {
                //send Broadcast
                Intent intent = new Intent();
                intent.setAction("android.intent.action.CLOUD_NOTIFY");
                if(cloudResult.resultCode == 1)
                {
                    intent.putExtra("cloud_notify_type", 3);
                    intent.putExtra("share",share);
                    sendBroadcast(intent);
                }
                else if(cloudResult.resultCode == 0)
                {
                    intent.putExtra("cloud_notify_type", 4);
                    sendBroadcast(intent);
                }
            }
        }
        return 0;
    }

    /**
     * Pulls newer notes. It reads the local revision from note_cloud_log, which is 0 when no row
     * exists, and sends it with the local file's MD5, an empty string when the file is absent. For
     * paired types, ssid.ann is requested first with note_type=1, and the main target becomes
     * ssid_txt.ann. Both requests carry the same local revision. For example, with no log row and
     * no file, the query ends with an empty file_md5 and local_revison=0.
     */
    private int updateFromCloud(boolean pdfType)
    {
        CloudUtil up = new CloudUtil();
        Cursor cursor = null;
        boolean update = false;
        int localRevision = 0;
        String where = "ssid=? and user_name=?";
        String[] whereArgs = {String.valueOf(ssid), String.valueOf(userName)};

        if(userDb != null)
        {
            cursor = userDb.query("note_cloud_log", null, where, whereArgs, null, null, null);
            int count = cursor.getCount();
            if(count > 0)
            {
                cursor.moveToFirst();
                int index = cursor.getColumnIndex("revision");
                localRevision = cursor.getInt(index);
                update = true;
            }
            cursor.close();
        }

        CloudResult cloudResult_ex = null;
        String encodeUserName = StringUtil.utf8Url(userName);
        String noteFilePath = userRootDir + "/note/" + ssid + ".ann";
        // Returns before any download if the note path resolves outside userRootDir/note.
        if(!isWithinDir(userRootDir + "/note", noteFilePath))
            return 0;
        String note_exFilePath = noteFilePath;
        File note_exFile = new File(note_exFilePath);
        if(pdfType)
        {
            String md5_ex = "";
            if(note_exFile.exists())
                md5_ex = up.getFileMd5(note_exFile.getAbsolutePath());
            String downloadUrl_ex = cloudServer + "/download.php?ssid=" + ssid +
                    "&user_name=" + encodeUserName + "&file_md5=" + md5_ex + "&local_revison=" + localRevision+"&note_type=1";

            // This result affects only the note_ex_file extra of the broadcast below; it never
            // changes the database.
            cloudResult_ex = up.updateLocalNote(downloadUrl_ex,note_exFile.getAbsolutePath());
            noteFilePath = userRootDir + "/note/" + ssid + "_txt.ann";
        }
        File noteFile = new File(noteFilePath);
        String md5 = "";
        if(noteFile.exists())
            md5 = up.getFileMd5(noteFile.getAbsolutePath());

        String downloadUrl = cloudServer + "/download.php?ssid=" + ssid +
                "&user_name=" + encodeUserName + "&file_md5=" + md5 + "&local_revison=" + localRevision;

        CloudResult cloudResult = up.updateLocalNote(downloadUrl,noteFile.getAbsolutePath());

        // The log is written on a successful main download whether or not a broadcast follows.
        if(cloudResult.result == 0 && cloudResult.resultCode == 1)
        {
            String filePath = noteFile.getAbsolutePath();
            if(userDb != null)
            {
                long d = System.currentTimeMillis();
                // The MD5 is recomputed after the download, so the stored value reflects the file
                // now on disk.
                String updateMd5 = up.getFileMd5(filePath);
                if(!update)
                {
                    ContentValues values = new ContentValues();
                    values.put("ssid",       ssid);
                    values.put("user_name",  userName);
                    values.put("revision",   cloudResult.newRevision);
                    values.put("last_update_md5", updateMd5);
                    values.put("update_time",d);

                    userDb.insert("note_cloud_log", null, values);
                }
                else
                {
                    ContentValues values = new ContentValues();
                    values.put("revision",   cloudResult.newRevision);
                    values.put("last_update_md5", updateMd5);
                    values.put("update_time",d);

                    userDb.update("note_cloud_log", values,where,whereArgs);
                }
            }
            if(cloudResult.sendBroadcast == 1)
            {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.CLOUD_NOTIFY");
                intent.putExtra("note_file", filePath);
                // The extra file path is attached only when its own request fully succeeded, so
                // receivers may get note_file alone.
                if(cloudResult_ex != null && cloudResult_ex.sendBroadcast == 1 && cloudResult_ex.result == 0 && cloudResult_ex.resultCode == 1 )
                {
                    String filePath_ex = note_exFile.getAbsolutePath();
                    intent.putExtra("note_ex_file", filePath_ex);
                }
                sendBroadcast(intent);
            }
        }

        return 0;
    }

    /**
     * Replaces every local bookmark of the given ssid with the JSON array from the server. Parsing
     * happens before the deletion, so a malformed array leaves existing bookmarks intact. Each
     * element must carry all seven keys, because getInt and getString throw when a key is missing.
     * A throw partway through leaves only the bookmarks inserted so far.
     */
    protected void updateDb(String ssid,SQLiteDatabase db,String content)
    {
        try
        {
            JSONArray jsonAry = new JSONArray(content);
            BookmarkMgrEx bookMark = new BookmarkMgrEx(null);
            bookMark.deleteAllBookmark(ssid);

            for(int i=0;i<jsonAry.length();i++)
            {
                int	   type		  		= jsonAry.getJSONObject(i).getInt("bmtype");
                String title 			= jsonAry.getJSONObject(i).getString("title");
                int    page_type 		= jsonAry.getJSONObject(i).getInt("page_type");
                int    page_no 			= jsonAry.getJSONObject(i).getInt("page_no");
                String comment			= jsonAry.getJSONObject(i).getString("remark");
                String fontType			= jsonAry.getJSONObject(i).getString("font_type");
                int    fontNo			= jsonAry.getJSONObject(i).getInt("font_no");
                // A bmtype of 0 sets the default bookmark, 1 inserts a regular one, and any other
                // value is parsed but dropped.
                if(type == 0)
                {
                    bookMark.setDefaultBookmark(ssid,page_type,page_no,fontNo,fontType,"");
                }
                else if(type == 1)
                {
                    bookMark.insertBookmark(ssid,title,page_type,page_no,comment,fontNo,fontType,"");
                }
            }
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Pulls bookmarks. It sends the MD5 of the current local bookmark content and the revision
     * from book_mark_cloud_log to download.php with up_type=1. When the answer carries resultCode
     * 1, it rebuilds local bookmarks from the returned JSON and records the new revision with the
     * MD5 of that content.
     */
    private int updateBookmark()
    {
        CloudUtil up = new CloudUtil();
        String encodeUserName = StringUtil.utf8Url(userName);
        String content = up.getBookMarkContent(userDb,ssid);
        // The MD5 is taken before any download, from the bookmarks as they stand locally.
        String md5 = up.getMd5(content);
        Cursor cursor = null;
        boolean update = false;
        int localRevision = 0;
        String where = "ssid=? and user_name=?";
        String[] whereArgs = {String.valueOf(ssid), String.valueOf(userName)};

        if(userDb != null)
        {
            cursor = userDb.query("book_mark_cloud_log", null, where, whereArgs, null, null, null);
            int count = cursor.getCount();
            if(count > 0)
            {
                cursor.moveToFirst();
                int index = cursor.getColumnIndex("revision");
                localRevision = cursor.getInt(index);
                update = true;
            }
            cursor.close();
        }
        String downloadUrl = cloudServer + "/download.php?ssid=" + ssid +
                "&user_name=" + encodeUserName + "&up_type=1" + "&file_md5=" + md5 + "&local_revison=" + localRevision;

        CloudResult cloudResult = up.updateLocalBookmark(downloadUrl);

        if(cloudResult.result == 0)
        {
            // The local rebuild needs both a database handle and resultCode 1. Any other code with
            // result 0 still reaches the broadcast below.
            if(userDb != null && cloudResult.resultCode == 1)
            {
                //update
                updateDb(ssid,userDb,cloudResult.content);

                // This MD5 is computed on the downloaded text, not re-read from the database, so
                // it matches what the server sent.
                String updateMd5 = up.getMd5(cloudResult.content);
                long d = System.currentTimeMillis();
                if(!update)
                {
                    ContentValues values = new ContentValues();
                    values.put("ssid",       ssid);
                    values.put("user_name",  userName);
                    values.put("revision",   cloudResult.newRevision);
                    values.put("last_update_md5", updateMd5);
                    values.put("update_time",d);

                    userDb.insert("book_mark_cloud_log", null, values);
                }
                else
                {
                    ContentValues values = new ContentValues();
                    values.put("revision",   cloudResult.newRevision);
                    values.put("last_update_md5", updateMd5);
                    values.put("update_time",d);

                    userDb.update("book_mark_cloud_log", values,where,whereArgs);
                }
            }

            // The type-1 notification depends only on result 0 and sendBroadcast, so it can fire
            // even when no bookmarks were replaced.
            if(cloudResult.sendBroadcast == 1)
            {
                //send Broadcast
                Intent intent = new Intent();
                intent.setAction("android.intent.action.CLOUD_NOTIFY");
                intent.putExtra("cloud_notify_type", 1);
                sendBroadcast(intent);
            }
        }
        return 0;
    }
}
