/*
 * Hosts the Cocos2d-x game view and connects the native game code to the platform SDK base class.
 * On creation it records itself as the static instance and registers as the receiver for native
 * messages. It passes SDK calls such as initialize, login, pay and exit through to the base class.
 * It turns SDK login results into JSON sent to the native side under "receiveLoginInfo", and
 * logout callbacks into JSON sent under "receiveCallBack".
 */
package com.platform.main;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.easyndk.classes.AndroidNDKHelper;
import com.platform.main.sdk.src.SdkBaseActivity;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends SdkBaseActivity {
	/**
	 * Stays null until onCreate runs and then holds the most recently created activity.
	 */
	private static MainActivity instances = null;

	public static boolean isLogin() {
		return false;
	}

	protected MainActivity getInstances() {
		return instances;
	}

	public static void showToolBar() {
	
	}

	public static String getPlatformName(){
		return "Android_pelvavik";
	}

	@Override
	public String getPlatform() {
		return "pelvavik";
	}

	@Override
	public void exit(JSONObject json) {
		super.exit(json);
	}
	@Override
	public void initialize(JSONObject json){
		super.initialize(json);
	}
	/**
	 * Ignores the JSON and calls the base class's no-argument logout, not the empty override
	 * below.
	 */
	public void logout(JSONObject json) {
		super.logout();
	}

	public void pause(JSONObject json) {
		Log.v("SampleSelector", "传过来的参数是 : ");
	}

	@Override
	public void login(JSONObject json) {
		super.login(json);
	}
	@Override
	public void logout(){}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set after super.onCreate so getInstances returns this activity from then on.
		instances = this;
		AndroidNDKHelper.SetNDKReciever(this);// 设置默认的大管家
		System.out.print("aaa = 000");
	}

	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// The arguments are red, green, blue and alpha bits (5/6/5/0), a 16-bit depth buffer and
		// an 8-bit stencil buffer.
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
		return glSurfaceView;
	}
	@Override
	public void pay(JSONObject json) {
		super.pay(json);
	}
	@Override
	public void onGotError(int error) {
		// The error code is not passed on; native code gets an empty sid with state "1".
		JSONObject json = new JSONObject();
		try {
			json.put("sid", "");
			json.put("state", "1");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		AndroidNDKHelper.SendMessageWithParameters("receiveLoginInfo", json);
	}

	@Override
	public void onGotAuthorizationCode(String token, String username) {
		// TextUtils.isEmpty treats null as empty, so a missing token only shows a toast and sends
		// nothing to native code.
		if (TextUtils.isEmpty(token)) {
			Toast.makeText(this, "登陆失败", Toast.LENGTH_LONG).show();
		} else {
			JSONObject json = new JSONObject();
			try {
				json.put("sid", token);
				json.put("userName", username);
				// "0" marks success, as opposed to the "1" sent by onGotError.
				json.put("state", "0");
				System.out.println("token received");
				System.out.println("username = " + username);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The send sits outside the try, so the message still goes out if a put throws, with
			// whatever fields were already set.
			AndroidNDKHelper
					.SendMessageWithParameters("receiveLoginInfo", json);
		}
	}

	@Override
	public void logoutCallBack() {
		JSONObject json = new JSONObject();
		try {
			// Tells the native receiver which call this callback answers.
			json.put("functionName", "logout");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", json);
	}

}
