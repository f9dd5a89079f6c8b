/*
 * Keeps the key/value pairs read from the bt.properties asset in an eagerly created singleton map;
 * init must run first, which SDKWrapper.onCreate does, or every lookup finds nothing.
 */
package newsdk.base;

import android.content.Context;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;

/**
 * 游戏配置，来自 assets/bt.properties
 */
public class GameConfigObject {
	private static GameConfigObject instance = new GameConfigObject();
	private HashMap<String, String> configMap = new HashMap<String, String>();

	public static GameConfigObject getInstance() {
		return instance;
	}

	/** 读取 assets/bt.properties */
	public void init(Context context) {
		try {
			Properties p = new Properties();
			InputStream is = context.getAssets().open("bt.properties");
			p.load(is);
			is.close();
			for (String key : p.stringPropertyNames()) {
				configMap.put(key, p.getProperty(key));
			}
		} catch (Exception e) {
			// A missing or unreadable asset is only logged; pairs stored before the failure stay
			// in the map.
			e.printStackTrace();
		}
	}

	/**
	 * Separates an absent key from one present with an empty value, which get cannot do.
	 */
	public boolean isMapKey(String key) {
		return configMap.containsKey(key);
	}

	/** 没有的键返回"" */
	public String get(String key) {
		String value = configMap.get(key);
		return value == null ? "" : value;
	}
}
