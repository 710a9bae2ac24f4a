/*
 * Runs a local SimpleWebServer over Wi-Fi that takes book files sent from a computer, and shows
 * the address, the connection state and the upload progress. The server starts from initData when
 * Wi-Fi is available. A connectivity receiver registered in onCreate restarts the server when
 * Wi-Fi returns and stops it when Wi-Fi drops. Server events arrive through the ServerListener
 * methods, and each one only posts a numbered message. mHandler then applies every view change and
 * keeps the running success and failure counts.
 */
package com.elnoren.bookshelf.wifi;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnoren.core.DefaultFragment;
import com.elnoren.core.Res;
import com.elnoren.dao.IBookDao;
import com.elnoren.dao.IShelfDao;
import com.elnoren.util.CommonUtil;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.io.IOException;

/**
 * Wifi传输页面
 */

public class WifiSendFragment extends DefaultFragment implements View.OnClickListener, ServerListener {

    /**
     * The activity, captured in onCreate. It is used for resources and the receiver, so it must be
     * set before onCreateView runs.
     */
    private Context mContext;
    private ImageView btnBack;
	private TextView tv_pc_input,tv_severAddress,tv_wifi_open_state,tv_wifi_name,tvSendState,tvSendTip;

    private CirceScaleView circeView;
	private ProgressBar uploadProBar;
    private SimpleWebServer server;
    private IntentFilter filter;
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private WebNetBroadcastReceiver mWebNetBroadcastReceiver = new WebNetBroadcastReceiver();

	/** 成功数量*/
	private int sendSuccessCount = 0;

	/** 失败数量*/
	private int sendFailCount = 0;


	/**
	 * Filled by field injection and passed, with uniqueId, to the server.
	 */
	@Inject
	private IBookDao bookDao;

	@Inject
	@Named("uniqueId")
	private String uniqueId;

	@Inject
	private IShelfDao bookShlefDao;
	private LinearLayout llWifi_connnect;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // 网络监听
        filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mContext.registerReceiver(mWebNetBroadcastReceiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with no parent means the XML layout params on the root view are not applied.
        View root = inflater.inflate(Res.getLayoutId(mContext, "wifi_send_fragment"), null);
        injectView(root);
        // initData may start the server, so it runs after the views are bound, because a start
        // failure writes to tv_pc_input.
        initData();
        setListener();
        return root;
    }

    /**
     *
     *	导入控件
     */
    private void injectView(View v) {
        btnBack=(ImageView) view(v,Res.getResourceId(mContext, "id", "btnBack"));
		tv_pc_input=(TextView) view(v,Res.getResourceId(mContext, "id", "tv_pc_input"));
		tv_severAddress=(TextView) view(v,Res.getResourceId(mContext, "id", "tv_severAddress"));
		tv_wifi_open_state=(TextView) view(v,Res.getResourceId(mContext, "id", "tv_wifi_open_state"));
		tv_wifi_name=(TextView) view(v,Res.getResourceId(mContext, "id", "tv_wifi_name"));
		tvSendState=(TextView) view(v,Res.getResourceId(mContext, "id", "tvSendState"));
		tvSendTip=(TextView) view(v,Res.getResourceId(mContext, "id", "tvSendTip"));
		uploadProBar=(ProgressBar) view(v,Res.getResourceId(mContext, "id", "upload_proBar"));

		llWifi_connnect=(LinearLayout) view(v,Res.getResourceId(mContext, "id", "llWifi_connnect"));
        circeView= (CirceScaleView)view(v,Res.getResourceId(mContext, "id", "circeView"));

    }

    private void setListener() {
        btnBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // View ids are looked up by resource name at run time, the same way injectView finds them.
        if (v.getId() == Res.getResourceId(mContext, "id", "btnBack")) {
            getActivity().finish();
        }
    }

    public void initData() {
         //设置网络是否开启
		if (CommonUtil.wifiAvailable(mContext)) {
            tv_pc_input.setText("正在获取地址..");
            // The server only starts while Wi-Fi is up; otherwise the receiver tries again when
            // connectivity returns.
            startSocketServer();

        } else {

            tv_pc_input.setText("");
            tv_wifi_open_state.setText("WIFI服务未开启");
        }
    }
    /**
     * 	开启服务
     */
    public void startSocketServer(){
        // Does nothing while a server object exists; Onstop and onDestroy clear the field so a
        // later call can build a new one.
        if (server == null) {
            if (server == null) {
                server = new SimpleWebServer(CommonUtil.getLocalIp(mContext), bookShlefDao, bookDao, this, uniqueId, mContext);
            }
            if (!server.isAlive()) {
                // An IOException while starting is shown to the user; any other exception is only
                // logged.
                try {
                    server.startServer();
                } catch (IOException e) {
                    e.printStackTrace();
                    tv_pc_input.setText("创建服务失败");
                } catch (Exception e) {
                    Log.e("server", e.toString());
                    e.printStackTrace();
                }
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the server and unregisters the receiver, which pairs with the registration in
        // onCreate.
        if (server != null) {
            server.stop();
            server = null;
        }
        mContext.unregisterReceiver(mWebNetBroadcastReceiver);
    }

    // 广播接受者，监听网络
    public class WebNetBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // When Wi-Fi is lost the server is stopped and message 7 updates the status text; when
            // Wi-Fi is present a start is tried if no live server is known.
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                if (CommonUtil.wifiAvailable(mContext)) {
                    if (server == null || !server.isAlive())
                        startSocketServer();
                } else {
                    if (server != null)
                        server.stop();
                    mHandler.sendEmptyMessage(7);
                }
            }
        }
    }

	public void OnServerShutDown() {

	}

	/**
	 * Codes used: 0 started (port in obj), 1 client connected, 2 transfer start, 3 file name, 4
	 * progress, 5 error, 6 finished, 7 Wi-Fi lost.
	 */
	public void Onstart(int port) {
		mHandler.obtainMessage(0, port).sendToTarget();
	}

	public void Onstop() {
        // Clearing the field lets the receiver or startSocketServer create a new server.
        server.removeServerListener();
        server = null;
	}

	public void OnCilentConnect() {
		mHandler.sendEmptyMessage(1);
	}

	public void OnSendBookProgress(long existLength, long totalLength) {
		// Byte counts are narrowed to int to fit arg1 and arg2.
		mHandler.obtainMessage(4, (int)existLength, (int)totalLength).sendToTarget();
	}

	public void OnSendBookError(Throwable error,String fileName) {
		mHandler.obtainMessage(5, fileName).sendToTarget();
	}

	public void OnSendBookStart(long totalLength) {
		mHandler.sendEmptyMessage(2);
	}

	public void OnSendBookFileName(String fileName) {
		mHandler.obtainMessage(3, fileName).sendToTarget();
	}

	public void OnSendBookFinish(String fileName) {
		mHandler.obtainMessage(6, fileName).sendToTarget();
	}

	@SuppressLint("HandlerLeak")
	private	Handler mHandler = new Handler () {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					int port = (Integer)msg.obj;
				    /** 开启成功 */
					/** 显示已连接的WI-FI名称 */
					StringBuilder  text=new StringBuilder();
					text.append("已连接WI-FI名称为");
					text.append(CommonUtil.getWifiName(mContext));
					tv_wifi_name.setText(text);
					tv_pc_input.setText(Res.getResourceId(mContext, "string", "pc_input"));
					// The address pairs the device IP with the port reported through Onstart.
					tv_severAddress.setText("http://" + CommonUtil.getLocalIp(mContext)+":"+port);
					break;
				case 1:
					/** 已经有计算机连入*/
					llWifi_connnect.setVisibility(View.VISIBLE);
					tvSendTip.setText(getString(Res.getResourceId(mContext, "string", "noclose")));
					tvSendState.setText(Res.getResourceId(mContext, "string", "wifi_connected"));
					break;
				case 2:
					circeView.reStart();
					uploadProBar.setVisibility(View.VISIBLE);
					// A maximum of 100 matches the percentage computed for message 4.
					uploadProBar.setMax(100);
					break;
				case 3:
					String fName = (String)msg.obj;
					tvSendState.setText(fName);
					break;
				case 4:
					int totalCount = msg.arg2;//总长度
					int exitCount = msg.arg1;//已读取
					// Example: 512 of 2048 bytes gives 25.0, shown as 25. The double cast avoids
					// integer division, which would give 0.
					double per = (exitCount/(double)totalCount)*100;//文件的百分比
					uploadProBar.setProgress((int)per);
					break;
				case 5:
					String fname1=(String)msg.obj;
					uploadProBar.setVisibility(View.INVISIBLE);
					circeView.stopAll();
					tvSendState.setText("传输失败"+fname1);
					sendFailCount = sendFailCount+1;
					// The counters grow for the fragment's lifetime, so the tip shows running
					// totals of successes and failures.
					tvSendTip.setText(getString(Res.getResourceId(mContext, "string", "wifi_send_over"), sendSuccessCount, sendFailCount));
					break;
				case 6:
					circeView.stopAll();
					uploadProBar.setVisibility(View.INVISIBLE);
					// Progress is reset to 0 for the next file.
					uploadProBar.setProgress(0);
					String fname =(String)msg.obj;
					tvSendState.setText("传输完成"+fname);
					sendSuccessCount = sendSuccessCount+1;
					tvSendTip.setText(getString(Res.getResourceId(mContext, "string", "wifi_send_over"), sendSuccessCount, sendFailCount));
					break;
				case 7:
					tv_wifi_open_state.setText("WIFI服务已关闭");
					tv_severAddress.setText("网络连接异常");
					break;
				default:
					break;
			}
		}
	};

}
