/*
 * Builds the flat JSON callback objects that go back to the game.
 */
package newsdk.base;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKHelper {

	/** 同 callBack(type, status, msg, null, data) */
	public static JSONObject callBack(String type, String status, String msg, Map<String, Object> data) {
		return callBack(type, status, msg, null, data);
	}

	/**
	 * 发给游戏 receiveCallBack 的消息，与其它回调同一形式的平铺JSON：
	 * {functionName: type, status: "0"成功/"1"失败或待查, msg, 以及 data 与 map 的各项}
	 */
	public static JSONObject callBack(String type, String status, String msg, JSONObject data, Map<String, Object> map) {
		JSONObject json = new JSONObject();
		try {
			json.put("functionName", type);
			json.put("status", status);
			json.put("msg", msg);
			// data entries are copied after functionName, status and msg, and map entries are
			// copied after those, so a later source replaces an earlier value under the same key;
			// for example, a map holding status "1" turns a status "0" into "1".
			if (data != null) {
				Iterator<String> keys = data.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					json.put(key, data.get(key));
				}
			}
			if (map != null) {
				for (Map.Entry<String, Object> entry : map.entrySet()) {
					json.put(entry.getKey(), entry.getValue());
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
