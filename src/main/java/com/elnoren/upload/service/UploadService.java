/*
 * Runs uploads inside a bound service and exposes task control through UploadBinder. onCreate
 * builds the UploadManager and the binder before any client binds. addTask goes through that
 * instance, while cancel, delete, the running check and the listener calls use static
 * UploadManager methods keyed by task id. On destroy, stopAllTask runs before the service shuts
 * down.
 */
package com.elnoren.upload.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.elnoren.download.DownloadListener;
import com.elnoren.upload.UploadManager;
import com.elnoren.upload.entity.UploadFileInfo;

/**
 * @Description: 上传的服务
 */
public class UploadService extends Service {
    private UploadManager uploadManager;
    private UploadBinder binder;


    @Override
    public IBinder onBind(Intent intent) {
        // onCreate always runs before onBind, so binder is already set when clients bind.
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        uploadManager = new UploadManager(this);
        binder = new UploadBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    @Deprecated
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public void onDestroy() {
        // stopAllTask runs before super.onDestroy, so the tasks are stopped while the service
        // still exists.
        UploadManager.stopAllTask();
        super.onDestroy();
    }


    /**
     * Clients get this object from onBind and call it in the same process. Progress for upload
     * tasks is reported through DownloadListener callbacks.
     */
    public class UploadBinder extends Binder {
        /**
         * 添加上传任务
         *
         * @param uploadFileInfo
         * @param listener
         */
        public void addTask(UploadFileInfo uploadFileInfo, DownloadListener... listener) {
            uploadManager.addTask(uploadFileInfo, listener);
        }

        /**
         * 停止任务
         *
         * @param taskId
         */
        public void cancelTask(String taskId) {
            UploadManager.cancelTask(taskId);
        }

        /**
         * 删除任务
         *
         * @param taskId
         */
        public void deleteTask(String taskId) {
            UploadManager.deleteTask(taskId);
        }

        public boolean isRunningTask(String taskId) {
            return UploadManager.hasTask(taskId);
        }

        public void removeListener(String taskId, DownloadListener listener) {
            UploadManager.removeListener(taskId, listener);
        }

        public void addListener(String taskId, DownloadListener listener) {
            UploadManager.addListener(taskId, listener);
        }
    }
}
