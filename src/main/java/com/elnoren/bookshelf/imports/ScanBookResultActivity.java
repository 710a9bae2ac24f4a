/*
 * Shows the result of a file scan as titled groups of file rows and lets the user pick files and
 * import them to the bookshelf in a background task. onCreate reads the group list from the intent
 * and builds the rows, and each row's tag holds a ChildViewHolder that onClick uses to toggle the
 * row's file in seletedFiles. The import button hands the DAOs and the selected set to an
 * ImportBooksTask. Its ImportTaskListener then animates an overlay, counts each reported file and
 * refreshes the matching row, and clears the selection when the task ends.
 */
package com.elnoren.bookshelf.imports;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.core.DefaultActivity;
import com.elnoren.core.Res;
import com.elnoren.dao.IBookDao;
import com.elnoren.dao.IShelfDao;
import com.elnoren.upload.entity.UploadFileInfo;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.util.ToastManager;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ScanBookResultActivity extends DefaultActivity implements OnClickListener {

	@Inject
	@Named("uniqueId")
	private String uniqueId;

	@Inject
	private IBookDao bookDao;

	@Inject
	private IShelfDao shelfDao;
	
	
	private ImportBooksTask importBooksTask;

	/**
	 * Two decimals with thousands grouping, so 1536 bytes scaled to 1.5 prints as "1.50".
	 */
	private static final DecimalFormat df = new DecimalFormat("#,##0.00");

	/**
	 * Divisor between neighbouring size units in bytesString.
	 */
	private static final int Step = 1024;

	/**
	 * Read from the intent with default 0. Mode 0 shows checkboxes; any other mode shows an arrow.
	 * If it equals UploadFileInfo.bookType or audioType, row clicks go to OnUploadFileOnclick
	 * instead of selection.
	 */
	protected int scanType;

	private LinearLayout viewContainer;

	private View vBlackLayer;

	private View vImportProgress;

	private TextView tvImporting;

	private Button btnImport;

	private View pbWait;

	private ImageView btnBack;

	private View vEmptyFolder;

	private List<ImportFileInfo> importFiles;

	private LayoutInflater inflater;

	/**
	 * Files picked for import; membership depends on ImportFileInfo's equals and hashCode. The
	 * same set object is passed to the task and is cleared in onPostExecute.
	 */
	private Set<ImportFileInfo> seletedFiles;

	/**
	 * Holder of every row built, searched in onUpdateProgress to find the row of a reported file.
	 */
	private Set<ChildViewHolder> childViewHolders;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Res.getResourceId(this, "layout", "add_book_scan_result"));
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		seletedFiles = new HashSet<ImportFileInfo>();
		childViewHolders = new HashSet<ChildViewHolder>();
		initViews();
		// Must be read before setViews, because addChild uses scanType to decide which controls
		// each row shows.
		scanType = getIntent().getIntExtra("scanType", 0);
		Serializable data = getIntent().getSerializableExtra("files");
		// With no "files" extra nothing is built and the wait indicator stays visible.
		if (data != null) {
			@SuppressWarnings("unchecked")
			HashMap<String, List<ImportFileInfo>> files = (HashMap<String, List<ImportFileInfo>>) data;
			if (files != null) {
				// The groups are stored under the key "data" of the passed map.
				importFiles = files.get("data");
			}
			if (importFiles != null && importFiles.size() > 0) {
				setViews();
			} else {
				vEmptyFolder.setVisibility(View.VISIBLE);
			}
			// Hidden once either the file list or the empty-folder view is on screen.
			pbWait.setVisibility(View.GONE);
		}

	}

	private void initViews() {
		btnImport = (Button) view(Res.getResourceId(this, "id", "btnImport"));
		btnBack = (ImageView) view(Res.getResourceId(this, "id", "btnBack"));
		viewContainer = (LinearLayout) view(Res.getResourceId(this, "id", "viewContainer"));
		vBlackLayer = view(Res.getResourceId(this, "id", "vBlackLayer"));
		vImportProgress = view(Res.getResourceId(this, "id", "vImportPorgress"));
		tvImporting = (TextView) view(Res.getResourceId(this, "id", "tvImporting"));
		btnImport = (Button) view(Res.getResourceId(this, "id", "btnImport"));
		pbWait = view(Res.getResourceId(this, "id", "pbWait"));
		vEmptyFolder = view(Res.getResourceId(this, "id", "vEmptyFolder"));

		btnBack.setOnClickListener(this);
		btnImport.setOnClickListener(this);
	}

	public void setViews() {
		// Clears old rows so a repeated call does not duplicate groups.
		viewContainer.removeAllViews();
		for (ImportFileInfo muBookFile : importFiles) {
			addGroup(muBookFile);
		}
	}

	private void addGroup(ImportFileInfo muBookFile) {
		// Inflated against viewContainer without attaching, so the parent's layout params apply;
		// it is added by hand below, before its child rows.
		LinearLayout containerView = (LinearLayout) inflater.inflate(Res.getResourceId(this, "layout", "add_book_scan_group"), viewContainer,
				false);
		LinearLayout groupContianer = (LinearLayout) view(containerView, Res.getResourceId(this, "id", "groupContianer"));
		TextView tvGroupTitle = (TextView) containerView.findViewById(Res.getResourceId(this, "id", "tvGroupTitle"));
		tvGroupTitle.setText(muBookFile.getName());
		viewContainer.addView(containerView);
		for (ImportFileInfo fileInfo : muBookFile.getChilds()) {
			addChild(groupContianer, fileInfo);
		}
	}

	private void addChild(ViewGroup viewGroup, ImportFileInfo f) {
		ChildViewHolder childViewHolder = new ChildViewHolder();
		View childView = inflater.inflate(Res.getResourceId(this, "layout", "add_book_scan_item"), null);
		childViewHolder.tvFileName = (TextView) view(childView, Res.getResourceId(this, "id", "tvFileName"));
		childViewHolder.tvFileSize = (TextView) view(childView, Res.getResourceId(this, "id", "tvFileSize"));
		childViewHolder.cbSelector = (CheckBox) view(childView, Res.getResourceId(this, "id", "cbSelector"));
		childViewHolder.vDivider = view(childView, Res.getResourceId(this, "id", "ivDivider"));
		childViewHolder.tvState = (TextView) view(childView, Res.getResourceId(this, "id", "tvState"));
		childViewHolder.ivNext = (ImageView) view(childView, Res.getResourceId(this, "id", "ivNext"));
		childViewHolder.vContainerView = childView;
		childViewHolder.file = f;
		// onClick identifies a row by the id "vChild", so the item layout's root must carry that
		// id, and the tag set next is how the click finds the file.
		childView.setOnClickListener(this);
		childView.setTag(childViewHolder);
		// Size suffix, for example 1536 bytes gives "  (1.50K)".
		String fileSize = String.format("  (%s)", bytesString(f.length()));
		childViewHolder.tvFileName.setText(f.getName() + fileSize);
		
		// The first row of a group hides its divider. Later rows show it because the group already
		// has children.
		if (viewGroup.getChildCount() > 0) {
			childViewHolder.vDivider.setVisibility(View.VISIBLE);
		} else {
			childViewHolder.vDivider.setVisibility(View.INVISIBLE);
		}
		if (scanType == 0) {
			// Files already imported show the state label in place of a checkbox, so they cannot
			// be selected.
			if (f.isImported()) {
				childViewHolder.tvState.setVisibility(View.VISIBLE);
				childViewHolder.cbSelector.setVisibility(View.INVISIBLE);
			} else {
				childViewHolder.tvState.setVisibility(View.INVISIBLE);
				childViewHolder.cbSelector.setVisibility(View.VISIBLE);
			}
		} else {
			childViewHolder.ivNext.setVisibility(View.VISIBLE);
			childViewHolder.cbSelector.setVisibility(View.INVISIBLE);
			childViewHolder.tvState.setVisibility(View.INVISIBLE);
		}
		viewGroup.addView(childView);
		childViewHolders.add(childViewHolder);
		
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(Res.getResourceId(this, "anim", "scale_in_left"), Res.getResourceId(this, "anim", "slide_out_right"));
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == Res.getResourceId(this, "id", "vChild")) {
			ChildViewHolder holder = (ChildViewHolder) v.getTag();
			// Upload modes send the file to the subclass hook and never touch the selection.
			if (scanType == UploadFileInfo.bookType || scanType == UploadFileInfo.audioType) {
				OnUploadFileOnclick(holder.file);
			} else {
				// Imported files ignore clicks. Otherwise the click flips membership and the
				// checkbox together.
				if (!holder.file.isImported()) {
					if (seletedFiles.contains(holder.file)) {
						seletedFiles.remove(holder.file);
						holder.cbSelector.setChecked(false);
					} else {
						seletedFiles.add(holder.file);
						holder.cbSelector.setChecked(true);
					}
					// The button shows the selected count only in mode 0 and hides when the
					// selection becomes empty.
					if (seletedFiles.size() > 0) {
						if (scanType == 0) {
							btnImport.setVisibility(View.VISIBLE);
							btnImport.setText(getString(Res.getResourceId(this, "string", "import_to_bookshelf"), seletedFiles.size()));
						}
					} else {
						btnImport.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == Res.getResourceId(this, "id", "btnImport")) {
			if (seletedFiles.size() > 0) {
				importBooks2Shelf();
			} else {
				ToastManager.showTextToast(getApplicationContext(), Res.getResourceId(this, "string", "import_please_select_file"));
			}
		} else if (id == Res.getResourceId(this, "id", "btnBack")) {
			finish();
		}
	}
	
	/**所有文件的上传文件事件,仅供子类实现,父类空方法*/
	protected void OnUploadFileOnclick(ImportFileInfo file){}

	private void importBooks2Shelf() {
		// A task that was not cancelled is cancelled before a new one starts, so one import task
		// is kept in the field at a time.
		if (importBooksTask != null && !importBooksTask.isCancelled()) {
			importBooksTask.cancel(true);
		}
		importBooksTask = new ImportBooksTask(this);
		importBooksTask.setBookDao(bookDao);
		importBooksTask.setShelfDao(shelfDao);
		importBooksTask.setSelectedFile(seletedFiles);
		importBooksTask.setListener(new ImportTaskListener());
		importBooksTask.setUniqueId(uniqueId);
		importBooksTask.execute();
	}

	/**
	 * Divides by 1024 until the value is below 1024 or the last unit "T" is reached. For example,
	 * 5242880 becomes 5120 (K), then 5 (M), giving "5.00M". Values under 1024, including 0, stay
	 * in "B".
	 */
	private String bytesString(long btyes) {//由long长度转换到不同的单位
		String[] units = { "B", "K", "M", "G", "T" };
		int counter = 0;
		float size = btyes;
		while (counter < units.length - 1 && size >= Step) {
			size /= (float) Step;
			++counter;
		}
		return df.format(size) + units[counter];
	}

	/**
	 * The type argument 1 equals Animation.RELATIVE_TO_SELF, so showFrom is a fraction of the
	 * view's own height. The caller passes RELATIVE_TO_SELF (1), so the panel slides one full
	 * height. Nothing runs if the view is already in the target state.
	 */
	private void showViewTranslate(final View v, boolean isShow, int showFrom) {
		final float fromYValue = showFrom;
		if (isShow) {
			if (v.getVisibility() != View.VISIBLE) {
				Animation anim = new TranslateAnimation(1, 0, 1, 0, 1, fromYValue, 1, 0);
				anim.setDuration(400);
				anim.setAnimationListener(new AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
						// Made visible when the slide-in starts so the motion can be seen.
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
				Animation anim = new TranslateAnimation(1, 0, 1, 0, 1, 0, 1, fromYValue);
				anim.setDuration(400);
				anim.setAnimationListener(new AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// Hidden only after the slide-out ends, so the view stays visible while it
						// moves.
						v.setVisibility(View.GONE);
					}
				});
				v.startAnimation(anim);

			}
		}
	}

	/**
	 * Fades a view in or out over 400 ms. It does nothing when the view is already in the target
	 * state.
	 */
	private void showViewAlpha(final View v, boolean isShow) {
		if (isShow) {
			if (v.getVisibility() != View.VISIBLE) {
				Animation anim = new AlphaAnimation(0, 1);
				anim.setDuration(400);
				anim.setAnimationListener(new AnimationListener() {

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
				Animation anim = new AlphaAnimation(1, 0);
				anim.setDuration(400);
				anim.setAnimationListener(new AnimationListener() {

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
	 * Receives the import task's callbacks on the activity and keeps the success and failure
	 * counts for the current run.
	 */
	class ImportTaskListener extends AsyncTaskListenerImpl {

		private int importedCount;

		private int importFailCount;

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			// Dims the screen and slides the progress panel up from its own height below.
			showViewAlpha(vBlackLayer, true);
			showViewTranslate(vImportProgress, true, Animation.RELATIVE_TO_SELF);
		}

		@Override
		public void onPostExecute(Object obj) {
			super.onPostExecute(obj);
			showViewAlpha(vBlackLayer, false);
			showViewTranslate(vImportProgress, false, Animation.RELATIVE_TO_SELF);
			// The completion toast reports only the success count.
			ToastManager.showTextToast(getApplicationContext(), getString(Res.getResourceId(ScanBookResultActivity.this, "string","import_success_import_books"), importedCount));
			// 重置
			seletedFiles.clear();
			// The selection is now empty, so the button label shows 0.
			btnImport.setText(getString(Res.getResourceId(ScanBookResultActivity.this, "string","import_to_bookshelf"), seletedFiles.size()));
		}

		@Override
		public void onUpdateProgress(Object obj) {
			super.onUpdateProgress(obj);
			// Each progress object is the file just processed, and isImported tells whether it
			// succeeded.
			if (obj != null) {
				ImportFileInfo file = (ImportFileInfo) obj;
				if (file.isImported()) {
					importedCount++;
				} else {
					importFailCount++;
					ToastManager.showTextToast(getApplicationContext(), getString(Res.getResourceId(getApplicationContext(),"string","import_fail"), file.getName()));
				}
				// Progress text gives the file name, the number imported so far and the total
				// selected.
				tvImporting.setText(getString(Res.getResourceId(ScanBookResultActivity.this, "string","importing_file_progress"),
						file.getName(), importedCount, seletedFiles.size()));
				// Remaining count, for example 5 selected, 2 imported and 1 failed gives 2.
				btnImport.setText(getString(Res.getResourceId(ScanBookResultActivity.this, "string","import_to_bookshelf"),
						(seletedFiles.size() - (importedCount + importFailCount))));
				// Matches rows by equals. A success turns the row's checkbox into the state label.
				// A failure keeps the checkbox visible but unchecked, while the file stays in
				// seletedFiles until the run ends.
				Iterator<ChildViewHolder> childViewHolderIt = childViewHolders.iterator();
				while (childViewHolderIt.hasNext()) {
					ChildViewHolder childViewHolder = (ChildViewHolder) childViewHolderIt.next();
					if (childViewHolder.file.equals(file)) {
						if (childViewHolder.file.isImported()) {
							childViewHolder.tvState.setVisibility(View.VISIBLE);
							childViewHolder.cbSelector.setVisibility(View.INVISIBLE);
						}else{
							childViewHolder.tvState.setVisibility(View.INVISIBLE);
							childViewHolder.cbSelector.setVisibility(View.VISIBLE);
							childViewHolder.cbSelector.setChecked(false);
						}
					}
				}
			}
		}

	}

	/**
	 * Per-row views plus the file shown, stored as the row view's tag.
	 */
	class ChildViewHolder {
		TextView tvFileName;
		TextView tvFileSize;
		CheckBox cbSelector;
		View vDivider;
		TextView tvState;
		ImageView ivNext;
		View vContainerView;
		ImportFileInfo file;
	}
}
