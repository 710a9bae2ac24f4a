/*
 * Builds a notes panel from a layout resource and drives it. The panel shows either the logged-in
 * user's notes or the notes of a user picked from a shared-user list, and reports actions outward
 * through the supplied Handler (what codes 0 to 4) and through ReadNoteManager. refreshNoteList
 * reloads from the XML parsers; for book types 51, 2 and 100 it merges page notes with highlight
 * notes through noteCombine, otherwise it lists page notes alone, and each reload builds a new
 * adapter. Deletes pass through a confirmation dialog to deleteNoteList. Parsers, book type,
 * catalog manager and ReadNoteManager come from setters and are dereferenced without checks by
 * delete, edit and view/hide actions.
 */
package com.elnoren.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.core.Res;
import com.elnoren.reader.document.HighLightInfo;
import com.elnoren.reader.note.PdfNoteView;
import com.elnoren.reader.util.NoteXmlParser;
import com.elnoren.reader.util.NoteXmlParserPdf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class ReadNoteListManager {
	/**
	 * Empty-state view; setNoNoteViewVisibility shows it only in own-notes mode when the adapter
	 * is missing or has no rows.
	 */
	private View vNoNote;
	private ListView lvNotes, lvUsers;
	private Button btnEdit, btnRefresh, btnSwitchMine, btnSwitchOthers;
	private CheckBox cbShareMyNote;
	private TextView tvShareMyNote;
	private Context mContext;
	private Handler noteHandler;
	private View noteListPopupView;
	private NoteListHandler noteListHandler;
	/**
	 * Page notes from mNoteXmlParser, sorted by page type then page. Each refresh swaps in a new
	 * list, and clearNoteList empties it and sets it to null.
	 */
	private List<Map<String, Object>> noteList;
	/**
	 * Merged list that backs the adapter for book types 51, 2 and 100, so adapter positions index
	 * into it in that mode.
	 */
	private List<Map<String, Object>> pdfNoteList;
	private NoteXmlParser mNoteXmlParser;
	private NoteXmlParserPdf mPdfNoteXmlParser;
	private BookCatalogManager mBookCatalogManager;
	/**
	 * Rebuilt on every refresh and used for both kinds of list; edit, delete and the empty-state
	 * check all read the current instance.
	 */
	private PdgNoteListAdapter mPdfNoteAdapter;
	private int mNoteListType;// 0: 自己的笔记, 1: 其他人的笔记
	private View vNoteListVerticalDivider;
	private PdgSharedUsersAdapter userAdapter;
	private Button mBtnViewHideNote;
	private boolean mViewNote = true;
	protected int mReadMode = 0;
	/**
	 * Shared users other than the logged-in one; userAdapter holds this same instance, so
	 * setUserList changes show after notifyDataSetChanged.
	 */
	private ArrayList<String> userList;
	private String nowUserName;// 当前选择的用户
	private String loginUserName;// 我的用户名
	/**
	 * The values 51, 2 and 100 choose the merged highlight path in refresh, click and delete; any
	 * other value uses the page-note list only.
	 */
	private int bookType;
	private PdfNoteView mPdfNoteView;
	/**
	 * Copied into each new adapter, so a refresh made while editing keeps the delete controls
	 * visible.
	 */
	private boolean isEditMode = false;
	private ReadNoteManager mReadNoteManager;

	/**
	 * initViews must run first because every listener and default below dereferences the inflated
	 * views. Field initializers such as cbListener and mViewHideNoteClickListener have already run
	 * before this body, so registering them here never passes null.
	 */
	public ReadNoteListManager(Context context, int ResourceId,Handler handler, NoteXmlParser noteParser) {
		mContext = context;
		noteHandler = handler;
		mNoteXmlParser = noteParser;
		mNoteListType = 0;
		initViews(context, ResourceId);
		// A no-argument Handler binds to the Looper of the constructing thread, so messages it
		// posts are handled on that thread.
		noteListHandler = new NoteListHandler();
		// 设置显示列表
		lvNotes.setOnItemClickListener(new NoteListViewItemListener());
		lvNotes.setOnItemLongClickListener(new NoteListViewItemLongListener());
		// 设置按钮监听
		setBtnOnClickListener();
		cbShareMyNote.setOnCheckedChangeListener(cbListener);
		// 设置可查看笔记的用户列表
		userList = new ArrayList<String>();
		userAdapter = new PdgSharedUsersAdapter(context, Res.getResourceId(context, "layout", "pdg_note_user_list_item"), userList);
		lvUsers.setAdapter(userAdapter);
		lvUsers.setOnItemClickListener(new UserListOnItemClickListener());
		// 默认显示自己的笔记
		btnSwitchMine.setSelected(true);
		btnSwitchOthers.setSelected(false);
		// Opens in own-notes mode to match mNoteListType 0: the mine button is selected and
		// coloured, and the divider stays hidden.
		btnSwitchMine.setTextColor(context.getResources().getColor(Res.getResourceId(mContext,"color", "read_pdg_catalog_text_selected")));
		btnSwitchOthers.setTextColor(Color.rgb(0x66, 0x66, 0x66));
		vNoteListVerticalDivider.setVisibility(View.GONE);
		mBtnViewHideNote.setText(Res.getResourceId(mContext,"string", "hide_note"));
	}

	protected void initViews(Context context, int ResourceId) {
		// Inflated with no parent; each view is looked up by resource name through
		// Res.getResourceId, not by a generated id constant.
		noteListPopupView = LayoutInflater.from(context).inflate(ResourceId,null);
		lvNotes = (ListView) noteListPopupView.findViewById(Res.getResourceId(mContext, "id","note_list_lv_list"));
		lvUsers = (ListView) noteListPopupView.findViewById(Res.getResourceId(mContext, "id","note_list_lv_users"));
		btnEdit = (Button) noteListPopupView.findViewById(Res.getResourceId(mContext, "id","btn_edit_note_list"));
		btnRefresh = (Button) noteListPopupView.findViewById(Res.getResourceId(mContext, "id","btn_note_refresh"));
		btnSwitchOthers = (Button) noteListPopupView.findViewById(Res.getResourceId(mContext, "id","btnOthersNote"));
		btnSwitchMine = (Button) noteListPopupView.findViewById(Res.getResourceId(mContext, "id","btnMyNote"));
		cbShareMyNote = (CheckBox) noteListPopupView.findViewById(Res.getResourceId(mContext, "id","cbShareMyNote"));
		tvShareMyNote = (TextView) noteListPopupView.findViewById(Res.getResourceId(mContext, "id","tvShareMyNote"));
		mBtnViewHideNote = (Button) noteListPopupView.findViewById(Res.getResourceId(mContext, "id","btn_view_hide_note"));
		vNoteListVerticalDivider = noteListPopupView.findViewById(Res.getResourceId(mContext, "id","note_list_vertical_divider"));
		vNoNote = noteListPopupView.findViewById(Res.getResourceId(mContext, "id","vNoNote"));
	}
	
	public View getRootView(){
		// Reloads on every call. In others mode with no user chosen, the just-loaded lists are
		// cleared. The REFRESH message that the reload posted runs after this returns, so the list
		// appears empty.
		refreshNoteList();
		if (mNoteListType == 1
				&& (nowUserName == null || nowUserName.length() <= 0)) {
			clearNoteList();
		}
		return noteListPopupView;
	}
	
	public void setBookCatalogManager(BookCatalogManager bookCatalogManager){
		this.mBookCatalogManager = bookCatalogManager;
	}

	private void setBtnOnClickListener() {
		btnRefresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Sends what 4 with the chosen user name, which is null until a row in the user
				// list has been clicked.
				noteHandler.obtainMessage(4,nowUserName).sendToTarget();
			}
		});
		// 显示本人笔记
		btnSwitchMine.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				btnSwitchMine.setSelected(true);
				btnSwitchOthers.setSelected(false);
				btnSwitchMine.setTextColor(mContext.getResources().getColor(Res.getResourceId(mContext,"color", "read_pdg_catalog_text_selected")));
				btnSwitchOthers.setTextColor(Color.rgb(0x66, 0x66, 0x66));
				mNoteListType = 0;
				lvUsers.setVisibility(View.GONE);
				btnRefresh.setVisibility(View.GONE);
				mBtnViewHideNote.setVisibility(View.VISIBLE);
				btnEdit.setVisibility(View.VISIBLE);
				vNoteListVerticalDivider.setVisibility(View.GONE);
				// The share checkbox appears only for a non-empty login name that is not
				// "unRegister" in any letter case.
				if (loginUserName != null &&loginUserName.length() > 0 && !loginUserName.equalsIgnoreCase("unRegister")) {
					showShareMyNoteButton(View.VISIBLE);
				} else {
					showShareMyNoteButton(View.GONE);
				}
				noteHandler.obtainMessage(3).sendToTarget();
			}
		});
		// 显示其他人笔记
		btnSwitchOthers.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				btnSwitchMine.setSelected(false);
				btnSwitchOthers.setSelected(true);
				btnSwitchMine.setTextColor(Color.rgb(0x66, 0x66, 0x66));
				btnSwitchOthers.setTextColor(mContext.getResources().getColor(Res.getResourceId(mContext,"color", "read_pdg_catalog_text_selected")));
				mNoteListType = 1;
				lvUsers.setVisibility(View.VISIBLE);
				btnRefresh.setVisibility(View.VISIBLE);
				btnEdit.setVisibility(View.GONE);
				mBtnViewHideNote.setVisibility(View.GONE);
				showShareMyNoteButton(View.GONE);
				vNoteListVerticalDivider.setVisibility(View.VISIBLE);
				// clearNoteList has just set both lists to null, so the null checks below guard
				// the clears. With a user already chosen, what 2 requests that user's notes;
				// otherwise what 4 is sent with a null name.
				clearNoteList();
				if (nowUserName != null) {
					noteHandler.obtainMessage(2,nowUserName).sendToTarget();
				} else {
					if (bookType == 51 || bookType == 2 || bookType == 100) {
						if (noteList != null)
							noteList.clear();
						if (pdfNoteList != null) {
							pdfNoteList.clear();
						}
					} else {
						if (noteList != null)
							noteList.clear();
					}
					noteHandler.obtainMessage(4,nowUserName).sendToTarget();
				}
			}
		});
		// 隐藏/查看笔记
		mBtnViewHideNote.setOnClickListener(mViewHideNoteClickListener);
		// 编辑笔记列表
		btnEdit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Expects a refresh to have created mPdfNoteAdapter and setBookCatalogManager to
				// have been called. Entering edit mode hides the catalog back button, and leaving
				// it shows the button again.
				if (mPdfNoteAdapter.isEditMode()) {
					mPdfNoteAdapter.setEditMode(false);
					mPdfNoteAdapter.notifyDataSetChanged();
					btnEdit.setText(mContext.getResources().getString(Res.getResourceId(mContext, "string", "edit")));
					isEditMode = false;
					mBookCatalogManager.showBtnBack();
				} else {
					mPdfNoteAdapter.setEditMode(true);
					mPdfNoteAdapter.notifyDataSetChanged();
					btnEdit.setText(mContext.getResources().getString(Res.getResourceId(mContext, "string", "done")));
					isEditMode = true;
					mBookCatalogManager.hiddenBtnBack();
				}
			}
		});
	}

	public void refreshNoteList() {
		if (bookType == 51 || bookType == 2 || bookType == 100) {
			refreshPdfNoteList();
		} else {
			refreshOldNoteList();
		}
		setNoNoteViewVisibility();
	}

	public void refreshPdfNoteList() {
		// Returns before touching either list when either parser is missing, so earlier lists and
		// the old adapter stay in place.
		if (null == mPdfNoteXmlParser || null == mNoteXmlParser)
			return;
		List<Map<String, Object>> pdfnolist;
		if (noteList != null) {
			noteList.clear();
			noteList = null;
		}
		if (pdfNoteList != null) {
			pdfNoteList.clear();
			pdfNoteList = null;
		}
		noteList = new ArrayList<Map<String, Object>>();
		NoteListItemComparator noteListItemComparator = new NoteListItemComparator();
		// Both lists are sorted before noteCombine because its merge walk needs each one ascending
		// by page type, then page.
		mNoteXmlParser.getNoteList(noteList, null);
		Collections.sort(noteList, noteListItemComparator);
		pdfnolist = mPdfNoteXmlParser.getNoteList();
		PdfNoteListItemComparator comparator = new PdfNoteListItemComparator();
		if (pdfnolist != null) {
			Collections.sort(pdfnolist, comparator);
		}
		pdfNoteList = noteCombine(pdfnolist);
		mPdfNoteAdapter = new PdgNoteListAdapter(mContext, pdfNoteList);
		mPdfNoteAdapter.setOnNoteDeleteListener(new NoteDeleteListener());
		mPdfNoteAdapter.setEditMode(isEditMode);
		lvNotes.setAdapter(mPdfNoteAdapter);
		// The notify and the empty-state update are posted rather than run inline, so they happen
		// on the handler's next turn.
		noteListHandler.sendEmptyMessage(0);
	}

	public void refreshOldNoteList() {
		if (mNoteXmlParser == null)
			return;
		if (noteList != null) {
			noteList.clear();
			noteList = null;
		}
		noteList = new ArrayList<Map<String, Object>>();
		NoteListItemComparator noteListItemComparator = new NoteListItemComparator();
		// This path hands noteListHandler to the parser, while the merged path passes null.
		mNoteXmlParser.getNoteList(noteList, noteListHandler);
		Collections.sort(noteList, noteListItemComparator);
		mPdfNoteAdapter = new PdgNoteListAdapter(mContext, noteList);
		mPdfNoteAdapter.setOnNoteDeleteListener(new NoteDeleteListener());
		mPdfNoteAdapter.setEditMode(isEditMode);
		lvNotes.setAdapter(mPdfNoteAdapter);
		noteListHandler.sendEmptyMessage(0);
	}

	public void setNoNoteViewVisibility() {
		// Others mode never shows the empty-state view, whatever the list holds.
		if (btnSwitchOthers.isSelected()) {
			vNoNote.setVisibility(View.GONE);
		} else {
			if (mPdfNoteAdapter != null && mPdfNoteAdapter.getCount() > 0) {
				vNoNote.setVisibility(View.GONE);
			} else {
				vNoNote.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Merges the two page-sorted lists into one, walking both in step like a merge sort and
	 * comparing page type, then page number. Both lists must already be ascending by page type
	 * and then page. Old pages [3, 5] and highlight pages [3, 4] of one type give 3 (merged),
	 * 4 (highlight only), 5 (old only). The note maps are flagged in place and are not copied.
	 * If either list is null, or both are empty, the result is an empty list.
	 */
	public List<Map<String, Object>> noteCombine(List<Map<String, Object>> pdfnolist) {
		List<Map<String, Object>> allNoteList = new ArrayList<Map<String, Object>>();
		if (noteList != null && pdfnolist != null) {
			// Highlight-only entries get txtNote true and haszoomimg false. deletePdfNoteList uses
			// these flags to decide which parser to remove from.
			if (noteList.size() == 0 && pdfnolist.size() > 0) {
				for (Map<String, Object> note : pdfnolist) {
					note.put("haszoomimg", false);
					note.put("txtNote", true);
					allNoteList.add(note);
				}
			} else if (noteList.size() > 0 && pdfnolist.size() == 0) {
				// Entries with only a page note get txtNote false, and their haszoomimg is left as
				// the parser set it.
				for (Map<String, Object> note : noteList) {
					note.put("txtNote", false);
					allNoteList.add(note);
				}
			} else if (noteList.size() > 0 && pdfnolist.size() > 0) {
				int j = 0;
				// Each pass advances i, j or both, so the loop ends once both lists are used up.
				for (int i = 0; i < noteList.size() || j < pdfnolist.size();) {
					Map<String, Object> oldnote = null, pdfnote = null;
					if (i < noteList.size()) {
						oldnote = noteList.get(i);
					}
					if (j < pdfnolist.size()) {
						pdfnote = pdfnolist.get(j);
					}
					if (oldnote != null && pdfnote != null) {
						// The values go through toString, so pageNum and pageType may be stored as
						// String or Integer here.
						int oldPageNo = Integer.parseInt(oldnote.get("pageNum").toString());
						int pdfPage = Integer.parseInt(pdfnote.get("pageNum").toString());
						int oldPageType = Integer.parseInt(oldnote.get("pageType").toString());
						int pdfPageType = Integer.parseInt(pdfnote.get("pageType").toString());
						// On a match, the page note takes the highlight list under t_HIGH and the
						// highlight map is dropped. With page notes [3] and highlights [3, 3], the
						// result is merged 3, then highlight-only 3.
						if (oldPageType == pdfPageType && oldPageNo == pdfPage) {
							oldnote.put("t_HIGH", pdfnote.get("t_HIGH"));
							oldnote.put("txtNote", true);
							allNoteList.add(oldnote);
							i++;
							j++;
						} else if (oldPageType > pdfPageType
								|| (oldPageType == pdfPageType && oldPageNo > pdfPage)) {
							pdfnote.put("haszoomimg", false);
							pdfnote.put("txtNote", true);
							allNoteList.add(pdfnote);
							j++;
						} else {
							oldnote.put("txtNote", false);
							allNoteList.add(oldnote);
							i++;
						}
					} else if (oldnote == null && pdfnote != null) {
						pdfnote.put("haszoomimg", false);
						pdfnote.put("txtNote", true);
						allNoteList.add(pdfnote);
						j++;
					} else if (oldnote != null && pdfnote == null) {
						oldnote.put("txtNote", false);
						allNoteList.add(oldnote);
						i++;
					}
				}
				return allNoteList;
			}
		}
		return allNoteList;
	}

	private void clearNoteList() {
		// Clearing before nulling also empties any adapter that still holds the same list object.
		if (noteList != null) {
			noteList.clear();
			noteList = null;
		}
		if (pdfNoteList != null) {
			pdfNoteList.clear();
			pdfNoteList = null;
		}
	}

	/***
	 * 设置可查看用户列表
	 */
	public void setUserList(String shareList) {
		// Expects a JSON array of objects with a user_name key. A malformed array throws before
		// userList is touched. A bad element stops the loop with the list partly rebuilt and the
		// adapter not notified.
		try {
			JSONArray jsonArray = new JSONArray(shareList);
			userList.clear();
			for (int i = 0; i < jsonArray.length(); i++) {
				String userName = jsonArray.getJSONObject(i).getString("user_name");
				// Skips the logged-in user in any letter case, so the user never appears in the
				// list of others.
				if (userName != null && !userName.equalsIgnoreCase(loginUserName)) {
					userList.add(userName);
				}
			}
			userAdapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public NoteXmlParser getmNoteXmlParser() {
		return this.mNoteXmlParser;
	}

	public void setReadNoteManager(ReadNoteManager noteManager) {
		this.mReadNoteManager = noteManager;
	}

	public void setmNoteXmlParser(NoteXmlParser nNoteXmlParser) {
		this.mNoteXmlParser = nNoteXmlParser;
	}

	public NoteXmlParserPdf getPdfNoteXmlParser() {
		return this.mPdfNoteXmlParser;
	}

	public void setPdfNoteXmlParser(NoteXmlParserPdf noteXmlParserPdf) {
		this.mPdfNoteXmlParser = noteXmlParserPdf;
	}

	public void setBookType(int booktype) {
		this.bookType = booktype;
	}

	public void setPdfNoteView(PdfNoteView view) {
		this.mPdfNoteView = view;
	}

	public void setUserName(String userName) {
		loginUserName = userName;
	}

	public void setNoteShared(boolean isShared) {
		// CompoundButton.setChecked calls cbListener when the state actually changes, so this can
		// also send a what 0 message to noteHandler.
		if (cbShareMyNote != null)
			cbShareMyNote.setChecked(isShared);
	}

	public void showShareMyNoteButton(int i) {
		// i is a View visibility constant and is applied to both the checkbox and its label.
		if (cbShareMyNote != null)
			cbShareMyNote.setVisibility(i);
		if (tvShareMyNote != null)
			tvShareMyNote.setVisibility(i);
	}

	public void setViewNote(boolean vis) {
		// Sets only the flag, so the button text keeps whatever label the last toggle set.
		this.mViewNote = vis;
	}

	// 选择是否分享笔记监听器
	private CompoundButton.OnCheckedChangeListener cbListener = new CompoundButton.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Sends what 0 with arg1 1 when checked and arg1 0 when unchecked.
			if (isChecked) {
				noteHandler.obtainMessage(0, 1, 0).sendToTarget();
			} else {
				noteHandler.obtainMessage(0, 0, 0).sendToTarget();
			}
		}
	};

	private View.OnClickListener mViewHideNoteClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Message mes;
			// Flips the flag and the label together, then calls mReadNoteManager directly rather
			// than through a handler: what 1, arg1 0 to hide, 1 to view.
			if (mViewNote) {
				mViewNote = false;
				mBtnViewHideNote.setText(Res.getResourceId(mContext,"string", "view_note"));
				mes = new Message();
				mes.what = 1;
				mes.arg1 = 0;
				mReadNoteManager.onNotifyMessage(mes);
			} else {
				mViewNote = true;
				mBtnViewHideNote.setText(Res.getResourceId(mContext,"string", "hide_note"));
				mes = new Message();
				mes.what = 1;
				mes.arg1 = 1;
				mReadNoteManager.onNotifyMessage(mes);
			}
		}
	};

	private void deleteNoteList(int position) {
		// Position -1 means delete everything. The empty-state view is re-evaluated after either
		// kind of delete.
		if (bookType == 51 || bookType == 2 || bookType == 100) {
			deletePdfNoteList(position);
		} else {
			deleteOldNoteList(position);
		}
		setNoNoteViewVisibility();
	}

	private void deletePdfNoteList(int position) {
		// Wipes both parsers and both lists, and removes drawn highlights from the note view when
		// one is set.
		if (position == -1) {
			mPdfNoteXmlParser.removeAll();
			mNoteXmlParser.removeAll();
			noteList.clear();
			pdfNoteList.clear();
			mPdfNoteAdapter.notifyDataSetChanged();
			if (mPdfNoteView != null) {
				mPdfNoteView.deleteAll();
			}
		} else {
			Map<String, Object> pageNode = pdfNoteList.get(position);
			// Entries with txtNote true carry a t_HIGH list, and each highlight is removed from
			// the highlight parser and the view. Both flags must hold non-null Booleans, or the
			// unboxing throws.
			if ((Boolean) pageNode.get("txtNote")) {
				List<HighLightInfo> hlist = (List<HighLightInfo>) pageNode.get("t_HIGH");
				for (HighLightInfo hli : hlist) {
					mPdfNoteXmlParser.remove(hli.mXmlParent, hli.mXmlSelf);
					if (mPdfNoteView != null) {
						mPdfNoteView.delete(hli);
					}
				}
			}
			if ((Boolean) pageNode.get("haszoomimg")) {
				// Here pageNum must be a String and pageType an Integer, unlike the toString
				// parsing used in noteCombine.
				int pageNum = Integer.parseInt((String) pageNode.get("pageNum"));
				int pageType = (Integer) pageNode.get("pageType");
				mNoteXmlParser.removePage(String.valueOf(pageNum),String.valueOf(pageType));
			}
			pdfNoteList.remove(position);
			mPdfNoteAdapter.notifyDataSetChanged();
		}
	}

	private void deleteOldNoteList(int position) {
		if (position == -1) {
			mNoteXmlParser.removeAll();
			noteList.clear();
			mPdfNoteAdapter.notifyDataSetChanged();
		} else {
			// Position indexes noteList, which is the adapter's data in this mode.
			int pageNum = Integer.parseInt((String) noteList.get(position).get("pageNum"));
			int pageType = (Integer) noteList.get(position).get("pageType");
			mNoteXmlParser.removePage(String.valueOf(pageNum), String.valueOf(pageType));
			noteList.remove(position);
			mPdfNoteAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Posting through this handler defers adapter notification to its Looper thread.
	 * REFRESH_NOTELIST 0 matches the bare 0 used by sendEmptyMessage and obtainMessage elsewhere.
	 */
	class NoteListHandler extends Handler {
		public static final int REFRESH_NOTELIST = 0;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_NOTELIST:
				if (mPdfNoteAdapter != null) {
					mPdfNoteAdapter.notifyDataSetChanged();
				}
				setNoNoteViewVisibility();
				break;
			}
		}
	}

	class NoteListViewItemListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// Page 1, type 6 are sent only in merged mode when pdfNoteList is null.
			int pageNum = 1;
			int pageType = 6;
			if (bookType == 51 || bookType == 2 || bookType == 100) {
				if (pdfNoteList != null) {
					pageNum = Integer.parseInt(pdfNoteList.get(position).get("pageNum").toString());
					pageType = Integer.parseInt(pdfNoteList.get(position).get("pageType").toString());
				}
			} else {
				pageNum = Integer.parseInt((String) noteList.get(position).get("pageNum"));
				pageType = (Integer) noteList.get(position).get("pageType");
			}
			// Sends what 1 with the page type in arg1 and the page number in arg2.
			noteHandler.obtainMessage(1, pageType, pageNum).sendToTarget();
		}
	}

	class NoteListViewItemLongListener implements AdapterView.OnItemLongClickListener {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
			String delTip = mContext.getString(Res.getResourceId(mContext,"string", "note_sure_to_delete_page"));
			createAlertDlg(delTip, position).show();
			return true;
		}
	}

	/**
	 * Orders by pageType as an Integer, then by pageNum parsed from a String. Equal pages return
	 * 0, and because Collections.sort is stable they keep the parser's order.
	 */
	class NoteListItemComparator implements Comparator<Map<String, Object>> {
		public int compare(Map<String, Object> note1, Map<String, Object> note2) {
			String strPageNum1 = (String) note1.get("pageNum");
			String strPageNum2 = (String) note2.get("pageNum");
			int i = 0;
			int pageType1 = (Integer) note1.get("pageType");
			int pageType2 = (Integer) note2.get("pageType");
			if (pageType1 > pageType2) {
				return 1;
			} else if (pageType1 < pageType2) {
				return -1;
			} else {
				int nPageNum1 = Integer.parseInt(strPageNum1);
				int nPageNum2 = Integer.parseInt(strPageNum2);
				if (nPageNum1 > nPageNum2) {
					return 1;
				} else if (nPageNum1 < nPageNum2) {
					return -1;
				}
			}
			return i;
		}
	}

	public Dialog createAlertDlg(String msg, final int position) {
		// The confirm button deletes the position captured when the dialog was built. Cancel has
		// no listener, so it only dismisses.
		Dialog dlg = new AlertDialog.Builder(mContext).setTitle(Res.getResourceId(mContext, "string","note_alert")).setMessage(msg)
				.setPositiveButton(Res.getResourceId(mContext, "string","note_ok"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						deleteNoteList(position);
					}
				}).setNegativeButton(Res.getResourceId(mContext, "string","note_cancle"), null).create();
		return dlg;
	}

	class NoteDeleteListener implements PdgNoteListAdapter.OnNoteDeleteListener {
		/**
		 * Row delete buttons in the adapter go through the same confirmation as a long press.
		 */
		public void onDelete(int position) {
			String delTip = mContext.getString(Res.getResourceId(mContext,"string", "note_sure_to_delete_page"));
			createAlertDlg(delTip, position).show();
		}
	}

	public void notifyDataSetChanged() {
		// Posts the refresh instead of notifying directly, so the adapter update runs on the
		// handler's thread.
		noteListHandler.obtainMessage(0).sendToTarget();
	}
	
	// 笔记查看用户列表点击事件
	class UserListOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			nowUserName = userList.get(position);
			userAdapter.setSelectedPos(position);
			userAdapter.notifyDataSetChanged();
			noteHandler.obtainMessage(2,nowUserName).sendToTarget();
		}
	}

	// 按页面排序comparator
	class PdfNoteListItemComparator implements Comparator<Map<String, Object>> {

		/**
		 * pageType is parsed through toString, so both Integer and String values sort; pageNum
		 * must still be a String.
		 */
		@Override
		public int compare(Map<String, Object> note1, Map<String, Object> note2) {
			String strPageNum1 = (String) note1.get("pageNum");
			String strPageNum2 = (String) note2.get("pageNum");
			int i = 0;
			int pageType1 = Integer.parseInt(note1.get("pageType").toString());
			int pageType2 = Integer.parseInt(note2.get("pageType").toString());
			if (pageType1 > pageType2) {
				return 1;
			} else if (pageType1 < pageType2) {
				return -1;
			} else {
				int nPageNum1 = Integer.parseInt(strPageNum1);
				int nPageNum2 = Integer.parseInt(strPageNum2);
				if (nPageNum1 > nPageNum2) {
					return 1;
				} else if (nPageNum1 < nPageNum2) {
					return -1;
				}
			}
			return i;
		}
	}
}
