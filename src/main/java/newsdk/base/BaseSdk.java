package newsdk.base;

import android.app.Activity;

/**
 * Unity游戏的SDK对象
 */
public class BaseSdk {
	public static BaseSdk instances;
	Activity gameactivity;
}
