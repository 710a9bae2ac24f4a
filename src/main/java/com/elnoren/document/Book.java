/*
 * Holds one library item's metadata, reading position and storage locations, and maps its integer
 * bookType onto a file extension, a MIME type and a family such as book, document, video or Office
 * format. The Book_Type_* values double as indexes into the parallel exts and mimeType arrays, so
 * getBookType, getBookExt, getMimeType, getBookTypeName and the is* checks all depend on that
 * shared ordering. Identity rests on ssid: equals and hashCode treat two books with the same
 * non-null ssid as one. toNameValuePairs turns a subset of fields into HTTP form parameters using
 * the Apache HttpClient pair types.
 */
package com.elnoren.document;

import com.elnoren.core.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Book implements Serializable {
	private static final long serialVersionUID = -4819480154392137451L;
	public static final int BOOK_AUTO_STOPPED = 0;
	public static final int BOOK_FINISHED = 1;
	public static final int BOOK_USER_PAUSED = 2;//用户手动停止
	public String title ;
	public String author ;
	public String subject ;
	public String publisher ;
	public String publishdate ;
	public String description ;
	public String language ;
	public byte[] coverData ;
	public String cover ;
	public String ssid ;
	public String classify ;
	public int orderBy ;//序号,默认为0
	public int newOrderBy = -1;//最新序号
	
	public String bookPath ;//本地图书的保存路径
	public String bookProtocol;//阅读书籍时的路径
	public String bookProtocol2;
	public int startPage ;//上次阅读到的页，默认为0
	public int bookType = -1;//书籍类型，如：PDZ,EPUB文档，-1为未知
	public int book_source = Book_Source_Import;//图书来源标识，如：0导入，1 opds，2 elnoren
	public final static int Book_Source_Import = 0;//导入本地,默认为零
	public final static int Book_Source_Opds = 1;
	public final static int Book_Source_Elnoren = 2;//超星图书
	public final static int Book_Source_Gede = 3;//格的图书
	public final static int Book_Source_Webapp = 4;
	
	/** 本地类型  */
	public static final int Book_Type_Epub = 1;
	/**
	 * Each type value is an index into exts and mimeType, so a new type must be appended to both
	 * arrays at the same position; isBook relies on 0 to Book_Type_Pdzx being contiguous, and
	 * isDocument relies on Book_Type_Doc to Book_Type_Wps being contiguous.
	 */
	public static final int Book_Type_Pdz = 0;
	public static final int Book_Type_Pdf = 2;
	public static final int Book_Type_Pdg = 3;
	public static final int Book_Type_Txt = 4;
	public static final int Book_Type_Pdzx = 5;
	public static final int Book_Type_Doc = 6;	//旧版doc格式文档
	public static final int Book_Type_Xls = 7;	//旧版xls格式文档
	public static final int Book_Type_Ppt = 8;	//旧版ppt格式文档
	public static final int Book_Type_Docx = 9;	//新版docx格式文档
	public static final int Book_Type_Xlsx = 10;	//新版xlsx格式文档
	public static final int Book_Type_Pptx= 11;	//新版pptx格式文档
	public static final int Book_Type_Doc_Pdf= 12;	//文档
	public static final int Book_Type_Doc_Txt = 13;
	public static final int Book_Type_Wps = 14;
	/** 视频类型  */
	public static final int VIDEO_TYPE_MP4 = 15;//MP4
	/** 扩展类型 */
	public static final String[] exts = new String[]{
		".pdz",".epub",".pdf",".pdg",".txt",".pdzx",
		".doc",".xls",".ppt",".docx",".xlsx",".pptx",
		".pdf",
		".txt",
		".wps",
		".mp4"
	};
	public static final String[] mimeType = new String[]{
		"application/pdz",//PDZ
		"text/*",//EPUB
		"application/pdf",//PDF
		"application/pdg",//PDG
		"text/plain",//TXT
		"application/pdzx",//PDZX
		"application/msword",//DOC
		"application/vnd.ms-excel",//XLS
		"application/vnd.ms-powerpoint",//PPT
		"application/vnd.openxmlformats-officedocument.wordprocessingml.document", //DOCX
		"application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", //XLSX
		"application/vnd.openxmlformats-officedocument.presentationml.presentation", //PPTX
		"application/pdf",//DOC_PDF
		"text/plain",//DOC_TXT
		"application/vnd.ms-works",
		"video/mp4",
	};
	/** 资源类型名称 */
	private static final String[] resName = {
		"图书", "论文", "文档", "视频"};
	public int pageType ;//页面类型
	public int pageNo ;//页码
	public static final int FROM_TYPE_SHELF = 0;
	public static final int FROM_TYPE_ONLINE = 1;
	public static final int FROM_TYPE_LOCAL = 2;
	public static final int FROM_TYPE_PIC = 3;
	public int fromType ;//fromType 我的书架，书刊浏览，本地书籍，图片
	public String extInfo ;//他用信息
	
	public String courseId;
	public String studentId;
	public Book(){}
	public Book(String ssid){
		this.ssid = ssid ;
	}
	public Book (String ssid,String title){
		this.ssid = ssid ;
		this.title = title;
	}
	public int completed;//图书是否下载完全
	public int pageNum;//总页数
	public int currentPage ;//当前页码
	public long insertTime ;//插入时间
	public long updateTime ;//修改时间
	private String uuid ;
	
	@Override
	public String toString() {
		// coverData is expanded byte by byte through Arrays.toString, so the output grows with the
		// size of the cover image.
		return "Book [title=" + title + ", author=" + author + ", subject="
				+ subject + ", publisher=" + publisher + ", publishdate="
				+ publishdate + ", description=" + description + ", language="
				+ language + ", coverData=" + Arrays.toString(coverData)
				+ ", cover=" + cover + ", ssid=" + ssid + ", classify="
				+ classify + ", orderBy=" + orderBy + ", newOrderBy="
				+ newOrderBy + ", bookPath=" + bookPath + ", bookProtocol="
				+ bookProtocol + ", bookProtocol2=" + bookProtocol2
				+ ", startPage=" + startPage + ", bookType=" + bookType
				+ ", pageNum=" + pageNum + ", currentPage=" + currentPage
				+ ", insertTime=" + insertTime + ", updateTime=" + updateTime
				+ ", uuid=" + uuid + ", completed=" + completed + ", pageType="
				+ pageType + ", pageNo=" + pageNo + ", fromType=" + fromType
				+ ", extInfo=" + extInfo + ", book_source=" + book_source
				+ ", checked=" + checked + ", certUrl=" + certUrl
				+ ", userType=" + userType + "]";
	}
	
	/**
	 * Only nine fields are sent, in a fixed order, and several go out under different names than
	 * the fields they come from.
	 */
	public List<NameValuePair> toNameValuePairs() {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		// The ""+ concatenation turns a null ssid into the text "null", while the other string
		// fields are passed as they are and may be null.
		pairs.add(new BasicNameValuePair("ssid", ""+this.ssid));
		pairs.add(new BasicNameValuePair("title", this.title));
		pairs.add(new BasicNameValuePair("author", this.author));
		// The subject field is sent under the name introduce.
		pairs.add(new BasicNameValuePair("introduce", this.subject));
		pairs.add(new BasicNameValuePair("publisher", this.publisher));
		pairs.add(new BasicNameValuePair("publishdate", this.publishdate));
		pairs.add(new BasicNameValuePair("bookSource", ""+this.book_source));
		pairs.add(new BasicNameValuePair("cover", this.cover));
		// totalPage is filled from pageNo, not from pageNum.
		pairs.add(new BasicNameValuePair("totalPage", ""+this.pageNo));
		return pairs;
	}
	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		// Null is stored as the empty string and surrounding whitespace is dropped, so after this
		// setter runs getCover never returns null.
		cover = null==cover?"":cover.trim();
		this.cover = cover;
	}

	public int getStartPage() {
		return startPage;
	}


	public void setStartPage(int startPage) {
		this.startPage = startPage;
	}

	
	public void setBookType(int bookType){
		this.bookType = bookType;
	}
	public int getBookType() {
		return bookType;
	}
	
	/**
	 * Matching is exact and case-sensitive, and the first hit wins, so ".pdf" yields Book_Type_Pdf
	 * (2) and ".txt" yields Book_Type_Txt (4), never 12 or 13. A null or unknown extension gives
	 * -1.
	 */
	public static int getBookType(String ext){
		if(ext!=null)
			for(int i=0;i<exts.length;i++){
				if(ext.equals(exts[i]))
					return i;
			}
		return -1;
	}
	public static String getBookExt(int type){
		// Out-of-range types, including the unknown marker -1, fall back to exts[0], the PDZ
		// extension.
		String ext = exts[0];
		if(type>=0&& type<exts.length)
			ext = exts[type];
		return ext;
	}
	public String getBookExt(){
		return getBookExt(bookType);
	}
	/**
	 * Cuts the title at the last occurrence of this type's extension, wherever it sits. With
	 * bookType 1, "notes.epub" becomes "notes" and "a.epub.bak" becomes "a". A null or empty
	 * title, or one without the extension, is returned unchanged.
	 */
	public String getTitleWithoutExt(){
		String ext = getBookExt();
		if(!StringUtil.isEmpty(ext))
			if(!StringUtil.isEmpty(title)){
				int index = title.lastIndexOf(ext);
				if(index >-1){
					return title.substring(0,index);
				}
			}
		return title;
	}
	public int getPageNum() {
		return pageNum;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	public String getClassify() {
		return classify;
	}

	public void setClassify(String classify) {
		this.classify = classify;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public int getCurrentPage() {
		return currentPage;
	}
	public long getInsertTime() {
		return insertTime;
	}

	public void setInsertTime(long insertTime) {
		this.insertTime = insertTime;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public String getPublisher() {
		return publisher;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public String getPublishdate() {
		return publishdate;
	}

	public void setPublishdate(String publishdate) {
		this.publishdate = publishdate;
	}

	public void setBookProtocol(String bookProtocol) {
		bookProtocol = null==bookProtocol?"":bookProtocol.trim();
		this.bookProtocol = bookProtocol;
	}

	public String getBookProtocol() {
		return bookProtocol;
	}
	
	public String getBookProtocol2() {
		return bookProtocol2;
	}
	public void setBookProtocol2(String bookProtocol) {
		bookProtocol = null==bookProtocol?"":bookProtocol.trim();
		this.bookProtocol2 = bookProtocol;
	}

	public int getCompleted() {
		return completed;
	}

	public void setCompleted(int completed) {
		this.completed = completed;
	}

	public String getBookPath() {
		return bookPath;
	}
	/**
	 * The hash depends on ssid alone, as equals compares ssid. A null ssid falls back to the
	 * identity hash, as equals falls back to identity.
	 */
	@Override
	public int hashCode() {
		if(this.ssid==null)
			return super.hashCode();
		return this.ssid.hashCode()^0x7a28fe;
	}
	public void setBookPath(String bookPath) {
		this.bookPath = bookPath;
	}
	
	@Override
	public boolean equals(Object o) {
		// Returns true when this book's ssid is non-null and equals the other book's ssid. Every
		// other case, including differing ssids, falls back to Object identity, so two distinct
		// books whose ssids are both null are never equal.
		if(o!=null && (o instanceof Book)){
			Book b = (Book)o;
			if(ssid!=null && this.ssid.equals(b.ssid))
				return true;
		}
		return super.equals(o);
	}
	public String getUuid() {
		return uuid;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	public String getDescription() {
		return description;
	}
	
	public String getLanguage() {
		return language;
	}
	
	public byte[] getCoverData() {
		return coverData;
	}
	
	public int getOrderBy() {
		return orderBy;
	}
	public void setOrderBy(int orderBy) {
		this.orderBy = orderBy;
	}
	
	public int getNewOrderBy() {
		return newOrderBy;
	}
	public void setNewOrderBy(int newOrderBy) {
		this.newOrderBy = newOrderBy;
	}
	private boolean checked = false;
	public boolean isChecked(){
		return this.checked;
	}
	public void setChecked(boolean checked){
		this.checked = checked;
	}
	public String certUrl;//证书地址
	/**
	 * 是否自带证书
	 * @return
	 */
	public boolean hasCertUrl(){
		// The value is trimmed and lowercased before the prefix test, so an upper-case HTTPS
		// prefix with surrounding spaces still counts. A null or blank value, or any other scheme,
		// returns false.
		return certUrl!=null && !certUrl.trim().equals("") &&  certUrl.trim().toLowerCase(Locale.getDefault()).startsWith("http");
	}
	public String getCertUrl() {
		return certUrl;
	}

	public void setCertUrl(String url) {
		this.certUrl = url;
	}

	public int userType=0;
	public int totals=0;

	public void setUserType(int type){
		this.userType = type;
	}
	public int getUserType(){
		return this.userType;
	}
	/** 该书籍在系统中的mimeType类型*/
	public String getMimeType(int bookType){
		return 0<=bookType && bookType<Book.mimeType.length? Book.mimeType[bookType] : "*/*";
	}
	/**
	 * 是否图书
	 * @return
	 */
	public boolean isBook(){
		int bkType = this.getBookType();
		// Types 0 through 5 (PDZ, EPUB, PDF, PDG, TXT and PDZX) count as books.
		return bkType>=0 && bkType<=Book_Type_Pdzx;
	}
	
	/**
	 * 是否文档
	 * @return
	 */
	public boolean isDocument(){
		boolean type = false;
		int bkType = this.getBookType();
		// Covers types 6 through 14, which are the Office formats, the document PDF and TXT types,
		// and WPS; MP4 (15) lies outside this range.
		if(bkType>=Book_Type_Doc && bkType<=Book_Type_Wps) 
			type = true;
		return type;
	}
	
	
	
	
	/**
	 * 是否mp4视频
	 * @return
	 */
	public boolean isVideoMp4() {
		return this.getBookType() == VIDEO_TYPE_MP4;
	}
	/**
	 * 是否视频
	 * @return
	 */
	public boolean isVideo(){
		// MP4 is the only video type defined here, so this check and isVideoMp4 always agree.
		return isVideoMp4();
	}
	/**
	 * 是否EPUB
	 * @return
	 */
	public boolean isEpub(){
		boolean type = false;
		if(this.getBookType() == Book_Type_Epub) 
			type = true;
		return type;
	}
	
	/**
	 * 是否wps
	 * @return
	 */
	public boolean isWps() {
		boolean type = false;
		if(this.getBookType() == Book_Type_Wps) 
			type = true;
		return type;
	}
	
	/**
	 * 是否doc/docx文档
	 * @return
	 */
	public boolean isMsWord(){
		boolean type = false;
		int bkType = this.getBookType();
		if(bkType == Book_Type_Doc || bkType == Book_Type_Docx) 
			type = true;
		return type;
	}
	
	/**
	 * 是否ppt/pptx文档
	 * @return
	 */
	public boolean isMsPpt(){
		boolean type = false;
		int bkType = this.getBookType();
		if(bkType == Book_Type_Ppt || bkType == Book_Type_Pptx) 
			type = true;
		return type;
	}
	
	/**
	 * 是否xls/xlsx文档
	 * @return
	 */
	public boolean isMsExcel(){
		boolean type = false;
		int bkType = this.getBookType();
		if(bkType == Book_Type_Xls || bkType == Book_Type_Xlsx) 
			type = true;
		return type;
	}
	/**
	 * 是否Microsoft Office 文档
	 * @return
	 */
	public boolean isMsOffice(){
		// Combines the three pair checks, so it is true for types 6 to 11 and false for WPS (14).
		return isMsWord() || isMsExcel()  || isMsPpt();
	}
	/**
	 * 扩展文件idx
	 * @param expandedName
	 * @return
	 */
	public static int getExpandedNameIdx(String expandedName) {
		// Unlike getBookType, this match ignores case, so ".EPUB" gives 1. A null argument never
		// matches and yields -1, and duplicate extensions resolve to their first index here as
		// well.
		int idx = -1;
		for (int i = 0; i < exts.length; i++) {
			String n = exts[i];
			if (n.equalsIgnoreCase(expandedName)) {
				idx = i;
				break;
			}
		}	
		return idx;
	}
	public String getBookTypeName() {
		return  0<=this.bookType && this.bookType<exts.length?exts[this.bookType].substring(1):"*/*";
	}
	/*资源类型
	*1.图书，2.论文，3.文档，4.视频
	*/
	public int resourcetype=0;
	public String getResourceTypeName() {
		String rtVal = resName[0];
		// resourcetype is 1-based: a value of 3 maps to resName[2]. Zero, negative values and
		// values above 4 fall back to the first name.
		if(this.resourcetype>0 && this.resourcetype<=resName.length) {
			rtVal = resName[this.resourcetype-1];
		}
	    return rtVal;
	}
	public int getResourcetype() {
		return this.resourcetype;
	}
	/*
	*1.图书，2.论文，3.文档，4.视频
	*/
	public void setResourcetype(int resourcetype) {
		this.resourcetype = resourcetype;
	}
	
	/*
	 * 课程id
	 */
	public void setCourseId( String courseId) {
		this.courseId = courseId;
	}
	/*
	 * 课程id
	 */
	public String getCourseId() {
		return this.courseId;
	}
	/*
	 * pdz文件地址
	 */
	public String pdzUrl;
	/*
	 * pdz文件地址
	 */
	public String getPdzUrl() {
		return this.pdzUrl;
	}
	/*
	 * pdz文件地址
	 */
	public void setPdzUrl(String pdzUrl) {
		this.pdzUrl = pdzUrl;
	}
	
	public String md5;
	/*书籍md5*/
	public String getMd5() {
		return md5;
	}
	/*书籍md5*/
	public void setMd5( String md5) {
		this.md5 = md5;
	}
}
