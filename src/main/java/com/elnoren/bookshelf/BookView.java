/*
 * Renders one bookshelf cell: cover, title, reading progress and download state, or a plus button
 * when the book's ssid equals BookShelf.SSId. DownloadListener callbacks store the percentage or
 * completed flag and post a message code, and handleMessage applies the visual change. Clicks and
 * long presses are routed to eventAdapter according to editMode and book.completed, where 1 means
 * done, 2 paused or failed and 0 downloading. Subviews exist only after onFinishInflate. setBook,
 * setEventAdapter and setBookDao must be called before clicks, selection or changeReadingProgress.
 */
package com.elnoren.bookshelf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.CoverBitmapCache;
import com.elnoren.bookshelf.view.BookCoverDrawable;
import com.elnoren.core.Res;
import com.elnoren.dao.IBookDao;
import com.elnoren.dao.SqliteBookDao;
import com.elnoren.document.Book;
import com.elnoren.download.DownloadListener;
import com.elnoren.download.error.FileAlreadyExistException;
import com.elnoren.download.util.DownloadConfig;
import com.elnoren.http.util.NetUtil;
import com.elnoren.util.UtilBookFileCover;

import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;

public class BookView extends RelativeLayout implements View.OnLongClickListener,
		View.OnClickListener, DownloadListener, BookOperation.WindowListener {

	/**
	 * Message codes for the handler. Each code selects one case in handleMessage.
	 */
	public static final int DOWNLOAD_START = 0;

	public static final int DOWNLOADING = 1;

	public static final int DOWNLOAD_FINISHED = 2;

	public static final int PAUSE_DOWNLOAD = 3;

	public static final int RESUME_DOWNLOAD = 4;

	public static final int COVER_DOWNLOAD_FINISHED = 5;

	public static final int PENDING_DOWNLOAD = 6;

	public static final int DOWNLOAD_ERROR = 7;

	public static final int TOTAL_LENGTH = 8;

	private Context mContext = null;

	private IBookDao bookDao;

	private CoverBitmapCache coverCacheContainer;

	private BookCoverDrawable coverDrawable;

	LayoutInflater inflater;

	public ImageView getDeleter() {
		return deleter;
	}

	public void setDeleter(ImageView deleter) {
		this.deleter = deleter;
	}

	private ImageView deleter;// 每本书封面的右上角的删除按钮

	/**
	 * 点击事件与下载监听
	 */
	private BookOperation.BookViewEventAdapter eventAdapter;

	/**
	 * 保存下载的进度
	 */
	private int processValue = 0;

	/**
	 * Set only by setInEditMode. It stops onTouchEvent from changing the cover foreground and
	 * switches onClick to selection.
	 */
	private boolean editMode = false;
	/**
	 * 自动重试下载的计数
	 */
	private int reTryCount = 0;
	/**
	 * Incremented once for each resume broadcast sent by autoDownload.
	 */
	private int allReTryCount = 0;

	protected final String TAG = BookView.class.getSimpleName();

	/**
	 * 是否调整书的封面的尺寸
	 */
	private boolean isAdjustBookCover = false;

	/**
	 * Only coverDrawable is created here. Every subview field stays null until onFinishInflate
	 * runs.
	 */
	public BookView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		coverDrawable = new BookCoverDrawable(mContext);
	}

	/**
	 * Drops the bound book and its percentage so the cell can be bound to another book.
	 */
	public void clearOldInfo() {
		this.book = null;
		processValue = 0;
	}

	public BookView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BookView(Context context) {
		this(context, null);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Each view is looked up through a resource id resolved by name at runtime, not through
		// the generated R constants.
		bookViewLayout = (LinearLayout) findViewById(Res.getResourceId(mContext,
				"id", "bookViewLayout"));
		booK_add = (ImageView) findViewById(Res.getResourceId(mContext, "id",
				"booK_add"));
		coverView = (ImageView) findViewById(Res.getResourceId(mContext, "id",
				"book_cover"));// 封面

		titleView = (TextView) findViewById(Res.getResourceId(mContext, "id",
				"book_name"));
		titleOnCover = (TextView) findViewById(Res.getResourceId(mContext, "id",
				"book_name_on_cover"));

		readProgess = (TextView) findViewById(Res.getResourceId(mContext, "id",
				"book_read_progress"));

		ivSelected = (ImageView) findViewById(Res.getResourceId(mContext, "id",
				"edit_selected"));// 封面上面的选择框

		deleter = (ImageView) findViewById(Res.getResourceId(mContext, "id",
				"deleter"));
		ivLoading = (ImageView) findViewById(Res.getResourceId(mContext, "id",
				"load_state"));
		tvLoadSize = (TextView) findViewById(Res.getResourceId(mContext, "id",
				"load_size"));
		layoutLoading = (android.widget.LinearLayout) findViewById(Res.getResourceId(
				mContext, "id", "loading_info_layout"));

		// The tag stores the parent cast to BookView, so a delete handler can reach the cell from
		// the button.
		if (null != deleter) {
			deleter.setTag((BookView) getParent());
		}
		progressBar = (ProgressBar) findViewById(Res.getResourceId(mContext, "id",
				"book_progressbar"));
		if (null != progressBar) {
			progressBar
					.setProgressDrawable(getResources()
							.getDrawable(
									Res.getResourceId(mContext, "drawable",
											"progressbar")));
			progressBar.setVisibility(View.INVISIBLE);
		}
		// The size text stays hidden until a DOWNLOADING, PAUSE, RESUME, ERROR or TOTAL_LENGTH
		// message shows it.
		tvLoadSize.setVisibility(View.INVISIBLE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Press feedback: the foreground is shown on down and cleared on up or cancel. In edit
		// mode setInEditMode owns the foreground, so touches leave it alone.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!editMode) {
				getCoverDrawable().setForeground(true);
			}
			break;

		case MotionEvent.ACTION_UP:
			if (!editMode) {
				getCoverDrawable().setForeground(false);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (!editMode) {
				getCoverDrawable().setForeground(false);
			}
			break;
		}

		return super.onTouchEvent(event);
	}

	public void handlePosition(int positon) {
		;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// While attached, the view is registered so onWindowShow and onWindowHidden reach it.
		// onDetachedFromWindow removes the registration, so a detached view is not held.
		if (null != eventAdapter) {
			eventAdapter.addWindowListener(this);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (null != eventAdapter) {
			eventAdapter.removeWindowListener(this);
		}
	}

	public void setBook(Book book) {
		this.book = book;
	}

	/**
	 * 设置加入书架按钮的显示图片、文本是否显示、 书籍按钮图片
	 * 
	 */
	public void changeOutInfo(final Book book, Bitmap bitmap, Bitmap defaultBg) {

		// Plus-button placeholder: the title and progress are hidden, and the layout is set to -1
		// by -1, which is MATCH_PARENT, so the transparent cover fills the cell.
		if (book.getSsid().equals(BookShelf.SSId)) {
			titleViewVisibleState = View.GONE;
			coverView.setBackgroundResource(android.R.color.transparent);
			changeBookLayout(-1, -1);
			coverDrawable.setCoverBitMap(null);
			coverView.setImageDrawable(coverDrawable);
			booK_add.setVisibility(View.VISIBLE);

			titleView.setVisibility(View.INVISIBLE);
			titleOnCover.setVisibility(View.INVISIBLE);
			readProgess.setVisibility(View.INVISIBLE);
		} else {
			readProgess.setVisibility(View.VISIBLE);
			// With a real cover, the title is shown only under it. With no bitmap, the adapter is
			// told via onNoCover, defaultBg is drawn and the title is also printed on the cover.
			if (bitmap != null) {
				titleViewVisibleState = View.VISIBLE;
				coverDrawable.setCoverBitMap(bitmap);
				if (isAdjustBookCover) {
					adjustCoverSize(bitmap);
				}
				coverView.setImageDrawable(coverDrawable);
				titleOnCover.setVisibility(View.INVISIBLE);
			} else {
				if (eventAdapter != null) {
					eventAdapter.onNoCover(book);
				}

				coverDrawable.setCoverBitMap(defaultBg);
				coverView.setImageDrawable(coverDrawable);
				titleOnCover.setVisibility(View.VISIBLE);
				titleViewVisibleState = View.VISIBLE;
			}

			booK_add.setVisibility(View.INVISIBLE);// 隐藏加号图标
			titleView.setVisibility(View.VISIBLE);

			String title = book.getTitleWithoutExt();
			titleView.setText(title);
			titleOnCover.setText(title);

			// The loading icon is made visible here, but layoutLoading decides whether it actually
			// appears.
			ivLoading.setVisibility(View.VISIBLE);
			invalidate();
		}
	}

	/**
	 * Keeps the bitmap's aspect ratio at the grid item width. For example, a 300x400 bitmap with a
	 * width of 120 px gives a height of 160 px (integer division truncates). A zero-width bitmap
	 * would divide by zero.
	 */
	private void adjustCoverSize(Bitmap bitmap) {
		int bWidth = bitmap.getWidth();
		int bHeight = bitmap.getHeight();

		int tempWidth = getContext().getResources().getDimensionPixelSize(
				R.dimen.grid_item_width);
		int tempHeight = (tempWidth * bHeight) / bWidth;

		changeBookLayout(tempWidth, tempHeight);
	}

	private void changeBookLayout(int width, int height) {
		RelativeLayout.LayoutParams params = (LayoutParams) coverView
				.getLayoutParams();
		params.height = height;
		params.width = width;
		coverView.requestLayout();
	}

	public void setCoverBackground(int resId) {
		coverView.setBackgroundResource(resId);
	}

	/**
	 * Reads startPage and pageNum from the DAO. A finished book is shown in gray, a partly read
	 * one in blue. Example: page 125 of 250 gives 50.0, shown as "已读50%". If the DAO returns null,
	 * the text is left unchanged.
	 */
	public void changeReadingProgress(final Book book) {
		if (!book.ssid.equals(BookShelf.SSId)) {
			Book bookInfo = bookDao.get(book.ssid,
					SqliteBookDao.BOOK_INFO_MAPPER);
			if (bookInfo != null) {
				int curPage = bookInfo.startPage;
				int totalpage = bookInfo.pageNum;

				if (curPage > 0) {

					if (totalpage > 0 && totalpage >= curPage) {
						if (totalpage == curPage) {
							readProgess
									.setTextColor(getContext()
											.getResources()
											.getColor(
													Res.getResourceId(mContext,
															"color",
															"gray_b2b2b2")));
							readProgess.setText("已读100%");

						} else {

							readProgess
									.setTextColor(getContext()
											.getResources()
											.getColor(
													Res.getResourceId(mContext,
															"color",
															"blue_0e6fe7")));
						}

						// Any started book shows at least 1%. For example, page 1 of 300 is 0.33,
						// which is raised to 1%. Higher values round half up, so 2.5 becomes 3.
						double per = ((double) curPage / totalpage) * 100;
						if (per < 1) {
							readProgess.setText("已读" + 1 + "%");
						} else {
							readProgess.setText("已读"
									+ new BigDecimal(per).setScale(0,
											BigDecimal.ROUND_HALF_UP) + "%");
						}

					} else {
						// A missing page count, or a start page beyond it, falls back to the
						// not_read string.
						readProgess.setText(Res.getResourceId(mContext,
								"string", "not_read"));
					}
				} else {
					readProgess.setText(Res.getResourceId(mContext, "string",
							"not_read"));
				}

			}
		}
	}

	public Book getBook() {
		return book;
	}

	private LinearLayout bookViewLayout;
	private LinearLayout layoutLoading;
	ImageView booK_add;
	ImageView coverView;// 封面
	TextView titleView;
	TextView titleOnCover;
	TextView readProgess;
	private ImageView ivSelected;
	private ImageView ivLoading;
	private TextView tvLoadSize;
	private Book book;// 每个的具体对象

	private ProgressBar progressBar;
	private int titleViewVisibleState;

	/**
	 * 书籍的点击事件，将打开本地的书籍或者下载书籍
	 * 
	 * 下载书籍是否完整
	 */

	@Override
	public void onClick(View v) {
		// In edit mode a real book toggles its selection and the plus button does nothing. Outside
		// edit mode the completed flag picks read, resume or cancel.
		if (isInEditMode()) {
			if (!isAddBook()) {
				toggle();
			}
		} else {
			if (isAddBook()) {
				eventAdapter.onAddBook();
			} else if (null != book) {
				if (book.completed == 1) {// completed=1下载完成，则阅读
					eventAdapter.onReadBook(book.ssid, this);
				} else if (book.completed == 2) {// 点击继续下载
					// 恢复下载
					eventAdapter.onReusmeDL(book.ssid, this);
				} else if (book.completed == 0) {
					// 取消下载
					eventAdapter.onCancelDL(book.ssid, this);
				}

			}
		}
	}

	/**
	 * 当前书籍是否为添加书籍按钮
	 */
	public boolean isAddBook() {
		// Throws if no book is bound, because book is dereferenced without a check.
		return book.getSsid().equals(BookShelf.SSId);
	}

	/**
	 * 长按书籍进入编辑
	 * 
	 * @param v
	 * @return
	 */
	@Override
	public boolean onLongClick(View v) {
		// Only a real book outside edit mode enters editing. Returning true consumes the event, so
		// no click follows the long press.
		if (!book.ssid.equals(BookShelf.SSId) && !isInEditMode()) {
			eventAdapter.onEditBook();
			return true;
		}

		return false;
	}

	public void setEventAdapter(BookOperation.BookViewEventAdapter eventAdapter) {
		this.eventAdapter = eventAdapter;
	}

	/**
	 * 下载部分
	 * 
	 */

	public String formate(long progress) {
		// Shows one decimal digit, truncated. For example, 1536 gives "1.5k", and 3,670,016 gives
		// "3" plus (524288*10)/1048576 = 5, which is "3.5M". Values below 1024 come back as
		// "<n>b".
		if ((progress / 1024) > 0) {
			return ((progress / (1024 * 1024)) > 0 ? (progress / (1024 * 1024)
					+ "." + (((progress % (1024 * 1024)) * 10) / (1024 * 1024)) + "M")
					: ((progress / 1024) + "." + ((progress % 1024) * 10) / 1024)
							+ "k");
		} else {
			return progress + "b";
		}
	}

	protected String processText(Book book, int exsitBytes, int totalBytes) {
		// Only the existing byte count is formatted; book and totalBytes do not affect the result.
		return bytesString(exsitBytes);
	}

	/**
	 * 开始下载
	 */
	@Override
	public void onStart(String bookId) {
		// The flag is set before posting, so a click during the start is already treated as
		// cancel.
		book.completed = 0;
		handler.sendEmptyMessage(DOWNLOAD_START);
	}

	private long totalBytes;

	/**
	 * @param bytes
	 *            下载的字节长度
	 */
	@Override
	public void onProgress(String bookId, long bytes, long totalBytes,
			long speed) {
		// Progress for a different book id is ignored. The percentage is truncated; for example,
		// 512 of 2048 bytes gives 25. A zero total gives 0 instead of dividing by zero.
		if (bookId.equals(book.ssid)) {
			this.totalBytes = totalBytes;

			processValue = this.totalBytes == 0 ? 0 : (int) ((float) (100 * bytes) / totalBytes);

			handler.sendEmptyMessage(DOWNLOADING);
		}
	}

	/**
	 * 下载结束，
	 */
	@Override
	public void onCompleted(String bookId) {
		if (bookId.equals(String.valueOf(book.ssid))) {
			// After FINISHED is queued, pending progress, pause and resume messages are removed,
			// so none of them redraws a finished cell later.
			handler.sendEmptyMessage(DOWNLOAD_FINISHED);
			handler.removeMessages(DOWNLOADING);
			handler.removeMessages(PAUSE_DOWNLOAD);
			handler.removeMessages(RESUME_DOWNLOAD);
		}
	}

	@Override
	public void onError(final String bookId, final Throwable error) {
		if (bookId.equals(book.ssid)) {
			// A finished book ignores errors. An already existing file counts as completion. Any
			// other error marks the book paused (2) and passes the Throwable as msg.obj.
			if (book.completed == 1) {
				return;
			}
			if (error instanceof FileAlreadyExistException) {// 文件已经存在
				this.onCompleted(bookId);
				return;
			}
			book.completed = 2;
			handler.obtainMessage(DOWNLOAD_ERROR, error).sendToTarget();
		}
	}

	/**
	 * 当前书籍处于等待下载状态
	 */
	@Override
	public void onPending(String bookId) {
		// The book id is not compared, so every pending notice marks this cell as waiting.
		handler.sendEmptyMessage(PENDING_DOWNLOAD);
	}

	protected ViewGroup getProcessContainer() {
		return this;
	}

	/**
	 * Resets the cover overlay and hides the loading layout and bar. The percentage is cleared so
	 * a later download starts at 0.
	 */
	public void removeProcessView() {
		getCoverDrawable().setIsDownloading(false);
		getCoverDrawable().setIsPaused(false);
		layoutLoading.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
		this.processValue = 0;
	}

	private static final DecimalFormat df = new DecimalFormat("#,##0.00");

	/** 将字节数格式化为带单位的字符串 */
	String bytesString(int bytes) {
		// Divides by 1024 until the value is under 1024 or the unit reaches T. For example,
		// 1,572,864 becomes 1536 and then 1.5, formatted as "1.50M".
		String[] units = { "B", "K", "M", "G", "T" };
		float k = bytes;
		int i = 0;
		while ((k >= 1024) && i < units.length - 1) {
			k = k / 1024;
			i++;
		}
		return df.format(k) + units[i];
	}

	/**
	 * 接收下载时的消息
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_START:// 开始下载
				layoutLoading.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.VISIBLE);
				getCoverDrawable().setIsDownloading(true);
				getCoverDrawable().setIsPaused(false);
				titleView.setVisibility(View.VISIBLE);

				break;
			case DOWNLOADING:// 下载中
				// Once the book is complete, stale progress is dropped. Removing queued
				// DOWNLOADING messages collapses a burst of progress updates into one redraw.
				if (book.completed == 1) {
					break;
				}
				handler.removeMessages(DOWNLOADING);

				titleView.setVisibility(View.VISIBLE);
				tvLoadSize.setVisibility(View.VISIBLE);
				ivLoading
						.setImageResource(Res.getResourceId(mContext, "drawable",
								"book_downloading"));
				// The stored percentage is shown as, for example, "25%", and the same value drives
				// the bar.
				tvLoadSize.setText(String.format("%d%%", processValue));
				progressBar.setProgress(processValue);
				break;
			case DOWNLOAD_FINISHED:// 下载完成
				// Marks the book complete, restores the title visibility chosen in changeOutInfo,
				// and notifies BookShelfManager with the ssid.
				book.completed = 1;
				titleView.setVisibility(titleViewVisibleState);
				getCoverDrawable().setIsDownloading(false);
				getCoverDrawable().setIsPaused(false);
				layoutLoading.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);

				BookShelfManager.getInstance()
						.onBookDownloadAssiteDaoDeleteBook(book.ssid);
				break;
			case PAUSE_DOWNLOAD:
				// Pause and resume are ignored for a finished book, so a late call cannot bring
				// back the overlay.
				if (book.completed != 1) {
					getCoverDrawable().setIsPaused(true);
					getCoverDrawable().setIsDownloading(false);
					tvLoadSize.setVisibility(View.VISIBLE);
					tvLoadSize.setText(String.format("%d%%", processValue));
					progressBar.setProgress(processValue);
					ivLoading.setImageResource(Res.getResourceId(mContext,
							"drawable", "book_download_pause"));
				}
				break;
			case RESUME_DOWNLOAD:
				if (book.completed != 1) {
					getCoverDrawable().setIsPaused(false);
					getCoverDrawable().setIsDownloading(true);
					ivLoading.setImageResource(Res.getResourceId(mContext,
							"drawable", "book_downloading"));
					String temp = String.format("%d%%", processValue);
					tvLoadSize.setText(temp);
					progressBar.setProgress(processValue);
					tvLoadSize.setVisibility(View.VISIBLE);
				}
				break;
			case PENDING_DOWNLOAD:
				tvLoadSize.setText("等待下载");
				break;
			case DOWNLOAD_ERROR:
				// Shows the paused look with an error label. The Throwable passed to the manager
				// is null if msg.obj is not one.
				getCoverDrawable().setIsPaused(true);
				getCoverDrawable().setIsDownloading(false);
				tvLoadSize.setVisibility(View.VISIBLE);
				tvLoadSize.setText("下载出错");
				ivLoading.setImageResource(Res.getResourceId(mContext, "drawable",
						"book_download_pause"));

				Throwable error = null;
				if (null != msg.obj && msg.obj instanceof Throwable) {
					error = (Throwable) msg.obj;
				}
				BookShelfManager.getInstance().onDownloadBookError(mContext,
						book, error);
				break;
			case COVER_DOWNLOAD_FINISHED:
				// The cover is taken from the cache by ssid, or decoded from file and stored
				// there. If decoding yields null, changeOutInfo falls into the no-cover branch
				// with a null background.
				File file = (File) msg.obj;
				Bitmap bm = null;
				if (coverCacheContainer != null) {
					bm = (Bitmap) coverCacheContainer.get(book.ssid);
					if (bm == null) {
						bm = BitmapFactory.decodeFile(file.getAbsolutePath());
						coverCacheContainer.put(book.ssid, bm);
					}
				} else {
					bm = BitmapFactory.decodeFile(file.getAbsolutePath());
				}
				changeOutInfo(book, bm, null);
				break;
			case TOTAL_LENGTH:
				tvLoadSize.setText(String.format("%d%%", processValue));
				progressBar.setProgress(processValue);
				tvLoadSize.setVisibility(View.VISIBLE);
				break;
			}
		}
	};

	@Override
	public boolean onTotalLength(String bookId, Context context,
			long existBytes, long totalBytes) {
		// Updates the percentage the same way as onProgress. On a mobile network, when
		// confirmDownloadNetType is 1, the cell is drawn as paused instead of showing progress.
		// Always returns false.
		this.totalBytes = totalBytes;

		processValue = this.totalBytes == 0 ? 0 : (int) ((float) (100 * existBytes) / totalBytes);

		if (NetUtil.isMobileNetwork(mContext)
				&& DownloadConfig.confirmDownloadNetType == 1) {
			handler.sendEmptyMessage(PAUSE_DOWNLOAD);
		} else {
			handler.sendEmptyMessage(TOTAL_LENGTH);
		}
		return false;
	}

	protected int getProcessLayoutId() {
		return Res.getResourceId(mContext, "layout", "book_dl_process");
	}

	@Override
	public void onCoverFinished() {
		// The cover file travels as msg.obj, so decoding happens in the handler's
		// COVER_DOWNLOAD_FINISHED case.
		handler.obtainMessage(COVER_DOWNLOAD_FINISHED,
				UtilBookFileCover.getCoverFile(book)).sendToTarget();
	}

	@Override
	public void onWindowHidden() {

	}

	@Override
	public void onWindowShow() {

	}

	@Override
	public void onCancel(String bookId) {
		// Unless the book is already finished, a cancel marks it paused (2) and posts
		// PAUSE_DOWNLOAD, so a later click resumes it.
		if (book.completed != 1) {
			book.completed = 2;
			setProgressColor(true);
		}
	}

	public void setInEditMode(boolean isEdit) {
		editMode = isEdit;
		// A real book gets the dimmed foreground and a checkbox, and the loading icon is hidden
		// while the loading layout is visible. Leaving edit mode, or the plus button, restores
		// both.
		if(isEdit&&!isAddBook()){
			getCoverDrawable().setForeground(true);
			ivSelected.setVisibility(View.VISIBLE);
			if(layoutLoading.getVisibility()==View.VISIBLE){
				ivLoading.setVisibility(INVISIBLE);
			}
		}else{
			getCoverDrawable().setForeground(false);
			ivSelected.setVisibility(View.GONE);
			ivLoading.setVisibility(View.VISIBLE);
		}
		// The plus button is invisible during editing, so it cannot be tapped or selected.
		if (isEdit&&isAddBook()) {
			setVisibility(View.INVISIBLE);
		}else{
			setVisibility(View.VISIBLE);
		}
		// Leaving edit mode clears the selection, which also reports the book as unselected to the
		// adapter.
		if(!isEdit){
			setBookSelected(isEdit);
		}
	}

	@Override
	public boolean isInEditMode() {
		return editMode;
	}

	@Override
	public boolean isSelected() {		
		return ivSelected.isSelected();
	}

	/**
	 * 设置书籍是否被选中
	 * 
	 * @param selected
	 */
	public void setBookSelected(boolean selected) {
		// The adapter is notified on every call, even when the state does not change, so
		// eventAdapter must be set first.
		ivSelected.setSelected(selected);
		eventAdapter.onSelectBook(book, selected);
	}

	public void toggle() {
		setBookSelected(!isSelected());
	}

	/**
	 * 切换封面的下载显示状态：暂停或下载中
	 * 
	 * @param isReady
	 */
	public void setProgressColor(boolean isReady) {
		// true posts PAUSE_DOWNLOAD and false posts RESUME_DOWNLOAD. Neither has any effect once
		// the book is complete.
		handler.sendEmptyMessage(isReady ? PAUSE_DOWNLOAD : RESUME_DOWNLOAD);
	}

	public void setCoverCacheContainer(CoverBitmapCache coverCacheContainer) {
		this.coverCacheContainer = coverCacheContainer;
	}

	public BookCoverDrawable getCoverDrawable() {
		return coverDrawable;
	}

	public void setCoverDrawable(BookCoverDrawable coverDrawable) {
		this.coverDrawable = coverDrawable;
	}

	/**
	 * Redraws the saved state of a bound book: 0 shows progress, 2 shows paused and 1 shows
	 * finished, and finished also notifies BookShelfManager again. Visibility changes right away,
	 * while the posted message is handled later.
	 */
	public void setBookCoverState() {
		if (book != null) {
			if (book.getCompleted() == 0) {
				handler.sendEmptyMessage(DOWNLOADING);
				layoutLoading.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.VISIBLE);
			} else if (book.getCompleted() == 2) {
				handler.sendEmptyMessage(PAUSE_DOWNLOAD);
				layoutLoading.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.VISIBLE);
			} else if (book.getCompleted() == 1) {
				handler.sendEmptyMessage(DOWNLOAD_FINISHED);
				layoutLoading.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
			}
		}
	}

	public void setBookDao(IBookDao bookDao) {
		this.bookDao = bookDao;
	}

	public boolean isAdjustBookCover() {
		return isAdjustBookCover;
	}

	public void setAdjustBookCover(boolean isAdjustBookCover) {
		this.isAdjustBookCover = isAdjustBookCover;
	}
	/**
	 * Waits 500 ms times 2^reTryCount on a new thread, then asks for a resume. The waits run 500,
	 * 1000 … 32000 ms. When tempCount reaches 128, the counter is reset to 1, but that wait still
	 * lasts 64000 ms.
	 */
	public void autoDownload(final Book book){

		new Thread(){
			@Override
			public void run(){			
				try {	
					int tempCount = 1<<reTryCount;
					if (tempCount>64) {
						reTryCount = 0;
					}
					reTryCount++;				
					Thread.sleep(tempCount*500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}			
				// The resume request is sent as a broadcast that carries the book's ssid under the
				// extra key bookId.
				Intent intent =new Intent("com.gartetor.bookshelf.BookShelf.ResumeDownloadBroadcastReceiver");
				intent.putExtra("bookId", book.getSsid());
				mContext.sendBroadcast(intent);
				allReTryCount++;
			}
		}.start();
	} 
}
