/*
 * Receives one book from a peer over a TCP or Bluetooth socket in steps that other code calls in
 * order: acceptBookMsg reads the description and posts a notification, acceptBookFile streams the
 * file, and then acceptBookCover or acceptOver finishes. The in, out and conn fields hold the
 * current connection, and initConn can replace them. mBook carries the book from step to step. The
 * fileDone latch makes the finishing step wait for the file loop. The volatile cancelled flag is
 * shared across threads: cancelAccept sets it, the read loop stops on it, and acceptOver then
 * leaves the book off the shelf.
 */
package com.elnoren.booktransfer;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.elnoren.core.Res;
import com.elnoren.document.Book;
import com.elnoren.util.UtilBookFileCover;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * One book coming from another phone (AcceptFileService), shown as a notification. On the book
 * info connection the sender writes the book (UTF JSON, see BookInfoUtil); the user accepts from
 * the notification (AcceptFileService op 15), then this side answers int 1 and reads the file
 * (long length, bytes). Then either a cover connection brings the cover (int length, bytes) or a
 * done connection comes; either way the book goes on the shelf. Progress goes out as the broadcast
 * "com.elnoren.acceptprogress" (extra "progress": ProgressInfo, "op": 0 progress, 1 received,
 * 2 cancelled).
 */
public class FileNotification {

	public static final String ACTION_PROGRESS = "com.elnoren.acceptprogress";

	private final BookInfoUtil bookInfoUtil;
	private final Context context;
	/**
	 * Only acceptBookFile's finally counts this down, whether the file arrived, failed or was
	 * cancelled, so acceptOver cannot go on while the file is still being read.
	 */
	private final CountDownLatch fileDone = new CountDownLatch(1);
	private InputStream in;
	private OutputStream out;
	private Closeable conn;
	private Book mBook;
	/**
	 * Set by cancelAccept, possibly from another thread than the reading loop, and by an
	 * interrupted acceptOver; no shown code clears it.
	 */
	private volatile boolean cancelled;

	public FileNotification(BookInfoUtil bookInfoUtil, Socket socket, Context context) {
		this.bookInfoUtil = bookInfoUtil;
		this.context = context;
		initConn(socket);
	}

	public FileNotification(BookInfoUtil bookInfoUtil, BluetoothSocket socket, Context context) {
		this.bookInfoUtil = bookInfoUtil;
		this.context = context;
		initConn(socket);
	}

	public void initConn(Socket socket) {
		try {
			set(socket.getInputStream(), socket.getOutputStream(), socket);
		} catch (IOException e) {
			// The streams stay null on failure, and mBook is still null when this runs from a
			// constructor, so cancelAccept only sets the flag.
			cancelAccept();
		}
	}

	public void initConn(BluetoothSocket socket) {
		try {
			set(socket.getInputStream(), socket.getOutputStream(), socket);
		} catch (IOException e) {
			cancelAccept();
		}
	}

	private void set(InputStream in, OutputStream out, Closeable conn) {
		this.in = in;
		this.out = out;
		this.conn = conn;
	}

	public Book getmBook() {
		return mBook;
	}

	/** Reads the book's description and asks the user, by a notification, to receive it. */
	public void acceptBookMsg() {
		try {
			// readUTF reads a two-byte length and then modified UTF-8, so the JSON can be at most
			// 65535 encoded bytes; a read or parse failure closes the connection and posts no
			// notification.
			mBook = bookInfoUtil.parse(new DataInputStream(in).readUTF());
		} catch (Exception e) {
			closeSocket();
			return;
		}
		// The request code is the ssid's hash, so each book gets its own PendingIntent, and
		// FLAG_UPDATE_CURRENT refreshes the extras if the same book is offered again.
		Intent accept = new Intent(context, AcceptFileService.class).putExtra("op", 15).putExtra("book", mBook);
		notify(new NotificationCompat.Builder(context).setSmallIcon(android.R.drawable.stat_sys_download)
				.setContentTitle(mBook.title).setContentText(context.getString(Res.getStringId(context, "accept")))
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getService(context, mBook.ssid.hashCode(), accept,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE)));
	}

	/** The user accepted: reads the book's file, telling its progress. */
	public void acceptBookFile() {
		// This connection's own streams: a cover connection may take the fields meanwhile.
		InputStream in = this.in;
		OutputStream out = this.out;
		Closeable conn = this.conn;
		File file = new File(mBook.bookPath);
		ProgressInfo progress = new ProgressInfo();
		progress.setSsid(mBook.ssid);
		progress.setBookTitle(mBook.title);
		progress.setTransfer_direction(1);
		try {
			DataOutputStream dos = new DataOutputStream(out);
			// Nothing is read before this reply, so the sender waits for it before sending the
			// length.
			dos.writeInt(1);
			dos.flush();
			DataInputStream dis = new DataInputStream(in);
			long size = dis.readLong();
			progress.setBookSize((int) size);
			file.getParentFile().mkdirs();
			OutputStream fos = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				long done = 0;
				while (done < size && !cancelled) {
					// It never asks for more than the bytes still due, so it cannot read past the
					// file; with size 10000 the first read asks for 8192 bytes and the second for
					// 1808.
					int n = dis.read(buffer, 0, (int) Math.min(buffer.length, size - done));
					// A stream that ends early leaves a truncated file, which the catch then hands
					// to cancelAccept to delete.
					if (n < 0) {
						throw new IOException("closed at " + done + " of " + size);
					}
					fos.write(buffer, 0, n);
					done += n;
					progress.setCurProgress((int) done);
					// One broadcast goes out per chunk of up to 8192 bytes.
					broadcast(progress, 0);
				}
			} finally {
				fos.close();
			}
			// A cancel ends the loop quietly, so throwing here sends it through cancelAccept
			// again, now after fos is closed, and the partial file is deleted.
			if (cancelled) {
				throw new IOException("cancelled");
			}
		} catch (IOException e) {
			cancelAccept();
		} finally {
			try {
				// Closed even after a cancel, and before the latch is released, so when acceptOver
				// wakes this connection is already shut.
				conn.close();
			} catch (IOException e) {
			}
			fileDone.countDown();
		}
	}

	/** Reads the book's cover on this connection; the book is then complete (see acceptOver). */
	public void acceptBookCover() {
		try {
			DataInputStream dis = new DataInputStream(in);
			// The length comes from the sender; readFully throws EOFException if fewer bytes
			// arrive, and the catch then deletes any cover file of the book.
			byte[] cover = new byte[dis.readInt()];
			dis.readFully(cover);
			File file = UtilBookFileCover.getCoverFile(mBook);
			file.getParentFile().mkdirs();
			OutputStream fos = new FileOutputStream(file);
			try {
				fos.write(cover);
			} finally {
				fos.close();
			}
		} catch (IOException e) {
			UtilBookFileCover.getCoverFile(mBook).delete();
		}
		// Runs even when the cover failed, so the book still reaches the shelf, without a cover.
		acceptOver();
	}

	/** The sender is done: once its file is in, a complete book goes on the shelf. */
	public void acceptOver() {
		try {
			fileDone.await();
		} catch (InterruptedException e) {
			// An interrupt is treated as a cancel, so the book is not shelved.
			cancelled = true;
		}
		closeSocket();
		// isFile is false when a cancel deleted the file or it was never created.
		if (!cancelled && new File(mBook.bookPath).isFile()) {
			bookInfoUtil.addToShelf(mBook);
			ProgressInfo progress = new ProgressInfo();
			progress.setSsid(mBook.ssid);
			progress.setBookTitle(mBook.title);
			progress.setTransfer_direction(1);
			broadcast(progress, 1);
			manager().cancel(mBook.ssid, 0);
		}
	}

	/** Stops the transfer: the partial file is deleted and the row and notification go. */
	public void cancelAccept() {
		cancelled = true;
		// mBook is null when the description was never read; then only the flag changes.
		if (mBook != null) {
			new File(mBook.bookPath).delete();
			ProgressInfo progress = new ProgressInfo();
			progress.setSsid(mBook.ssid);
			progress.setBookTitle(mBook.title);
			progress.setTransfer_direction(1);
			broadcast(progress, 2);
			manager().cancel(mBook.ssid, 0);
		}
	}

	public void closeSocket() {
		try {
			if (conn != null) {
				conn.close();
			}
		} catch (IOException e) {
		}
	}

	private void broadcast(ProgressInfo progress, int op) {
		// setPackage limits delivery to receivers in this app.
		context.sendBroadcast(new Intent(ACTION_PROGRESS).setPackage(context.getPackageName())
				.putExtra("progress", progress).putExtra("op", op));
	}

	private void notify(NotificationCompat.Builder builder) {
		// Tag ssid and id 0 name the notification that acceptOver and cancelAccept later cancel.
		manager().notify(mBook.ssid, 0, builder.getNotification());
	}

	private NotificationManager manager() {
		return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
}
