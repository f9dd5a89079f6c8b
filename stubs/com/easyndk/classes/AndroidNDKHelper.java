/*
 * Stand-in for the EasyNDK bridge between the game's script (native code) and Java.
 * Game -> Java: RecieveCppMessage takes {"calling_method_name": name, "calling_method_params":
 * {...}} and invokes the receiver's public method of that name taking one JSONObject, on the
 * main thread. Java -> game: SendMessageWithParameters hands each message to a Java-side sink
 * (printed, and kept in {@link #sent}) instead of native code.
 */
package com.easyndk.classes;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AndroidNDKHelper {
	/** Every message the game heard: {calling_method_name, calling_method_params}. */
	public static final List<JSONObject> sent = Collections.synchronizedList(new ArrayList<JSONObject>());

	private static Object receiver;

	public static void SetNDKReciever(Object reciever) {
		receiver = reciever;
	}

	public static void SendMessageWithParameters(String methodName, JSONObject params) {
		JSONObject message = new JSONObject();
		try {
			message.put("calling_method_name", methodName);
			message.put("calling_method_params", params);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sent.add(message);
		System.out.println("[game hears] " + methodName + " " + params);
	}

	/** The game's call: invokes the receiver's method on the main thread. */
	public static void RecieveCppMessage(String json) throws JSONException {
		JSONObject message = new JSONObject(json);
		final String name = message.getString("calling_method_name");
		final JSONObject params = message.optJSONObject("calling_method_params");
		final Object target = receiver;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					Method method = target.getClass().getMethod(name, JSONObject.class);
					method.invoke(target, params);
				} catch (Exception e) {
					throw new RuntimeException("game call " + name + " failed", e);
				}
			}
		});
	}
}
