/*
 * Runs one HTTP GET per start call on a new background thread, reads the whole body into a string
 * and passes the outcome back through a Handler to the thread that created the object. There,
 * subclasses receive doNetSucced or doNetFaild. start stores the URL, clears the cancel flag and
 * spawns a thread whose run calls doNetwork. doNetwork posts a Message whose arg1 is one of the
 * three NETSTATE codes. handleMessage dismisses the shared AppLoading dialog before dispatching,
 * and a volatile cancel flag stops a cancelled request from posting its result.
 */
package com.android.iev.test;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.android.iev.R;
import com.android.iev.view.AppLoading;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 封装网络数据连接类
 * 
 */
public abstract class GetNetConnection implements Runnable {
	private Context mContext;
	private Handler mHandler;
	private String mUrl;
	private ArrayList<NameValuePair> parameters;
	/**
	 * Volatile because the UI thread writes it in start and cancelNetwork while the worker thread
	 * reads it.
	 */
	private volatile boolean isCanceled = false;
	private Thread thread;
	/**
	 * The last message posted; cancelNetwork removes queued messages whose what matches it, and
	 * doNetwork never sets what, so that value stays 0.
	 */
	private Message mMessage;

	public static final int NETSTATE_SUCCESS = 1;// 网络请求成功
	public static final int NETSTATE_FAILD = -1;// 无网络
	public static final int NETSTATE_SYSTEM_FAILD = -2;// 系统异常

	public GetNetConnection(Context context) {
		this.mContext = context;

		// A Handler built without a Looper binds to the constructing thread's Looper, so the
		// object must be created on a thread that has one, such as the main thread.
		this.mHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// The loading dialog is dismissed first for every outcome, so no result leaves it
				// on screen.
				dissmisDialog();
				switch (msg.arg1) {
				case NETSTATE_SUCCESS:
					doNetSucced(msg.obj.toString());
					break;
				// Only the no-network case adds the R.string.net_failed toast;
				// NETSTATE_SYSTEM_FAILD goes straight to doNetFaild.
				case NETSTATE_FAILD:
					Toast.makeText(
							mContext,
							mContext.getResources()
									.getString(R.string.net_failed),
							Toast.LENGTH_SHORT).show();
					doNetFaild(msg.obj.toString());
					break;
				case NETSTATE_SYSTEM_FAILD:
					doNetFaild(msg.obj.toString());
					break;
				}
				return false;
			}
		});
	}

	private void doNetwork(List<NameValuePair> params)
	{
		// The no-network result is posted without checking isCanceled.
		if (!haveInternet(mContext)) {
			mMessage = new Message();
			mMessage.arg1 = NETSTATE_FAILD;
			mMessage.obj = "当前无网络";
			mHandler.sendMessage(mMessage);
			return;
		}

		HttpClient httpClient = new DefaultHttpClient();
		String realUrl;
		if (mUrl.startsWith("http://")) {
			realUrl = mUrl;
		} else {
			realUrl = "http://api.ev-platform.example/shooter/charge/charge!" + mUrl;
		}
		Log.e("netlog", realUrl);
		HttpGet request = new HttpGet(realUrl);
		try {
			HttpResponse response;
			// The HTTP status is not checked, so any response body is delivered as a success;
			// callers read a code field from the JSON themselves.
			response = httpClient.execute(request);
			HttpEntity entity = response.getEntity();
			BufferedInputStream inBuf = new BufferedInputStream(
					entity.getContent());
			ByteArrayOutputStream bytebuff = new ByteArrayOutputStream();
			int len;
			byte[] buff = new byte[1024];
			// Copies the body in chunks of up to 1024 bytes until read returns -1 at end of
			// stream.
			while ((len = inBuf.read(buff)) > 0) {
				bytebuff.write(buff, 0, len);
			}
			bytebuff.flush();
			bytebuff.close();
			inBuf.close();
			// Checked only after the full download, so cancelling mid-request still waits for the
			// read but posts nothing.
			if (!isCanceled) {
				mMessage = new Message();
				mMessage.arg1 = NETSTATE_SUCCESS;
				// Decoded with the platform default charset, which is UTF-8 on Android.
				mMessage.obj = new String(bytebuff.toByteArray());
				mHandler.sendMessage(mMessage);
			}

		} catch (IOException e) {
			if (isCanceled) {
				return;
			}
			mMessage = new Message();
			mMessage.arg1 = NETSTATE_SYSTEM_FAILD;
			mMessage.obj = "请求失败";
			mHandler.sendMessage(mMessage);
		} finally {
			// Each call creates its own DefaultHttpClient, so shutting its connection manager
			// releases that request's connections.
			httpClient.getConnectionManager().shutdown();
		}

	}

	/**
	 * 启动网络请求
	 * 
	 * @param url
	 *            请求地址
	 * @param parameters
	 *            请求参数
	 * @param isShowDialog
	 *            是否显示加载对话框
	 */
	public void start(String url, ArrayList<NameValuePair> parameters,
			boolean isShowDialog) {
		this.parameters = parameters;
		this.mUrl = url;
		this.isCanceled = false;
		// Every start spawns a fresh thread running this object's run.
		thread = new Thread(this);
		thread.start();
		// The dialog is shown after the thread starts; handleMessage dismisses it when the result
		// arrives.
		if (isShowDialog) {
			showDialog();
		}
	}

	public void cancelNetwork() {
		isCanceled = true;
		mHandler.removeMessages(mMessage.what);
	}

	@Override
	public void run() {

		doNetwork(parameters);
	}

	private boolean haveInternet(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// Having no active network at all counts as offline.
		return (info == null) ? false : info.isAvailable();
	}

	public abstract void doNetSucced(String result);

	public abstract void doNetFaild(String errormsg);

	private void showDialog() {
		AppLoading dialog = AppLoading.getInstance(mContext);
		dialog.setMessage(null);
		dialog.show();
	}

	/**
	 * If the dialog is not showing, destroy is called on it instead of dismiss.
	 */
	private void dissmisDialog() {
		AppLoading dialog = AppLoading.getInstance(mContext);
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		} else {
			dialog.destroy();
		}
	}

}
