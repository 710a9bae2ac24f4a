/*
 * Builds one shared HTTP client over a pooled, thread-safe connection manager and one thread pool,
 * then binds both, along with several interface-to-implementation pairs, for Guice injection.
 * configure() stores the client and pool in static fields, so each run replaces the previous
 * instances. onTerminate() later reads those same fields to shut both down, and it does nothing
 * for a field that configure() never set.
 */
package com.elnoren.http;

import com.elnoren.core.HttpAsyncClient;
import com.elnoren.core.RESTFileCache;
import com.elnoren.core.RESTFileCacheImpl;
import com.elnoren.core.SetupTask;
import com.elnoren.core.util.HBRunnable;
import com.elnoren.util.ConstantModule;
import com.google.inject.AbstractModule;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpModule extends AbstractModule {
	/**
	 * Set by configure and read by onTerminate, which shuts down its connection manager.
	 */
	private static HttpClient httpClient;
	/**
	 * Bound as both ExecutorService and Executor, so every injection point shares this one pool.
	 */
	public static ExecutorService executorService;
	
	/**
	 * Values are milliseconds, so 1000*30 is 30 seconds; configure applies only the two DEFAULT
	 * values to the shared client.
	 */
	public static final int DEFAULT_CONNECTION_TIMEOUT = 1000*30;		//默认连接超时时间
	public static final int DEFAULT_SO_TIMEOUT = 1000*30;		//默认数据接收时间
	public static final int OPDS_CONNECTION_TIMEOUT = 1000*60;		//默认连接超时时间
	public static final int OPDS_SO_TIMEOUT = 1000*90;		//默认数据接收时间

	@Override
	protected void configure() {
		//-----Create connection manager-----
		HttpParams params = new BasicHttpParams();
		/* 连接池最大并发连接数 */
		ConnManagerParams.setMaxTotalConnections(params, 64);
		/* 单路由最大并发数 */
		ConnManagerParams.setMaxConnectionsPerRoute
			(params, new ConnPerRouteBean(32));
		// Cookie handling and the user agent apply to every request made through the shared
		// client.
		HttpClientParams.setCookiePolicy(params, CookiePolicy.BROWSER_COMPATIBILITY);
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setUserAgent(params, ConstantModule.USER_AGENT);
		/* 缓冲区大小 */
		HttpConnectionParams.setSocketBufferSize(params, 8192);
		/* 连接超时 */
		HttpConnectionParams.setConnectionTimeout(params, DEFAULT_CONNECTION_TIMEOUT);
		/* 最大关闭延迟 */
		HttpConnectionParams.setLinger(params, 8000);
		/* 最大数据延迟（每隔多长时间检查退出） */
		HttpConnectionParams.setSoTimeout(params, DEFAULT_SO_TIMEOUT);

		// Registering default ports lets the connection manager open a plain socket on 80 or an
		// SSL socket on 443 when a URI gives no port.
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register
			(new Scheme("http", 
				PlainSocketFactory.getSocketFactory(), 80));
		schemeRegistry.register
			(new Scheme("https", 
				SSLSocketFactory.getSocketFactory(), 443));

		// A thread-safe manager is needed because the single client is used from many pool
		// threads; it allows at most 64 pooled connections in all and 32 per route.
		ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager
			(params, schemeRegistry);
				
		httpClient = new DefaultHttpClient(cm, params);
		// The pool has no core threads, at most 256 threads, and a 300000 ms (five minute) idle
		// keep-alive. A SynchronousQueue holds no tasks, so each submission goes to an idle thread
		// or starts a new one. Once 256 threads are busy, the default rejection policy throws
		// RejectedExecutionException.
		executorService = new ThreadPoolExecutor
			(0
			, 256
			, 300000, TimeUnit.MILLISECONDS
			, new SynchronousQueue<Runnable>()
			, new ThreadFactory()
			{
				// Each thread goes into a new group with this name. An HBRunnable supplies its own
				// daemon flag and priority, and any other runnable gets a daemon thread at normal
				// priority.
				public Thread newThread(Runnable r)
				{
					Thread t = new Thread(new ThreadGroup("ssreader-thread-pool"), r);
					if(r instanceof HBRunnable){
						HBRunnable hbr = (HBRunnable)r;
						t.setDaemon(hbr.isDaemon());
						t.setPriority(hbr.getPriority());
					}
					else {
						t.setDaemon(true);
						t.setPriority(Thread.NORM_PRIORITY);
					}
					return t;
				}
			});
		bind(ExecutorService.class).toInstance(executorService);
		bind(Executor.class).toInstance(executorService);
		// Other types depend on these bindings; HttpAsyncClient and RESTFileCache resolve to their
		// Impl classes.
		bind(HttpAsyncClientProvider.class);
		bind(HttpAsyncClient.class).to(HttpAsyncClientImpl.class);
		bind(RESTFileCache.class).to(RESTFileCacheImpl.class);
		bind(HttpClient.class).toInstance(httpClient);
		
		
		bind(SetupTask.class);
	}

	/**
	 * shutdown lets tasks already running finish but accepts no new ones, while closing the
	 * connection manager releases pooled connections.
	 */
	public static void onTerminate() 
	{
		if(executorService != null)
			executorService.shutdown();
		if(httpClient != null)
			httpClient.getConnectionManager().shutdown();
	}
}
