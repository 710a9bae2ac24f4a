/*
 * Checks RESTFileCache against StubServer. A first fetch stores the response body in a file, and a
 * second fetch of the same URL returns that stored file untouched. A missing path ends in
 * onIOException. fetch() turns the asynchronous callback into a return value.
 */
package com.elnoren.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elnoren.http.HttpModule;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import roboguice.RoboGuice;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RESTFileCacheTest {

    @Test
    public void firstFetchStoresTheFileAndA304ReturnsTheStoredOne() throws Exception {
        StubServer.start();
        RESTFileCache cache = RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(RESTFileCache.class);
        String url = "http://pathserver.library.example/book/10000001/abstract.txt";
        File first = (File) fetch(cache, url);
        assertTrue(FileUtils.readFileToString(first, "UTF-8").startsWith("An introduction to optics"));
        // a 304 leaves the stored file as it is; a 200 would write the server's copy over it
        FileUtils.writeStringToFile(first, "stored copy", "UTF-8");
        File second = (File) fetch(cache, url);
        assertEquals(first, second);
        assertEquals("stored copy", FileUtils.readFileToString(second, "UTF-8"));
        Object missing = fetch(cache, "http://pathserver.library.example/book/10000001/missing.txt");
        // The missing file is reported through onIOException as the cache's
        // UnsupportStatusCodeException.
        assertTrue(String.valueOf(missing), missing instanceof RESTFileCacheImpl.UnsupportStatusCodeException);
    }

    /** The file the cache reports, or its IOException. */
    private static Object fetch(RESTFileCache cache, String url) throws Exception {
        // One slot, filled by whichever callback fires: a File or an IOException.
        final BlockingQueue<Object> done = new LinkedBlockingQueue<Object>();
        cache.getFile(url, null, new RESTFileCache.RESTFileCallback() {
            public void onFinish(File file, URI uri, Object attachment) {
                done.add(file);
            }

            public void onIOException(IOException e, Object attachment) {
                done.add(e);
            }
        });
        // Waits up to ten seconds; on a timeout the result is null and the caller's cast or
        // assertion fails.
        Object result = done.poll(10, TimeUnit.SECONDS);
        // the cache records the file's validators after it reports it
        while (((ThreadPoolExecutor) HttpModule.executorService).getActiveCount() > 0) {
            Thread.sleep(20);
        }
        return result;
    }
}
