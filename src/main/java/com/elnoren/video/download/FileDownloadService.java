/*
 * Runs video downloads in an Android bound service, with one worker thread per video id and at
 * most three entries active at once. Clients call start, pause and cancel through the binder
 * returned by onBind. start builds a FileDownloadTask, records it in downloadTasks under the video
 * id and starts it. The task asks FileDownloader for the file size, checks free external storage,
 * downloads, and reports each stage through its DownloadListenerManager, which passes every event
 * on to every registered listener. Binder calls and task threads share downloadTasks: pause and
 * cancel remove an entry at once, while a task removes its own entry only if the entry still
 * points to it.
 */
package com.elnoren.video.download;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.os.StatFs;
import android.util.Log;

import com.elnoren.video.database.SSVideoLocalVideoBean;
import com.elnoren.video.database.SqliteDownloadDataDao;
import com.elnoren.video.database.SqliteLocalVideoDao;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

public class FileDownloadService extends Service {
	private static final String TAG = "System.out";
	private FileDownloadBinder mBinder;
	private final int TASK_NUM_LIMIT = 3;//同时进行的视频下载数上限
	/**
	 * Keyed by video id. It is a ConcurrentHashMap because binder calls and task threads add and
	 * remove entries at the same time.
	 */
	private Map<String, FileDownloadTask> downloadTasks;
	private SqliteLocalVideoDao localVideoDao;
	private SqliteDownloadDataDao downloadDataDao;
	private void stopAllDownloadTasks() {
		for(String key : downloadTasks.keySet()) {
			FileDownloadTask task = downloadTasks.get(key);
			task.stopDownloader();
		}
	}
	@Override
	public void onCreate() {
		// onCreate runs before any onBind, so the map, both DAOs and the binder exist before a
		// client can call start.
		downloadTasks = new ConcurrentHashMap<String, FileDownloadTask>();
		localVideoDao = SqliteLocalVideoDao.getInstance(this);
		downloadDataDao = SqliteDownloadDataDao.getInstance(this);
		mBinder = new FileDownloadBinder();
	}

	@Override
	public void onDestroy() {
		// Tasks are told to stop before the local-video DAO's updateDownloadingToPause is called.
		stopAllDownloadTasks();
		if(localVideoDao != null) {
			localVideoDao.updateDownloadingToPause();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	class FileDownloadTask extends Thread {
		/**
		 * Volatile, so a binder thread calling stopDownloader sees the downloader once run has
		 * created it, and run sees a stop requested before then.
		 */
		private volatile FileDownloader downloader = null;
		private volatile boolean stopped = false;
		private String videoId;
		private String remoteFilePath;
		private String saveFileName;
		private int downloadSize;
		private int fileLen;
		private DownloadListenerManager downloadListenerManager = new DownloadListenerManager();
		public FileDownloadTask(FileDownloadListener downloadListener) {
			super();
			downloadListenerManager.addListener(downloadListener);
		}
		public void run() {
			// The downloader is only created here. A stop requested before this line is seen
			// through the stopped flag.
			downloader = new FileDownloader(downloadDataDao, videoId, remoteFilePath, saveFileName, 1, downloadSize);
			// If stopDownloader ran before the downloader existed, it only set the flag. This
			// check then ends the task before getFileSize or download is called.
			if(stopped) {
				downloadTasks.remove(videoId, this);
				return;
			}
			try {
				downloader.setDownloadListener(downloadListenerManager);
				fileLen = downloader.getFileSize();
				// A size of zero or less is reported through onException with a null exception,
				// and no download starts.
				if(fileLen <= 0) {
					downloadListenerManager.onException(videoId, null);
				}else {
					downloadListenerManager.onFileLength(videoId, fileLen);

					//检测SD卡剩余空间
					long SDcardAvailable = getSDCardAviailSize();
					
					// Compares the free space from getSDCardAviailSize with fileLen. For example,
					// 4096 per block times 1000 free blocks gives 4,096,000, so a fileLen of
					// 5,000,000 triggers onSdcardLow and the task ends without downloading.
					if(SDcardAvailable < fileLen){
						downloadListenerManager.onSdcardLow(videoId);
					}else{
						Log.i(TAG, "File Service fileSize "+fileLen);
						downloader.download();
						// When download returns without isFinished being true, nothing is reported
						// and the stored download data is kept.
						if(downloader.isFinished()) {
							//如果下载完毕，则删除数据库中记录的下载数据信息
							downloadDataDao.delete(videoId);
							if(downloadListenerManager != null)
								downloadListenerManager.onComplete(videoId);
							Log.i(TAG, videoId+" download finished11111111111111111");
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				downloadListenerManager.onException(videoId, e);
			}	      
			// The two-argument remove deletes the entry only if it still maps to this task. A task
			// restarted for the same id after pause is therefore not evicted when this older
			// thread ends.
			downloadTasks.remove(videoId, this);
		}
		public void setVideoId(String videoId) {
			this.videoId = videoId;
		}
		
		public String getVideoId(){
			return videoId;
		}

		public void setRemoteFilePath(String remoteFilePath) {
			this.remoteFilePath = remoteFilePath;
		}

		public void setDownloadSize(int downloadSize) {
			this.downloadSize = downloadSize;
		}

		public void setSaveFileName(String saveFileName) {
			this.saveFileName = saveFileName;
		}
		/**
		 * The flag is set first, so run's check after creating the downloader catches a stop that
		 * arrives before the downloader exists. A downloader that already exists is told to stop
		 * directly.
		 */
		public void stopDownloader() {
			stopped = true;
			if(downloader != null)
				downloader.stopDownload();
		}

		public int getFileLen(){
			return fileLen;
		}
		
		/**
		 * Returns block size times available blocks when external storage is mounted, and 0 when
		 * it is not. A result of 0 makes any positive file length fail the space check.
		 */
		public long getSDCardAviailSize(){
	        String sdcard=Environment.getExternalStorageState();
	        String state=Environment.MEDIA_MOUNTED;
	        File file=null;
	        long blockSize = 0;   //每个block 占字节数
	        long availableBlocks = 0;  //可用的Block数量
	        if(sdcard.equals(state)){
	            file=Environment.getExternalStorageDirectory();
	            StatFs statFs=new StatFs(file.getPath());
	            blockSize=statFs.getBlockSize();
	            availableBlocks=statFs.getAvailableBlocks();
	            Log.i(TAG, "SDCard block size==============="+blockSize);
	            Log.i(TAG, "SDCard available block count==============="+availableBlocks);
	            return (blockSize*availableBlocks);
	        }
	        else{
	            return 0;
	        }
	    }

		public DownloadListenerManager getDownloadListenerManager() {
			return downloadListenerManager;
		}

		public void setDownloadListenerManager(
				DownloadListenerManager downloadListenerManager) {
			this.downloadListenerManager = downloadListenerManager;
		}
	}

	class DownloadListenerManager implements FileDownloadListener {
		/**
		 * CopyOnWriteArraySet lets binder threads add or remove listeners while the task thread
		 * iterates over them. A listener added twice is held only once.
		 */
		private Set<FileDownloadListener> listeners = new CopyOnWriteArraySet<FileDownloadListener>();
		@Override
		public void onFileLength(String videoId, int length) {
			for(FileDownloadListener fdl : listeners) {
				fdl.onFileLength(videoId, length);
			}
		}

		@Override
		public void onProgress(String videoId, int downloadSize, int fileLength) {
			for(FileDownloadListener fdl : listeners) {
				fdl.onProgress(videoId, downloadSize, fileLength);
			}
		}

		@Override
		public void onComplete(String videoId) {
			for(FileDownloadListener fdl : listeners) {
				fdl.onComplete(videoId);
			}
		}

		@Override
		public void onException(String videoId, Exception e) {
			for(FileDownloadListener fdl : listeners) {
				fdl.onException(videoId, e);
			}
		}
		
		//内存空间不足
		@Override
		public void onSdcardLow(String videoId) {
			for(FileDownloadListener fdl : listeners) {
				fdl.onSdcardLow(videoId);
			}
		}
		
		@Override
		public void onCancel(String videoId) {
			for(FileDownloadListener fdl : listeners) {
				fdl.onCancel(videoId);
			}
		}

		/**
		 * Does nothing, because start reports the limit straight to the caller's listener when a
		 * task is refused.
		 */
		@Override
		public void onTaskNumLimit(String videoId) {
		}

		public void addListener(FileDownloadListener downloadListener) {
			listeners.add(downloadListener);
		}
		
		public void removeListener(FileDownloadListener downloadListener) {
			listeners.remove(downloadListener);
		}

	}

	public class FileDownloadBinder extends IFileDownloaderBinder.Stub {

        /**
         * For a video already in downloadTasks, the caller's listener is removed and added again
         * on the running task. It ends up registered once, and no second thread starts.
         */
        public void start(SSVideoLocalVideoBean localVideoBean, FileDownloadListener downloadListener) {
            if(isRuning(localVideoBean.getVideoId())) {
                removeDownloadListener(localVideoBean.getVideoId(), downloadListener);
                addDownloadListener(localVideoBean.getVideoId(), downloadListener);
            }else {
                // The limit counts map entries. Pause, cancel and the end of a task remove its entry,
                // so they free a slot.
                if(downloadTasks.size() >= TASK_NUM_LIMIT) {
                    downloadListener.onTaskNumLimit(localVideoBean.getVideoId());
                    return;
                }
                FileDownloadTask task = new FileDownloadTask(downloadListener);
                task.setRemoteFilePath(localVideoBean.getRemoteFileUrl());
                task.setVideoId(localVideoBean.getVideoId());
                task.setSaveFileName(localVideoBean.getLocalPath());
                // Every task starts with a download size of 0.
                task.setDownloadSize(0);
                downloadTasks.put(localVideoBean.getVideoId(), task);
                task.start();
            }
        }

        /**
         * Stops the task and removes its entry, but keeps the saved download data, unlike cancel.
         * An id with no entry is ignored.
         */
        public void pause(SSVideoLocalVideoBean localVideoBean) {
            FileDownloadTask task = downloadTasks.get(localVideoBean.getVideoId());
            if(task != null) {
                task.stopDownloader();
                downloadTasks.remove(localVideoBean.getVideoId());
            }
        }

        /**
         * Acts only on a video with an entry in downloadTasks. Listeners get onCancel, the entry
         * is removed, the file at getLocalPath is deleted if it exists, and the stored download
         * data for the id is deleted.
         */
        public void cancel(SSVideoLocalVideoBean localVideoBean) {
            FileDownloadTask task = downloadTasks.get(localVideoBean.getVideoId());
            if(task != null) {
                task.stopDownloader();
                task.getDownloadListenerManager().onCancel(localVideoBean.getVideoId());
                downloadTasks.remove(localVideoBean.getVideoId());
                if(localVideoBean.getLocalPath() != null) {
                    File file = new File(localVideoBean.getLocalPath());
                    if(file.exists()) {
                        file.delete();
                    }
                }
                downloadDataDao.delete(localVideoBean.getVideoId());
            }
        }

        public void addDownloadListener(String videoId,
                FileDownloadListener downloadListener) {
            FileDownloadTask task = downloadTasks.get(videoId);
            if(task != null) {
                task.getDownloadListenerManager().addListener(downloadListener);
            }
        }

        public void removeDownloadListener(String videoId,
                FileDownloadListener downloadListener) {
            FileDownloadTask task = downloadTasks.get(videoId);
            if(task != null) {
                task.getDownloadListenerManager().removeListener(downloadListener);
            }
        }
        
        /**
         * True while the id has an entry; pause, cancel and the end of the task's run each remove
         * it.
         */
        public boolean isRuning(String videoId) {
            return downloadTasks.containsKey(videoId);
        }
    }

}
