/*
 * Uploads a file through UploadService's binder to the stub server and records the
 * DownloadListener callbacks of each task. Events collects the callbacks in a list that is safe to
 * share across threads. Its latch opens on the first completed, error or cancel callback, so the
 * test thread waits for the worker without polling. A URL with a name must produce the full
 * callback sequence and make the file available from the server. A URL without one must end in an
 * HTTP 400 error.
 */
package com.elnoren.upload.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.elnoren.download.DownloadListener;
import com.elnoren.upload.entity.UploadFileInfo;
import com.elnoren.util.ConstantModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UploadServiceTest {

    /** Events of one task, in order. */
    static class Events implements DownloadListener {
        /**
         * A CopyOnWriteArrayList is used because callbacks are added on the upload thread while
         * the test thread reads the list.
         */
        final List<String> seen = new CopyOnWriteArrayList<String>();
        /**
         * One count is enough because every task ends in exactly one of completed, error or
         * cancel, and each of those counts down.
         */
        final CountDownLatch done = new CountDownLatch(1);

        public void onPending(String id) { seen.add("pending"); }
        public void onStart(String id) { seen.add("start"); }
        /**
         * This records the total so the byte count can be checked, and returns false for every
         * task in this test.
         */
        public boolean onTotalLength(String id, Context c, long exist, long total) { seen.add("total " + total); return false; }
        public void onProgress(String id, long bytes, long total, long speed) { seen.add("progress " + bytes); }
        public void onCompleted(String id) { seen.add("completed"); done.countDown(); }
        public void onError(String id, Throwable e) { seen.add("error " + e.getMessage()); done.countDown(); }
        public void onCancel(String id) { seen.add("cancel"); done.countDown(); }
    }

    private static UploadFileInfo upload(String id, File file, String url) {
        UploadFileInfo info = new UploadFileInfo();
        info.setUpid(id);
        info.setLocalPath(file.getAbsolutePath());
        info.setUploadUrl(url);
        return info;
    }

    /** A file uploads to the server, which serves it back; a refused upload reports its error. */
    @Test
    public void uploadsThroughTheBoundService() throws Exception {
        StubServer.start();
        Intent intent = new Intent(ConstantModule.BookUploadManagerAction);
        // The service is created and bound by hand, so the binder is whatever onBind returns for
        // the upload action intent.
        UploadService.UploadBinder binder = (UploadService.UploadBinder) Robolectric.buildService(UploadService.class, intent)
                .create().get().onBind(intent);
        File file = new File(Environment.getExternalStorageDirectory(), "notes.txt");
        Files.write(file.toPath(), "my notes".getBytes("UTF-8"));

        Events events = new Events();
        binder.addTask(upload("u1", file, "http://mooc1.vendor.example/books/upload?name=notes.txt"), events);
        assertTrue(events.done.await(10, TimeUnit.SECONDS));
        // "my notes" is 8 UTF-8 bytes. That is why the total is 8 and the single progress report
        // is also 8.
        assertEquals(List.of("pending", "start", "total 8", "progress 8", "completed"), events.seen);
        // The file is read back from where the stub server serves it, under the name given in the
        // upload query.
        try (InputStream in = new URL("http://mooc1.vendor.example/books/notes.txt").openStream()) {
            assertArrayEquals("my notes".getBytes("UTF-8"), in.readAllBytes());
        }

        Events refused = new Events();
        // This URL has no name parameter. The stub refuses it with HTTP 400, and the last recorded
        // event must be that error.
        binder.addTask(upload("u2", file, "http://mooc1.vendor.example/books/upload"), refused);
        assertTrue(refused.done.await(10, TimeUnit.SECONDS));
        // The whole event list is used as the failure message, so an unexpected sequence shows up
        // in the report.
        assertTrue(refused.seen.toString(), refused.seen.get(refused.seen.size() - 1).startsWith("error HTTP 400"));
    }
}
