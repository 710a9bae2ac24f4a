/*
 * Rebuilds the shelf from the database on every resume: reload() puts the chosen category's books
 * in the grid with the add cell last, fills the recent header and restarts stopped downloads once
 * DownloadService is bound. Cell clicks arrive at EventAdapter, which turns them into DAO updates,
 * download tasks and edit-mode changes. Visible cells register with it as window listeners and are
 * told of pause, resume and finished covers. Edit mode, the selected books and the shown category
 * are state shared by the click handlers, and most changes end in reload() so the grid matches the
 * stored records. Incoming transfers are shown as progress rows fed by a broadcast receiver.
 */
package com.elnoren.bookshelf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.CoverBitmapCache;
import com.elnoren.bookshelf.imports.ImportLocalBooksActivity;
import com.elnoren.booktransfer.AcceptFileService;
import com.elnoren.booktransfer.FileNotification;
import com.elnoren.booktransfer.ProgressControl;
import com.elnoren.booktransfer.ProgressInfo;
import com.elnoren.booktransfer.ProgressItemView;
import com.elnoren.bookshelf.view.RecentViewGroup;
import com.elnoren.bookshelf.wifi.WifiSendActivity;
import com.elnoren.dao.IBookDao;
import com.elnoren.dao.IClassifyDao;
import com.elnoren.dao.IRecentBookDao;
import com.elnoren.dao.IShelfDao;
import com.elnoren.dao.SqliteBookDao;
import com.elnoren.document.Book;
import com.elnoren.document.Classify;
import com.elnoren.download.DownloadListener;
import com.elnoren.download.service.DownloadService;
import com.elnoren.util.ConstantModule;
import com.elnoren.util.UtilBookFileCover;
import com.gartetor.util.ToastManager;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.name.Named;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import roboguice.activity.RoboActivity;

/**
 * The bookshelf screen, opened with the extra "title": the recently read books, the categories and
 * the grid of the shelf's books ending in the "add book" cell. Its books download through
 * DownloadService. It is also the provider of its cells' event adapter (BookShelfModule).
 */
public class BookShelf extends RoboActivity implements Provider<BookOperation.BookViewEventAdapter>,
		View.OnClickListener, GridView.OnDragListener, ClassifyEditor.FinishedCallback, ProgressControl {

	/** ssid of the "add book" cell. */
	public static final String SSId = "bookshelf_add_book";

	/**
	 * Request code whose result may carry the scanned ISBN as the extra CaptureIsbn; other results
	 * are ignored.
	 */
	private static final int REQUEST_SCAN = 991;

	@Inject
	private IShelfDao shelfDao;
	@Inject
	private IBookDao bookDao;
	@Inject
	private IClassifyDao classifyDao;
	@Inject
	private IRecentBookDao recentBookDao;
	@Inject
	private BookAdapter bookAdapter;
	@Inject
	private RecentAdapter recentAdapter;
	@Inject
	private CoverBitmapCache coverCache;
	@Inject
	@Named("homeFolder")
	private File homeFolder;

	/**
	 * The single instance returned from get(); its windowListeners are the cells this screen
	 * notifies.
	 */
	private final EventAdapter eventAdapter = new EventAdapter();
	/**
	 * Books ticked in edit mode; cleared when edit mode ends and counted on the delete button.
	 */
	private final Set<Book> selectedBooks = new HashSet<Book>();
	/**
	 * Null until the service connects and again after it disconnects; every use checks for null
	 * first.
	 */
	private DownloadService.DownloadBinder downloadBinder;
	/** The category shown; null: all books. */
	private String classify;
	private boolean editMode;

	private GridView gvBooks;
	private View recentHeader;
	private LinearLayout llClassify;
	private LinearLayout llTransfers;
	private View llEditBar;
	private Button btnEdit;
	private Button btnDeleteBooks;
	private Button btnDeleteClassify;

	private final ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Binding is asynchronous, so the first reload may run before this; starting the
			// downloads here catches the books it skipped.
			downloadBinder = (DownloadService.DownloadBinder) service;
			startDownloads();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			downloadBinder = null;
		}
	};

	/** Books coming from another phone (AcceptFileService): a progress row each while it comes. */
	private final BroadcastReceiver transferReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ProgressInfo info = (ProgressInfo) intent.getSerializableExtra("progress");
			ProgressItemView row = (ProgressItemView) llTransfers.findViewWithTag(info.getSsid());
			// op 0 adds or updates the book's row, found by its ssid tag so repeated updates reuse
			// one row; any other op ends the transfer, removing the row and reloading to show the
			// received book.
			if (intent.getIntExtra("op", 0) == 0) {
				if (row == null) {
					row = (ProgressItemView) getLayoutInflater().inflate(R.layout.transfer_progress_item, llTransfers, false);
					row.setTag(info.getSsid());
					row.setpControl(BookShelf.this);
					row.setpInfo(info);
					llTransfers.addView(row);
				}
				row.updateProgress(info);
			} else {
				llTransfers.removeView(row);
				reload();
			}
		}
	};

	/** This app sends no books; only incoming transfers have rows. */
	@Override
	public void cancelSend(String ssid) {
	}

	@Override
	public void cancelAccept(String ssid) {
		// Broadcasts op 11 with the ssid on the accept control action, limited to this app's
		// package by setPackage.
		sendBroadcast(new Intent("com.elnoren.acceptcontrol").setPackage(getPackageName()).putExtra("op", 11)
				.putExtra("ssid", ssid));
	}

	@Override
	public BookOperation.BookViewEventAdapter get() {
		return eventAdapter;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bookshelf);
		((TextView) findViewById(R.id.tvTitle)).setText(getIntent().getStringExtra("title"));
		gvBooks = (GridView) findViewById(R.id.gvBooks);
		recentHeader = getLayoutInflater().inflate(R.layout.bookshelf_recent, gvBooks, false);
		// Added before setAdapter, since the header grid wraps the adapter only if headers exist
		// when it is set; the header is not selectable.
		gvBooks.addHeaderView(recentHeader, null, false);
		gvBooks.setAdapter(bookAdapter);
		gvBooks.setOnDragListener(this);
		((RecentViewGroup) recentHeader.findViewById(R.id.rvRecent)).setAdapter(recentAdapter);
		llClassify = (LinearLayout) findViewById(R.id.llClassify);
		llEditBar = findViewById(R.id.llEditBar);
		btnEdit = (Button) findViewById(R.id.btnEdit);
		btnDeleteBooks = (Button) findViewById(R.id.btnDeleteBooks);
		btnDeleteClassify = (Button) findViewById(R.id.btnDeleteClassify);
		for (int id : new int[] {R.id.btnBack, R.id.btnEdit, R.id.btnScan, R.id.tvAllBooks, R.id.btnAddClassify,
				R.id.btnMoveTo, R.id.btnDeleteBooks, R.id.btnDeleteClassify}) {
			findViewById(id).setOnClickListener(this);
		}
		// The manager's download callbacks update the shelf through this screen's DAO.
		BookShelfManager.getInstance().setShelfDao(shelfDao);
		bindService(new Intent(this, DownloadService.class), connection, Context.BIND_AUTO_CREATE);
		llTransfers = (LinearLayout) findViewById(R.id.llTransfers);
		// Registered here and unregistered in onDestroy, so transfer rows keep updating while the
		// screen exists, paused or not.
		registerReceiver(transferReceiver, new IntentFilter(FileNotification.ACTION_PROGRESS));
		startService(new Intent(this, AcceptFileService.class));
		showClassifies();
	}

	@Override
	protected void onResume() {
		super.onResume();
		reload();
		// Iterates a copy, so a listener that adds or removes itself during the call does not
		// disturb the loop.
		for (BookOperation.WindowListener listener : new ArrayList<BookOperation.WindowListener>(
				eventAdapter.windowListeners)) {
			listener.onWindowShow();
		}
	}

	@Override
	protected void onPause() {
		for (BookOperation.WindowListener listener : new ArrayList<BookOperation.WindowListener>(
				eventAdapter.windowListeners)) {
			listener.onWindowHidden();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		unbindService(connection);
		unregisterReceiver(transferReceiver);
		super.onDestroy();
	}

	/** Shows what the database holds: the category's books, then the "add book" cell; the recent books. */
	private void reload() {
		List<Book> books = shelfDao.getBooks(classify);
		Book addBook = new Book(SSId);
		addBook.completed = Book.BOOK_FINISHED;
		// The add cell goes last, e.g. 3 books make 4 cells with position 3 undraggable; it is
		// marked finished so BookAdapter registers no download listener for it.
		books.add(addBook);
		gvBooks.setUndragablePositions(new int[] {books.size() - 1});
		bookAdapter.setBooks(books);
		List<Book> recent = new ArrayList<Book>();
		// Up to 5 recent books, each kept only if still on the shelf and shown with the shelf's
		// record; the header is hidden when none remain.
		for (Book book : recentBookDao.getRecentBooks(5)) {
			Book onShelf = shelfDao.getBook(book.ssid);
			if (onShelf != null) {
				recent.add(onShelf);
			}
		}
		recentAdapter.setBooks(recent);
		recentHeader.setVisibility(recent.isEmpty() ? View.GONE : View.VISIBLE);
		startDownloads();
	}

	/** Goes on with the downloads that stopped without the user (Book.BOOK_AUTO_STOPPED). */
	private void startDownloads() {
		if (downloadBinder != null) {
			for (Book book : shelfDao.getBooks(null)) {
				// Only books stopped without the user are resumed, and only when no task for that
				// ssid is running; user-paused books stay paused.
				if (book.completed == Book.BOOK_AUTO_STOPPED && !downloadBinder.isRunningTask(book.ssid)) {
					downloadBinder.addTask(book.ssid, book.pdzUrl, book.bookPath);
				}
			}
		}
	}

	private void showClassifies() {
		// Keeps the first and last children and removes the editors between them before rebuilding
		// them from the database.
		while (llClassify.getChildCount() > 2) {
			llClassify.removeViewAt(1);
		}
		for (Classify c : classifyDao.getAll()) {
			addClassifyEditor(c);
		}
		// The delete-category button shows only while a category is shown.
		btnDeleteClassify.setVisibility(classify == null ? View.GONE : View.VISIBLE);
	}

	/** A category's name as an editor before the "+" button; null: a new category to be named. */
	private ClassifyEditor addClassifyEditor(Classify c) {
		ClassifyEditor editor = new ClassifyEditor(this);
		editor.setTag(c);
		editor.setText(c == null ? "" : c.name);
		editor.setSelected(c != null && c.uuid.equals(classify));
		editor.setFinishedCallback(this);
		editor.setOnClickListener(this);
		editor.cannelEdit();
		// A new category's editor starts editable so it can be named; existing ones follow the
		// screen's edit mode.
		editor.setEditMode(editMode || c == null);
		llClassify.addView(editor, llClassify.getChildCount() - 1);
		return editor;
	}

	private void showClassify(String uuid) {
		classify = uuid;
		showClassifies();
		reload();
	}

	private void setEditMode(boolean edit) {
		editMode = edit;
		if (!edit) {
			selectedBooks.clear();
		}
		bookAdapter.setEditMode(edit);
		llEditBar.setVisibility(edit ? View.VISIBLE : View.GONE);
		btnEdit.setText(edit ? R.string.shelf_done : R.string.edit);
		// The text shows the current selection count, 0 after leaving edit mode.
		btnDeleteBooks.setText(getString(R.string.shelf_delete_books, selectedBooks.size()));
		if (edit) {
			// Children 1 to count-2 are the category editors between the fixed first and last
			// children.
			for (int i = 1; i < llClassify.getChildCount() - 1; i++) {
				((ClassifyEditor) llClassify.getChildAt(i)).setEditMode(true);
			}
		} else {
			// Leaving edit mode rebuilds the editors from the database, so unsaved names and
			// unsaved new editors disappear.
			showClassifies();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (v instanceof ClassifyEditor) {
			// In edit mode an editor is being renamed, and an unsaved one has no Classify tag, so
			// neither switches category.
			if (!editMode && v.getTag() != null) {
				showClassify(((Classify) v.getTag()).uuid);
			}
		} else if (id == R.id.btnBack) {
			finish();
		} else if (id == R.id.btnEdit) {
			setEditMode(!editMode);
		} else if (id == R.id.btnScan) {
			BookShelfManager.getInstance().onScannerAction(this);
		} else if (id == R.id.tvAllBooks) {
			showClassify(null);
		} else if (id == R.id.btnAddClassify) {
			addClassifyEditor(null).requestFocus();
		} else if (id == R.id.btnMoveTo) {
			moveSelectedBooks();
		} else if (id == R.id.btnDeleteBooks) {
			for (Book book : new ArrayList<Book>(selectedBooks)) {
				deleteBook(book);
			}
			// Leaving edit mode clears the selection, and reload shows the shelf without the
			// deleted books.
			setEditMode(false);
			reload();
		} else if (id == R.id.btnDeleteClassify) {
			// The button is visible only while a category is shown, so classify holds that
			// category's uuid here.
			classifyDao.delete(classify);
			setEditMode(false);
			showClassify(null);
		}
	}

	/** Takes a book off the shelf, with its records, its cover and the files the app keeps for it. */
	private void deleteBook(Book book) {
		// The book's download task is removed when the service is bound, then its records in each
		// store and its cached and stored cover.
		if (downloadBinder != null) {
			downloadBinder.deleteTask(book.ssid);
		}
		shelfDao.delete(book.ssid);
		bookDao.delete(book.ssid);
		recentBookDao.delete(book.ssid);
		coverCache.remove(book.ssid);
		UtilBookFileCover.getCoverFile(book).delete();
		// Only files under homeFolder are deleted, together with their .tmp companion; a book
		// stored elsewhere keeps its file.
		if (book.bookPath != null && book.bookPath.startsWith(homeFolder.getAbsolutePath())) {
			new File(book.bookPath).delete();
			new File(book.bookPath + ".tmp").delete();
		}
	}

	private void moveSelectedBooks() {
		final List<Classify> classifies = classifyDao.getAll();
		// Entry 0 is "no category" and maps to null; entry i is classifies[i-1], e.g. categories A
		// and B give {none, A, B} and choice 2 picks B.
		String[] names = new String[classifies.size() + 1];
		names[0] = getString(R.string.shelf_no_classify);
		for (int i = 0; i < classifies.size(); i++) {
			names[i + 1] = classifies.get(i).name;
		}
		new AlertDialog.Builder(this).setTitle(R.string.shelf_move_to)
				.setItems(names, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String target = which == 0 ? null : classifies.get(which - 1).uuid;
						for (Book book : selectedBooks) {
							shelfDao.updateClassify(book.ssid, target);
						}
						setEditMode(false);
						reload();
					}
				}).show();
	}

	@Override
	public boolean onFinishedEdited(ClassifyEditor editor) {
		String name = editor.getText().toString().trim();
		Classify c = (Classify) editor.getTag();
		// An empty name is refused: a new editor is removed, an existing one gets its saved name
		// back, and false is returned.
		if (name.length() == 0) {
			ToastManager.showTextToast(this, R.string.classify_name_empty);
			if (c == null) {
				llClassify.removeView(editor);
			} else {
				editor.setText(c.name);
			}
			return false;
		}
		if (c == null) {
			// A new category gets a random UUID, and the editor keeps it as its tag, so later
			// edits rename it instead of inserting again.
			c = new Classify(UUID.randomUUID().toString(), name);
			classifyDao.insert(c);
			editor.setTag(c);
		} else if (!name.equals(c.name)) {
			classifyDao.update(c.uuid, name);
			c.name = name;
		}
		return true;
	}

	@Override
	public void onSuperPressBack(ClassifyEditor editor) {
		setEditMode(false);
	}

	@Override
	public void onDrag(int moveX, int moveY) {
	}

	@Override
	public void onDragStart(int startPosition) {
	}

	/** A book dragged to another cell: the shelf's order becomes the grid's. */
	@Override
	public void onDragStop(int startPosition, int endPosition) {
		List<Book> books = bookAdapter.getBooks();
		// Moves the dragged book in the adapter's own list, then stores each index as its order,
		// skipping the add cell at the end, e.g. [A, B, C, +] with 0 moved to 2 becomes [B, C, A,
		// +] and stores B 0, C 1, A 2.
		books.add(endPosition, books.remove(startPosition));
		for (int i = 0; i < books.size() - 1; i++) {
			shelfDao.updateOrder(books.get(i).ssid, i);
		}
		reload();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_SCAN && data != null && data.getStringExtra("CaptureIsbn") != null) {
			BookShelfManager.getInstance().onCaptureISBNLoading(this, data.getStringExtra("CaptureIsbn"));
		}
	}

	/** The cells' clicks. */
	private class EventAdapter extends BookOperation.BookViewEventAdapter {

		/** Fetches the cover of a book that names one by URL. */
		@Override
		public void onNoCover(Book book) {
			// The "cover:" prefix keeps the cover task apart from the book's download task keyed
			// by its ssid; only http covers are fetched, and not while a task for it runs.
			final String tag = "cover:" + book.ssid;
			if (downloadBinder != null && book.cover != null && book.cover.startsWith("http")
					&& !downloadBinder.isRunningTask(tag)) {
				downloadBinder.addTask(tag, book.cover, UtilBookFileCover.getCoverFile(book).getAbsolutePath(),
						new CoverListener(book.ssid));
			}
		}

		@Override
		public void onAddBook() {
			new AlertDialog.Builder(BookShelf.this).setTitle(R.string.shelf_add_book)
					.setItems(new String[] {getString(R.string.shelf_import_local), getString(R.string.shelf_wifi_send)},
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									startActivity(new Intent(BookShelf.this,
											which == 0 ? ImportLocalBooksActivity.class : WifiSendActivity.class));
								}
							}).show();
		}

		/** Opens the book in the reader (action ConstantModule.ReaderExAction). */
		@Override
		public void onReadBook(String ssid, BookView bookView) {
			// Reads the book's info record and passes it with the ssid, title and FROM_TYPE_SHELF
			// to whatever handles the reader action.
			Book book = bookDao.get(ssid, SqliteBookDao.BOOK_INFO_MAPPER);
			Intent intent = new Intent(ConstantModule.ReaderExAction);
			intent.putExtra("ssid", ssid);
			intent.putExtra("title", book.title);
			intent.putExtra("fromType", Book.FROM_TYPE_SHELF);
			intent.putExtra("bookInfo", book);
			startActivity(intent);
		}

		@Override
		public void onReusmeDL(String ssid, BookView bookView) {
			Book book = bookView.getBook();
			// AUTO_STOPPED in memory and in the database means a later startDownloads also resumes
			// it if the service is not bound yet.
			book.completed = Book.BOOK_AUTO_STOPPED;
			shelfDao.updateCompleted(ssid, Book.BOOK_AUTO_STOPPED);
			bookView.setProgressColor(false);
			if (downloadBinder != null) {
				downloadBinder.addTask(ssid, book.pdzUrl, book.bookPath);
			}
		}

		@Override
		public void onCancelDL(String ssid, BookView bookView) {
			// USER_PAUSED keeps startDownloads from restarting it on the next reload.
			shelfDao.updateCompleted(ssid, Book.BOOK_USER_PAUSED);
			if (downloadBinder != null) {
				downloadBinder.cancelTask(ssid);
			}
		}

		@Override
		public void onEditBook() {
			setEditMode(true);
		}

		@Override
		public void onSelectBook(Book book, boolean selected) {
			if (selected) {
				selectedBooks.add(book);
			} else {
				selectedBooks.remove(book);
			}
			btnDeleteBooks.setText(getString(R.string.shelf_delete_books, selectedBooks.size()));
		}
	}

	/** Tells the book's cells that its cover file is there. */
	private class CoverListener implements DownloadListener {
		private final String ssid;

		CoverListener(String ssid) {
			this.ssid = ssid;
		}

		@Override
		public void onCompleted(String id) {
			// runOnUiThread runs the cell updates on the UI thread whatever thread reports
			// completion; only listeners showing this ssid are told.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					for (BookOperation.WindowListener listener : new ArrayList<BookOperation.WindowListener>(
							eventAdapter.windowListeners)) {
						if (listener instanceof BookView && ((BookView) listener).getBook() != null
								&& ssid.equals(((BookView) listener).getBook().ssid)) {
							listener.onCoverFinished();
						}
					}
				}
			});
		}

		@Override
		public void onPending(String id) {
		}

		@Override
		public void onStart(String id) {
		}

		@Override
		public boolean onTotalLength(String id, Context context, long existBytes, long totalBytes) {
			return false;
		}

		@Override
		public void onProgress(String id, long bytes, long totalBytes, long speed) {
		}

		@Override
		public void onError(String id, Throwable error) {
		}

		@Override
		public void onCancel(String id) {
		}
	}
}
