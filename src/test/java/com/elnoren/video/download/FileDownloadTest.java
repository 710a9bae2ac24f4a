/*
 * Drives FileDownloadService through its binder against the stub video host. It covers low
 * storage, pause and resume, the limit on running downloads, cancel, and a service stopped
 * mid-download. Every listener callback goes into events and then through hook, which runs on the
 * download thread and can pause, cancel or block that thread at an exact event. The test waits
 * with waitFor on events and isRuning, and reads SqliteDownloadDataDao for the bytes saved per id.
 * The ep1 file must be 120000 bytes where byte i equals i mod 251, so assertWhole can check a
 * resumed file end to end.
 */
package com.elnoren.video.download;

import static com.elnoren.fanya.aphone.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.os.Environment;

import com.elnoren.video.database.SSVideoLocalVideoBean;
import com.elnoren.video.database.SqliteDownloadDataDao;
import com.elnoren.video.database.SqliteLocalVideoDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.Consumer;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FileDownloadTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The list is synchronized because download threads append to it while the test thread reads
     * and clears it.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    /** Runs on the download thread at each event, before it goes on. */
    private volatile Consumer<String> hook = e -> { };
    private final FileDownloadListener listener = new FileDownloadListener() {
        // The event is recorded before the hook runs, so a hook that blocks still leaves its event
        // visible to waitFor.
        void on(String event) {
            events.add(event);
            hook.accept(event);
        }

        public void onFileLength(String id, int length) {
            on("length " + id + " " + length);
        }

        public void onProgress(String id, int size, int length) {
            on("progress " + id + " " + size);
        }

        public void onComplete(String id) {
            on("complete " + id);
        }

        public void onException(String id, Exception e) {
            on("error " + id);
        }

        public void onSdcardLow(String id) {
            on("low " + id);
        }

        public void onCancel(String id) {
            on("cancel " + id);
        }

        public void onTaskNumLimit(String id) {
            on("limit " + id);
        }
    };

    private static SSVideoLocalVideoBean video(String id, String file) {
        SSVideoLocalVideoBean bean = new SSVideoLocalVideoBean();
        bean.setVideoId(id);
        bean.setRemoteFileUrl("http://www.video-host.example/media/" + file);
        // Each id gets its own file under the app's external files folder, so the downloads here
        // never share a path.
        bean.setLocalPath(RuntimeEnvironment.getApplication().getExternalFilesDir(null) + "/videos/" + id + ".mp4");
        bean.setDownloadStatus(SSVideoLocalVideoBean.DOWNLOAD_STATUS_DOWNLOADING);
        return bean;
    }

    private static void assertWhole(SSVideoLocalVideoBean bean) throws Exception {
        byte[] bytes = Files.readAllBytes(new File(bean.getLocalPath()).toPath());
        assertEquals(120000, bytes.length);
        for (int i = 0; i < bytes.length; i++) {
            // If a resume drops or repeats a byte, every later byte falls out of the i % 251
            // pattern and this comparison fails at that spot.
            assertEquals((byte) (i % 251), bytes[i]);
        }
    }

    @Test
    public void downloadsWithLimitsPauseCancelAndRestart() throws Exception {
        StubServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File storage = Environment.getExternalStorageDirectory();
        // The arguments are the block count, free blocks and available blocks. With only 10 free
        // blocks, the first start of v1 must report low storage and stop.
        ShadowStatFs.registerStats(storage, 1000, 10, 10);
        ServiceController<FileDownloadService> service = Robolectric.buildService(FileDownloadService.class).create();
        final FileDownloadService.FileDownloadBinder binder = (FileDownloadService.FileDownloadBinder) service.get().onBind(null);
        SqliteDownloadDataDao saved = SqliteDownloadDataDao.getInstance(app);

        SSVideoLocalVideoBean v1 = video("v1", "ep1.mp4");
        binder.start(v1, listener);
        // The low-storage callback alone is not enough; the task must also have left the running
        // set before v1 can be started again.
        waitFor(() -> events.contains("low v1") && !binder.isRuning("v1"));
        // From here on there is plenty of space for every download.
        ShadowStatFs.registerStats(storage, 100000, 100000, 100000);

        // Paused after its first bytes, it goes on from there.
        hook = e -> {
            if (e.startsWith("progress v1")) {
                hook = x -> { };
                binder.pause(v1);
            }
        };
        binder.start(v1, listener);
        waitFor(() -> events.contains("length v1 120000") && !binder.isRuning("v1"));
        // The partial file and the saved count must agree, because a resume continues from the
        // saved offset.
        long part = new File(v1.getLocalPath()).length();
        assertTrue(part > 0 && part < 120000);
        assertEquals(part, saved.getDownloaded("v1"));
        // The list is cleared so its first entries belong to the resumed run only.
        events.clear();
        binder.start(v1, listener);
        waitFor(() -> events.contains("complete v1"));
        // Entry 1 is the first progress report after the length event. Its size is above part,
        // which shows the download resumed rather than starting over.
        assertTrue(events.toString(), Integer.parseInt(events.get(1).split(" ")[2]) > part);
        assertWhole(v1);
        // Once the download finishes, getDownloaded for v1 returns 0.
        assertEquals(0, saved.getDownloaded("v1"));

        // Three at once; a fourth waits for a free slot.
        final CountDownLatch go = new CountDownLatch(1);
        // Every download blocks on its length event until go opens, which keeps v2, v3 and v4
        // holding the running slots.
        hook = e -> {
            if (e.startsWith("length")) {
                try {
                    go.await();
                } catch (InterruptedException ignored) {
                }
            }
        };
        for (String id : new String[] {"v2", "v3", "v4"}) {
            binder.start(video(id, "ep2.mp4"), listener);
        }
        SSVideoLocalVideoBean v5 = video("v5", "ep3.mp4");
        binder.start(v5, listener);
        // The check comes right after start with no wait, so the limit for v5 must be reported
        // during the start call itself.
        assertTrue(events.contains("limit v5"));
        // This releases the three blocked threads. The hook still awaits go, but go is now open,
        // so later length events pass straight through.
        go.countDown();
        waitFor(() -> events.containsAll(List.of("complete v2", "complete v3", "complete v4")));
        // v5 has to be started again once the other three have finished.
        binder.start(v5, listener);
        waitFor(() -> events.contains("complete v5"));

        // Cancelled: its file and saved data go.
        SSVideoLocalVideoBean v6 = video("v6", "ep3.mp4");
        hook = e -> {
            if (e.startsWith("progress v6")) {
                hook = x -> { };
                // Cancelling from inside the progress callback stops v6 partway through its file.
                binder.cancel(v6);
            }
        };
        binder.start(v6, listener);
        waitFor(() -> events.contains("cancel v6") && !binder.isRuning("v6"));
        // Cancel removes the partial file and its saved offset, whereas the pause earlier kept
        // both.
        assertFalse(new File(v6.getLocalPath()).exists());
        assertEquals(0, saved.getDownloaded("v6"));

        // The service stops while a download runs: its row is paused, and the download goes on later.
        SSVideoLocalVideoBean v7 = video("v7", "ep1.mp4");
        // v7 gets a row in localvideo so its downloadStatus can be read back after the service
        // stops.
        SqliteLocalVideoDao.getInstance(app).insert(v7);
        final CountDownLatch stopped = new CountDownLatch(1), running = new CountDownLatch(1);
        // The hook signals that v7 is writing, then holds the download thread until the service
        // has been destroyed, so the stop lands mid-download.
        hook = e -> {
            if (e.startsWith("progress v7")) {
                hook = x -> { };
                running.countDown();
                try {
                    stopped.await();
                } catch (InterruptedException ignored) {
                }
            }
        };
        binder.start(v7, listener);
        running.await();
        service.destroy();
        // The thread is released only after destroy has run, so the download is still in progress
        // while the service shuts down.
        stopped.countDown();
        try (Cursor row = SqliteLocalVideoDao.getInstance(app).getReadableDatabase().rawQuery(
                "SELECT downloadStatus FROM localvideo WHERE videoId=?", new String[] {"v7"})) {
            assertTrue(row.moveToFirst());
            assertEquals(SSVideoLocalVideoBean.DOWNLOAD_STATUS_PAUSED, row.getInt(0));
        }
        // A second service instance, built as after a restart, must resume v7 from the offset
        // saved by the first.
        final FileDownloadService.FileDownloadBinder again = (FileDownloadService.FileDownloadBinder)
                Robolectric.buildService(FileDownloadService.class).create().get().onBind(null);
        // This waits until the old thread has saved its progress and left the running set on the
        // old binder.
        waitFor(() -> saved.getDownloaded("v7") > 0 && !binder.isRuning("v7"));
        again.start(v7, listener);
        waitFor(() -> events.contains("complete v7"));
        assertWhole(v7);
    }
}
