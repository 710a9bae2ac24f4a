/*
 * Holds one parsed path-server reply: the error code and message, book metadata, download URLs,
 * authorisation strings and page layout. pathResponseXmlHandler fills it from XML, and it is
 * passed between activities as a Serializable extra. gotoBookReader() may rewrite startPage and
 * pages before the reader receives it. The accessors are plain get/set pairs with no checks.
 */
package com.elnoren.pathserver;

import java.io.Serializable;
import java.util.HashMap;

/**
 * http响应对象
 */
public class PathResponse implements Serializable {
	/**
	 * Declared explicitly, so the serialised form does not depend on a UID computed from the class
	 * shape.
	 */
	private static final long serialVersionUID = -1402638379746023516L;
	
	private int errorCode;
	private String errorMsg;
	private String errorUrl;
	private String bookName;
	private String author;
	private String ssId;
	private String publisher;
	private String publishDate;
	/**
	 * Total page count from the Pages element. In readChapter mode gotoBookReader() overwrites it
	 * with the end of the page window.
	 */
	private int pages;
	private String mediaType;
	private String bookAuth;
	private String bookUrl;
	private String pdzUrl;
	private String serverAuth; 	// 服务器授权
	private String certFilePath; // 证书引用的文件路径
	private int userAccount;	// 用户帐户
	private String ssct;		// 时间戳
	private String ssRand;		// 随机数
	/**
	 * Defaults to 0. The XML handler sets it to at least 1 when a text Reference is present.
	 */
	private int startPage; // 默认的起始报纸的页
	
	public static final String HTTP_HREAD_SSAUTH = "SSAuth";	// 授权串
	public static final String HTTP_HREAD_SERVERAUTH = "ServerAuth"; // 服务器授权
	public static final String HTTP_HREAD_SSCT = "SSCT";		// 时间戳
	public static final String HTTP_HREAD_SSRANDOM = "SSRANDOM"; // 随机数
	public static final String HTTP_HREAD_HDDINFO = "HDDINFO"; // 硬件信息
	public static final String HTTP_HREAD_BOOKAUTH = "BookAuth"; // 图书信息
	
	/**
	 * Maps the order of references (0, 1, 2, ...) to a page-type code from 1 to 6, cover through
	 * text, as filled by the XML handler.
	 */
	public HashMap<Integer, Integer>  	pageType 			= new HashMap<Integer, Integer>();		// 存储页面类型
	/**
	 * Maps each page-type code to the "pages" value of its reference; if a type repeats, the last
	 * value wins.
	 */
	public HashMap<Integer, Integer>  	pageInfo 			= new HashMap<Integer, Integer>();		// 存储页面信息
	
	public String getCertFilePath() {
		return certFilePath;
	}
	public String getServerAuth() {
		return serverAuth;
	}
	public String getSSRand() {
		return ssRand;
	}
	public int getUserAccount() {
		return userAccount;
	}
	public String getSSCT() {
		return ssct;
	}
	public int getErrorCode() {
		return errorCode;
	}
	public String getErrorMsg() {
		return errorMsg;
	}
	public String getErrorUrl() {
		return errorUrl;
	}
	public String getBookName() {
		return bookName;
	}
	public String getAuthor() {
		return author;
	}
	public String getSSId() {
		return ssId;
	}
	public String getPublisher() {
		return publisher;
	}
	public String getPublishDate() {
		return publishDate;
	}
	public int getPages() {
		return pages;
	}
	public String getMediaType() {
		return mediaType;
	}
	public String getBookAuth() {
		return bookAuth;
	}
	public String getBookUrl() {
		return bookUrl;
	}
	public String getPdzUrl() {
		return pdzUrl;
	}
	public void setCertFilePath(String strCertFilePath) {
		this.certFilePath = strCertFilePath;
	}
	public void setServerAuth(String strServerAuth) {
		this.serverAuth = strServerAuth;
	}
	public void setSSRand(String strSSRand) {
		this.ssRand = strSSRand;
	}
	public void setUserAccount(int nUserAccount) {
		this.userAccount = nUserAccount;
	}
	public void setSSCT(String strSSCT) {
		this.ssct = strSSCT;
	}
	public void setErrorCode(int nErrorCode) {
		this.errorCode = nErrorCode;
	}
	public void setErrorMsg(String strErrorMsg) {
		this.errorMsg = strErrorMsg;
	}
	public void setErrorUrl(String strErrorUrl) {
		this.errorUrl = strErrorUrl;
	}
	public void setBookName(String strBookName) {
		this.bookName = strBookName;
	}
	public void setAuthor(String strAuthor) {
		this.author = strAuthor;
	}
	public void setSSId(String strSSId) {
		this.ssId = strSSId;
	}
	public void setPublisher(String strPublisher) {
		this.publisher = strPublisher;
	}
	public void setPublishDate(String strPublishDate) {
		this.publishDate = strPublishDate;
	}
	public void setPages(int nPages) {
		this.pages = nPages;
	}
	public void setMediaType(String strMediaType) {
		this.mediaType = strMediaType;
	}
	public void setBookAuth(String strBookAuth) {
		this.bookAuth = strBookAuth;
	}
	public void setBookUrl(String strBookUrl) {
		this.bookUrl = strBookUrl;
	}
	public void setPdzUrl(String strPdzUrl) {
		this.pdzUrl = strPdzUrl;
	}
	public int getStartPage() {
		return startPage;
	}
	public void setStartPage(int startPage) {
		this.startPage = startPage;
	}
}
