/*
 * Runs one form-encoded HTTP POST on a worker thread and hands the result to subclass callbacks
 * through a Handler built in the constructor, so the callbacks run on the constructing thread's
 * looper. start stores the URL and parameters in fields, then launches a thread whose run reads
 * them. The worker reports back through a Message whose arg1 is one of three state codes. The
 * handler closes the loading dialog, parses successful bodies as JSON and calls doNetSucced or
 * doNetFaild. cancelNetwork sets a volatile flag that the worker checks before posting any result.
 */
package com.android.iev.net;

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
import java.io.InputStream;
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
import org.json.JSONException;
import org.json.JSONObject;

public abstract class NetConnection implements Runnable {
	public static final int NETSTATE_SUCCESS = 1;
	public static final int NETSTATE_FAILD = -1;
	public static final int NETSTATE_SYSTEM_FAILD = -2;

	private volatile boolean isCanceled = false;
	private Context mContext;
	private Handler mHandler;
	private Thread thread;
	private ArrayList<NameValuePair> parameters;
	private String mUrl;
	private Message mMessage;

	public NetConnection(Context _Context) {
		mContext = _Context;
		mHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				dissmisDialog();
				// arg1 carries the state code set by doNetwork; the body or error text is in obj.
				switch (msg.arg1) {
					case NETSTATE_SUCCESS:
						try {
							JSONObject jo = new JSONObject(msg.obj.toString());
							String recode=jo.getString("code");
							// Both "0" and "200" count as success, so a body like
							// {"code":"200","data":"x"} yields doNetSucced("x"), while
							// {"code":"500","message":"m"} yields doNetFaild("m").
							if(recode.equals("0")||recode.equals("200")){
								doNetSucced(jo.getString("data"));
							}else{
								doNetFaild(jo.getString("message"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							doNetFaild("请求失败");
						}
						break;
					case NETSTATE_FAILD:
						// Only the no-network path shows a toast before passing its text on.
						Toast.makeText(mContext,mContext.getResources().getString(R.string.net_failed),Toast.LENGTH_SHORT).show();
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
	 * 请求是否成功
	 */
	public abstract void doNetFaild(String errMsg);

	
	/**
	 * Receives the response's data field as a string and runs on the Handler's thread, after the
	 * dialog has been dismissed.
	 */
	public abstract void doNetSucced(String result);

	/**
	 * 请求网络
	 */
	private void doNetwork(List<NameValuePair> parameters) {
		if (!haveInternet(mContext)) {
			mMessage = new Message();
			mMessage.arg1 = NETSTATE_FAILD;
			mMessage.obj = "当前无网络";
			mHandler.sendMessage(mMessage);
		} else {
			HttpClient mHttpClient = new DefaultHttpClient();
			String url;
			// A value without a scheme is treated as an action name and appended after the fixed
			// base ending in "charge!".
			if(mUrl.startsWith("http://")||mUrl.startsWith("https://")){
				url=mUrl;
			}else{
				url="http://api.service.example/shooter/charge/charge!"+mUrl;
			}
			Log.e("dev",url);
			HttpPost mHttpPost = new HttpPost(url);
			// With null parameters the POST is sent with no body.
			if (parameters != null) {
				try {
					mHttpPost.setEntity(new UrlEncodedFormEntity(parameters,
							"UTF-8"));
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
			}
			HttpEntity mHttpEntity;
			try {
				HttpResponse mHttpResponse = mHttpClient.execute(mHttpPost);
				mHttpEntity = mHttpResponse.getEntity();
				InputStream mInputStream = mHttpEntity.getContent();
				BufferedInputStream mBufferedInputStream = new BufferedInputStream(mInputStream);
				ByteArrayOutputStream mByteArrayOutputStream = new ByteArrayOutputStream();
				byte[] buff = new byte[1024];
				int len;
				// The loop ends when read returns -1 at end of stream.
				while ((len = mBufferedInputStream.read(buff)) > 0) {
					mByteArrayOutputStream.write(buff, 0, len);
				}
				mByteArrayOutputStream.flush();
				mByteArrayOutputStream.close();
				mBufferedInputStream.close();
				// A request cancelled while in flight posts nothing, so neither callback runs.
				if (!isCanceled) {
					mMessage = new Message();
					mMessage.arg1 = NETSTATE_SUCCESS;
					// Decoded with the platform default charset.
					mMessage.obj = new String(mByteArrayOutputStream.toByteArray());
					mHandler.sendMessage(mMessage);
				}
			} catch (IOException e) {
				// After cancellation an I/O error is dropped silently.
				if (isCanceled) {
					return;
				}
				mMessage = new Message();
				mMessage.arg1 = NETSTATE_SYSTEM_FAILD;
				mMessage.obj = "请求失败";
				mHandler.sendMessage(mMessage);
			} finally {
				// Each call creates its own client, so shutting down its connection manager
				// releases that request's connections whether it succeeded or not.
				mHttpClient.getConnectionManager().shutdown();
			}
		}
	}

	/**
	 * 开始网络线程
	 */
	public void start(String url,ArrayList<NameValuePair> parameters, boolean isShow) {
		// Fields are written before the thread starts, so run sees them; resetting the flag lets a
		// cancelled instance be started again.
		this.parameters = parameters;
		this.mUrl=url;
		isCanceled = false;
		thread = new Thread(this);
		thread.start();
		// The dialog opens after the thread has started and is closed by the Handler when any
		// result arrives.
		if(isShow)
			showDialog();
	}

	/**
	 * 取消请求
	 */
	public void cancelNetwork() {
		// Only stops results not yet posted; a request already sent still completes on the worker
		// thread.
		isCanceled = true;
		if (mMessage != null) {
			mHandler.removeMessages(mMessage.what);
		}
	}

	@Override
	public void run() {
		doNetwork(parameters);
	}

	/**
	 * 检查网络
	 */
	private boolean haveInternet(Context _context) {
		ConnectivityManager connManager = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo info = connManager.getActiveNetworkInfo();
		if (info != null) {
			return info.isAvailable();
		}
		return false;
	}

	/**
	 * 显示 dialog
	 */
	private void showDialog() {
		AppLoading appLoading=AppLoading.getInstance(mContext);
		appLoading.setMessage(null);
		appLoading.show();
	}

	/**
	 * 取消 dialog
	 */
	private void dissmisDialog() {
		AppLoading appLoading=AppLoading.getInstance(mContext);
		// A dialog that is not showing is destroyed; a showing one is dismissed.
		if(appLoading==null||!appLoading.isShowing()){
			appLoading.destroy();
		}else{
			appLoading.dismiss();
			
		}
		
	}
}
