/*
 * Connects the app to a push service in its own package through a bound service and forwards local
 * and remote push requests to it. init starts and binds the service, onServiceConnected stores the
 * binder proxy and tells the listener, and onServiceDisconnected clears it. Each push method does
 * nothing while no proxy is held, so calls made before the connection are dropped. onDestroy
 * unbinds and releases the context, and getInstance returns one shared instance.
 */
package com.platform.onepush.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.platform.onepush.service.IOnePush;
import com.platform.onepush.service.log.OnePushLog;

public class OnePushSDK implements ServiceConnection {
	/** 远程推送Service的ACTION */
	public static final String PUSH_ACTION = "com.platform.onepush.service";
	/** OnePush SDK对象 */
	private static OnePushSDK onePushSDK = new OnePushSDK();
	/** SDK引擎和Service的Binder对象 */
	private IOnePush iOnePush;
	/** 上下文 */
	private Context mContext;

	/** SDK初始化回调接口 */
	private OnePushListener mOnePushListener;
	/** OnePush Android SDK 版本号 */
	private final String VERSION = "1.0.1";

	/**
	 * getInstance returns the instance created when the class loads; other instances made with
	 * this constructor hold their own connection state.
	 */
	public OnePushSDK() {

	}

	/**
	 * 获取OnePushSDK实例
	 * 
	 * @return SDK实例对象
	 */
	public static OnePushSDK getInstance() {
		return onePushSDK;
	}

	/**
	 * 添加本地推送
	 * 
	 * @throws RemoteException
	 */
	public void addLocalPush(String key, String content, long delayMillis,
			int repeatInterval) throws RemoteException {

		// Until onServiceConnected has run, or after a disconnect, the request is silently dropped
		// and no exception is thrown.
		if (null == iOnePush) {
			// OnePush服务未连接
		} else {
			// The service interface takes the delay before the content, so the argument order
			// differs from this method's parameters.
			iOnePush.addLocalPush(key,delayMillis,content,repeatInterval);
		}
	}

	/**
	 * 添加远程推送
	 * 
	 * @param ip_port
	 *            服务器地址信息，格式ip:port
	 * @throws RemoteException
	 */
	public void addRemotePush(String gn, String platform, String serverid,
			String pid, String ip_port) throws RemoteException {
		OnePushLog.d("OnePushSDK addRemotePush");
		if (null == iOnePush) {
			// OnePush服务未连接
		} else {
			iOnePush.addRemotePush(gn, platform, serverid, pid, ip_port);
		}
	}

	/**
	 * 删除所有本地推送
	 * 
	 * @throws RemoteException
	 */
	public void clearAllLocalNotification() throws RemoteException {
		if (null == iOnePush) {
			// OnePush服务未连接
		} else {
			iOnePush.clearAllLocalPush();
		}
	}

	/**
	 * 删除一个本地推送
	 * 
	 * @throws RemoteException
	 */
	public void clearLocalNotificationByKey(String key) throws RemoteException {
		if (null == iOnePush) {
			// OnePush服务未连接
		} else {
			iOnePush.clearLocalPushByKey(key);
		}
	}

	/**
	 * 返回OnePush Android SDK 版本号
	 * 
	 * @return OnePush Android SDK 版本号
	 */
	public String getVersion() {
		return VERSION;
	}

	/**
	 * 初始化OnePush服务信息，上下文信息，初始化结果回调接口
	 * 
	 * @param context
	 *            上下文
	 * @param onePushListener
	 *            OnePush服务连接结果回调
	 */
	public void init(final Context context,
			OnePushListener onePushListener) {

		OnePushLog.d("OnePushSDK init");
		this.mContext = context;
		mOnePushListener = onePushListener;

		Intent service = new Intent();
		// Limiting the intent to this app's package makes it explicit, which Android 5.0 and later
		// require for bindService.
		service.setPackage(this.mContext.getPackageName());
		service.setAction(OnePushSDK.PUSH_ACTION);
		// Starting the service as well as binding it keeps the service running after onDestroy
		// unbinds.
		mContext.startService(service);
		// BIND_AUTO_CREATE creates the service if needed; the result arrives later through
		// onServiceConnected on this object.
		mContext.bindService(service, this, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Activity.onResume的时候调用
	 */
	public void onResume() {
	}

	/**
	 * Activity.onDestroy的时候调用
	 */
	public void onDestroy() {
		// Unbinds whatever init bound, connected or not, and lets go of the activity.
		if (null != mContext) {
			mContext.unbindService(this);
			mContext = null;
		}
	}
	@Override
	public void onServiceConnected(ComponentName name,
			IBinder service) {
		OnePushLog.d("OnePushSDK onServiceConnected");
		// asInterface wraps the binder as the proxy used by every push method; the listener given
		// to init must be non-null, or this callback throws.
		iOnePush = IOnePush.Stub.asInterface(service);
		mOnePushListener.onServiceConnected();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		OnePushLog.d("OnePushSDK onServiceDisconnected");
		// Clearing the proxy turns the push methods into no-ops until the service reconnects.
		iOnePush = null;
		mOnePushListener.onServiceDisconnected();
	}
}
