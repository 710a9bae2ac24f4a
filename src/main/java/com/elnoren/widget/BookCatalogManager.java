/*
 * Builds table-of-contents data for the reader and shows it in popup windows. For EPUB books the
 * entries come from the bookmark manager's flat catalog; otherwise they come from an XML catalog
 * file that downloadCat fetches on a background thread, followed by entries for each page type
 * present in the book. Both sources fill two lists: mPdfOutlinesCount holds only top-level entries
 * and mPdfOutlines holds every entry in display order, with children pointing to a parent id. The
 * lists go to ReadCatalogManager or a MuluAdapter. showCatalogView combines the catalog, the
 * read-note list and the bookmark list in one popup, so setReadNoteManager must be called before
 * it.
 */
package com.elnoren.widget;

import android.app.Activity;
import android.content.Context;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import com.elnoren.core.HttpAsyncClient;
import com.elnoren.core.Res;
import com.elnoren.document.MuluElement;
import com.elnoren.reader.bookreader.BookReaderInfo;
import com.elnoren.reader.bookreader.ReaderListener;
import com.elnoren.reader.document.PageInfo;
import com.elnoren.reader.document.bookCatelog;
import com.elnoren.util.DownloadData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class BookCatalogManager {
    private Activity mActivity;
    private BookReaderInfo mBookReaderInfo;
    
    private ReadCatalogPopupWindow readCatalogPopupWindow;
    
    private ReadNoteManager mReadNoteManager;
    
    private BookmarkAdapterEx bookmarkAdapter;
    protected ReaderListener mActionListener;
    
    private ReadCatalogManager catalogManager;
    /**
     * Top-level entries only; mPdfOutlines below holds the same entries interleaved with their
     * children.
     */
    private ArrayList<MuluElement> mPdfOutlinesCount;
    
    private ArrayList<MuluElement> mPdfOutlines;
    
    public BookCatalogManager(Activity activity, BookReaderInfo bookReaderInfo) {
        mActivity = activity;
        mBookReaderInfo = bookReaderInfo;
        
        validPageType = new SparseIntArray();
        // The activity must implement ReaderListener or this cast throws ClassCastException.
        mActionListener = (ReaderListener) activity;
    }
    
    public void setReadNoteManager(ReadNoteManager readNoteManager) {
        this.mReadNoteManager = readNoteManager;
    }
    
    /**
     * The first call builds the popup with three pages in this order: catalog, notes, bookmarks.
     * That build also creates catalogManager and bookmarkAdapter, which every call then uses to
     * sync the current page and refresh notes and bookmarks before sliding the popup in at the
     * left edge of the window.
     */
    public void showCatalogView() {
        if (readCatalogPopupWindow == null) {
        	readCatalogPopupWindow = new ReadCatalogPopupWindow(mActivity,
                    Res.getResourceId(mActivity, "layout", "read_pdg_catalog"));
        	
            readCatalogPopupWindow.addCatalogView(getCatalogView(), null);
            readCatalogPopupWindow.addCatalogView(mReadNoteManager.getReadNoteListView(), null);
            // Gives the note list a reference back to this manager.
            mReadNoteManager.mReadNoteListManager.setBookCatalogManager(this);
            
            readCatalogPopupWindow.addCatalogView(getPdfBookmarksView(), null);
        }
        
        PageInfo pi = mBookReaderInfo.mCurPage;
        catalogManager.setCurrentPage(pi.pageType, pi.pageNo);
        mReadNoteManager.mReadNoteListManager.refreshNoteList();
        bookmarkAdapter.refresh();
        
        readCatalogPopupWindow.startInAnimation();
        readCatalogPopupWindow.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.LEFT, 0, 0);
    }
    
    private View getPdfBookmarksView() {
    	// Stored in the field so that showCatalogView can refresh it on later calls.
    	bookmarkAdapter = new PdgBookmarkAdapterEx(
                mActivity,
                Res.getResourceId(mActivity, "layout", "pdg_bookmark_list_item"),
                mBookReaderInfo.ssId, mBookReaderInfo.bookmarkMgr);
        bookmarkAdapter.setReadMode(0);
        bookmarkAdapter
                .setNormalModeTextColor(mActivity
                        .getResources()
                        .getColor(
                                Res.getResourceId(mActivity, "color", "read_pdg_catalog_text_normal")));
        
        PdgBookmarkManager bookmarkManager = new PdgBookmarkManager(mActivity, Res.getResourceId(mActivity, "layout", "pdg_bookmark_list_popup"), (PdgBookmarkAdapterEx) bookmarkAdapter);
        bookmarkManager.setBookCatalogManager(this);
        bookmarkManager.setReaderListener(mActionListener);
        
        return bookmarkManager.getRootView();
    }
    
    /**初始化目录数据  */
    public void initMuluData(){
    	mPdfOutlinesCount = new ArrayList<MuluElement>();
    	mPdfOutlines = new ArrayList<MuluElement>();
    	
	    	try {
	    		 if(mBookReaderInfo.isEpubBook()){///epub书
	    			 getCatalogEpub(mPdfOutlinesCount,mPdfOutlines);
	    		 }else{
	    			 getCatalog(mPdfOutlinesCount,mPdfOutlines);
	    		 }
			} catch (Exception e) {
				e.printStackTrace();
			}
		    
    }
    
    public View getCatalogView(){

    	 // The catalog data is built only on the first call; later calls reuse the same lists, so
    	 // entries parsed after the download finishes appear only if initMuluData is called again.
    	 if(mPdfOutlines ==null){
    		 initMuluData();
    	 }
        
    	MuluAdapter muluAdapter = new MuluAdapter(mActivity, 
    							  Res.getResourceId(mActivity,"layout", "catalog_listitem"), 
    							  mPdfOutlinesCount, mPdfOutlines);
		 muluAdapter.setReadMode(mBookReaderInfo.mBookReaderConfig.getReadMode());
        
        
        PageInfo pi = mBookReaderInfo.mCurPage;
        int curPageType = pi.pageType;
        int curPageNo = pi.pageNo;
        
        // The manager is created once; its lists, listener and current page are reset on every
        // call.
        if (catalogManager == null) {
            catalogManager = new ReadCatalogManager(mActivity,
                    Res.getResourceId(mActivity, "layout", "read_catalog_list"));
        }
        
        catalogManager.setPdfOutlines(mPdfOutlines);
        catalogManager.setPdfOutlinesCount(mPdfOutlinesCount);
        catalogManager.setReaderListener(mActionListener);
        catalogManager.setCurrentPage(curPageType,curPageNo);
        
        return catalogManager.getRootView();
    }
    
    /**
     * Uses the lists already built by initMuluData or getCatalogView and does not build them
     * itself.
     */
    public void showEpubCatalogView(View v) {
        LayoutInflater mLayoutInflater = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = mLayoutInflater.inflate(Res.getResourceId(mActivity, "layout", "popup_cacatalog_window"), null );
        
        
        MuluAdapter muluAdapter = new MuluAdapter(mActivity, 
				  Res.getResourceId(mActivity,"layout", "catalog_listitem"), 
				  mPdfOutlinesCount, mPdfOutlines);
        muluAdapter.setReadMode(mBookReaderInfo.mBookReaderConfig.getReadMode());
        
        
        PageInfo pi = mBookReaderInfo.mCurPage;
        int curPageType = pi.pageType;
        int curPageNo = pi.pageNo;
        // The adapter highlights by chapter, so the page number is mapped to that chapter's index.
        // For example, page 57 inside a chapter with index 4 gives curPageNo 4. When no chapter
        // matches, the raw page number is used.
        bookCatelog catelog=mBookReaderInfo.bmManager.getChapterInfoByPageNumber(curPageNo);
        if(catelog!=null){
        	curPageNo=catelog.index;
        }else{
        	curPageNo=pi.pageNo;
        }
        CategoryPopupWindow cw=new CategoryPopupWindow(mActivity,v, popupView);
        muluAdapter.setCurPage(curPageType, curPageNo);
        cw.setReaderListener(mActionListener);
        cw.changeBackground(mBookReaderInfo.mBookReaderConfig.getReadMode());
        cw.setReadMode(mBookReaderInfo.mBookReaderConfig.getReadMode());
        cw.setMuluAdapter(muluAdapter);
        cw.initViews();
        cw.show();
    }
    
   /**
    * Maps a position in the array returned by getPageType to a page-type number. For example, if
    * only types 2 and 5 have pages, it holds 0→2 and 1→5. getCatalog reads it to give each
    * page-type entry its type. Entries are overwritten on each getPageType call but are never
    * cleared.
    */
   private SparseIntArray validPageType;//标记有效的数组;目录页,页眉页脚页,周刊和自定义 key从0开始(即開始位置) value:标记不同数字
    
    /**
     * Turns the flat catalog into two levels. Each level-1 entry becomes a top-level element
     * (parent "00", page type 6), marked as having children when the next entry is deeper. Every
     * deeper entry becomes a child of the most recent level-1 entry, whatever its real depth. For
     * example, levels 1,2,3,1 give entry 0 with children 1 and 2, then a childless entry 3. Ids
     * are the array positions as strings.
     */
    private void getCatalogEpub(ArrayList<MuluElement> mPdfOutlinesCount,ArrayList<MuluElement> mPdfOutlines){
    	bookCatelog[] catelogList=  mBookReaderInfo.bmManager.getCatalog();
    	if(catelogList==null||catelogList.length==0){
    		return;
    	}
    	//存放父节点的
    	int iLen=catelogList.length;
    	
    	MuluElement parentCatalog;
    	MuluElement childCatalog;
		int parentId = 0; //父节点ID
		int[] lv = new int[10];
		bookCatelog cate=null;
		
    	for(int i=0;i<iLen;i++){
    		 cate=catelogList[i];
    		 
    		 if(cate.level==1){//父节点
    			 parentCatalog = new MuluElement(
                         String.valueOf(i), cate.title, false,
                         false, "00",0,
                         cate.id,
                         6,
                         false);
    			 
    			 parentCatalog.setCatelogIndex(cate.index);
                 parentCatalog.setPageNo(cate.startPage);
    			 if(i<iLen-1){
    				int nextLevel= catelogList[i+1].level;
    				if(cate.level<nextLevel){
    					parentCatalog.setMhasChild(true);
    				}
    			 }

    			 mPdfOutlinesCount.add(parentCatalog);
    			 mPdfOutlines.add(parentCatalog);
    			 // Children that follow take this position as their parent id.
    			 parentId = i;

    			 lv[cate.level-1] = i;
    		 }else{//子节点
    			
    			 childCatalog = new MuluElement(  String.valueOf(i), 
    					 						  cate.title, true,
                         false, String.valueOf(parentId),1,
                         cate.id,
                         6,
                         false);
    			 childCatalog.setCatelogIndex(cate.index);
    			 childCatalog.setPageNo(cate.startPage);
    			//是否存在下级目录?
                 if (i < iLen-1) {
                     int nextLevel = catelogList[i+1].level;
                     if (cate.level<nextLevel) {
                         lv[cate.level-1] = i;
                     }
                 }
                 
                 
                 mPdfOutlines.add(childCatalog);
    		 
    		 }
    	
    		 
    	}
    	
    }
    
    /**
     * Attributes are read by position: index 1 is the title, 2 the page number and 4 the page
     * type. A non-numeric value makes Integer.valueOf throw, and that exception passes out to
     * initMuluData. After parsing, one entry per page type is added.
     */
    private void getCatalog(ArrayList<MuluElement> mPdfOutlinesCount, ArrayList<MuluElement> mPdfOutlines) throws XmlPullParserException, FileNotFoundException {
    	int parentId = 0;	//父节点ID
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);

		XmlPullParser xrp = factory.newPullParser();

		MuluElement catalogElement;
		// Counts node elements since the last closing tree tag, so that the top-level entry can be
		// flagged as having children.
		int childNo = 0; //有子节点没有
    	// Advances once per parser event, not per element, so ids are unique but not consecutive;
    	// after the loop it is nonzero whenever any event was read.
    	int count = 0;
    	Boolean isMulLevel = false;
		// catFile is assigned when the downloadCat thread has finished; until then this adds
		// nothing, not even page-type entries.
		if (catFile != null) {
			InputStream in = new FileInputStream(catFile);
    		xrp.setInput(in, "UTF-8");
    		
    		try {
				while (xrp.getEventType() != XmlPullParser.END_DOCUMENT) {
					if (xrp.getEventType() == XmlPullParser.START_TAG) {
						String name = xrp.getName();
						if (name.equals("tree")) {
							String title = xrp.getAttributeValue(1);
							int pageNo = Integer.valueOf(xrp.getAttributeValue(2));
							int pageType = Integer.valueOf(xrp
									.getAttributeValue(4));
							MuluElement parentCatalogElement = new MuluElement(
									String.valueOf(count), title, false,
									false, String.valueOf("00"), 0, pageNo,
									pageType,false);
							mPdfOutlinesCount.add(parentCatalogElement);
							mPdfOutlines.add(parentCatalogElement);
							parentId = count;
							// Once any tree has been seen, every later node becomes a child of the
							// latest tree; before the first tree, nodes are top-level entries.
							isMulLevel = true;
						} else if (name.equals("node")) {
							String title = xrp.getAttributeValue(1);
							int pageNo = Integer.valueOf(xrp.getAttributeValue(2));
							int pageType = Integer.valueOf(xrp
									.getAttributeValue(4));
							if (isMulLevel) {
								catalogElement = new MuluElement(
										String.valueOf(count), title, true,
										false, String.valueOf(parentId), 1,
										pageNo, pageType,false);
								mPdfOutlines.add(catalogElement);
							} else {
								catalogElement = new MuluElement(
										String.valueOf(count), title, false, false,
										String.valueOf("00"), 0, pageNo, pageType,false);
								mPdfOutlinesCount.add(catalogElement);
								mPdfOutlines.add(catalogElement);
							}
							childNo++;
						}
					} else if (xrp.getEventType() == XmlPullParser.END_TAG) {
						if (xrp.getName().equals("tree")) {
							if (childNo > 0) {
								// Flags the most recently added top-level entry, which is the tree
								// being closed unless nodes outside it were added later.
								mPdfOutlinesCount.get(mPdfOutlinesCount.size() - 1).setMhasChild(true);
								childNo = 0;
							}
						}
					}
					xrp.next();// 获取下一个节点
					count++;
				}
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
    		int i = 0;
    		// Page-type entries have id "-1" and page number 1. The text-page entry is left out
    		// when the catalog file produced any events. The attachment entry goes last. The
    		// others are inserted at index i, so they come before the parsed entries. For example,
    		// page types A, B and attachment give A at 0, B at 1 and the attachment at the end.
    		String[] pageTypeItems = getPageType();
    		if (pageTypeItems != null) {
    			for (String string : pageTypeItems) {
    				catalogElement = new MuluElement(
    						String.valueOf("-1"),
    						string,
    						false, false,
    						String.valueOf("00"), 0, 1,
    						validPageType.get(i),false);
    				if (count > 0&&pageTypeItems[i].equalsIgnoreCase(mActivity.getString(Res.getResourceId(mActivity, "string", "txt_page")))) {
    					//不加入文字目录
    				}else{
	    				//附件加到末尾
	    				if (pageTypeItems[i].equalsIgnoreCase(mActivity.getString(Res.getResourceId(mActivity, "string", "att_page")))) {
	    					mPdfOutlinesCount.add(mPdfOutlinesCount.size(), catalogElement);
	    					mPdfOutlines.add(mPdfOutlines.size(), catalogElement);
	    				}else {
	    					mPdfOutlinesCount.add(i, catalogElement);
	    					mPdfOutlines.add(i, catalogElement);
						}
    				}
    				i++;
    			}
    		}
    	}
    }
    
    /**
     * With read type 0, it checks page counts for types 1 through 6 and keeps each type with
     * pages. With read type 1, it takes the resource's page-type list as given. Names come from
     * the page_type array at the type number. It returns null when nothing qualifies or for any
     * other read type.
     */
    private String[] getPageType() {
        String[] pageTypeArray = mActivity.getResources().getStringArray(Res.getResourceId(mActivity, "array", "page_type"));
        //有效的数组
        if (mBookReaderInfo.mReadType == 0) {
            int count = 0;
            int i = 1;
            for (; i <= 6; ++i) {
                int pages = mBookReaderInfo.pageInfo.get(i);
                if (pages > 0) {
                    count++;
                }
            }
            if (count > 0) {
                String[] ss = new String[count];
                int index = 0;
                for (i = 1; i <= 6; ++i) {
                    int pages = mBookReaderInfo.pageInfo.get(i);
                    if (pages > 0) {
                    	ss[index] = pageTypeArray[i];
                    	validPageType.put(index, i);
                        index++;
                    }
                }
                return ss;
            }
        } else if (mBookReaderInfo.mReadType == 1) {
            int size = mBookReaderInfo.resData.pageType.size();
            if (size > 0) {
                String[] ss = new String[size];
                int pageType;
                for (int i = 0; i < size; ++i) {
                    pageType = mBookReaderInfo.resData.pageType.get(i);
                    validPageType.put(i, pageType);
                    ss[i] = pageTypeArray[pageType];
                }
                return ss;
            }
        }
        return null;
    }

    /**
     * Volatile so that the UI thread sees the value the download thread writes.
     */
    private volatile File catFile;
    /**
     * Runs in a new thread each call. The file goes in the workspace when one is set, otherwise
     * under homeFolder/ssId, and is named ssId plus _cat.xml. An existing non-empty file is reused
     * without downloading. The finally block always publishes the file, even after a failed
     * create, a skipped download or a swallowed exception; it publishes null only if an exception
     * occurs before the file object is made.
     */
    public void downloadCat() {
        Thread thread = new Thread() {
            public void run() {
                File file = null;
                try {
                    File bookFolder = new File(mBookReaderInfo.homeFolder, mBookReaderInfo.ssId);
                    if (!bookFolder.exists()) {
                        bookFolder.mkdirs();
                    }
                    
                    String catFilePath = mBookReaderInfo.ssId+"_cat.xml";
                    if (mBookReaderInfo.workSpace != null && mBookReaderInfo.workSpace.length() > 0) {
                    	file = new File(mBookReaderInfo.workSpace, catFilePath);
                    }else{
                	 	file = new File(bookFolder, catFilePath);
                    }
                   
                    // A missing file is first created empty. For book type 100, the mupdf core is
                    // asked to create catalog XML in it, and the file is registered only if that
                    // succeeds.
                    if (!file.exists()) {
                        try {
							file.createNewFile();
							
							//creat an empty catxml  file , only for pdf
							if(mBookReaderInfo.mBookType == 100)
							{
								if(BookReaderInfo.mupdfCore.creatCatxml(file.getAbsolutePath()))
									BookReaderInfo.mupdfCore.addCatxml(file.getAbsolutePath());
							}
						} catch (IOException e) {
							return;
						}
                    } else {
                        if (file.length() > 0) {
                            return;
                        }
                    }
                    
                    DownloadData dlCat = new DownloadData();
                    
                    HttpAsyncClient client = mBookReaderInfo.checksClient();
                    String url = DownloadData.getCatUrl(mBookReaderInfo.ssId);
                    dlCat.download(client, url, file);
                } catch (Exception e) {
                } finally {
                    catFile = file;
                }
            }
        };
        thread.start();
    }
    
    /**取消弹出的目录 */
    public void dismissPopupWindow(){
    	// Does nothing before the first showCatalogView or when the popup is already closed.
    	if(readCatalogPopupWindow!=null && readCatalogPopupWindow.isShowing()){
    		readCatalogPopupWindow.dismissInAnimation();
    	}
    }
    
    /**隐藏返回按钮  */
    public void hiddenBtnBack(){
    	// Requires that showCatalogView has already created the popup; before that the field is
    	// null.
    	readCatalogPopupWindow.hiddenBtnBack();
    }
    
    /**显示返回按钮  */
    public void showBtnBack(){
    	// Has the same precondition as hiddenBtnBack: the popup must already exist.
    	readCatalogPopupWindow.showBtnBack();
    }

}
