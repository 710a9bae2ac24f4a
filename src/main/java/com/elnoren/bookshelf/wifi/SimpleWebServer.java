/*
 * Serves two routes from NanoHTTPD's worker threads. Any request other than POST /upload gets the
 * page built from shelfDao, and an upload streams its body to disk and then records the book
 * through bookDao and shelfDao. Each event goes to listener, which is read once into a local
 * before use because removeServerListener may clear it from another thread.
 */
package com.elnoren.bookshelf.wifi;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.dao.IBookDao;
import com.elnoren.dao.IShelfDao;
import com.elnoren.document.Book;
import com.elnoren.util.ConstantModule;
import com.gartetor.util.Md5Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import fi.iki.elonen.NanoHTTPD;

/**
 * The phone's small web server for sending books from a computer's browser on the same Wi-Fi.
 * GET / is the page: the books on the shelf and a file picker; the page POSTs the chosen file to
 * /upload?name=<file name> as the request body. A book file (a type of Book.exts) is saved to
 * homeFolder/wifi and put on the shelf; any other file is refused.
 */
public class SimpleWebServer extends NanoHTTPD {

	/**
	 * The script posts the chosen file itself as the body, with its name in the query, then
	 * reloads so the new book shows in the list.
	 */
	private static final String PAGE_SCRIPT = "<script>function send(){var f=document.getElementById('file').files[0];"
			+ "if(!f)return;var x=new XMLHttpRequest();x.open('POST','/upload?name='+encodeURIComponent(f.name));"
			+ "x.onload=function(){location.reload();};x.send(f);}</script>";

	private final IShelfDao shelfDao;
	private final IBookDao bookDao;
	private final String uniqueId;
	private volatile ServerListener listener;
	private boolean connected;

	public SimpleWebServer(String host, IShelfDao shelfDao, IBookDao bookDao, ServerListener listener,
			String uniqueId, Context context) {
		// Port 0 lets the system choose a free port, and startServer reports the bound one through
		// Onstart.
		super(host, 0);
		this.shelfDao = shelfDao;
		this.bookDao = bookDao;
		this.listener = listener;
		this.uniqueId = uniqueId;
	}

	public void startServer() throws IOException {
		// The second argument asks NanoHTTPD to run its threads as daemons.
		start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
		ServerListener l = listener;
		if (l != null) {
			l.Onstart(getListeningPort());
		}
	}

	@Override
	public void stop() {
		super.stop();
		ServerListener l = listener;
		if (l != null) {
			l.Onstop();
		}
	}

	public void removeServerListener() {
		listener = null;
	}

	@Override
	public Response serve(IHTTPSession session) {
		ServerListener l = listener;
		// connected is never reset, so OnCilentConnect fires only for the first request the server
		// handles.
		if (!connected && l != null) {
			connected = true;
			l.OnCilentConnect();
		}
		if (Method.POST.equals(session.getMethod()) && "/upload".equals(session.getUri())) {
			return receive(session, session.getParms().get("name"));
		}
		StringBuilder page = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>Wi-Fi book transfer</title>")
				.append(PAGE_SCRIPT).append("</head><body><h3>Books on the shelf</h3><ul>");
		for (Book book : shelfDao.getBooks(null)) {
			// Titles are HTML-escaped before going into the page, and a null title shows as
			// "null".
			page.append("<li>").append(TextUtils.htmlEncode(String.valueOf(book.title))).append("</li>");
		}
		page.append("</ul><input type=\"file\" id=\"file\"/><button onclick=\"send()\">Send</button></body></html>");
		return newFixedLengthResponse(Response.Status.OK, MIME_HTML, page.toString());
	}

	private Response receive(IHTTPSession session, String name) {
		ServerListener l = listener;
		int dot = name == null ? -1 : name.lastIndexOf('.');
		// Uses the same extension rule as BookFilter: no dot, a leading dot or an unknown
		// extension gets status 415 and an error event.
		if (dot <= 0 || Book.getExpandedNameIdx(name.substring(dot)) < 0) {
			if (l != null) {
				l.OnSendBookError(new IOException("unsupported file"), name);
			}
			return newFixedLengthResponse(Response.Status.UNSUPPORTED_MEDIA_TYPE, MIME_PLAINTEXT, "unsupported file");
		}
		long total = Long.parseLong(session.getHeaders().get("content-length"));
		// Only the last segment of the sent name is kept, so "a/b/war.pdf" is saved as
		// homeFolder/wifi/war.pdf; a file of that name already there is overwritten.
		File file = new File(new File(ConstantModule.homeFolder, "wifi"), new File(name).getName());
		try {
			if (l != null) {
				l.OnSendBookStart(total);
				l.OnSendBookFileName(name);
			}
			file.getParentFile().mkdirs();
			InputStream in = session.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				long done = 0;
				while (done < total) {
					// Asks for no more than the bytes still owed, so exactly content-length bytes
					// are consumed; a total of 20000 reads 8192, 8192, then 3616.
					int n = in.read(buffer, 0, (int) Math.min(buffer.length, total - done));
					if (n < 0) {
						// A body that ends early becomes an IOException, which deletes the partial
						// file in the catch below.
						throw new IOException("connection closed at " + done + " of " + total);
					}
					out.write(buffer, 0, n);
					done += n;
					if (l != null) {
						l.OnSendBookProgress(done, total);
					}
				}
			} finally {
				out.close();
			}
			// The ssid is built the same way as in ImportBooksTask, so a file at the same path
			// gets the same ssid by either route.
			Book book = new Book(Md5Util.strToMd5_32(uniqueId + file.getAbsolutePath()), file.getName());
			book.bookType = Book.getExpandedNameIdx(name.substring(dot));
			book.bookPath = file.getAbsolutePath();
			book.completed = Book.BOOK_FINISHED;
			// A path already on record is not added again, even though its file has just been
			// rewritten.
			if (!bookDao.existPath(book.bookPath)) {
				shelfDao.insertIfNotExist(book);
			}
			if (l != null) {
				l.OnSendBookFinish(name);
			}
			return newFixedLengthResponse(Response.Status.OK, MIME_PLAINTEXT, "ok");
		} catch (IOException e) {
			file.delete();
			if (l != null) {
				l.OnSendBookError(e, name);
			}
			return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.toString());
		}
	}
}
