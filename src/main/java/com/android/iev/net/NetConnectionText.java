/*
 * Sends a prebuilt string as the raw body of an HTTP POST on a worker thread and returns the
 * result to subclass callbacks through a Handler created in the constructor. start stores the URL
 * and body in fields that run reads, then starts the thread and may show a loading dialog. The
 * worker posts a Message tagged with one of three state codes. The handler dismisses the dialog
 * and routes the JSON reply to doNetSucced or doNetFaild. Unlike the form-encoded variant, the URL
 * is used exactly as given and only code "200" counts as success.
 */
package com.android.iev.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.android.iev.R;
import com.android.iev.utils.T;
import com.android.iev.view.AppLoading;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class NetConnectionText implements Runnable {
	public static final int NETSTATE_SUCCESS = 1;
	public static final int NETSTATE_FAILD = -1;
	public static final int NETSTATE_SYSTEM_FAILD = -2;
	private Context mContext;
	private Handler mHandler;
	private volatile boolean isCanceled = false;
	private Thread thread;
	private String mSendMsg;
	private String mUrl;
	private Message mMessage;

	public NetConnectionText(Context _Context) {
		mContext = _Context;
		mHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				dissmisDialog();
				switch (msg.arg1) {
					case NETSTATE_SUCCESS:
						try {
							JSONObject jo = new JSONObject(msg.obj.toString());
							// Only "200" reaches doNetSucced; any other code, e.g.
							// {"code":"401","info":"x"}, passes "x" to T.showShort and then to
							// doNetFaild.
							switch (jo.getString("code")) {
								case "200":
									// optString returns an empty string when data is absent, so a
									// missing data key still counts as success.
									doNetSucced(jo.optString("data"));
									break;
								default:
									T.showShort(mContext, jo.getString("info"));
									doNetFaild(jo.getString("info"));
									break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							doNetFaild("请求失败");
						}
						break;
					case NETSTATE_FAILD:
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
	 * Receives the data field as a string on the Handler's thread, after the dialog has closed.
	 */
	public abstract void doNetSucced(String result);

	/**
	 * 请求网络
	 */
	private void doNetwork(String sendMsg) {
		if (!haveInternet(mContext)) {
			mMessage = new Message();
			mMessage.arg1 = NETSTATE_FAILD;
			mMessage.obj = "当前无网络";
			mHandler.sendMessage(mMessage);
		} else {
			HttpClient mHttpClient = new DefaultHttpClient();
			HttpPost mHttpPost = new HttpPost(mUrl);
			// A null body sends the POST without an entity.
			if (sendMsg != null) {
				try {
					// The text is encoded as UTF-8; no content type is set here.
					StringEntity se = new StringEntity(sendMsg, "utf-8");
					mHttpPost.setEntity(se);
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
				while ((len = mBufferedInputStream.read(buff)) > 0) {
					mByteArrayOutputStream.write(buff, 0, len);
				}
				mByteArrayOutputStream.flush();
				mByteArrayOutputStream.close();
				mBufferedInputStream.close();
				// A request cancelled before the read finishes posts no message.
				if (!isCanceled) {
					mMessage = new Message();
					mMessage.arg1 = NETSTATE_SUCCESS;
					// The reply bytes are decoded with the platform default charset.
					mMessage.obj = new String(mByteArrayOutputStream.toByteArray());
					mHandler.sendMessage(mMessage);
				}
			} catch (IOException e) {
				// Errors after cancellation are ignored rather than reported.
				if (isCanceled) {
					return;
				}
				mMessage = new Message();
				mMessage.arg1 = NETSTATE_SYSTEM_FAILD;
				mMessage.obj = "请求失败";
				mHandler.sendMessage(mMessage);
			} finally {
				// A fresh client per request, so its connections are released here on every path.
				mHttpClient.getConnectionManager().shutdown();
			}
		}
	}

	/**
	 * 开始网络线程
	 */
	public void start(String url, String sendMsg, boolean isShowDialog) {
		mSendMsg = sendMsg;
		mUrl = url;
		// Resetting the flag lets the same instance be reused after a cancel.
		isCanceled = false;
		thread = new Thread(this);
		thread.start();
		if (isShowDialog)
			showDialog();
	}

	/**
	 * 取消请求
	 */
	public void cancelNetwork() {
		// Blocks results not yet posted; it does not abort the HTTP call itself.
		isCanceled = true;
		if (mMessage != null) {
			mHandler.removeMessages(mMessage.what);
		}
	}

	@Override
	public void run() {
		doNetwork(mSendMsg);
	}

	private boolean haveInternet(Context _context) {
		ConnectivityManager connManager = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo info = connManager.getActiveNetworkInfo();
		if (info != null) {
			return info.isAvailable();
		}
		return false;
	}

	// 对话框显示
	private void showDialog() {
		AppLoading appLoading=AppLoading.getInstance(mContext);
		appLoading.setMessage(null);
		appLoading.show();
	}

	// 对话框取消
	private void dissmisDialog() {
		AppLoading appLoading=AppLoading.getInstance(mContext);
		// Destroys a dialog that is not showing, otherwise dismisses it.
		if(appLoading==null||!appLoading.isShowing()){
			appLoading.destroy();
		}else{
			appLoading.dismiss();
			
		}
		
	}
}
