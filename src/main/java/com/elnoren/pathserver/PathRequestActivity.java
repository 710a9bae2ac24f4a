/*
 * Loads a book from a path-server protocol URI and, depending on its usestyle, opens a reader or
 * hands the fetched response back. The loading flow calls process(), which reads the launch
 * intent's extras, configures the injected AsynPathRequest and has BookProtocolHelper.openBook()
 * send the request. The request helper's callbacks then store the PathResponse, start the reader
 * through gotoBookReader() for usestyle 1, or post an error toast through errorHandler. The
 * isFinish flag is cleared in onStart() and set in onStop() or on back press, and every step
 * checks it, so replies that arrive after the activity stops are dropped. clientProvider is
 * bridged to this activity in onStart() and destroyed in onStop().
 */
package com.elnoren.pathserver;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.core.Res;
import com.elnoren.core.util.StringUtil;
import com.elnoren.dao.IBookDao;
import com.elnoren.dao.IShelfDao;
import com.elnoren.document.Book;
import com.elnoren.http.HttpAsyncClientProvider;
import com.google.inject.Inject;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class PathRequestActivity extends LoadingActivity {
	private static final String TAG = PathRequestActivity.class.getSimpleName();
	@Inject
	private IBookDao bookDao;

	public static final int ITEM_BOOKSHELF = 1;
	public static final int CODE_GOTO_READER = 3;
	/**
	 * Created in onCreate(); it holds the outcome of the last openBook() call, which process()
	 * copies into the response intent.
	 */
	private BookProtocolHelper bookProtocolHelper = null;
	private boolean fromJCXT = false;
	/**
	 * Passed unchanged to the reader intent as "extra_cloud_svr".
	 */
	private String extraCloudServier;
	/**
	 * Percent-encoded in process() before it is forwarded to the reader.
	 */
	private String extraUserName;

	private boolean disableOnlineLibrary = false;

	private String title = null;
	private int pageType = 0;
	/**
	 * Forwarded to the reader, and in readChapter mode it also sets the middle of the page window.
	 */
	private int pageNo = 0;

	private boolean readChapter = false;

	/**
	 * Checked both in process() and in the path callback before a response is used.
	 */
	private boolean isFinish = false;
	private TextView tvLoading;

	@Inject
	private AsynPathRequest pathClient;
	@Inject
	private HttpAsyncClientProvider clientProvider;

	@Inject
	private SharedPreferences preferences;
	
	/**
	 * When this is null or empty, gotoBookReader() starts nothing.
	 */
	private String readerAction = "";
	
	 @Inject
	 private IShelfDao shelfDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bookProtocolHelper = new BookProtocolHelper();
		if (clientProvider == null)
			Log.v(TAG, "clientProvider null");
		// Gives the injected HTTP provider to the request client that openBook() sends through.
		pathClient.setClient(clientProvider);
		// Layout ids are looked up by name through Res at runtime.
		tvLoading = (TextView) this.findViewById(Res.getResourceId(this, "id",
				"tvLoading"));
		tvLoading.setText(Res.getResourceId(this, "string", "loading_book"));
		loading();
	}

	@Override
	protected void onStart() {
		super.onStart();
		isFinish = false;
		// Binds the HTTP provider to this activity again, because onStop() destroys it.
		clientProvider.bridge(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// While set (until the next onStart()), late path responses are ignored and process()
		// leaves the response intent empty.
		isFinish = true;
		clientProvider.destroy();
	}

	/**
	 * Created while the activity is constructed, so the no-argument Handler is bound to that
	 * thread's looper. onException posts message 300 here so the toast is shown on that thread.
	 */
	final public Handler errorHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 300:
				String errorMsg = (String) msg.obj;
				Toast.makeText(PathRequestActivity.this, errorMsg,
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Copies the launch extras into fields and opens the book through openBook(). Unless the
	 * activity has stopped, it then fills response with "usestyle", "response" and "bookProtocal".
	 * It returns 0 when stopped; otherwise it returns the helper's result, which stays -1 unless
	 * onException stored an error code.
	 */
	@Override
	protected int process(Intent response) {
		int result = 0;
		Intent data = getIntent();
		String bookProtocal = data.getStringExtra("bookProtocal");
		readerAction = data.getStringExtra("readerAction");
		fromJCXT = data.getBooleanExtra("fromJCXT", false);
		title = data.getStringExtra("title");
		pageType = data.getIntExtra("page_type", 0);
		pageNo = data.getIntExtra("page_no", 0);
		readChapter = data.getBooleanExtra("readChapter", false);
		String userName = data.getStringExtra("userName");
		String uniqueId = data.getStringExtra("uniqueId");

		extraUserName = data.getStringExtra("extra_user_name");

		try {
			if (extraUserName != null) {
				// URLEncoder turns spaces into "+", and the replace turns that into "%20". For
				// example, "a b" becomes "a+b" and then "a%20b". A literal plus was already
				// encoded as "%2B", so only spaces are changed.
				extraUserName = URLEncoder.encode(extraUserName, "utf-8");
				extraUserName = extraUserName.replace("+", "%20");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		extraCloudServier = data.getStringExtra("extra_cloud_svr");

		disableOnlineLibrary = data.getBooleanExtra("disableOnlineLibrary",
				false);

		// Set before openBook() sends the request.
		pathClient.setUserName(userName);
		pathClient.setUniqueId(uniqueId);
		// Any failure while opening is logged and swallowed. process() then reports whatever the
		// helper holds, for example a null response and result -1.
		try {
			bookProtocolHelper.openBook(bookProtocal);
		} catch(Exception e) {
			e.printStackTrace();
		}

		if (!isFinish) {
			int useStyle = bookProtocolHelper.getUseStyle();
			PathResponse pathResponse = bookProtocolHelper.getPathResponse();
			response.putExtra("usestyle", useStyle);
			response.putExtra("response", pathResponse);
			response.putExtra("bookProtocal", bookProtocal);
			result = bookProtocolHelper.getResult();
		}
		return result;
	}

	/**
	 * Parses the protocol's query, fetches the path response and keeps the style, response and
	 * result for process().
	 */
	class BookProtocolHelper {
		/**
		 * Raw value parsed from the protocol query. useStyle below starts at -1 and becomes 1 or 2
		 * only when a response arrives with that style.
		 */
		int usestyle = 0;
		/**
		 * Stays -1 until onException overwrites it with the request's error code.
		 */
		int result = -1;
		private int useStyle = -1;

		public BookProtocolHelper() {
		}

		private PathResponse response;

		public PathResponse getPathResponse() {
			return response;
		}

		public void setPathResponse(PathResponse response) {
			this.response = response;
		}

		public int getUseStyle() {
			return useStyle;
		}

		public void setUseStyle(int useStyle) {
			this.useStyle = useStyle;
		}

		public void setResult(int result) {

			this.result = result;
		}

		public int getResult() {
			return result;
		}

    	/*
         * 打开（下载）书籍
         */
		private AsynPathRequestHelper pathRequestHelper = new AsynPathRequestHelper() {

			// Ignored once isFinish is set. Style 1 opens the reader at once, while style 2 only
			// records the style and leaves the response for process() to return. In both cases the
			// response is stored.
			@Override
			protected void proccesPathResponse(String bookProtocol,
					PathResponse response) {
				if (!isFinish) {
					Log.v(TAG, "BookProtocolHelper AsynPathRequestHelper proccesPathResponse  usestyle " + BookProtocolHelper.this.usestyle + "  bookProtocol " + bookProtocol);
					if (BookProtocolHelper.this.usestyle == 1) {
						BookProtocolHelper.this.setUseStyle(1);
						gotoBookReader(bookProtocol, response);
						
					} else if (BookProtocolHelper.this.usestyle == 2) {
						BookProtocolHelper.this.setUseStyle(2);
					}

					BookProtocolHelper.this.setPathResponse(response);
				}
			}

			@Override
			protected void onException(int errorCode, PathResponse response) {
				// The message is chosen in this order: the server's own error text, then a fixed
				// string for code 500 or 900, then the 400 string for any other code.
				String errorMessage = null;

				if (response != null && !TextUtils.isEmpty(response.getErrorMsg()))
				{
					errorMessage = response.getErrorMsg();
				} else if (errorCode == 500)
				{
					errorMessage = PathRequestActivity.this.getString(Res.getStringId(context, "pathserver_http_error_500"));
				} else if (errorCode == 900)
				{
					errorMessage = PathRequestActivity.this.getString(Res.getStringId(context, "pathserver_http_error_connect"));
				} else
				{
					errorMessage = PathRequestActivity.this.getString(Res.getStringId(context, "pathserver_http_error_400"));
				}

				Message msg = errorHandler.obtainMessage();
				msg.what = 300;
				msg.obj = errorMessage;
				errorHandler.sendMessage(msg);
				// Stored as the helper's result, so process() returns this code instead of -1.
				BookProtocolHelper.this.result = errorCode;
			}

		}.setContext(PathRequestActivity.this).setPathClient(pathClient).setAlert(false);

		/*
         * 打开（下载）书籍
         */
		public boolean openBook(String bookProtocol) {
			// If the query has no "ssid" parameter, ssid stays 0, no request is made and false is
			// returned.
			int ssid = 0;
			List<NameValuePair> paramsList;
			try {
				// Reads name/value pairs from the URI's query; for example,
				// "...?ssid=123&usestyle=1" sets ssid to 123 and usestyle to 1. A malformed URI
				// makes the method return false.
				paramsList = URLEncodedUtils.parse(new URI(bookProtocol), "utf-8");
			} catch (URISyntaxException e) {
				Log.e(TAG, "", e);
				return false;
			} catch (IllegalArgumentException e) {
				Log.e(TAG, "", e);
				return false;
			}

			for (NameValuePair para : paramsList) {
				if (para.getName().equals("ssid")) {
					ssid = StringUtil.parseInt(para.getValue());
				} else if (para.getName().equals("usestyle")) {
					usestyle = StringUtil.parseInt(para.getValue());
				}
			}
			if (ssid != 0) {

				// onStop() may have destroyed the provider, so it is bridged again and awaited to
				// give the request a ready client.
				if (!clientProvider.isReady()) {

					clientProvider.bridge(PathRequestActivity.this);
					clientProvider.awaitForReady();
				}
				// fetch response
				Log.v(TAG, "penbook pathRequestHelper.blockRequest(url)");
				try {
					// Returns true only if blockRequest() returns without throwing.
					pathRequestHelper.blockRequest(bookProtocol);
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return false;
		}
	}

	/**
	 * Acts only when readerAction is non-empty. It records the book in the DAO if its ssid is new,
	 * then starts the reader in a new task with the response, the book record and the forwarded
	 * launch extras.
	 */
	private void gotoBookReader(String bookProtocol, PathResponse resData) {

		Log.v(TAG, "gotoBookReader " + readerAction);

		if (readerAction != null && !readerAction.equalsIgnoreCase("")) {
			Book book = new Book();
			book.ssid = resData.getSSId();
			book.bookType = 0;
			// Metadata is copied only for a new ssid. An existing record is left unchanged, and
			// this Book is only passed to the reader.
			if(!bookDao.exist(book.ssid)) {
				book.title = resData.getBookName();
				book.author = resData.getAuthor();
				book.publisher = resData.getPublisher();
				book.publishdate = resData.getPublishDate();
				book.pageNum = resData.getPages();

				book.book_source = 2;// 表明是在线图书
				bookDao.insertIfNotExist(book);
			}
			book.fromType = 1;
			book.extInfo = bookProtocol;
			book.bookProtocol = bookProtocol;

			// A reader intent supplied by the caller is used only if it resolves to an exported
			// activity; otherwise a new intent with readerAction is built.
			Intent intent = (Intent) getIntent().getParcelableExtra(
					"readerIntent");
			if (intent != null && !isExportedActivity(intent)) {
				intent = null;
			}
			if (intent != null) {
				// Clears the read and write URI grant flags, so this launch passes on no URI
				// permissions.
				intent.setFlags(intent.getFlags()
						& ~(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
			}
			if (intent == null) {
				intent = new Intent();
				intent.setAction(this.readerAction);
			}

			// 设置阅读器启动时的参数
			// 开启新的任务栈
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Bundle bundle = new Bundle();
			bundle.putInt("readtype", 1);
			bundle.putSerializable("resdata", resData);
			bundle.putString("ssid", book.ssid);
			bundle.putString("title", title);
			intent.putExtras(bundle);

			intent.putExtra("fromType", 1);
			intent.putExtra("bookProtocal", bookProtocol);
			intent.putExtra("fromJCXT", fromJCXT);
			intent.putExtra("bookInfo", book);
			intent.putExtra("page_type", pageType);
			intent.putExtra("page_no", pageNo);

			intent.putExtra("extra_user_name", extraUserName);
			intent.putExtra("extra_cloud_svr", extraCloudServier);

			// Narrows the response to a window around pageNo. The start is pageNo-5 if that is
			// positive, else 1, and pages becomes start+10. For example, pageNo 12 gives start 7
			// and pages 17, and pageNo 3 gives start 1 and pages 11.
			if(readChapter) {
				intent.putExtra("readChapter", readChapter);
				int startPage = 1;
				if(pageNo - 5 > 0)
					startPage = pageNo-5;
				resData.setStartPage(startPage);
				resData.setPages(startPage + 10);
			}

			Rect frame = new Rect();
			getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
			// Passes the top of this window's visible display frame to the reader as "statustop".
			intent.putExtra("statustop", frame.top);

			startActivity(intent);
		} else {
			Log.v(TAG, "gotoBookReader readerAction null");
		}
	}

	private boolean isExportedActivity(Intent intent) {
		ActivityInfo info = intent.resolveActivityInfo(getPackageManager(), 0);
		// A null ActivityInfo, meaning nothing resolves, counts as not exported.
		return info != null && info.exported;
	}

	@Override
	public void onBackPressed() {
		// Set before finish() so that a response arriving during teardown is ignored.
		isFinish = true;
		finish();
	}
}
