/*
 * Runs one HTTP POST on a new background thread and hands the outcome back through a Handler built
 * in the constructor. Subclasses therefore get doNetSucced or doNetFaild on the thread that
 * created the instance, which needs a Looper. start stores the url and parameters in fields that
 * run reads, then may show a loading dialog, which handleMessage dismisses before dispatching.
 * msg.arg1 carries one of the NETSTATE codes and msg.obj carries the body or an error text.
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
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public abstract class TestNetConnection implements Runnable {
	/**
	 * FAILD is used when there is no network and also shows a toast; SYSTEM_FAILD is used for an
	 * IOException and only calls doNetFaild; SUCCESS carries the response body.
	 */
	public static final int NETSTATE_FAILD = -1;
	public static final int NETSTATE_SYSTEM_FAILD = -2;
	public static final int NETSTATE_SUCCESS = 1;

	private Context mContext;

	private String mUrl;

	/**
	 * volatile because the caller's thread writes it and the worker thread reads it.
	 */
	private volatile boolean isCanceled = false;

	private ArrayList<NameValuePair> parameters;

	private Message mMessage;

	private Handler mHandler;

	private Thread thread;

	public TestNetConnection(Context context) {
		this.mContext = context;

		mHandler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				dissmisDialog();
				switch (msg.arg1) {
				case NETSTATE_SUCCESS:
					doNetSucced(msg.obj.toString());
					break;
				case NETSTATE_FAILD:
					Toast.makeText(mContext,
							mContext.getResources().getString(R.string.net_failed),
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

	/**
	 * 开启网络线程
	 * 
	 * @param parameters
	 * @param url
	 */
	public void start(String url, ArrayList<NameValuePair> parameters,
			boolean isShowDialog) {
		// Each call overwrites the url and parameter fields that the new worker thread reads. The
		// dialog appears after the thread has started.
		this.parameters = parameters;
		mUrl = url;
		isCanceled = false;
		thread = new Thread(this);
		thread.start();
		if (isShowDialog) {
			showDialog();
		}
	}

	public void cancelNetwork() {
		isCanceled = true;
		if (mMessage != null) {
			// mMessage.what is never set, so it is 0 and every pending message this class posts is
			// removed.
			mHandler.removeMessages(mMessage.what);
		}
	}

	@Override
	public void run() {
		doNetwork(parameters);
	}

	private void doNetwork(List<NameValuePair> parameters) {
		// With no active network, no request is made and a FAILD message is posted at once.
		if (!haveInternet(mContext)) {
			mMessage = new Message();
			mMessage.arg1 = NETSTATE_FAILD;
			mMessage.obj = "当前无网络";
			mHandler.sendMessage(mMessage);
		} else {
			// 有网络
			HttpClient client = new DefaultHttpClient();
			String url;

			// A full address is used as is; any other value, such as "adsearch.action", is
			// appended to the fixed base address.
			if (mUrl.startsWith("http://")) {
				url = mUrl;
			} else {
				url = "http://api.station.example/shooter/charge/charge!" + mUrl;
			}
			Log.e("mzf", url);
			HttpPost post = new HttpPost(url);
			// With null parameters the POST is sent without a body.
			if (parameters != null) {
				try {
					post.setEntity(new UrlEncodedFormEntity(parameters, "UTF-8"));
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
			}

			try {
				HttpResponse resp = client.execute(post);
				HttpEntity entity = resp.getEntity();
				BufferedInputStream inBuff = new BufferedInputStream(
						entity.getContent());
				ByteArrayOutputStream byteBuff = new ByteArrayOutputStream();
				byte[] buff = new byte[1024];
				int len;

				// Reads the whole response body into memory before anything is posted.
				while ((len = inBuff.read(buff)) > 0) {
					byteBuff.write(buff, 0, len);
				}

				byteBuff.flush();
				byteBuff.close();

				inBuff.close();

				// Cancellation is checked only after the full body has been read.
				if (!isCanceled) {
					mMessage = new Message();
					mMessage.arg1 = NETSTATE_SUCCESS;
					// The body bytes are decoded with the platform default charset.
					mMessage.obj = new String(byteBuff.toByteArray());
					mHandler.sendMessage(mMessage);
				}
			} catch (IOException e) {
				// Errors from a canceled request are dropped without any callback.
				if (isCanceled) {
					return;
				}
				mMessage = new Message();
				mMessage.arg1 = NETSTATE_SYSTEM_FAILD;
				mMessage.obj = "请求失败";
				mHandler.sendMessage(mMessage);
			} finally {
				// Each request builds its own client and shuts its connection manager down here,
				// whether the request succeeds or fails.
				client.getConnectionManager().shutdown();
			}
		}

	}

	/**
	 * 网络正常后返回的数据
	 * 
	 * @param json
	 */
	public abstract void doNetSucced(String json);

	/**
	 * 网络错误后返回的数据
	 * 
	 * @param error
	 */
	public abstract void doNetFaild(String error);

	/**
	 * 检测当的网络（WLAN、3G/2G）状态
	 * 
	 * @param context
	 *            Context
	 * @return true 表示网络可用
	 */
	private boolean haveInternet(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();

		// Reports no network when there is no active network.
		return info == null ? false : info.isAvailable();
	}

	private void showDialog() {
		AppLoading appLoading = AppLoading.getInstance(mContext);
		appLoading.setMessage(null);
		appLoading.show();
	}

	/**
	 * Dismisses the loading dialog if it is showing, otherwise destroys it.
	 */
	private void dissmisDialog() {
		AppLoading appLoading = AppLoading.getInstance(mContext);
		if (appLoading != null && appLoading.isShowing()) {
			appLoading.dismiss();
		} else {
			appLoading.destroy();
		}
	}

}
