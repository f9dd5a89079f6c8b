/*
 * Saves tracking data through HainaDBHelper and posts it to a configured host, deleting each row
 * once its upload succeeds. init must run first to create the helper. addRetention then signs and
 * stores the new data and starts one upload thread for each stored row, including rows left by
 * earlier calls. Each successful result goes to mHandler, which deletes the row by timestamp on
 * the looper of the thread that created the instance.
 */
package com.platform.main.sdk.haina;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.platform.main.sdk.https.HttpRequest;
import com.platform.main.sdk.https.HttpRequestListener;
import com.platform.main.sdk.https.HttpRequestParamManager;
import com.platform.main.sdk.https.HttpResult;

import java.util.ArrayList;
import java.util.List;

import newsdk.base.GameConfigObject;
import newsdk.base.PlatformUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HainaReport {

	private static final String TAG = "HainaReport";
	
	private final int DELETE_DB = 1000;
	
	/**
	 * 单例模式
	 */
	private static HainaReport hainaReport = new HainaReport();

	public static HainaReport getInstance() {
		return hainaReport;
	}

	/**
	 * 构造函数
	 */
	public HainaReport() {
	}

	private HainaDBHelper mHelper;

	/**
	 * Deletion is posted here instead of being done in the HTTP callback, so every delete runs on
	 * this handler's looper thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case DELETE_DB:
				HainaBean bean = (HainaBean)msg.obj;
				mHelper.deleteData(bean.getTimestamp());
				break;
			}
		};

	};
	
	private void send(final HainaBean bean) {
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				HttpRequestParamManager param = new HttpRequestParamManager();
				param.add("appId", bean.getAppid());
				param.add("data", bean.getContent());
				// These are the fields that were signed in addRetention, and the stored sign is
				// sent as c.
				param.add("r", "1");
				param.add("c", bean.getSign());
				
				HttpRequest mHttpRequest = new HttpRequest(new HttpRequestListener() {
					
					@Override
					public void onResult(HttpResult result) {

						Log.d(TAG, "retention:\n" + bean.toString());

						// Only result code 0 removes the row; after a failure the row stays and is
						// sent again on the next addRetention call.
						if (result.code == 0) {
							Log.d(TAG, "result:\n" + result.obj);
							
							Message msg = Message.obtain();
							msg.what = DELETE_DB;
							msg.obj = bean;
							mHandler.sendMessage(msg);
						}
					}
				});
				String url = bean.getUrl();
				mHttpRequest.execute(url, param, "POST", 0);
			}
		}).start();
	}

	/**
	 * 保存留存数据并上报全部已保存的数据
	 */
	public void addRetention(String data) {

		String host = "http://track.example";
		String appid = "";
		String trackKey = "YOUR_TRACK_KEY";
		
		// The config values track_host, gn and track_key replace the defaults when present.
		if(GameConfigObject.getInstance().isMapKey("track_host")) {
			host = GameConfigObject.getInstance().get("track_host").toString();
		}
		
		if(GameConfigObject.getInstance().isMapKey("gn")) {
			appid = GameConfigObject.getInstance().get("gn").toString();
		}
		
		if(GameConfigObject.getInstance().isMapKey("track_key")) {
			trackKey = GameConfigObject.getInstance().get("track_key").toString();
		}
		
		// 数据上传
		final String url = host + "/c.gif?";
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("appId", appid));
		param.add(new BasicNameValuePair("data", data));
		param.add(new BasicNameValuePair("r", "1"));

		// The sign covers appId, data and r, is computed once, and is stored with the row for
		// every resend.
		String sign = PlatformUtil.getUpSign(param, trackKey);
		HainaBean bean = new HainaBean();
		// The millisecond timestamp is the row key for deletion, so two calls in the same
		// millisecond share one key.
		bean.setTimestamp("" + System.currentTimeMillis());
		bean.setUrl(url);
		bean.setAppid(appid);
		bean.setContent(data);
		bean.setSign(sign);
		Log.d(TAG, "bean:"+bean.toString());

		mHelper.insertData(bean);
		
		/**
		 * 查询全部已保存的数据并进行发送
		 */
		ArrayList<HainaBean> list = mHelper.queryAllData();
		// Rows whose earlier upload is still running are sent again, because a row stays until its
		// own success is handled.
		for(int i = 0,len = list.size(); i < len;i++) {
			send(list.get(i));
		}
	}

	public void init(Context context) {
		// Must be called before addRetention, since mHelper is null until then.
		mHelper = new HainaDBHelper(context);
	}
}
