package com.elnoren.bookshelf.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.TextView;

import com.elnoren.fanya.aphone.AppStart;
import com.elnoren.bookshelf.BookShelf;
import com.elnoren.bookshelf.R;
import com.elnoren.bookshelf.Shelves;
import com.elnoren.dao.IShelfDao;
import com.elnoren.document.Book;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.List;

import roboguice.RoboGuice;

@RunWith(RobolectricTestRunner.class)
public class WifiSendTest {

    private final IShelfDao shelfDao = RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(IShelfDao.class);

    private static String text(WifiSendActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The browser's part: GET the page, or POST a file; answers the status and body. */
    private static String[] http(String url, byte[] post) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (post != null) {
            // Setting doOutput and writing a body makes HttpURLConnection send a POST; with no
            // body the request is a GET.
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(post);
            }
        }
        int status = c.getResponseCode();
        // Status 400 and above carries its body on the error stream, so refusals still return
        // their text.
        try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String[] {String.valueOf(status), new String(in.readAllBytes(), "UTF-8")};
        }
    }

    private static void wifi(boolean on) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the network type changes with the flag; the Wi-Fi connection info below is set in
        // both cases.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                on ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        // A loopback address, so the server address the screen shows points at this JVM.
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(info).setSSID("HomeNet");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /**
     * From the shelf's "add book": the screen serves on the Wi-Fi address; a browser sees the shelf's
     * books, sends a book that lands on the shelf, and is refused a file that is no book; leaving the
     * screen stops the server.
     */
    @Test
    public void browserSendsBooksToTheShelf() throws Exception {
        Book onShelf = new Book("s", "On the shelf.txt");
        onShelf.completed = Book.BOOK_FINISHED;
        shelfDao.insertIfNotExist(onShelf);
        wifi(true);
        BookShelf shelf = Shelves.open().get();
        Shelves.cell(shelf, BookShelf.SSId).performClick();
        // Item 1 of the add-book dialog starts the Wi-Fi screen.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent next = shadowOf(shelf).getNextStartedActivity();
        ActivityController<WifiSendActivity> c = Robolectric.buildActivity(WifiSendActivity.class, next).setup();
        final WifiSendActivity screen = c.get();
        // The address label fills in only after the server starts, so the test waits until it
        // holds a loopback URL and then uses it as the base of every request.
        AppStart.waitFor(() -> text(screen, R.id.tv_severAddress).startsWith("http://127.0.0.1:"));
        String address = text(screen, R.id.tv_severAddress);
        assertEquals("已连接WI-FI名称为HomeNet", text(screen, R.id.tv_wifi_name));

        String[] page = http(address + "/", null);
        assertEquals("200", page[0]);
        assertTrue(page[1], page[1].contains("On the shelf.txt"));
        String[] sent = http(address + "/upload?name=New%20book.epub", "epub bytes".getBytes("UTF-8"));
        assertEquals("200", sent[0]);
        AppStart.waitFor(() -> text(screen, R.id.tvSendState).equals("传输完成New book.epub"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llWifi_connnect).getVisibility());
        List<Book> books = shelfDao.getBooks(null);
        assertEquals(2, books.size());
        // The order of getBooks is not assumed; the received book is picked by its title.
        Book received = books.get(0).title.equals("New book.epub") ? books.get(0) : books.get(1);
        assertEquals(Book.Book_Type_Epub, received.bookType);
        // The stored file holds exactly the uploaded bytes.
        assertEquals("epub bytes", new String(java.nio.file.Files.readAllBytes(new java.io.File(received.bookPath).toPath()), "UTF-8"));

        // A name with a non-book extension is answered 415 and adds nothing to the shelf, though
        // the screen still reports the attempt.
        assertEquals("415", http(address + "/upload?name=tool.exe", "x".getBytes("UTF-8"))[0]);
        AppStart.waitFor(() -> text(screen, R.id.tvSendState).equals("传输失败tool.exe"));
        // After one accepted upload and one refused upload, the tip is the wifi_send_over string
        // formatted with 1 and 1.
        assertEquals(screen.getString(R.string.wifi_send_over, 1, 1), text(screen, R.id.tvSendTip));
        assertEquals(2, shelfDao.getBooks(null).size());

        c.pause().stop().destroy();
        // After destroy the port refuses connections; any response at all, even an error status,
        // fails the test.
        try {
            http(address + "/", null);
            throw new AssertionError("server still up");
        } catch (ConnectException expected) {
        }
    }

    @Test
    public void noWifiNoServer() throws Exception {
        wifi(false);
        // Built without an intent, unlike in the main test, because only the screen's own network
        // check is exercised.
        WifiSendActivity screen = Robolectric.buildActivity(WifiSendActivity.class).setup().get();
        Shelves.idle();
        assertEquals("WIFI服务未开启", text(screen, R.id.tv_wifi_open_state));
        assertFalse(text(screen, R.id.tv_severAddress).startsWith("http"));
    }
}
