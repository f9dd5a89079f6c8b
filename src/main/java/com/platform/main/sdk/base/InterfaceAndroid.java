/*
 * Abstract game activity that sits on Cocos2dxActivity and links the native game engine to Android
 * services. onCreate loads the bt.properties asset into proMap, installs a crash handler and picks
 * and loads the native game library. It then starts push, a one-second foreground timer, a wake
 * lock and a one-time home shortcut. Native or Lua code calls the public methods with JSON for web
 * overlays, video, notifications, URLs, the clipboard and restarts, and messages back to the
 * engine go through AndroidNDKHelper to "receiveCallBack" with a "functionName" key. Java and
 * native crashes are posted as form data to the crashHost from proMap, and subclasses supply the
 * platform login, payment and exit flow.
 */
package com.platform.main.sdk.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.easyndk.classes.AndroidNDKHelper;
import com.platform.onepush.sdk.OnePushListener;
import com.platform.onepush.sdk.OnePushSDK;
import com.platform.onepush.service.tools.DeviceUuidFactory;
import com.platform.unitils.PlatformType;
import com.jalleno.xyclient.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import newsdk.base.BuglyReport;
import newsdk.base.LogUnitils;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.go3k.utilities.ZYWebView;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses implement the abstract platform hooks below; onCreate stores the live activity in the
 * static instances field so that static methods called from native code can reach it.
 */
public abstract class InterfaceAndroid  extends Cocos2dxActivity {
	/**
	 * Seconds of foreground time counted by the timer started in onCreate; it grows only while
	 * isTop is true and goes into crash reports as text such as "125s".
	 */
	public static long timeI = 0;
	/**
	 * True between onStart and onStop; the timer task checks it so that time in the background is
	 * not counted.
	 */
	public boolean isTop = false;
	/**
	 * Set in onCreate; the static getters and crash callbacks dereference it, so they work only
	 * after onCreate has run.
	 */
	private static InterfaceAndroid instances = null;
	WindowManager mWindowManager;
	LinearLayout mFloatLayout;
	WindowManager.LayoutParams wmParams;
	Activity gameactivity;
	public static String packageName;
	/**
	 * Set when the user confirms exit in doExit or through setIsExit; once true, onNativeCrashed
	 * and onCrashed stop reporting.
	 */
	private static boolean isExit = false;
	/**
	 * Paths appended to getFilesDir() by loadLibs: a file at newLib replaces oldLib at startup,
	 * and a marker file at rmLib deletes itself and oldLib; the updatelibpath property can replace
	 * all three.
	 */
	public String newLib = "/Resources/libgame.so.update";
	public String oldLib = "/Resources/libgame.so";
	public String rmLib  = "/Resources/libgame.so.remove";
	private static String ip = "";
	/**
	 * Extra key/value pairs stored by setCrashInfo and put at the front of each Java crash report
	 * by DefaultExceptionHandler.
	 */
	private JSONObject crashInfo = new JSONObject();

	/**
	 * Screen-dim wake lock held while the game is in front: acquired in onCreate and onResume,
	 * released and set to null in onPause.
	 */
	PowerManager.WakeLock mWakeLock;

	/**
	 * Container the video overlay is added to; playVideo finds it and endPlay clears it.
	 */
	private FrameLayout rootView = null;
	public Timer timer;//定时任务
	/**
	 * Values loaded from the bt.properties asset; read for crashHost, host, updatelibpath, libname
	 * and btaudio.
	 */
	HashMap<String,Object> proMap = new HashMap<String,Object>();

	/**
	 * Stack of web overlay layouts attached to the window manager; removeLastCustomWebLayout pops
	 * the newest one, so overlays close in the reverse order of opening.
	 */
	private Vector<LinearLayout> vLayoutWindow = new Vector<LinearLayout>();

	/**
	 * Views of the web overlay opened most recently; each createFloatView call points them at the
	 * new overlay.
	 */
	WebView syswv;
	ImageView webview_close_imageview;
	ImageView webborderImageView;
	private static final String TAG = "android logcat InterfaceAndroid ";

	public enum fanctionType
	{
		K_ENTER_GAMESERVE, //进入区服
		K_CREATE_NEWROLE, //创建新角色完毕
		K_ENTER_THEGAMEHALL, //登录完毕进入游戏大厅;
		K_OUTOF_STORYLINE, //离线版本选择游戏剧情完毕
		K_ROLE_LEVEL, //等级发生改变
		K_FB_FEED, //fb发布新闻
		kComeInMainLayer,
		kNewPlatformAccount
	}

	public InterfaceAndroid()
	{
		super();
	}

	/**
	 * Platform hooks a subclass must supply; onKeyDown calls exit with null when Back is pressed,
	 * so implementations have to accept a null argument.
	 */
	public abstract void login(JSONObject prms);
	public abstract void onGotAuthorizationCode(String token, String openid);
	public abstract void onGotError(int errorCode);
	public abstract void logout();
	public abstract void logoutCallBack();
	public abstract void exit(JSONObject prms);
	public abstract void initialize(JSONObject prms);
	public abstract String getPlatform();
	public abstract void pay(JSONObject params);

	/**
	 * Hands the image picked for a web page file chooser back to the page. A cancel first answers
	 * both pending callbacks with null and clears them, so the branch below then finds them null
	 * and does nothing more.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent ) {
		if( resultCode == Activity.RESULT_CANCELED ) {
			if (mUploadMsg != null )
			{
				mUploadMsg.onReceiveValue(null);
				mUploadMsg = null;
			}
			if (mValueCallback != null) {
				mValueCallback.onReceiveValue(null );
				mValueCallback = null;
			}
		}
		switch( requestCode ) {
		case REQUEST_CODE_PICK_IMAGE:
			try {
				Uri result = null;
				// Data is read only for RESULT_OK; any other result that is not a cancel passes a
				// null Uri.
				if (intent != null && resultCode == Activity.RESULT_OK) {
					result = intent.getData();
				}
				// The older single-Uri callback is answered first; only one of the two callbacks
				// gets the result.
				if (mUploadMsg != null) {
					mUploadMsg.onReceiveValue(result);
					mUploadMsg = null;
				} else if (mValueCallback != null) {
					// Wrapped in a one-element array; when result is null the page gets an array
					// holding one null, not a null array.
					mValueCallback.onReceiveValue(new Uri[]{ result });
					mValueCallback = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}

	}

	/**
	 * Deletes only plain files directly inside the directory whose path ends in "dmp", so "a.dmp"
	 * and also "admp" go while subfolders and other files stay. Returns true whether or not the
	 * path exists or anything was deleted.
	 */
	public static  boolean deleteFoder(File oldPath)
	{  //参数是一个目录
		 if (oldPath.exists())
		   {
		   if(oldPath.isDirectory())
		   {  
		   File[] files=oldPath.listFiles(); //获得符目录中的所有文件
		   // listFiles gives null when the path can't be listed, which skips the loop.
		   if(files!=null)
		   {
		   for(int i=0;i<files.length;i++)
		   { //循环删除所有dmp文件
		   if(files[i].isFile()&&files[i].getPath().endsWith("dmp")) //判断是否是文件
		   files[i].delete(); //删除文件
		   }
		   }
		   }
		   }
		return true; 
	}
	
    /**
     * Implemented in the native library chosen by loadLibs; getUserInfo passes it a JSON string.
     */
    public static native void handleCrash(String msg);

	/**
	 * Parses the text and returns the length, in UTF-16 chars, of its "string" member; a missing
	 * member reads as "" through optString and gives 0.
	 */
	public static  int getLength(String json)
	{
		JSONObject job ;
		try {
			job = new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
			job = null;
		}

		String string = job.optString("string");
		Log.d("sdklib", "string is:" + string);

		return string.length();
	}
	/**
	 * Reads from this activity's own preferences file, returning "" when the key is absent;
	 * onCreate uses it for the shortCut flag.
	 */
	protected String readSharedPreferences(String prname)
	{
		SharedPreferences sp = getPreferences(MODE_PRIVATE);
		return sp.getString(prname, "");
	}
	/**
	 * Forwards to handleInfonFromLua, which is empty here so that subclasses can add
	 * platform-specific handling.
	 */
	public void receiveInformationFromLua(JSONObject json)
	{
		handleInfonFromLua(json);
	}
	//进行平台单独业务的功能
	public void handleInfonFromLua(JSONObject json)
	{
	}

	public static String getLoginName()
	{
		return "";
	}

	/**
	 * commit() writes to the same per-activity file that readSharedPreferences reads, and it
	 * blocks until the write is done.
	 */
	protected void setSharedPreferences(String prname,String value)
	{
		SharedPreferences sp = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(prname, value);
		editor.commit();
	}

	/**
	 * Copies each property of the bt.properties asset into proMap. When the asset is missing or
	 * broken, proMap stays empty or partly filled and later lookups take their fallbacks: the
	 * "game" library, no crash upload and an empty host. It has to run before loadLibs and the
	 * crash senders read proMap.
	 */
	@SuppressLint("NewApi")
	private void getProperties()
	{
		try 
		{
			Properties p = new Properties();
			InputStream is = this.getAssets().open("bt.properties");
			p.load(is);
			is.close();
		    for (String key : p.stringPropertyNames())
		    {
		      LogUnitils.printLog(key+" : "+p.getProperty(key));
		      proMap.put(key, p.getProperty(key));
		    }
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}

	}

	
    /**
     * Native crash entry that takes a dump file path; doSend(String) wraps it as {"dumpPath":
     * path}. Nothing is sent once exit has begun.
     */
    public static void  onNativeCrashed(String dumpPath)
    {
        if (!isExit)
        {
            Log.e("crash error", dumpPath);
            instances.doSend(dumpPath);
        }
    }

    /**
     * Tells the engine that a share has returned by sending {"functionName":"shareBack"}.
     */
    public static void shareBack()
    {
    	try {
    		JSONObject json = new JSONObject();
    		json.put("functionName", "shareBack");
    		AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", json);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }

    /**
     * Hex-encodes the MD5 of s, taken from its bytes in the platform default charset, with two
     * lowercase digits per byte, so a result is 32 characters long; null comes back only if the
     * digest can't be created.
     */
    public final String MD5(String s) {
		char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
		try {
			byte[] btInput = s.getBytes();
			// 获得MD5摘要算法的 MessageDigest 对象
			MessageDigest mdInst = MessageDigest.getInstance("MD5");
			// 使用指定的字节更新摘要
			mdInst.update(btInput);
			// 获得密文
			byte[] md = mdInst.digest();
			// 把密文转换成十六进制的字符串形式
			int j = md.length;
			char str[] = new char[j * 2];
			int k = 0;
			for (int i = 0; i < j; i++) {
				byte digestByte = md[i];
				// High nibble first: byte 0xA5 is negative in Java and is sign-extended, but >>> 4
				// followed by & 0xf still leaves 0xA, giving 'a'; the next line's 0xA5 & 0xf gives
				// '5'.
				str[k++] = hexDigits[digestByte >>> 4 & 0xf];
				str[k++] = hexDigits[digestByte & 0xf];
			}
			return new String(str);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Native callback taking JSON text that should hold "dumpPath"; text that doesn't parse leaves
	 * an empty object, and doSend then fails at getString("dumpPath") inside its own catch.
	 * Returns "" once exit has begun and "{}" otherwise.
	 */
	public static String onCrashed(String deptInfo){
		if(isExit)
			return "";
		Log.d("crash",deptInfo);

		JSONObject dumpInfo = new JSONObject();
		try {
			dumpInfo = new JSONObject(deptInfo);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		instances.doSend(dumpInfo);
		return "{}";
	}

	/**
	 * Wraps a bare path as {"dumpPath": path} so it follows the same path as JSON reports.
	 */
	protected void doSend(String dumpPath) {
		JSONObject dumpInfo = new JSONObject();
		try {
			dumpInfo.put("dumpPath", dumpPath);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		doSend(dumpInfo);
	}

	@SuppressLint("NewApi")
	protected void doSend(JSONObject dumpInfo) {
		try {
			String dumpfilehead = dumpInfo.getString("dumpPath");
			Log.e("crash","doInBackground begin");
				String minidump = readFileByLines(dumpfilehead);
				String crashHost = (String) proMap.get("crashHost");
				if(isNullOrEmpty(crashHost)){
					Log.i("sdklib", "not set crashHost in bt.properties");
					return;
				}
				// crashHost is joined as given, so a value that ends in a slash gives a double
				// slash before index.php.
				String url = crashHost+"/index.php";

				List datas = new ArrayList();
				datas.add(new BasicNameValuePair("env","cpp"));
				datas.add(new BasicNameValuePair("pl",getPlatform()));
				datas.add(new BasicNameValuePair("os","android"));
				datas.add(new BasicNameValuePair("gn",getGameName()));
				JSONObject deviceInfo = newsdk.base.PlatformUtil.getDeviceInfo(this);
				Iterator<String> iterator  = deviceInfo.keys();
				while(iterator.hasNext()){
					String key = iterator.next();
					datas.add(new BasicNameValuePair(key,deviceInfo.optString(key)));
					LogUnitils.printLog(TAG+key+":" +deviceInfo.optString(key));

				}
				// dumpInfo fields are added after the device-info fields; a key found in both is
				// sent twice as two form fields.
				iterator  = dumpInfo.keys();
				while(iterator.hasNext()){
					String key = iterator.next();
					datas.add(new BasicNameValuePair(key,dumpInfo.getString(key)));
				}
				// Appends the unit, e.g. 125 becomes "125s".
				datas.add(new BasicNameValuePair("Time",String.valueOf(timeI) + "s"));
				datas.add(new BasicNameValuePair("dumpfile",dumpfilehead));
				datas.add(new BasicNameValuePair("minidump",minidump));
				Log.e("crash","sendDataByPost");
				
				sendDataByPost(url,datas);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this,e.toString(), Toast.LENGTH_LONG).show();
		}


	}
	/**
	 * Writes the shared static flag, so it changes crash handling for the whole process.
	 */
	public void setIsExit(boolean isExit) {
		InterfaceAndroid.isExit = isExit;
	}

	public void setCrashInfo(JSONObject crashInfo) {
		Log.d("sdklib", "setCrashInfo");
		this.crashInfo = crashInfo;
	}

	   /**
	    * Packs the platform, OS, game name and dump path into JSON for the native handleCrash; if
	    * a put fails, the JSON is still passed on with whatever it holds.
	    */
	   public void getUserInfo(String dumpfilehead)
	    {
	        JSONObject json = new JSONObject(); 
	        try
	        {
	            json.put("functionName", "handleCrash");
	            json.put("pl", getPlatform());
	            json.put("os", "android");
	            json.put("gn", getGameName());
	            json.put("dumpPath", dumpfilehead);
	            } catch (Exception e1) {
	            Log.e("sanguo", "an error occured when collect crash info", e1);
	        }
	        handleCrash(json.toString());
	    }
	/**
	 * Synchronous form POST in UTF-8 through Apache HttpClient; it blocks the calling thread until
	 * the response body has been read. Returns the body as text, or "" on any failure.
	 */
	public  String sendDataByPost(String url,List<NameValuePair> args) {
		String result = "";
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(url);
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(args, "UTF-8"));
			result = EntityUtils.toString(httpclient.execute(httpPost).getEntity());// 执行POST请求
			Log.e("http send result",result);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	//add remote notification
	public void addRemoteNotification(JSONObject json){
		// gn, platform, pid and url are required, since getString throws and the catch below then
		// registers nothing; serverid is optional and defaults to "".
		System.out.println(TAG+"addRemoteNotification prms="+json);
		try{
			String gn = json.getString("gn");
			String platform  = json.getString("platform");
			String serverId = json.optString("serverid");
			String pid = json.getString("pid");
			String url = json.getString("url");
			OnePushSDK.getInstance().addRemotePush(gn,platform,serverId,pid,url);
		}catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	//add remote notification end
	
	public void addShortCut(){
		//系统快捷方式创建
		PackageManager mPackageManager = gameactivity.getPackageManager();
		//获取当前应用的Activity的Intent 用来启动应用
		Intent appIntent = mPackageManager.getLaunchIntentForPackage(gameactivity.getPackageName());
		//设置Intent对应的启动模式
		appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The launch intent starts or brings forward the app's own task when the shortcut is
		// tapped.
		appIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		//为快捷方式创建intent
		Intent shortcutIntent = new Intent();
		//将应用的Intent放到快捷方式中 作为 快捷方式对应的意图
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, appIntent);
		//设置快捷方式的参数
		ApplicationInfo icon = null;
		try {
			icon = mPackageManager.getApplicationInfo(gameactivity.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
		}

		Bitmap bitmap = ((BitmapDrawable)mPackageManager.getApplicationIcon(icon)).getBitmap();
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, (String)mPackageManager.getApplicationLabel(icon));
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);
		// Sent as a broadcast to the launcher's install-shortcut action, with the app's label and
		// icon taken from the PackageManager.
		shortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");

		// Asks the launcher not to add a second shortcut with the same name; onCreate also stores
		// a shortCut preference so that it calls this method only until that flag is set.
		shortcutIntent.putExtra("duplicate",false);

		//最后发送广播，完事！
		gameactivity.sendBroadcast(shortcutIntent);
	}

	/**
	 * Reads the overlay settings from JSON and opens a floating web page. Missing numbers read as
	 * 0 through optInt and pass the check, after which createFloatView sizes the window at 80% of
	 * the screen. Negative numbers, an empty url, or a missing showBg or showCloseBtn return
	 * without any message.
	 */
	public void openCustomWebView(JSONObject json)
    {
        System.out.println(json);

        String webURL = json.optString("url");
        int webW = json.optInt("webW");
        int webH = json.optInt("webH");
        int webPx = json.optInt("webPx");
        int webPy = json.optInt("webPy");
        String showCloseBtn = json.optString("showCloseBtn");
        String showBg = json.optString("showBg");

        if (webURL.equals("")        || webW < 0        || webH < 0        || webPx < 0        || webPy < 0        || showBg.equals("")        || showCloseBtn.equals(""))
            return;

        createFloatView(webURL, webW, webH, webPx, webPy, showCloseBtn, showBg);
    }

    /**
     * Ignores its argument, so internal callers pass null; it closes only the newest overlay.
     */
    public void closeCustomWebView(JSONObject json)
    {
        System.out.println("调用关闭功能");
        removeLastCustomWebLayout();
    }
    /**
     * Does nothing while mWindowManager is null, which holds until createFloatView sets it;
     * otherwise the layout is tracked and attached together so that the stack matches what is on
     * screen.
     */
    private void addCustomWebLayout(LinearLayout customWebLayout, WindowManager.LayoutParams layoutParams)
    {
        if (mWindowManager != null)
        {
            vLayoutWindow.add(customWebLayout);
            mWindowManager.addView(customWebLayout, layoutParams);
        }
    }

    /**
     * mFloatLayout is set to null even when older overlays are still on the stack, so afterwards
     * it refers to none of them.
     */
    private void removeLastCustomWebLayout()
    {
        if (mWindowManager != null && vLayoutWindow.size() > 0)
        {
            LinearLayout temp = vLayoutWindow.get(vLayoutWindow.size() - 1);
            vLayoutWindow.remove(temp);
            mWindowManager.removeView(temp);
            mFloatLayout = null;
        }
    }
  //悬浮窗口中打开网页
    @SuppressLint("SetJavaScriptEnabled")
	private void createFloatView(String webURL, int webW, int webH, int webPx, int webPy, String showCloseBtn, String showBg)
    {

        // Builds an application window over the activity: not touch-modal, so touches outside it
        // reach the game; free to extend past the screen edges; and flagged full-screen. The
        // layout is attached first with the raw size and resized once the 80% defaults are known.
        wmParams = new WindowManager.LayoutParams();
        mWindowManager = getWindowManager(); 
        Log.i(TAG,"mWindowManager1--->" + this.getWindowManager());
        Log.i(TAG,"mWindowManager2--->" + getWindow().getWindowManager());
        Log.i(TAG,"mWindowManager3--->" + mWindowManager);
        wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        wmParams.format = PixelFormat.RGBA_8888;
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
		                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
		                | WindowManager.LayoutParams.FLAG_FULLSCREEN;

		// 调整悬浮窗口至左上角
		wmParams.gravity = Gravity.LEFT | Gravity.TOP;
		// 以屏幕左上角为原点，设置x、y初始值
		wmParams.x = webPx;
		// With LEFT|TOP gravity, x and y are pixel offsets from the top-left corner of the screen.
		wmParams.y = webPy;

		// 设置悬浮窗口长宽数据
		wmParams.width = webW;
		wmParams.height = webH;

		Display display = mWindowManager.getDefaultDisplay();

		System.out.println(display.getWidth());
		System.out.println(display.getHeight());
		System.out.println(webPx);
		System.out.println(webPy);

		LayoutInflater inflater = getLayoutInflater();
        mFloatLayout = (LinearLayout) inflater.inflate(R.layout.systemweb, null);
        addCustomWebLayout(mFloatLayout, wmParams);

		//获取浮动窗口视图所在布局
		syswv = (WebView) mFloatLayout.findViewById(R.id.system_webview);

        webview_close_imageview = (ImageView) mFloatLayout.findViewById(R.id.webview_close_imageview);
        webborderImageView = (ImageView) mFloatLayout.findViewById(R.id.webborderImageView);

        int w = webW;
		int h = webH;

		// Only the exact value "0" hides the view; any other non-empty value keeps it.
		if ("0".equals(showCloseBtn))
        {
            this.webview_close_imageview.setVisibility(View.GONE);
        }
        if ("0".equals(showBg))
        {
            this.webborderImageView.setVisibility(View.GONE);
        }
        // A zero size falls back to 80% of the display: a 1920-pixel-wide screen gives (int)(1920
        // * 0.8) = 1536. Negative sizes never get here because openCustomWebView rejects them.
        if (webW <= 0)
        {
            w = (int) (display.getWidth() * 0.8);
        }
        if (webH <= 0)
        {
            h = (int) (display.getHeight() * 0.8);
        }
        wmParams.width = w;
        wmParams.height = h;
        // The view is already attached, so the new size has to be applied through
        // updateViewLayout.
        mWindowManager.updateViewLayout(mFloatLayout, wmParams);

		WebSettings webSettings = syswv.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		syswv.setBackgroundColor(android.graphics.Color.TRANSPARENT);

		syswv.loadUrl(webURL);

		// Handles SSL errors and link clicks for this overlay's WebView.
		syswv.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedSslError(WebView view, final SslErrorHandler handler, final SslError error) {  
				// For platform types other than 1 the default WebViewClient handling applies; for
				// type 1 a dialog is shown whose two buttons both call handler.cancel().
				if(PlatformType.platformType != 1) {
					super.onReceivedSslError(view, handler, error);
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(gameactivity);
					builder.setMessage("SSL Error");
					builder.setPositiveButton("continue", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							handler.cancel();
						}
					});
					builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							handler.cancel();
						}
					});
					AlertDialog dialog = builder.create();
					dialog.show();
				}
			}

			@Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {  
	            if(url.contains("close=1")) {
	            	closeCustomWebView(null);
	            	return true;
	            }else if(url.contains("reload=1")) {
	               //刷新（重新加载url）
	               view.loadUrl(url);
	            }else if(url.startsWith("mqqwpa:")) {
	            	try {
	            		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	            	} catch (ActivityNotFoundException e) {
	            		e.printStackTrace();
	            	}
	            	return true;
	            } 
	            view.loadUrl(url);

	            return true;  
			}
		});

		// The close image closes the newest overlay, which is this one as long as no later overlay
		// has been opened.
		webview_close_imageview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeCustomWebView(null);
			}
		});
		// Supplies the image file chooser and suppresses JavaScript alerts for the overlay.
		syswv.setWebChromeClient(webChromeClient);
	}
	/**
	 * Launch intent for an installed package, or null for a null name or for a package without a
	 * launcher entry.
	 */
	private  Intent getIntent(String packageName){
		PackageManager packageManager=this.getPackageManager();
		if(packageName==null){
			return null;
		}
		Intent intent=packageManager.getLaunchIntentForPackage(packageName);
		return intent;
	}

	/**
	 * Checks only the top activity of the most recent task, and className counts as a match when
	 * it is a substring of that activity's full class name.
	 */
	private boolean isForeground(Context context, String className)
    {
        if (context == null || TextUtils.isEmpty(className))
            return false;

        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
        if (list != null && list.size() > 0)
        {
            ComponentName cpn = list.get(0).topActivity;
            System.out.println(cpn.getClassName());
            if (cpn.getClassName().contains(className))
            {
                return true;
            }
        }

        return false;
    }

	/**
	 * Whitespace-only strings count as non-empty.
	 */
	public boolean isNullOrEmpty(String valStr)
	{
		if(valStr == null || "".equals(valStr))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Reports whether the named class has a public method, inherited ones included, called
	 * funcname; parameter types are not compared, so any overload matches. A class that can't be
	 * found gives false.
	 */
	public boolean checkMethodInfo(JSONObject json)
	{
		boolean rt = false;
		try {
			String clzstr = json.optString("classname");
			String mathdstr = json.optString("funcname");

			Class clz = Class.forName(clzstr);
			Method[] methods = clz.getMethods();

			for (Method method : methods) {
				if (mathdstr.equals(method.getName())){
					rt = true;
					break;
				}
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return rt;
	}

	@SuppressLint("NewApi")
	public  static  JSONObject paserUrlParam(Uri apkurl)
	{
		JSONObject rst = new JSONObject();

		try {
			for (String tmpkey : apkurl.getQueryParameterNames()) {
				rst.put(tmpkey, apkurl.getQueryParameter(tmpkey));
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		return  rst;
	}

	/**
	 * Reads the file in one read sized by available() and returns the bytes as Base64 text with
	 * line breaks (Base64.DEFAULT), or "" if the file can't be opened.
	 */
	public String readFileByLines(String filename) {

		String buffer = "";
		try {
			FileInputStream fin = new FileInputStream(filename);
			int length = fin.available();
			byte [] buffer2 = new byte[length];
			fin.read(buffer2);
			buffer = Base64.encodeToString(buffer2, Base64.DEFAULT);
			Log.d("crash","read file begin55");

			buffer2=buffer2.clone();
			Log.d("crash","read file begin66");
			fin.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return buffer ;

	}

	/**
	 * Reads one byte at a time and turns each byte into the char with the same value (0 to 255),
	 * so multi-byte UTF-8 text comes back as separate Latin-1 characters; an I/O error returns "".
	 */
	public String readFileByBytes(String filename) {

		String content = "";

		File file = new File(filename);
		try {
			System.out.println("以字节为单位读取文件内容，一次读一个字节：");
			// 一次读一个字节
			InputStream in = new FileInputStream(file);
			int tempbyte;
			while ((tempbyte = in.read()) != -1) {
				content += (char) tempbyte;
			}
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}

		return content;
	}

	/**
	 * Reads the device id through the instances activity; any failure gives "".
	 */
	public static String getUuid(){
		String uuid = "";
		try{
			uuid= DeviceUuidFactory.getUUID(instances).toString();
		}catch (Exception e){
			e.printStackTrace();
		}
		return uuid;
	}
    /**
     * This and the other static getters that follow use the instances activity, so they can only
     * be called after onCreate.
     */
    public static String getPN(){
        return instances.getPackageName();
    }
	public static String getModel(){
		return Build.MODEL;
	}
    
	public static String getIMEI(){
        return DeviceUuidFactory.getIMEI(instances);
    }
	/**
	 * versionName of this package, or "" when the lookup fails.
	 */
	public static String getVersion(){
		String v="";
		try {
			v = instances.getPackageManager().getPackageInfo(instances.getPackageName(),PackageManager.GET_CONFIGURATIONS).versionName;	
		} catch (PackageManager.NameNotFoundException e) {

		}
		return v;
	}

    public static String getSysVersion()
    {
        return Build.VERSION.RELEASE;
    }
    
    /**
     * Device info gathered through PlatformUtil and returned as JSON text.
     */
    public static String getDeviceInfo()
    {
        return newsdk.base.PlatformUtil.getDeviceInfo(instances.gameactivity).toString();
    }
	public static String getSDCardPath(){
		return BuglyReport.getBuglyDir(instances);
	}
	/**
	 * Returns the static ip field as it is; it starts as "" and no method in this class assigns
	 * it.
	 */
	public String getLocalIpAddress() {
		if(ip!=null && !"".equals(ip)){
			return ip;
		}
		return ip;
	}
	/**
	 * Default game name, sent under "gn" in crash reports; subclasses can override it.
	 */
	public String getGameName() {
		return "sanguo";
	}

	/**
	 * Finds a FrameLayout at most two levels below the decor view, searching children from last to
	 * first so that the topmost one wins. A FrameLayout child returns at once, while a grandchild
	 * ends the search through the layout check in the outer loop.
	 */
	public FrameLayout getRootView() {
		View view = getWindow().getDecorView();
		FrameLayout layout = null;
		if (view instanceof FrameLayout){
			layout = (FrameLayout) view;
		} else if (view instanceof ViewGroup){
			ViewGroup rootViewParent = ((ViewGroup) view);
			for (int i = rootViewParent.getChildCount() - 1; i >= 0 && layout == null; --i) {
				View childView = rootViewParent.getChildAt(i);
				if (childView instanceof FrameLayout){
					return (FrameLayout) childView;
				} else if (childView instanceof ViewGroup){
					ViewGroup childGroup = (ViewGroup) childView;
					for (int j = childGroup.getChildCount() - 1; j >= 0; --j){
						View childChildView = childGroup.getChildAt(j);
						if (childChildView instanceof FrameLayout){
							layout = (FrameLayout) childChildView;
							break;
						}
					}
				}
			}
		}
		return layout;
	}

	/**
	 * Plays a video over the game and reports the end through endPlay, which sends playFinish with
	 * PLAY_FINISH or PLAY_ERROR. The container is found the same way as in getRootView but kept in
	 * rootView. path can be an absolute file path or an asset path, with or without an "assets/"
	 * prefix.
	 */
	public void playVideo(JSONObject pramas){
		LogUnitils.printLog(TAG + "playVideo json="+pramas);
		
		View view = gameactivity.getWindow().getDecorView();
		if (view instanceof FrameLayout){
			rootView = (FrameLayout) view;
			
		} else if (view instanceof ViewGroup){
			ViewGroup rootViewParent = ((ViewGroup) view);
			final int n = rootViewParent.getChildCount();
			for (int i = n - 1; i >= 0 && rootView == null; --i) {
				final View childView = rootViewParent.getChildAt(i);

				if (childView instanceof FrameLayout){
					rootView = ((FrameLayout) childView);
					break;
				} else if (childView instanceof ViewGroup){
					final int childBlockCount =
							((ViewGroup) childView).getChildCount();
					for (int j = childBlockCount - 1; j >= 0; --j){
						final View childChildView =((ViewGroup)childView).getChildAt(j);
						if (childChildView instanceof FrameLayout){
							rootView = (FrameLayout)childChildView;
							break;
						}
					}
				}
			}
		} 
		
		// Each early failure still calls endPlay so that the engine gets playFinish with
		// PLAY_ERROR and is not left waiting.
		if(rootView==null || pramas==null){
			LogUnitils.printLog(TAG + "playVideo rootView or json is null");
			endPlay(PLAY_ERROR);
			return ;
		}
		
		String videoPath = pramas.optString("path");
		final String fit = pramas.optString("fit");
		
		if(isNullOrEmpty(videoPath)){
			LogUnitils.printLog(TAG + "playVideo path is null");
			endPlay(PLAY_ERROR);
			return ;
		}

		// replace removes every "assets/", not just the prefix: "assets/a/assets/b.mp4" becomes
		// "a/b.mp4".
		if(videoPath.startsWith("assets/")){
			videoPath = videoPath.replace("assets/", "");
		}
		
		//加载视频
		videoPlayer = new MediaPlayer();
		videoPlayer.reset();
		try{
			// A leading slash means a path on the filesystem; anything else is opened from the APK
			// assets through a file descriptor with offset and length.
			if(videoPath.startsWith("/")){
				videoPlayer.setDataSource(videoPath);
			}else{
				AssetFileDescriptor afd= gameactivity.getAssets().openFd(videoPath);  
				videoPlayer.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(),afd.getLength()); 
				afd.close();
			}
		}catch(Exception e){
			e.printStackTrace();
			LogUnitils.printLog(TAG + "playVideo setDataSource e="+e.toString());
			endPlay(PLAY_ERROR);
			return ;
		}
		
		//加载视频end
		
		//container
		playLayout = new RelativeLayout(gameactivity);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
		rootView.addView(playLayout,layoutParams);
		//加载视频
		final SurfaceView playView = new SurfaceView(gameactivity);
		//防止点击操作
		playView.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent arg1) {
				return true;
			}
			
		});
		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		playLayout.addView(playView,lp2);
		playLayout.setBackgroundColor(android.graphics.Color.BLACK);
		
		// Puts the video surface above other surfaces in the window, such as the game's own
		// surface.
		playView.setZOrderMediaOverlay(true);
		//加载视频end
		playView.getHolder().addCallback(new SurfaceHolder.Callback() {
			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {
				LogUnitils.printLog("surfaceChanged width="+width+" height="+height);
			}

			// Preparation waits for the surface because setDisplay needs a valid holder;
			// onPrepared then starts playback.
			public void surfaceCreated(SurfaceHolder holder) {
				videoPlayer.setDisplay(holder);
				videoPlayer.prepareAsync();
			}

			public void surfaceDestroyed(SurfaceHolder holder) {
				holder.removeCallback(this);
			}
		});

		videoPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				mp.start();
				// When fit is "false" the surface is shrunk to the video's aspect ratio and
				// centred; any other value leaves it stretched over the whole container.
				if("false".equals(fit)){
					DisplayMetrics dm = getResources().getDisplayMetrics();    
					int x = dm.widthPixels;    
					int y  = dm.heightPixels;
					
					float vwith = mp.getVideoWidth();
					float vheight = mp.getVideoHeight();
					float ratio = vwith/vheight;
					float winRatio = (float) x/y;
					// Example: a 1920x1080 screen (winRatio 1.778) and a 640x480 video (ratio
					// 1.333): winRatio is not smaller, so the else branch gives 1080 * 1.333 =
					// 1440 by 1080, with black bars left and right.
					if(winRatio<ratio){
						vheight = x/ratio;
                        vwith = x;
					}else{
						vwith = y*ratio;
                        vheight = y;
					}
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) playView.getLayoutParams();
	                params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
	                params.width = (int) vwith;
	                params.height = (int) vheight;
	                playView.setLayoutParams(params);
				}

			}
		});
		// Returning true marks the error as handled, so no completion callback follows and endPlay
		// runs once, from here.
		videoPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer mp, int whatError, int extra) {
				LogUnitils.printLog(TAG + "onError whatError="+whatError+" extra="+extra);
				endPlay(PLAY_ERROR);
				return true;
			}
		});

		videoPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				LogUnitils.printLog(TAG + "onCompletion");
				endPlay(PLAY_FINISH);
			}
		});
		
		//icon
		if(pramas.has("icon")){
			// Optional icon drawn at iconX/iconY pixels over the video and scaled by
			// getAdaptationScale; tapping it ends playback with PLAY_FINISH.
			String iconPath = null;
			int iconX = 0;
			int iconY = 0;
			try {
				iconPath = pramas.getString("icon");
				if(iconPath.startsWith("assets/")){
					iconPath = iconPath.replace("assets/", "");
				}
			    iconX = pramas.optInt("iconX");
			    iconY = pramas.optInt("iconY");
			} catch (JSONException e2) {
				e2.printStackTrace();
			}
			
			InputStream in = null;
			try {
				if(iconPath.startsWith("/")){
					in = new FileInputStream(iconPath);
				}else{
					in = gameactivity.getAssets().open(iconPath);
				}
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				
				ImageView iconImg = new ImageView(gameactivity);
				iconImg.setImageBitmap(bitmap);
				// The icon's bitmap size is scaled from the 1136x640 design to the screen, e.g. a
				// 100x50 bitmap at scale 1.6875 becomes 168x84.
				float scale = getAdaptationScale();
				RelativeLayout.LayoutParams lp;
				lp = new RelativeLayout.LayoutParams((int)(bitmap.getWidth() * scale), (int)(bitmap.getHeight() * scale));
				lp.leftMargin = iconX;
				lp.topMargin = iconY;
				playLayout.addView(iconImg,lp);
				iconImg.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						endPlay(PLAY_FINISH);
					}
				});
			} catch (IOException e) {
				e.printStackTrace();
			}finally{
				if(in!=null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			
		}
		//icon end
	}
	
	/**
	 * Removes the overlay and releases the player before notifying the engine; because of the null
	 * checks, a second call skips the teardown but still sends another playFinish.
	 */
	private void endPlay(int flag){
		LogUnitils.printLog(TAG + "endPlay");
		
		if(rootView!=null) {
			rootView.removeView(playLayout);
			rootView = null;
		}
		
		if(videoPlayer!=null){
			videoPlayer.release();
			videoPlayer = null;
		}
		
		JSONObject json = new JSONObject();
		try {
			json.put("functionName", "playFinish");
			json.put("flag", flag);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		AndroidNDKHelper.SendMessageWithParameters("receiveCallBack",json);
	}
	/**
	 * Fits a 1136x640 design to the screen using the smaller of the two axis ratios. On 1920x1080:
	 * 1920/1136 = 1.690 and 1080/640 = 1.6875, so 1.6875 is returned.
	 */
	public float getAdaptationScale() {
		WindowManager wm = gameactivity.getWindowManager();
		int width = wm.getDefaultDisplay().getWidth();//获取屏幕的宽
		int height = wm.getDefaultDisplay().getHeight();//获取屏幕的高
		float scaleWidth = (float)width/1136;
		float scaleHeight = (float)height/640;
		float scale = scaleWidth < scaleHeight ? scaleWidth : scaleHeight;
		return scale;
	}
	
	private MediaPlayer videoPlayer;
	private RelativeLayout playLayout;
	/**
	 * Values of "flag" in the playFinish message.
	 */
	public final static int PLAY_FINISH = 0;
	public final static int PLAY_ERROR = -1;
    //基础加载库
    private void loadLibs()
    {

    	 // Picks and loads the native game library. With updatelibpath set, all three paths come
    	 // from it: "/lib/x.so" gives "/lib/x.so.update" and "/lib/x.so.remove". The paths are
    	 // appended to getFilesDir() with no separator, so they must start with "/".
    	 if (isMapKey("updatelibpath")) {
    	    	String path = (String) proMap.get("updatelibpath");
    	    	if(!isNullOrEmpty(path)){
    	    		oldLib  =path;
    	    		newLib = oldLib+".update";
    	    		rmLib= oldLib+".remove";
    	    		Log.d("sdklib", "oldLib="+oldLib);
    	    	}
    			
    		}
    	 
    	 // A remove marker deletes itself and the current library, so the library bundled in the
    	 // APK is used unless an update file is also waiting.
    	 File fileRM = new File(getFilesDir()+rmLib);
    	 if(fileRM.exists()){
    		 fileRM.delete();
    		 Log.d("sdklib", "rm="+ fileRM);
    		 fileRM = new File(getFilesDir() + oldLib);
    		 if(fileRM.exists()){
    			 fileRM.delete();
    			 Log.d("sdklib", "rm="+ oldLib);
    		 }
    	 }

    	 
    	 // A waiting update replaces the current library: the old file is deleted, then the new
    	 // one is renamed into its place. If renameTo fails, oldLib is already gone and the
    	 // bundled library is loaded below.
    	 File file = new File(getFilesDir()+newLib);
    	 if(file.exists()){
    		   File file2 = new File(getFilesDir()+oldLib);
    		   if(file2.exists()){
    			   file2.delete();
    			   Log.d("sdklib", "rm="+ oldLib);
    		   }
    		   file.renameTo(file2);
    		   Log.d("sdklib", "rename="+ newLib+" to "+oldLib);

    	 }
		 file = new File(getFilesDir() + oldLib);
    	 
    	 // A library in app storage is loaded by absolute path; otherwise the APK library named by
    	 // libname, or "game", goes through loadLibrary, which maps "game" to libgame.so.
    	 if(file.exists()){
    		 System.load(file.getAbsolutePath());
    		 Log.d("sdklib", "load="+ oldLib);
    	 }else{
    		 if (isMapKey("libname")) {
				 String libname =  (String) proMap.get("libname");
				 if (!isNullOrEmpty(libname)){
					 System.loadLibrary(libname);
					 Log.d("sdklib", "libname="+ libname);
				 }else{
					 //default
					 Log.d("sdklib", "load:game");
					 System.loadLibrary("game");
				 }
			 }else{
    			 //default
    			 Log.d("sdklib", "load:game");
    			 System.loadLibrary("game");
    		 }
    	 }
    	 // Reports startup progress, with type afterLoadLib, from a background thread.
    	 sendLaunchTracking("afterLoadLib");
    }
    /**
     * Locale text such as "en_US".
     */
    public static String getLocalLang() {
		return Locale.getDefault().toString();
	}
    /**
     * True when the key exists, even with an empty value; callers check for emptiness separately.
     */
    private boolean isMapKey(String key) {
    	if (proMap.containsKey(key)) {
    		return true;
    	}else {
			return false;
		}
	}
    @Override
    protected void onStart() {
    	super.onStart();
    	isTop = true;
    }
    @Override
    protected void onStop() {
    	super.onStop();
    	isTop = false;
    }
    /**
     * Order matters here: properties are loaded before loadLibs reads them, instances is set
     * before static getters can be used, and the library is loaded before the native
     * btAudioSetAndroidObjects call, which needs it. The new crash handler keeps the previous
     * default handler and calls it on.
     */
    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle bundle)
    {
    	gameactivity=this;
        getProperties();
        newsdk.base.GameConfigObject.getInstance().init(this);
        Thread.UncaughtExceptionHandler oldHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler(this, oldHandler));
        packageName = getApplicationContext().getPackageName();
        instances = this;

		    loadLibs();

		if(isMapKey("btaudio")){
		    String audio=proMap.get("btaudio").toString();
		    // Only the exact text "true" turns on the audio setup.
		    if(audio!=null && !"".equals(audio)){
			if("true".equals(audio))
			    {
				btAudioSetAndroidObjects();
			    }
		    }
		    }
		super.onCreate(bundle);
		initPush();
		try {
			ZYWebView.setActivity(this);
			AndroidNDKHelper.SetNDKReciever(this);
			// Daemon timer that ticks each second after a one-second delay, on the timer thread;
			// timeI counts only foreground seconds, and each multiple of 60 (60, 120, ...) starts
			// checkMemory.
			TimerTask task = new TimerTask() {
				public void run() {
					if(isTop){
						timeI = timeI+1;
						if((timeI%60)==0){
							checkMemory();
						}
					}
				}
			};
			timer = new Timer(true);
			timer.schedule(task, 1000, 1000);//延时1000ms后执行，1000ms执行一次
			//防止锁屏
			PowerManager pManager = (PowerManager) getSystemService(getApplication().POWER_SERVICE);
			// Keeps the screen from turning off while the game is in front; onPause releases the
			// lock.
			mWakeLock = pManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "XYTEST");
			mWakeLock.acquire();

			String shortCut="false";
			// An empty result, meaning the flag was never stored, or any text other than "true"
			// adds the shortcut and then stores "true", so later launches skip it.
			shortCut = readSharedPreferences("shortCut");
			//保持一个 只添加一次快捷方式共同配置
			if(!shortCut.equals("true")){
				addShortCut();
				setSharedPreferences("shortCut", "true");
			}
            
            new BuglyReport(this).checkLogFile();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

    /**
     * Confirmation dialog; confirming sets isExit first, so crashes during shutdown are not
     * reported, then runs the preExit hook and exitGame.
     */
    public void doExit()
    {
    	new AlertDialog.Builder(this).setTitle("提示").setMessage("确认退出游戏")
    			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
    		@Override
    		public void onClick(DialogInterface dialog, int which) {
    			isExit = true;
    			preExit();
    			exitGame();
    		}
    	}).setNegativeButton("取消", null).show();
    }

    /**
     * Sends luaQuit to the engine, finishes the activity and then ends the process with
     * System.exit(0), so nothing after a call to this method runs.
     */
    protected  void exitGame(){
    	System.out.println(TAG+"exitGame");
        JSONObject json = new JSONObject();
        try {
            json.put("functionName", "luaQuit");
        } catch (Exception e) {
            e.printStackTrace();
        }
        AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", json);
    	finish();
    	System.exit(0);


    }

    public native void btAudioSetAndroidObjects();

    /**
     * A missing url, or no app able to open it, is caught and logged.
     */
    public void openUrl(JSONObject params)
    {
    	try{
    		String url = params.getString("url");
    		openUrl(url);
    	}catch(Exception e){
    		e.printStackTrace();
    		Log.e("sango",e.getMessage());
    	}
    }
/**
 * Opens the URL in any app that handles ACTION_VIEW; with none available it throws
 * ActivityNotFoundException, which only the JSON overload catches.
 */
public void openUrl(String url)
    {
    		Uri uri = Uri.parse(url);
    	  startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    public void myStartActivity(Intent intent)
    {
    	super.startActivity(intent);
    }

    @Override
    public void startActivity(Intent intent)
    {
    	super.startActivity(intent);
    }

	/**
	 * Checks each running process whose name contains this package name, named sub-processes of
	 * the app included. Total PSS is in kilobytes, so the limit 400*1024 = 409600 KB is 400 MB;
	 * above it, lowMemory is sent with isSystemWarning "0".
	 */
	public void checkMemory(){
    	try{
    		ActivityManager activityManager = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
    		List  l = activityManager.getRunningAppProcesses();
    		Iterator i = l.iterator();
    		while(i.hasNext()){
    			ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo)(i.next());
    			if(info.processName.indexOf(getPackageName()) != -1){
	    			int pids[]={info.pid};
	    			android.os.Debug.MemoryInfo[] memoryInfo = activityManager.getProcessMemoryInfo(pids);
	    			int memorySize = memoryInfo[0].getTotalPss();
	    			System.out.println(info.processName+String.format(",pid = %d,total = %d",info.pid,memorySize));
	    			if(memorySize>400*1024){
	    				Log.e("sdklib","memory use 400M" );
	    				
	    				 JSONObject json = new JSONObject();
	    		         json.put("functionName", "lowMemory");
	    		         json.put("isSystemWarning", String.valueOf(0));

	    		         AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", json);
	    			}
    			}
    		}
    	}catch(Exception e){
			e.printStackTrace();
		}
    }

    /**
     * Releases the wake lock if held, stops push, and starts a thread that opens the home screen
     * after 200 ms and kills this process, so destroying the activity ends the whole app.
     */
    @Override
    @SuppressLint("Wakelock")
    protected void onDestroy()
    {
    	System.out.println(TAG+"sdklib onDestroy");
    	if(mWakeLock!=null){
     		mWakeLock.release();
     	}
    	OnePushSDK.getInstance().onDestroy();
    	
    	Thread th = new Thread(){
    		 @Override
    	     public void run() {
    			 System.out.println(TAG+"Thread run");
    			 super.run();
    			 try {
    				 this.sleep(200);
    			 } catch (InterruptedException e) {
    				 e.printStackTrace();
    			 }
    			 
    			 Log.e("sanguo", "onDestroy2");
    			 
    			Intent intent = new Intent(Intent.ACTION_MAIN);  
    		    intent.addCategory(Intent.CATEGORY_HOME);  
    		    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
    		    startActivity(intent);  

    			 android.os.Process.killProcess(android.os.Process.myPid());
    		 }
    	 };
    	 th.start();
    	 
    	 
    	super.onDestroy();
    }
  @SuppressLint("NewApi")
public void copyStringToPasteboard(final JSONObject param)
    {
  		// Copies the trimmed "string" value through the text-only setText; a missing key copies
  		// "".
  		String strvalue=param.optString("string");
        ClipboardManager clipboard = (ClipboardManager)   
        getSystemService(Context.CLIPBOARD_SERVICE);   
            // 将文本内容放到系统剪贴板里。  
        clipboard.setText(strvalue.trim());
    }

    /**
     * Hook called in doExit before exitGame; empty here so that subclasses can override it.
     */
    public void preExit() {}

    /**
     * Releasing the lock and setting it to null lets onResume create a new one, so the screen can
     * dim while the game is in the background.
     */
    @Override
	protected void onPause(){
    	super.onPause();
    	try{
    		if(mWakeLock!=null){
    			mWakeLock.release();
    			mWakeLock = null;
    		}
    	}catch(Exception e){
    		e.printStackTrace();
			Log.e("sango",e.getMessage());
    	}
    }
    
    @Override
    protected void onResume(){
    	super.onResume();
    	OnePushSDK.getInstance().onResume();
    	try{
			if(mWakeLock==null){
				PowerManager pManager = (PowerManager) getSystemService(getApplication().POWER_SERVICE);
				mWakeLock = pManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "XYTEST");
				mWakeLock.acquire();
			}
		}catch(Exception e){
			e.printStackTrace();
			Log.e("sango",e.getMessage());
		}
    }
    
    /**
     * Back goes to the subclass's exit(null) first and then still to the superclass; onBackPressed
     * is empty, so the default Back handling does not finish the activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
           exit(null);
        }
        
        return super.onKeyDown(keyCode, event);
    }

	@Override
	public void onBackPressed() {
	}

	/**
	 * System low-memory signal, sent as lowMemory with isSystemWarning "1"; checkMemory sends the
	 * same message with "0".
	 */
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		try {
			JSONObject json = new JSONObject();
			json.put("functionName", "lowMemory");
			json.put("isSystemWarning", String.valueOf(1));
			AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", json);
			Log.i("sdklib", "low memory");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * When the activity is reopened with a data URI, its query parameters plus functionName
	 * giftCodeBack go to the engine; a URI parameter called functionName is overwritten.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		Uri data = intent.getData();
		if (data != null) {
			JSONObject json = paserUrlParam(data);
			try {
				json.put("functionName", "giftCodeBack");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", json);
		}
	}
    
    /**
     * Starts the push service with empty connection callbacks; gameactivity must already be set,
     * as onCreate does first.
     */
    protected  void initPush(){
    	LogUnitils.printLog(TAG + "initPush");
        OnePushSDK.getInstance().init(gameactivity, new OnePushListener() {
			
			public void onServiceDisconnected() {
				
			}
			
			public void onServiceConnected() {
				
			}
		});
    }
    //add locaction notification
    public void addLocalNotification(JSONObject json){
    	// body, key and time are required, with time in seconds and any fraction dropped: 90.7
    	// becomes 90 and a 90000 ms delay. repeatInterval defaults to 4 when absent.
    	System.out.println(TAG + "addLocalNotification prms="+json);
		
		if(json!=null){
			try {
				String  body = json.getString("body");
				String  key = json.getString("key");
				int time = (int)json.getDouble("time");
				int repeatInterval = 0;
				if(json.has("repeatInterval")) {
					repeatInterval = json.getInt("repeatInterval") ;
				}else{
					repeatInterval = 4;
				}
				long delay = 1000L * time;
				OnePushSDK.getInstance().addLocalPush(key, body, delay, repeatInterval);
			
			} catch (Exception e) {
				e.printStackTrace();
				LogUnitils.printLog(TAG + "addLocalNotification e="+e.toString());
			}
			
		}
    }
    
    public void cancelLocalNotification(JSONObject json){
    	// Removes the notification scheduled under "key"; a null json or a missing key is caught
    	// and logged.
    	LogUnitils.printLog(TAG + "cancelLocalNotification prms="+json);
		
		try {
			String  key = json.getString("key");
			OnePushSDK.getInstance().clearLocalNotificationByKey(key);
		} catch (Exception e) {
			e.printStackTrace();
			LogUnitils.printLog(TAG + "cancelLocalNotification e="+e.toString());
		}
    }
    
    public void cancelAllLocalNotification(JSONObject json){
    	// The argument is only logged; all local notifications are cleared.
    	LogUnitils.printLog(TAG + "cancelAllLocalNotification prms="+json);
    	try {
    		OnePushSDK.getInstance().clearAllLocalNotification();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    }
    //end add locaction notification

    public void call(JSONObject params)
    {
    	// ACTION_CALL dials straight away and needs the CALL_PHONE permission; the value gets a
    	// "tel:" prefix, so it should be a bare number such as "12345". Failures, a missing
    	// permission included, are caught.
    	try{
    		String phoneUrl= params.getString("url");
    	  startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneUrl)));
    	}catch(Exception e){
    		e.printStackTrace();
			Log.e("sango",e.getMessage());
    	}
    }

    /**
     * Calls the Application's onTerminate, finishes the activity and calls onDestroy directly,
     * which starts the delayed kill thread; System.exit(0) then ends the process at once.
     */
    public void quit(JSONObject params)
    {
    	getApplication().onTerminate();   	
  	 	InterfaceAndroid.this.finish();
  	 	InterfaceAndroid.this.onDestroy();
    	System.exit(0);
    }

    /**
     * Schedules this same activity class to launch 100 ms from now through AlarmManager, then
     * exits the process. RTC does not wake the device, and FLAG_CANCEL_CURRENT with request code
     * 123456 replaces any earlier restart still waiting.
     */
    public void restartApplication(JSONObject params)
    {
    	Log.i("bt", "restartApplication");
    	PendingIntent restartIntent = PendingIntent.getActivity(this, 123456, new Intent(this, this.getClass()),
    			PendingIntent.FLAG_CANCEL_CURRENT);
    	AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
    	alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 100, restartIntent);
    	System.exit(0);
    }

    /**
     * Calls static methods of an optional class by reflection, so a build without that class only
     * logs ClassNotFoundException. initWX is looked up with the class two levels above the runtime
     * class as its parameter type, which for a direct subclass of this class is Cocos2dxActivity.
     */
    public void shareWeixin(JSONObject params)
    {

        try {
            Class clz = Class.forName("com.platform.weixin.ShareHelper");

            Method method = clz.getMethod("initWX", this.getClass().getSuperclass().getSuperclass());
            System.out.println(method);
            method.invoke(null, this);

            Method weixinmethod = clz.getMethod("shareWeixin",params.getClass());
            System.out.println(weixinmethod);
            weixinmethod.invoke(null,params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts device details and the given type to host + "phone/getStart/?" on a new thread,
     * without waiting for it. host is joined as it stands, so it must end with a slash; with no
     * host in bt.properties the URL has no server, and sendDataByPost swallows the error.
     */
    public void sendLaunchTracking(final String type)
    {
    	Log.d("sanguo", "sendLaunchTracking_"+getPlatform());
    	  new Thread(new Runnable()
          {
              @Override
              public void run() {
                    
                  try {
                      String host = "";
					  String model = Build.MODEL;
					  String release = Build.VERSION.RELEASE;
					  String uuid = getUuid();
					  String extend = type;
					  String imei = getIMEI();

                		if(isMapKey("host")){
                			host = proMap.get("host").toString();
                		}else{
                    		Log.i( TAG,"not host in bt.properties");
                    	}
                		
                		String geturl=host+"phone/getStart/?";
                		Log.d("sanguo",  geturl);
                        List argsList = new ArrayList();
                        argsList.add(new BasicNameValuePair("model", model));
                        argsList.add(new BasicNameValuePair("release", release));
                        String netname = getNetwork();
                        argsList.add(new BasicNameValuePair("network", netname));
                        argsList.add(new BasicNameValuePair("uuid", uuid));
                        argsList.add(new BasicNameValuePair("imei", imei));
                        argsList.add(new BasicNameValuePair("extend", extend));
                        argsList.add(new BasicNameValuePair("type", "getstart"));
                        ActivityManager activityManager = (ActivityManager)instances.getSystemService(Context.ACTIVITY_SERVICE);
                        ConfigurationInfo info = activityManager.getDeviceConfigurationInfo();
                        // getGlEsVersion gives the OpenGL ES version as text such as "3.0".
                        Log.d("String.valueOf(info.reqGlEsVersion)", String.valueOf(info.getGlEsVersion()));
                        argsList.add(new BasicNameValuePair("glversion", String.valueOf(info.getGlEsVersion())));
                        argsList.add(new BasicNameValuePair("packagename", packageName));
                        argsList.add(new BasicNameValuePair("os", "android"));
                        sendDataByPost(geturl,argsList);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
          }).start();

    }

	/**
	 * Empty hook for subclasses.
	 */
	public void gamePause(JSONObject jobj){}


	/**
	 * Inner (non-static) class, so it can read the activity's proMap, crashInfo and getPlatform;
	 * onCreate installs it as the default handler, and it passes each crash on to the handler it
	 * replaced.
	 */
	public class DefaultExceptionHandler implements
	Thread.UncaughtExceptionHandler {
		private InterfaceAndroid act = null;
		Thread.UncaughtExceptionHandler oldHandler = null;
		public DefaultExceptionHandler(InterfaceAndroid context, Thread.UncaughtExceptionHandler oldHandler) {
			act = context;
			this.oldHandler = oldHandler;
		}

		/**
		 * Collects the message and stack trace of the throwable and its causes, ten levels at
		 * most, so a longer cause chain is cut off.
		 */
		private void sendCrashReport(final Thread thread, final Throwable ex){
			StringBuffer sb = new StringBuffer();
			Throwable throwable = ex;
			String key;
			for (int i = 0; i < 10; i++) {

				sb.append(throwable.getMessage() + "\n");
				StackTraceElement[] trace = throwable.getStackTrace();
				for (int j = 0; j < trace.length; j++) {
					sb.append(trace[j].toString()+"\n");
				}
				throwable = throwable.getCause();
				if (throwable == null) {
					break;
				}
			}

			// With no crashHost, nothing is uploaded and the previous handler runs at once on this
			// thread.
			String crashHost = (String) proMap.get("crashHost");
			if(isNullOrEmpty(crashHost)){
				Log.i("sdklib", "not set crashHost in bt.properties");
				//not upload data
				if(oldHandler!=null){
					oldHandler.uncaughtException(thread, ex);
				}
				return;
			}

			final String url = crashHost+"/index.php";
			final List datas = new ArrayList();

			// crashInfo fields come first and the fixed fields follow; MODEL and model both carry
			// Build.MODEL.
			Iterator<String> iterator  = crashInfo.keys();
			while(iterator.hasNext()){
				key = iterator.next();
				datas.add(new BasicNameValuePair(key,crashInfo.optString(key)));
				Log.d("sdklib", key+":" +crashInfo.optString(key));

			}
			datas.add(new BasicNameValuePair("env","java"));
			datas.add(new BasicNameValuePair("pl",getPlatform()));
			datas.add(new BasicNameValuePair("os","android"));
			datas.add(new BasicNameValuePair("gn",getGameName()));
			datas.add(new BasicNameValuePair("MODEL", Build.MODEL));
			datas.add(new BasicNameValuePair("RELEASE", Build.VERSION.RELEASE));
			datas.add(new BasicNameValuePair("timecount",String.valueOf(timeI) + "s"));
			datas.add(new BasicNameValuePair("packagename", packageName));
			datas.add(new BasicNameValuePair("uuid", getUuid()));
			datas.add(new BasicNameValuePair("model", getModel()));
			datas.add(new BasicNameValuePair("exception", sb.toString()));
			// The upload runs on a new thread; the previous handler is called after the POST
			// returns, then the app goes to the home screen and kills its own process.
			Thread _th = new Thread(new Runnable(){
				public void run() {
					
				Log.e("crash","sendDataByPost");
				act.sendDataByPost(url,datas);
				if(oldHandler!=null){
					Log.d("sdklib","oldHandler not null");
					oldHandler.uncaughtException(thread, ex);
				}
				Intent intent = new Intent(Intent.ACTION_MAIN);  
			    intent.addCategory(Intent.CATEGORY_HOME);  
			    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
			    startActivity(intent);  
				android.os.Process.killProcess(android.os.Process.myPid());
			
				}
			});

			_th.start();
		}

		/**
		 * Starts the report and then sleeps 500 ms to give the upload thread time to run; that
		 * thread is not joined.
		 */
		public void uncaughtException(final Thread thread, final Throwable ex) {
			ex.printStackTrace();
			sendCrashReport(thread, ex);

			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				;
			}
		}
	}
	
	/**
	 * Returns "WIFI", "mobile_" plus the subtype name (e.g. "mobile_LTE"), or "unkonw" when no
	 * network is connected or the lookup fails; any connected type other than WIFI also gets the
	 * mobile_ prefix.
	 */
	public String getNetwork(){
		String netname = "unkonw";
		try{
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo(); 
			if(info!=null && info.isAvailable() && info.isConnected() && info.getState() == NetworkInfo.State.CONNECTED ){
				if(info.getTypeName().equals("WIFI")){
					netname = "WIFI";
				}else{
					netname = "mobile_"+info.getSubtypeName();

				}
			}
			
		}catch (Exception e) {
			e.printStackTrace();
		}
		return netname;
	}
    
    /**
     * Callback waiting on the file chooser of older WebViews (openFileChooser); onActivityResult
     * answers it and clears it.
     */
    @SuppressLint("NewApi")
	private ValueCallback<Uri> mUploadMsg; 
    /**
     * Callback waiting on the onShowFileChooser path of newer WebViews; cleared in the same way.
     */
    @SuppressLint("NewApi")
	private ValueCallback<Uri[]> mValueCallback;
    private static final int REQUEST_CODE_PICK_IMAGE = 0; 
	/**
	 * Set on each overlay WebView; onJsAlert returns true, so no alert dialog is shown.
	 */
	private WebChromeClient webChromeClient = new WebChromeClient() {
        
		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			return true;
		}
		
		@SuppressLint("NewApi")
		@Override
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                WebChromeClient.FileChooserParams fileChooserParams) {
	      // The chooser params are ignored and only images are offered; a new request overwrites
	      // any callback still waiting.
	      mValueCallback = filePathCallback;
	      Intent i = new Intent(Intent.ACTION_GET_CONTENT);
          i.addCategory(Intent.CATEGORY_OPENABLE);
          i.setType("image/*"); //选择图片
		  startActivityForResult(Intent.createChooser(i, "请选择要上传的图片"), REQUEST_CODE_PICK_IMAGE);
		  return true;
		}

		// These openFileChooser overloads are not overrides; older WebView versions look them up
		// by name.
		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        	openFileChooser(uploadMsg, "");
        }     
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {  
        	mUploadMsg = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*"); //选择图片
            startActivityForResult(Intent.createChooser(i, "请选择要上传的图片"), REQUEST_CODE_PICK_IMAGE);
        	
        }     
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) { 
        	openFileChooser(uploadMsg, acceptType);
        } 	
    };
}
