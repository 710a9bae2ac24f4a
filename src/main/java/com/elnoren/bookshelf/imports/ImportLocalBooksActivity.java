/*
 * Browses local folders, lists the book files in each, and imports the chosen ones into the shelf.
 * Opening a folder empties the visible list and starts a background listing. Its listener collects
 * entries into its own buffer, then shows them and pushes that buffer onto a stack of per-level
 * lists. Going back pops the stack and redisplays the parent's cached list, listing again only
 * when the stack runs out. Tapped files build a selection, which an import task processes while
 * its listener counts results and updates the progress panel and button label.
 */
package com.elnoren.bookshelf.imports;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.core.DefaultActivity;
import com.elnoren.core.Res;
import com.elnoren.dao.IBookDao;
import com.elnoren.dao.IShelfDao;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.util.ToastManager;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class ImportLocalBooksActivity extends DefaultActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private TextView tvPath;
	private Button btnScan;
	private ImageView btnBack;
	private TextView btnBackprlevel;
	private View vEmptyFolder;
	private ListView lvFiles;
	private Button btnImport;
	private View pbWait;
	private View vBlackLayer;
	private View vImportProgress;
	private TextView tvImporting;
	private View lltopView;

	/**
	 * The top entry is the list of the directory on screen. Each completed listing pushes its own
	 * buffer, and onBackPressed pops one entry per level climbed.
	 */
	private Stack<List<ImportFileInfo>> preLervelFiles;// 前n层文件夹的文件列表，用于从其他文件夹回到上一层文件夹时，可以直接读取内存中的列表，从上一次的位置显示 方便快速回到上一位置。
	private List<ImportFileInfo> files;
	private FileAdapter adapter;
	// 开启异步检查文件是否已导入。
	private ListFilesTask listFilesTask;
	private ImportBooksTask importBooksTask;
	/**
	 * The directory shown in tvPath; onBackPressed climbs from it and the scan popup starts from
	 * it.
	 */
	private File curDir;
	private ScanBookPopupWindow scanBookPopupWindow;

	@Inject
	private IBookDao bookDao;
	@Inject
	private IShelfDao shelfDao;
	@Inject
	@Named("uniqueId")
	private String uniqueId;
	private Context mContext = this;
	private Animation aphaInAnimation, aphaOutAnimation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Res.getResourceId(this, "layout", "add_book_import_local"));
		initViews();
		// 设置显示隐藏的动画
		setAnimation();
		// 初始化列表相关数据
		files = new ArrayList<>();
		preLervelFiles = new Stack<>();
		adapter = new FileAdapter(this, files);
		lvFiles.setAdapter(adapter);

		// A caller may pass a start directory as the "path" extra; without it the external storage
		// root is listed.
		String path = getIntent().getStringExtra("path");
		if (path == null) {
			path = Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		File file = new File(path);
		openDir(file);// 进入文件管理首页面
	}

	/**
	 * 初始化页面控件
	 */
	private void initViews() {
		tvPath = (TextView) view(Res.getResourceId(this, "id", "tvPath"));
		btnScan = (Button) view(Res.getResourceId(this, "id", "btnScan"));
		btnBack = (ImageView) view(Res.getResourceId(this, "id", "btnBack"));
		btnBackprlevel = (TextView) view(Res.getResourceId(this, "id", "btnBackprlevel"));
		vEmptyFolder = view(Res.getResourceId(this, "id", "vEmptyFolder"));
		lvFiles = (ListView) view(Res.getResourceId(this, "id", "lvFiles"));
		pbWait = view(Res.getResourceId(this, "id", "pbWait"));
		vBlackLayer = view(Res.getResourceId(this, "id", "vBlackLayer"));
		vImportProgress = view(Res.getResourceId(this, "id", "vImportPorgress"));
		tvImporting = (TextView) view(Res.getResourceId(this, "id", "tvImporting"));
		btnImport = (Button) view(Res.getResourceId(this, "id", "btnImport"));
		lltopView = view(Res.getResourceId(this, "id", "lltopView"));

		btnImport.setOnClickListener(this);
		btnScan.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		lvFiles.setOnItemClickListener(this);
		tvImporting.setText(Res.getResourceId(mContext,"string","import_ing"));
		btnBackprlevel.setOnClickListener(this);
	}

	/**
	 * 设置显示和隐藏顶部View的动画
	 */
	private void setAnimation() {
		aphaInAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
				Res.getResourceId(this, "anim", "alpha_fade_in"));
		aphaInAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				lltopView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		aphaOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
				Res.getResourceId(this, "anim", "alpha_fade_out"));
		aphaOutAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				lltopView.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});

	}

	/**
	 * 开启异步线程获取文件夹下的文件列表。
	 * 
	 * @param path 文件夹路径
	 */
	private void listChildFiles(String path) {
		// Only one listing is kept: an earlier one still running is cancelled before this
		// directory's listing starts.
		if (listFilesTask != null && !listFilesTask.isCancelled()) {
			listFilesTask.cancel(true);
		}
		listFilesTask = new ListFilesTask();
		// A fresh listener per listing gives each directory its own buffer, and that buffer is
		// what later ends up on the stack.
		listFilesTask.setListener(new FileTaskListener());
		FileComparatorFactory comparatorFactory = new FileComparatorFactory();
		listFilesTask.setComparator(comparatorFactory.getNameUpComparator());
		listFilesTask.setFilter(new BookFilter());
		listFilesTask.setBookDao(bookDao);
		listFilesTask.setShelfDao(shelfDao);
		listFilesTask.execute(path);
	}

	// 点击返回键时处理目录跳转
	@Override
	public void onBackPressed() {
		// At the filesystem root there is no parent to climb to, so the default back handling
		// runs.
		if (curDir.getAbsolutePath().equals("/")) {
			super.onBackPressed();
		} else {

			// A listing still running belongs to the directory being left and has not pushed its
			// entry yet, so it is cancelled and nothing is popped.
			boolean listing = listFilesTask != null && listFilesTask.cancel(true);
			// After a finished listing cancel returns false, so the current directory's entry is
			// popped. Example: listing /sdcard and then opening /sdcard/Books leaves the stack as
			// [sdcard, Books]. Back pops Books and shows the cached sdcard list. Back again
			// empties the stack, so "/" is listed afresh.
			if (!listing && !preLervelFiles.isEmpty()) {
				preLervelFiles.pop();
			}
			// The spinner and empty-folder notice belong to the directory being left, so both are
			// hidden before the parent is shown.
			pbWait.setVisibility(View.GONE);
			vEmptyFolder.setVisibility(View.GONE);
			curDir = curDir.getParentFile();
			tvPath.setText(curDir.getAbsolutePath());

			// A cached parent list is shown without reading the disk. Only an empty stack makes
			// the parent be listed again, and that listing pushes a new entry.
			if (!preLervelFiles.isEmpty()) {
				files.clear();
				files.addAll(preLervelFiles.peek());
				adapter.notifyDataSetChanged();
			} else {
				openDir(curDir);
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// View ids are looked up by name at runtime, so they are not constants and are compared
		// with if/else rather than a switch.
		if (id == Res.getResourceId(this, "id", "btnImport")) {
			// 如果未选中文件，则提示选择文件
			if (adapter.getSelectedCount() > 0) {
				importBooks2Shelf();
			} else {
				ToastManager.showTextToast(getApplicationContext(),
						Res.getResourceId(mContext,"string","import_please_select_file"));
			}
		} else if (id == Res.getResourceId(this, "id", "btnBack")) {
			finish();
		} else if(id == Res.getResourceId(this, "id", "btnBackprlevel")){
			// Steps up one directory, like the back key, whereas btnBack leaves the screen.
			onBackPressed();
		}else if (id == Res.getResourceId(this, "id", "btnScan")) {
			// The popup is given the current directory's path, and the top bar is faded in while
			// it is shown.
			scanBookPopupWindow = new ScanBookPopupWindow(mContext,
					curDir.getAbsolutePath(), 0);
			scanBookPopupWindow.setOnDismissListener(new PopupDismissListener());
			scanBookPopupWindow.showAtLocation(getWindow().getDecorView(),
					Gravity.BOTTOM, 0, 0);
			lltopView.setVisibility(View.VISIBLE);
			lltopView.startAnimation(aphaInAnimation);
		} 

	}
	class PopupDismissListener implements PopupWindow.OnDismissListener {

		@Override
		public void onDismiss() {
			// Dismissing the popup stops its scan so it does not keep running after the popup is
			// gone, then fades the top bar out.
			if (scanBookPopupWindow != null) {
				scanBookPopupWindow.canceScanTask();
			}
			lltopView.startAnimation(aphaOutAnimation);

		}

	}

	/**
	 *获取上一级别的目录
	 * @param curpath 当前目录的路径
	 */
	private String getPreDirPath(String curpath) {
		String path = "";
		if (curpath.equals("/")) {
			path = "";

		} else {
			int idx = curpath.lastIndexOf("/");
			path = curpath.substring(0, idx - 1);

		}
		return path;
	}

	/**
	 * 启动异步导入电子书。
	 */
	private void importBooks2Shelf() {
		// Pressing import while an import runs cancels the running one and starts over with the
		// current selection.
		if (importBooksTask != null && !importBooksTask.isCancelled()) {
			importBooksTask.cancel(true);
		}
		importBooksTask = new ImportBooksTask(this);
		importBooksTask.setBookDao(bookDao);
		importBooksTask.setShelfDao(shelfDao);
		// The selection is handed over once here. The listener keeps using
		// adapter.getSelectedCount() as the total until it clears the selection at the end.
		importBooksTask.setSelectedFile(adapter.getSeletcedFiles());
		importBooksTask.setListener(new ImportTaskListener());
		importBooksTask.setUniqueId(uniqueId);

		importBooksTask.execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ImportFileInfo file = files.get(position);
		// Folders are entered. Taps on files already imported are ignored. Any other file goes
		// through adapter.setSelect, after which the button follows the resulting selection count.
		if (!file.isFile()) {
			openDir(file);
		} else {
			if (!file.isImported()) {
				adapter.setSelect(file);
				if (adapter.getSelectedCount() > 0) {
					//*[返回]按钮中间显示*导入书架[2]*
					btnImport.setVisibility(View.VISIBLE);
					// Example: with 2 files selected, the label is import_to_bookshelf formatted
					// with 2.
					btnImport.setText(getString(Res.getResourceId(mContext,
							"string","import_to_bookshelf"), adapter.getSelectedCount()));
				} else {
					btnImport.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * 进入文件夹页面
	 * 
	 * @param file
	 *            需要进入的文件夹
	 */
	private void openDir(File file) {
		// A selection belongs to one directory, so it and the import button are reset on every
		// directory change. The list is emptied at once so old entries are not shown while the new
		// listing runs.
		adapter.clearSelectedFiles();
		btnImport.setVisibility(View.GONE);
		curDir = file;
		tvPath.setText(curDir.getAbsolutePath());
		files.clear();
		adapter.notifyDataSetChanged();
		listChildFiles(file.getAbsolutePath());
	}

	/**
	 * 显示或隐藏底部View的动画
	 * @param v
	 * @param isShow
	 */
	private void showViewTranslate(final View v, boolean isShow,
			int showFrom) {
		// showFrom is a vertical offset in multiples of the view's own height. With 1, as the
		// import panel uses, the view slides up from one full height below its place, or back down
		// to it, over 400 ms.
		final TranslateAnimation anim;
		int fromYValue = showFrom;
		if (isShow) {
			// Only a change of visibility animates. Showing makes the view visible as the slide
			// starts; hiding marks it gone when the slide ends.
			if (v.getVisibility() != View.VISIBLE) {
				anim = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
						0, Animation.RELATIVE_TO_SELF, fromYValue,
						Animation.RELATIVE_TO_SELF, 0);
				anim.setDuration(400);
				anim.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
						v.setVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
					}
				});
				v.startAnimation(anim);
			}
		} else {
			if (v.getVisibility() == View.VISIBLE) {
				anim = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
						0, Animation.RELATIVE_TO_SELF, 0,
						Animation.RELATIVE_TO_SELF, fromYValue);
				anim.setDuration(400);
				anim.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						v.setVisibility(View.GONE);
					}
				});
				v.startAnimation(anim);
			}
		}

	}

	/**
	 * 显示或隐藏某个View 的动画
	 * @param v
	 * @param isShow
	 */
	private void showViewAlpha(final View v, boolean isShow) {
		// Same guards as showViewTranslate, but with a fade. In both directions the visibility
		// changes at the start of the animation.
		final AlphaAnimation anim;
		if (isShow) {
			if (v.getVisibility() != View.VISIBLE) {
				anim = new AlphaAnimation(0, 1);
				anim.setDuration(400);
				anim.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
						v.setVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
					}
				});
				v.startAnimation(anim);
			}
		} else {
			if (v.getVisibility() == View.VISIBLE) {
				anim = new AlphaAnimation(1, 0);
				anim.setDuration(400);
				anim.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
						v.setVisibility(View.GONE);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
					}
				});
				v.startAnimation(anim);
			}
		}

	}

	/**
	 * 进入文件夹管理页面监听器。负责文件列表的填充，文件夹的退出，文件打开等界面状态的处理。
	 * 
	 * 
	 */
	class FileTaskListener extends AsyncTaskListenerImpl {
		/**
		 * Filled entry by entry from onUpdateProgress. This same list object is pushed onto the
		 * stack, so the cache holds exactly what the listing produced.
		 */
		private List<ImportFileInfo> tempFiles=new ArrayList<ImportFileInfo>();

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			pbWait.setVisibility(View.VISIBLE);
			vEmptyFolder.setVisibility(View.GONE);
		}


		@Override
		public void onPostExecute(Object obj) {

			super.onPostExecute(obj);
			// An empty folder still pushes an empty entry, keeping one stack entry per level for
			// onBackPressed.
			if (tempFiles.isEmpty()) {
				vEmptyFolder.setVisibility(View.VISIBLE);
			} else {
				vEmptyFolder.setVisibility(View.GONE);
				files.addAll(tempFiles);
				adapter.notifyDataSetChanged();
			}
			preLervelFiles.push(tempFiles);
			pbWait.setVisibility(View.GONE);
		}

		@Override
		public void onUpdateProgress(Object obj) {

			super.onUpdateProgress(obj);
			if (obj != null) {
				ImportFileInfo file = (ImportFileInfo) obj;
				tempFiles.add(file);
			}

		}

	}

	/**
	 * 导入文件监听器
	 * 
	 * 
	 */
	class ImportTaskListener extends AsyncTaskListenerImpl {
		/**
		 * Counts for one import run; each import creates a new listener, so both start at zero.
		 */
		private int importedCount;
		private int importFailCount;

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			showViewAlpha(vBlackLayer, true);
			showViewTranslate(vImportProgress, true, 1);
		}

		@Override
		public void onPostExecute(Object obj) {

			super.onPostExecute(obj);
			// The dim layer and progress panel are hidden, the success count is shown, and the
			// list is redrawn without the cleared selection.
			showViewAlpha(vBlackLayer, false);
			showViewTranslate(vImportProgress, false, 1);
			ToastManager
					.showTextToast(
							getApplicationContext(),
							getString(Res.getResourceId(mContext,
									"string","import_success_import_books"),
									importedCount));
			adapter.clearSelectedFiles();
			adapter.notifyDataSetChanged();

		}

		@Override
		public void onUpdateProgress(Object obj) {
			super.onUpdateProgress(obj);
			if (obj != null) {
				ImportFileInfo file = (ImportFileInfo) obj;
				// Each progress item is one file the task finished with. Its imported flag decides
				// success or failure, and a failure is reported by name at once.
				if (file.isImported()) {
					importedCount++;
				} else {
					importFailCount++;
					ToastManager.showTextToast(getApplicationContext(),
							getString(Res.getResourceId(mContext,
									"string","import_fail"), file.getName()));
				}
				// Example: with 5 selected, 2 imported and 1 failed, the progress shows 2 of 5 and
				// the button shows 5 - 2 - 1 = 2 still pending.
				tvImporting.setText(getString(Res.getResourceId(mContext,
						"string","importing_file_progress"), file.getName(),
						importedCount, adapter.getSelectedCount()));
				// 更新导入按钮的提示
				btnImport.setText(getString(Res.getResourceId(mContext,
						"string","import_to_bookshelf"), adapter
						.getSelectedCount() - importedCount - importFailCount));
				adapter.notifyDataSetChanged();
			}
		}

	}

	@Override
	public void finish() {
		super.finish();
		// The exit transition is set right after finish so that it applies to this closing,
		// including when btnBack is used.
		overridePendingTransition(Res.getResourceId(this, "anim",
				"scale_in_left"), Res.getResourceId(this, "anim",
				"slide_out_right"));
	}

}
