/*
 * Plays the sending phone against AcceptFileService over loopback sockets. It covers UDP
 * discovery, a book offer the user accepts through the service's notification, and the book bytes
 * and cover sent on separate connections. A second transfer is then cancelled from its progress
 * row. The service is built from the start intent the shelf issues and is restarted with each
 * notification's saved intent, using rising start ids. connect() retries until the listener is up,
 * and waitFor idles the main looper while the transfer moves on, so checks on the shelf and its
 * rows see the settled state.
 */
package com.elnoren.booktransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.widget.LinearLayout;

import com.elnoren.fanya.aphone.AppStart;
import com.elnoren.bookshelf.BookShelf;
import com.elnoren.bookshelf.R;
import com.elnoren.bookshelf.Shelves;
import com.elnoren.dao.IShelfDao;
import com.elnoren.document.Book;
import com.elnoren.util.UtilBookFileCover;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import roboguice.RoboGuice;

@RunWith(RobolectricTestRunner.class)
public class AcceptFileServiceTest {

    private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();

    /** The sending phone's connection to the receiver's book port, with a command and a book id or book. */
    private static Socket connect(int cmd, String text) throws Exception {
        // The listener may not be bound yet. Refused connections are retried every 100 ms for up
        // to five seconds, and then the last refusal is thrown.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            try {
                Socket s = new Socket(LOOPBACK, 20386);
                DataOutputStream out = new DataOutputStream(s.getOutputStream());
                out.writeInt(cmd);
                // Each connection opens with an int command and a UTF string; the test uses 2 with
                // a book's JSON and 3 with a book's ssid.
                out.writeUTF(text);
                return s;
            } catch (java.net.ConnectException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }

    /** The user taps the book's notification. */
    private static void accept(ServiceController<AcceptFileService> service, int startId) throws Exception {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits until exactly one notification is posted; one left over from an earlier offer
        // would keep this waiting until waitFor times out.
        AppStart.waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        // The tap is simulated by delivering the content PendingIntent's saved intent to the
        // service as a new start command.
        service.withIntent(shadowOf(n.contentIntent).getSavedIntent()).startCommand(0, startId);
    }

        /**
     * Another phone finds this one (multicast discovery, answered with this device's name), sends a
     * book that the user accepts: it comes with its progress row and cover and lands on the shelf; a
     * second one is cancelled from its row and leaves nothing.
     */
    @Test
    public void receivesABookAndCancelsOne() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // A default DhcpInfo is set on the shadow WifiManager before the shelf opens.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(new DhcpInfo());
        final BookShelf shelf = Shelves.open().get();
        Intent start = shadowOf(app).getNextStartedService();
        // The first service the shelf starts may be a different one. Only the next is checked, so
        // AcceptFileService must be among the first two.
        if (!start.getComponent().getClassName().equals(AcceptFileService.class.getName())) {
            start = shadowOf(app).getNextStartedService();
        }
        assertEquals(AcceptFileService.class.getName(), start.getComponent().getClassName());
        ServiceController<AcceptFileService> service = Robolectric.buildService(AcceptFileService.class, start).create();
        service.startCommand(0, 1);

        try (ServerSocket answer = new ServerSocket(20389, 1, LOOPBACK); DatagramSocket udp = new DatagramSocket()) {
            answer.setSoTimeout(500);
            byte[] hello = "hello".getBytes("UTF-8");
            String name = null;
            // For up to 20 tries, each datagram gets 500 ms for the service to connect back and
            // write its name, since the first datagrams may arrive before the service is
            // listening.
            for (int i = 0; i < 20 && name == null; i++) {
                udp.send(new DatagramPacket(hello, hello.length, LOOPBACK, 20453));
                try (Socket s = answer.accept()) {
                    name = new DataInputStream(s.getInputStream()).readUTF();
                } catch (java.net.SocketTimeoutException notYet) {
                }
            }
            assertEquals(Build.MODEL + "-" + Build.ID, name);
        }

        Socket info = connect(2, "{\"ssid\":\"p1\",\"title\":\"Phone book\",\"bookType\":4}");
        accept(service, 2);
        DataInputStream answer = new DataInputStream(info.getInputStream());
        // The test expects 1 once the offer is accepted, and only then writes the length and
        // bytes.
        assertEquals(1, answer.readInt());
        DataOutputStream file = new DataOutputStream(info.getOutputStream());
        byte[] content = new byte[20000];
        file.writeLong(content.length);
        file.write(content);
        file.flush();
        final LinearLayout rows = (LinearLayout) shelf.findViewById(R.id.llTransfers);
        Socket cover = connect(3, "p1");
        DataOutputStream coverOut = new DataOutputStream(cover.getOutputStream());
        // The cover goes as an int length followed by that many bytes; the service closing the
        // connection marks the end.
        coverOut.writeInt(3);
        coverOut.write(new byte[] {1, 2, 3});
        coverOut.flush();
        AppStart.waitFor(() -> cover.getInputStream().read() < 0);
        final IShelfDao shelfDao = RoboGuice.getInjector(app).getInstance(IShelfDao.class);
        AppStart.waitFor(() -> Shelves.cell(shelf, "p1") != null);
        Book received = shelfDao.getBook("p1");
        assertEquals(content.length, new File(received.bookPath).length());
        assertEquals(3, UtilBookFileCover.getCoverFile(received).length());
        // No progress row remains once the book is complete.
        assertEquals(0, rows.getChildCount());

        // a phone that drops its connection before its command leaves the listener running
        new Socket(LOOPBACK, 20386).close();
        Socket second = connect(2, "{\"ssid\":\"p2\",\"title\":\"Half book\",\"bookType\":4}");
        accept(service, 3);
        assertEquals(1, new DataInputStream(second.getInputStream()).readInt());
        DataOutputStream half = new DataOutputStream(second.getOutputStream());
        // Announces 100000 bytes but sends only 1000, so the transfer stays open and its row shows
        // until it is cancelled.
        half.writeLong(100000);
        half.write(new byte[1000]);
        half.flush();
        AppStart.waitFor(() -> rows.getChildCount() == 1);
        ProgressItemView row = (ProgressItemView) rows.getChildAt(0);
        assertEquals("p2", row.getpInfo().getSsid());
        row.findViewById(R.id.btn_cancel).performClick();
        AppStart.waitFor(() -> rows.getChildCount() == 0);
        // Cancelling removes the row and closes the sender's connection, and leaves neither a
        // shelf entry nor a file.
        AppStart.waitFor(() -> second.getInputStream().read() < 0);
        assertNull(shelfDao.getBook("p2"));
        assertFalse(new File(new File(received.bookPath).getParentFile(), "p2.txt").exists());
        service.destroy();
    }
}
