/*
 * Receives game calls that carry JSON parameters and passes each one on: the three single-player
 * order calls go to one DBOrderDao bound to the activity, retention goes to HainaReport, and each
 * crash report goes to a new BuglyReport. SDKWrapper.onCreate stores the instance in instances and
 * registers it with the NDK helper.
 */
package newsdk.base;

import android.app.Activity;

import com.platform.main.sdk.db.DBOrderDao;
import com.platform.main.sdk.haina.HainaReport;

import org.json.JSONObject;

/**
 * Unity游戏的SDK接收者：游戏通过EasyNDK调用这些方法
 */
public class BaseSdk {
	public static BaseSdk instances;
	Activity gameactivity;
	private DBOrderDao dbOrderDao;

	public BaseSdk(Activity activity) {
		gameactivity = activity;
		dbOrderDao = new DBOrderDao(activity);
	}

	//保存单机订单
	public void saveDJOrder(JSONObject params) {
		dbOrderDao.saveDJOrder(params);
	}

	//查询已保存的单机订单
	public void issueDJOrders(JSONObject params) {
		dbOrderDao.issueDJOrders(params);
	}

	//单机订单查询结果
	public void setRequestDJOrderInfo(JSONObject params) {
		dbOrderDao.setRequestDJOrderInfo(params);
	}

	//留存上报
	public void addRetention(JSONObject params) {
		HainaReport.getInstance().addRetention(params.optString("data"));
	}

	//提交崩溃信息
	public void submitBug(JSONObject params) {
		new BuglyReport(gameactivity).submitBug(params);
	}
}
