/*
 * Turns a book protocol string into an XML POST request, sends it through an HttpAsyncClient, and
 * converts the reply into a PathResponse handed to a PathRequestCallback. request() sends
 * asynchronously, while blockRequest() waits on a Future and runs the same HttpCallback on the
 * caller's thread. setClient() must be called before either, and the injected URICreator supplies
 * the target URI and the charset. When the protocol contains "ssid=" after its first character,
 * the body is read up to Content-Length. On status 200 it is passed through Security.DecodeData,
 * then parsed with SAX. Any other protocol gets a locally built PathResponse with no body parsed.
 */
package com.elnoren.pathserver;

import android.util.Log;

import com.elnoren.core.HttpAsyncClient;
import com.elnoren.core.util.StringUtil;
import com.elnoren.util.ConstantModule;
import com.elnoren.util.Security;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

@Singleton
public class AsynPathRequest
{
	public static final String TAG = "AsynPathRequest";
	public static final String REQUEST_TYPE_OPEN = "Open";
	public static final String REQUEST_TYPE_DOWNLOAD = "DownLoad";
	/**
	 * genPostData indexes this array with the usestyle value: 0 gives an empty Operation, 1 gives
	 * "Open" and 2 gives "DownLoad". Any other value throws ArrayIndexOutOfBoundsException.
	 */
	public static final String[] REQUEST_TYPES = {"", REQUEST_TYPE_OPEN, REQUEST_TYPE_DOWNLOAD};
	
	/**
	 * makeupHttpRequest picks PAGES when usestyle is 1 and SINGLE otherwise.
	 */
	public static final int DOWNLOAD_TYPE_PAGES = 0;
	public static final int DOWNLOAD_TYPE_SINGLE = 1;
	
	public interface PathRequestCallback
	{
		/**
		 * The callback can receive a response together with an exception: a non-200 reply whose
		 * body still parsed arrives with both.
		 */
		void callback(String bookProtocol, PathResponse  response, AsynPathRequest asynPathRequest, IOException e);
	}
	
	/**
	 * The charset is used to read the URI query, encode the POST body and decode a status-200
	 * reply.
	 */
	public interface URICreator
	{
		URI createPathURI(String resourcePath);
		String charset();
	}
	
	class HttpCallback implements HttpAsyncClient.CompletedCallback
	{
		String bookProtocol;
		PathRequestCallback callback;
		
		HttpCallback(String bookProtocol, PathRequestCallback callback)
		{
			Log.v("AsynPathRequest", "HttpCallback");
			this.bookProtocol = bookProtocol;
			this.callback = callback;
		}
		
		/**
		 * Runs either on the async client's callback or directly from blockRequest. IOExceptions
		 * from reading or parsing the body propagate to the caller instead of reaching the
		 * callback.
		 */
		public void callback(HttpUriRequest request, HttpResponse response, Object attachment, IOException e) throws IOException
		{
			Log.v("AsynPathRequest", "callback PathRequestCallback callback.callback");
			if(e != null)
			{
				callback.callback(bookProtocol, null, AsynPathRequest.this, e);
				return;
			}
			StatusLine sl = response.getStatusLine();
			HttpEntity entity = response.getEntity();
			PathResponse pr = null;
			// getContentLength returns -1 when the length is unknown, and the "ssid=" branch
			// rejects that before reading.
			int length = (int)entity.getContentLength();//ssrand
			// indexOf must be greater than 0, so a protocol that begins with "ssid=" takes the
			// local branch.
			if(bookProtocol.indexOf("ssid=") > 0)
			{
				if(length < 0)
				{
					callback.callback(bookProtocol, null, AsynPathRequest.this, new IOException("The server is unservicable!"));
					return;
				}
				InputStream inputStream = entity.getContent();
				ByteArrayOutputStream resOut = new ByteArrayOutputStream();
				byte[] readBuf = new byte[8192];
				int l = 0;
				// Reads at most length bytes, 8192 at a time. For example, a length of 20000 reads
				// 8192, 8192 and then 3616 bytes. An early end of stream stops the loop with l
				// below length.
				while (l < length)
				{
					int k = inputStream.read(readBuf, 0, Math.min(readBuf.length, length - l));
					if(k == -1) break;
					resOut.write(readBuf, 0, k);
					l+=k;
				}
				byte[] resByte = resOut.toByteArray();//ssrand
				// Consuming the entity releases the connection back to the pool before parsing
				// starts.
				entity.consumeContent();
				byte[] xml = null;
				if(sl.getStatusCode()==200)
				{
					xml = new Security().DecodeData(resByte, l);
					// A short read or a null decode result is reported with both counts, for
					// example "(Server:20000,Client:12000)".
					if((xml != null) && (l == length))//ssrand
					{
						try
						{
							// If parsing throws a parser or SAX exception, it is only logged, and
							// the final callback gets a null response with no exception.
							pr = xmlToObject(new InputStreamReader(new ByteArrayInputStream(xml), creator.charset()));
							pr.setServerAuth(getHeader("ServerAuth", response));
							pr.setSSRand(getHeader("ssrand", response));//ssrand
							int userAccount = 0;
							String uact = getHeader("uact", response);
							// getHeader returns "" for a missing header, which leaves the account
							// at 0; a non-numeric value throws NumberFormatException.
							if(uact != null && uact.length() > 0)
								userAccount = Integer.parseInt(uact);
							pr.setUserAccount(userAccount);
							pr.setSSCT(getHeader("SSCT", response));
//1.解码
//2.对比实际取到长度(l)和服务端长度(length)和xml是否有数据(xml != null)
						} catch (ParserConfigurationException e1)
						{Log.e(TAG, e1.getMessage(), e1);
						} catch (SAXException e1)
						{Log.e(TAG, e1.getMessage(), e1);
						}
						
					}
					else//ssrand
					{
						callback.callback(bookProtocol, null, AsynPathRequest.this, new IOException("Parses xml data error.(Server:" + length +",Client:" + l + ")"));///ssrand
						return;
					}
				}
				else
				{
					try
					{
						// A non-200 body is parsed as UTF-8 without decoding, then reported below
						// with its status code.
						pr = xmlToObject(new InputStreamReader(new ByteArrayInputStream(resByte), "utf-8"));
					} catch (ParserConfigurationException e1)
					{Log.e(TAG, e1.getMessage(), e1);
					} catch (SAXException e1)
					{Log.e(TAG, e1.getMessage(), e1);
					}
				}
				if(sl.getStatusCode()!=200)
				{
					callback.callback(bookProtocol, pr, AsynPathRequest.this, new IOException("(" + sl.getStatusCode() + ")The server is unservicable!"));
					return;
				}
			}
			else
			{
				// No request body is read here, and the ssid is the absolute hash of the protocol
				// string.
				pr = new PathResponse();
				pr.setBookUrl(bookProtocol);
				pr.setSSId(String.valueOf(Math.abs(bookProtocol.hashCode())));
			}
			// e is null at this point, because a non-null e returned at the start.
			callback.callback(bookProtocol, pr, AsynPathRequest.this, e);
		}
	}
	
	@Inject
	private URICreator creator;
	/**
	 * Not injected; it must be set through setClient before request or blockRequest is called.
	 */
	private HttpAsyncClient client;
	/**
	 * Both are written into the POST XML unchanged, and a null value becomes the text "null".
	 */
	private String userName, uniqueId;
	
	public AsynPathRequest setClient(HttpAsyncClient client)
	{
		this.client = client;
		return this;
	}
	
	public void setUserName(String userName)
	{
		this.userName = userName;
	}
	public void setUniqueId(String did){
		this.uniqueId = did;
	}
	
	public void request(String bookProtocol, PathRequestCallback callback)
	{
		Log.v(TAG, "request");
		if(!client.isReady())
		{
			// When the client is not ready, no request is sent and the callback runs at once on
			// the caller's thread.
			callback.callback(bookProtocol, null, this, new IOException("Can't connect HttpAsyncService!"));
			return;
		}
		HttpUriRequest httpRequest = makeupHttpRequest(bookProtocol, this.creator);
		client.execute(httpRequest, new HttpCallback(bookProtocol, callback));
	}
	
	/**
	 * Waits for the response on the caller's thread and runs the callback there. Execution
	 * failures that are not IOExceptions are logged and passed on as an IOException.
	 */
	public void blockRequest(String bookProtocol, PathRequestCallback callback)
	{
		Log.v(TAG, "blockRequest");
		HttpUriRequest httpRequest = makeupHttpRequest(bookProtocol, this.creator);
		Future<HttpResponse> f = client.execute(httpRequest);
		HttpCallback httpCallback = new HttpCallback(bookProtocol, callback);
		IOException ioe = null;
		HttpResponse httpResponse = null;
		try
		{
			// Blocks until the async client completes the request.
			httpResponse = f.get();
		} catch (ExecutionException e)
		{
			Throwable cause = e.getCause();
			if(cause instanceof IOException)
			{
				ioe = (IOException) cause;
			}
			else
			{
				Log.e(TAG, "", e);
				ioe = new IOException(String.valueOf(cause));
			}
		} catch (InterruptedException e)
		{
			Log.e(TAG, "", e);
			ioe = new IOException("Request interrupted");
		}
		try
		{
			// httpResponse is null only when ioe is set, so the callback takes its error branch.
			httpCallback.callback(httpRequest, httpResponse, null, ioe);
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns "" rather than null when the header is absent.
	 */
	private String getHeader(String headerFiled, HttpResponse response)
	{
		Log.v(TAG, "--------getHeader");
		String header = "";
///////ssrand
		Header value = response.getFirstHeader(headerFiled);
		if(value != null)
			header = value.getValue();
///////ssrand end
		return header;
	}

	protected HttpUriRequest makeupHttpRequest(String bookProtocol, URICreator creator)
	{
		Log.v(TAG, "--------makeupHttpRequest");
		URI pathURI = creator.createPathURI(bookProtocol);
		// Known query parameters are copied out, and a repeated name keeps its last value.
		List <NameValuePair> params = URLEncodedUtils.parse(pathURI, creator.charset());
		int ssid = 0;
		// Without a usestyle parameter the request uses "DownLoad" and DOWNLOAD_TYPE_SINGLE.
		int usestyle = 2;
		String ua = "";
		String dun = "";
		String reqBookType = "";
		boolean f = false;
		for(NameValuePair nvp : params){
			if(nvp.getName().equals("ssid")){
				f = true;
				ssid = StringUtil.parseInt(nvp.getValue());
			}else if(nvp.getName().equals("usestyle")){
				usestyle = StringUtil.parseInt(nvp.getValue());
			}else if(nvp.getName().equals("ua")){
				ua = nvp.getValue();
			}else if(nvp.getName().equals("dun")){
				dun = nvp.getValue();
			}else if(nvp.getName().equals("req_book_type")){
				reqBookType = nvp.getValue();
			}
		}
		// With no ssid parameter, the ssid comes from the protocol's hash and the target becomes
		// the protocol itself. If the protocol is not a valid URI, the creator's URI is kept.
		if(!f){
			ssid = Math.abs(bookProtocol.hashCode());
			try
			{
				pathURI = new URI(bookProtocol);
			} catch (URISyntaxException e1)
			{
				e1.printStackTrace();
			}
		}
		// A zero ssid, whether parsed from the parameter or hashed, aborts before any network
		// call.
		if(ssid == 0) throw new IllegalArgumentException();
		String postXml = genPostData(userName, ssid, usestyle, uniqueId, ua, 
				(usestyle==1?DOWNLOAD_TYPE_PAGES:DOWNLOAD_TYPE_SINGLE),
				dun, reqBookType);
		String url = pathURI.toString();
		try
		{
			pathURI = new URI(url);
			Log.d("bookurlpath", url);
		} catch (URISyntaxException e)
		{
			e.printStackTrace();
		}
		HttpPost post = new HttpPost(pathURI);
		StringEntity entity = null;
		try
		{
			entity = new StringEntity(postXml, creator.charset());
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		// The Content-Type and Content-Encoding headers tell the server how the body was encoded.
		entity.setContentType("text/xml");
		entity.setContentEncoding(creator.charset());
		post.setEntity(entity);
		return post;
	}

	/**
	 * 利用xml服务提供的传输格式生成数据包
	 */
	private String genPostData(String userName, int ssid, int nType, String HddKey, String ua, int dlType, String dun, String reqBookType)
	{
		Log.v(TAG, "--------genPostData");
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"GB2312\"?>")
		  .append("<Request>")
		  .append("<SSID>").append(ssid).append("</SSID>")
		  .append("<UserInfo Account=\"2\"").append(" name=\"").append(userName).append("\"")
		  .append(" HddKey=\"").append(HddKey).append("\"").append("/>")
		  .append("<Operation>").append(REQUEST_TYPES[nType]).append("</Operation>")
		  .append("<ResVer>0</ResVer>")
		  .append("<ServerKey></ServerKey>")
		  .append("<AppVer>").append(ConstantModule.USER_AGENT).append("</AppVer>")
		  .append("<UrlAuth></UrlAuth>")
		  .append("<url-params>")
		  .append("<p name=\"ssid\" value=\"").append(ssid).append("\"/>")
		  .append("<p name=\"bed\" value=\"2010-12-18\"/>")
		  .append("<p name=\"ua\" value=\"").append(ua).append("\"/>")
		  .append("<p name=\"dun\" value=\"").append(dun).append("\"/>")
		  .append("<p name=\"username\" value=\"").append(userName).append("\"/>")
		  .append("<p name=\"ipad_req_type\" value=\"").append(nType).append("\"/>")
		  .append("<p name=\"req_book_type\" value=\"").append(reqBookType).append("\"/>")
		  .append("</url-params>")
		  .append("<ulib-info membertype=\"\" expdate=\"\" authcode=\"\"/>")
		  .append("</Request>");
		return sb.toString();
	}

	/**
	 * The parser is namespace aware, and the external-entity features are switched off where the
	 * parser supports them; an unsupported feature is ignored. The handler collects the
	 * PathResponse, and the reader is closed in finally even when parsing fails.
	 */
	private PathResponse xmlToObject(Reader istream) throws ParserConfigurationException, SAXException, IOException
	{
		try
		{
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// keep the parser from loading external entities
			try
			{
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException ignored)
			{
			}
			pathResponseXmlHandler resHandler = new pathResponseXmlHandler();
			xr.setContentHandler(resHandler);
			InputSource is = new InputSource (istream);
			xr.parse(is);
			return resHandler.getPathResponse();
		}
		finally
		{
			if(istream != null)
				istream.close();
		}
	}
}
