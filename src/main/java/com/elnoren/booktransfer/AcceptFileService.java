/*
 * Runs a background service that receives books from other devices over Bluetooth RFCOMM and a
 * Wi-Fi TCP server, and answers Wi-Fi multicast probes with a display name. Every incoming
 * connection starts with an int command. Command 2 creates a FileNotification that reads the
 * book's metadata and is kept in a shared list. Commands 3, 4 and 5 look that entry up by the
 * book's ssid to receive the cover, finish or cancel, then drop it from the list. onCreate builds
 * the receiver and the Bluetooth listener, onHandleIntent registers the receiver and starts the
 * Wi-Fi listeners, onStart with op 15 starts the file body for a listed book, and onDestroy tears
 * it all down.
 */
package com.elnoren.booktransfer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.elnoren.document.Book;
import com.elnoren.reader.util.UsersUtil;
import com.elnoren.util.CommonUtil;
import com.google.inject.Inject;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

import roboguice.service.RoboIntentService;

public class AcceptFileService extends RoboIntentService {
	private static final String TAG = "AcceptFileService";
	
	/**
	 * TCP server on port 20386, created inside WifiListenerTimerTask; when it is null or closed,
	 * createWifiListener schedules a new one.
	 */
	private ServerSocket fileServerSocket;
	private Timer timer;
	
	/**
	 * Loop condition for both accept loops, cleared only in onDestroy; it is checked only between
	 * accepts, so a blocked accept ends when its server socket is closed.
	 */
	private boolean serviceRun = true;
	
	private BluetoothAdapter ba;
	private BluetoothServerSocket btServerSocket;
	private BroadcastReceiver bcr;
	
	private Thread bluetoothListener;
	private WifiManager wifiManager;
	
	/**
	 * Kept after closing so createWifiListener can see isClosed and start a fresh multicast
	 * listener.
	 */
	private MulticastSocket multicastSocket;
	private Timer timerUdp;
	
	/**
	 * Used only as the monitor that onHandleIntent waits on.
	 */
	private Boolean wifiServiceRun = true;
	
	/**
	 * Pending receptions, matched by Book.ssid. Entries are added on command 2 and removed on 3, 4
	 * or 5. A Vector is used because listener threads, timer threads and the receiver all reach
	 * it.
	 */
	private List<FileNotification> list_fnf;
	
	@Inject private BookInfoUtil bookInfoUtil;
	
	public AcceptFileService() {
		this("AcceptFileService");
	}

	public AcceptFileService(String name) {
		super(name);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "onCreate...");
		list_fnf = new Vector<FileNotification>();
		ba = BluetoothAdapter.getDefaultAdapter();
		// With no adapter, or with Bluetooth off, listening waits for the ACTION_STATE_CHANGED
		// broadcast handled below.
		if(ba != null && ba.isEnabled()){
			startBluetoothListener();
		}
		// Built here but registered in onHandleIntent, which also supplies the wifiManager that
		// the Wi-Fi branch needs.
		bcr = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				Log.d(TAG,"action:"+action);
				if("com.elnoren.acceptcontrol".equals(action)){
					Bundle myBundle = intent.getExtras();
					final int op = myBundle.getInt("op",-1);
					String ssid = myBundle.getString("ssid");
					// The ssid extra names the book; if no entry matches, the broadcast does
					// nothing.
					final FileNotification fnf = getFileNotificationByBookId(ssid);
					if(fnf != null){
						// Runs on its own thread so onReceive returns without waiting for the
						// cancel and the socket close.
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								if(op == 11){//取消接收
									fnf.cancelAccept();
									fnf.closeSocket();
								}
							}
						}).start();
					}
				}else if(BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)){
					// Reads the adapter state directly. The transitional turning-on and
					// turning-off states match neither branch and are ignored.
					int btState = ba.getState();
					if(btState == BluetoothAdapter.STATE_ON){//启动监听
						startBluetoothListener();
					}else if(btState == BluetoothAdapter.STATE_OFF){//关闭监听
						stopBluetoothListener();
					}
				}else if(WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action) || WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)){
					// createWifiListener skips sockets that are still open, so repeated Wi-Fi
					// broadcasts do not start duplicate servers.
					if(isWifiUsable()){//create wifi listener
						createWifiListener();
					}
				}
			}
			
		};
	}
	/**
	 * Wi-Fi counts as usable only when it is enabled and associated, which the code takes as a
	 * non-null BSSID.
	 */
	private boolean isWifiUsable() {
		WifiInfo mWifiInfo = wifiManager.getConnectionInfo();
		return wifiManager.isWifiEnabled() && (mWifiInfo != null && mWifiInfo.getBSSID() != null);
	}

	/**
	 * Linear scan that returns the first entry whose Book.ssid equals the argument, with null
	 * matching null. Entries whose Book is still null, because their metadata has not been read
	 * yet, are skipped.
	 */
	private FileNotification getFileNotificationByBookId(String ssid) {
		FileNotification fnf = null;
		for(Iterator<FileNotification> iterator = list_fnf.iterator();iterator.hasNext();){
			FileNotification item = iterator.next();
			Book book = item.getmBook();
			if(book == null){
				continue;
			}
			if(ssid == null ? book.ssid == null : ssid.equals(book.ssid)){
				fnf = item;
				break;
			}
		}
		return fnf;
	}
	
	@Override
	public void onRebind(Intent intent) {
		Log.d(TAG, "onRebind...");
		super.onRebind(intent);
	}
	@Override
	protected void onHandleIntent(Intent intent) {
		Log.d(TAG, "onHandleIntent...");
		
		// Assigned here rather than in onCreate, so isWifiUsable and isLocalAddress depend on this
		// method having run.
		wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		
		IntentFilter itf = new IntentFilter();
		itf.addAction("com.elnoren.acceptcontrol");
		itf.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		itf.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		itf.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		
		this.registerReceiver(bcr, itf);
		createWifiListener();
		// Keeps onHandleIntent from returning. IntentService stops itself once its queue drains,
		// which would tear down the listeners.
		synchronized (wifiServiceRun) {
			try {
				wifiServiceRun.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	@Override
	public void setIntentRedelivery(boolean enabled) {
		Log.d(TAG, "setIntentRedelivery...");
		super.setIntentRedelivery(enabled);
	}
	@Override
	public void onStart(Intent intent, int startId) {
		Log.d(TAG, "onStart...");
		super.onStart(intent, startId);
		Bundle myBundle = intent.getExtras();
		if(myBundle == null){
			return ;
		}
		int op = myBundle.getInt("op",-1);
		// Op 15 only has an effect if a command-2 entry for the same ssid is already in list_fnf.
		if(op == 15){//准备接收
			Book book = (Book)myBundle.getSerializable("book");
			acceptBook(book);
		}
	}
	
	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy...");
		// Cleared before the sockets are closed, so the accept loops stop instead of trying to
		// accept again.
		serviceRun = false;
		unregisterReceiver(bcr);
		stopBluetoothListener();
		stopWifiListener();
		closeMulticastSocket();
		super.onDestroy();
	}
	@Override
	public IBinder onBind(Intent intent) {
		Log.d(TAG, "onBind...");
		return super.onBind(intent);
	}
	/**
	 * Returns the "username" field of the current user's JSON when it is not blank after trimming.
	 * The name itself is returned untrimmed. It returns null when the JSON fails to parse or the
	 * name is blank, for example "  ".
	 */
	private String getUserName(){
		String userName = null;
		String strCurUserJson = UsersUtil.getCurUserInfo();
		JSONObject userInfoObject = null;
		try {
			userInfoObject = new JSONObject(strCurUserJson);
		} catch (Exception e) {}
		if(userInfoObject != null){
			userName =  userInfoObject.optString("username");
			if(userName != null && !("".equals(userName.trim()))){
				Log.d(TAG, "userName:"+userName);
			}else{
				userName = null;
			}
		}
		return userName;
	}
	
	private String getDevName(){
		String devName = null;
		// Joins the device model and build ID with a hyphen. returnUserName uses it when there is
		// no user name.
		devName = Build.MODEL+"-"+Build.ID;
		return devName;
	}
	
	private void startBluetoothListener(){
		bluetoothListener = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// hidden API: listen for RFCOMM on a fixed channel
					Method listenMethod = ba.getClass().getMethod("listenUsingRfcommOn",new Class[]{int.class});
					Object[] paramObjs = new Object[1];
					paramObjs[0] = 26;
					btServerSocket = (BluetoothServerSocket)listenMethod.invoke(ba, paramObjs);
					while(serviceRun){
						Log.d(TAG, "bss.accept();");
						// Blocks until a peer connects. Closing btServerSocket in
						// stopBluetoothListener makes this throw, which ends the thread through
						// the outer catch.
						BluetoothSocket bs = btServerSocket.accept();
						Log.d(TAG, "bss.accept .........");
						try {
						DataInputStream dis = new DataInputStream(bs.getInputStream());
						int cmd = dis.readInt();
						switch (cmd) {
						//接收书籍信息
						case 2:
							// The new entry takes over the socket. Metadata is read on a separate
							// thread so this loop can return to accept at once.
							final FileNotification fnf = new FileNotification(bookInfoUtil,bs,AcceptFileService.this);
							new Thread(new Runnable() {
								@Override
								public void run() {
									Log.d(TAG, "fnf.acceptBookMsg();......");
									fnf.acceptBookMsg();
								}
							}).start();
							list_fnf.add(fnf);
							break;
						//接收封面
						case 3:
							// The cover is read on the listener thread itself, so other Bluetooth
							// connections wait until it is done.
							String ssid = dis.readUTF();
							FileNotification fnf2 = getFileNotificationByBookId(ssid);
							if(fnf2 == null){
								bs.close();
								break;
							}
							// The cover comes over a new connection, so the entry is rebound to
							// this socket before reading.
							fnf2.initConn(bs);
							fnf2.acceptBookCover();
							list_fnf.remove(fnf2);
							break;
						//接收结束
						case 4:
							String bookId = dis.readUTF();
							FileNotification fnf3 = getFileNotificationByBookId(bookId);
							if(fnf3 == null){
								break;
							}
							fnf3.acceptOver();
							list_fnf.remove(fnf3);
							break;
						//取消接收
						case 5:
							String bookId2 = dis.readUTF();
							FileNotification fnf4 = getFileNotificationByBookId(bookId2);
							if(fnf4 == null){
								bs.close();
								break;
							}
							fnf4.cancelAccept();
							list_fnf.remove(fnf4);
							bs.close();
							break;
						}
						} catch (IOException e) {
							e.printStackTrace();
							IOUtils.closeQuietly(bs);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		bluetoothListener.start();
	}
	
	private void stopBluetoothListener(){
		// An interrupt alone does not unblock accept; closing the server socket below is what
		// stops the loop.
		if(bluetoothListener != null && !bluetoothListener.isInterrupted()){
			Log.d(TAG, "stopBluetoothListener..");
			bluetoothListener.interrupt();
		}
		if(btServerSocket != null){
			try {
				btServerSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void createWifiListener(){
		// Each listener is recreated only when it is missing or closed. The multicast listener
		// starts after 3000 ms and the TCP server after 300 ms, each on its own timer thread
		// because both block.
		if(this.multicastSocket == null || this.multicastSocket.isClosed()){
			if(timerUdp != null){
				timerUdp.cancel();
			}
			timerUdp = new Timer();
			timerUdp.schedule(new TimerTask() {
				@Override
				public void run() {
					createWifiUdpListener();
				}
			}, 3000);
		}
		if(fileServerSocket == null || fileServerSocket.isClosed()){
			if(timer != null){
				timer.cancel();
			}
			timer = new Timer();
			timer.schedule(new WifiListenerTimerTask(), 300);
		}
	}
	private class WifiListenerTimerTask extends TimerTask{

		@Override
		public void run() {
			try {
				fileServerSocket = new ServerSocket(20386);
				Log.d(TAG, "start wifi listener!");
				while(serviceRun){
					Socket socket = fileServerSocket.accept();
					try {
					// A 6-second read timeout means a silent peer makes readInt throw an
					// IOException, and that connection is then closed below.
					socket.setSoTimeout(6*1000);
					DataInputStream dis = new DataInputStream(socket.getInputStream());
					int cmd = dis.readInt();
					Log.d(TAG, "cmd:"+cmd);
					// Same command dispatch as the Bluetooth listener: 2 creates an entry, 3 reads
					// the cover, 4 finishes, 5 cancels.
					switch (cmd) {
					//接收书籍信息
					case 2:
						final FileNotification fnf = new FileNotification(bookInfoUtil,socket,AcceptFileService.this);
						new Thread(new Runnable() {
							@Override
							public void run() {
								fnf.acceptBookMsg();
							}
						}).start();
						list_fnf.add(fnf);
						break;
					//接收封面
					case 3:
						String ssid = dis.readUTF();
						FileNotification fnf2 = getFileNotificationByBookId(ssid);
						if(fnf2 == null){
							socket.close();
							break;
						}
						fnf2.initConn(socket);
						fnf2.acceptBookCover();
						list_fnf.remove(fnf2);
						break;
					//接收结束
					case 4:
						String bookId = dis.readUTF();
						FileNotification fnf3 = getFileNotificationByBookId(bookId);
						if(fnf3 == null){
							break;
						}
						fnf3.acceptOver();
						list_fnf.remove(fnf3);
						break;
					//取消接收
					case 5:
						String bookId2 = dis.readUTF();
						FileNotification fnf4 = getFileNotificationByBookId(bookId2);
						if(fnf4 == null){
							socket.close();
							break;
						}
						fnf4.cancelAccept();
						list_fnf.remove(fnf4);
						socket.close();
						break;
					}
					} catch (IOException e) {
						e.printStackTrace();
						IOUtils.closeQuietly(socket);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	private void createWifiUdpListener(){
		try{
			InetAddress addr = InetAddress.getByName("224.0.0.122");
			multicastSocket = new MulticastSocket(20453);
			multicastSocket.joinGroup(addr);
			// The packet content is never read; only the sender's address is used.
			byte[] b = new byte[200];
			final DatagramPacket dp = new DatagramPacket(b, b.length);
			// Leaves only by an IOException, for example when closeMulticastSocket closes the
			// socket; finally then leaves the group.
			while(true){
				multicastSocket.receive(dp);
				final InetAddress ia = dp.getAddress();
				if(!isLocalAddress(ia)){//ignore own packets
					new Thread(new Runnable() {
						@Override
						public void run() {//返回一个名字给接收端。
							returnUserName(ia);
						}
					}).start();
				}
			}
		} catch (IOException e) {
			Log.e(TAG, "createWifiUdpListener error!", e);
		} finally {
			closeMulticastSocket();
		}
	}
	/**
	 * The socket is closed even if leaving the group fails.
	 */
	private void closeMulticastSocket(){
		InetAddress addr = null;
		try {
			addr = InetAddress.getByName("224.0.0.122");
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		if(multicastSocket != null){
			try {
				multicastSocket.leaveGroup(addr);
			} catch (IOException e) {
				e.printStackTrace();
			}
			multicastSocket.close();
		}
	}
	private void returnUserName(InetAddress address){
		Socket socket = null;
		DataOutputStream dos = null;
		try {
			Log.d(TAG, "returnUserName:"+address.toString());
			// Replies with a TCP connection to the sender on port 20389 that carries a single
			// writeUTF string: the user name, or the device name if there is none.
			socket = new Socket(address,20389);
			dos = new DataOutputStream(socket.getOutputStream());
			String userName = getUserName();
			if(userName == null){
				userName = getDevName();
			}
			dos.writeUTF(userName);
			
		} catch (IOException e) {
			e.printStackTrace();
		} finally{
			if(dos != null){
				try {
					dos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(socket != null){
				try {
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	//用于终止wifiListener
	private void stopWifiListener(){
		if(fileServerSocket != null){
			try {
				fileServerSocket.close();
				// Set to null so the next createWifiListener call schedules a new server.
				fileServerSocket = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if(timer != null){
			timer.cancel();
			timer = null;
		}
	}
	private boolean isLocalAddress(final InetAddress address){
		// Converts the DHCP int address to text with CommonUtil.getIpAdress and compares it to the
		// sender. The result is false if the lookup fails.
		DhcpInfo di = wifiManager.getDhcpInfo();
		boolean flag = false;
		String ipAddress = CommonUtil.getIpAdress(di.ipAddress);
		InetAddress localAddress;
		try {
			localAddress = InetAddress.getByName(ipAddress);
			flag = localAddress.equals(address);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		return flag;
	}
	/**
	 * 准备接收book
	 * 
	 * */
	private void acceptBook(Book book){
		// If no command-2 entry matches the book's ssid, nothing starts.
		Log.d(TAG, "book:"+book.ssid+";"+book.title);
		String bookId = book.ssid;
		final FileNotification fnf = getFileNotificationByBookId(bookId);
		if(fnf != null){
			new Thread(new Runnable() {
				@Override
				public void run() {
					fnf.acceptBookFile();
				}
			}).start();
		}
	}

}
