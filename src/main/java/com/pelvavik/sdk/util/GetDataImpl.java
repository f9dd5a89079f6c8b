/*
 * Talks to the SDK server for login, orders, order status, discounts, balance and other account
 * data. Most calls build a JSON body from alternating keys and values in send, POST it to SERVER
 * plus a path in post, and turn the answer into a ResultCode in toResult. A failed request becomes
 * "", which toResult turns into null, so network failures and non-JSON answers reach callers as ""
 * or null rather than exceptions. The single instance also keeps the payment switches filled by
 * init, and queryDiscountedPrice writes prices into ChargeActivity.PAY.
 */
package com.pelvavik.sdk.util;

import android.content.Context;

import com.pelvavik.sdk.YTAppService;
import com.pelvavik.sdk.bean.WXbean;
import com.pelvavik.sdk.domain.ResultCode;
import com.pelvavik.sdk.ui.ChargeActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK服务端接口，所有请求都是阻塞的，须在子线程调用
 */
public class GetDataImpl {
	/** 服务端地址，系统属性 sdk.server 可改 */
	public static final String SERVER = System.getProperty("sdk.server", "http://sdk-host.example");

	private static GetDataImpl instance;
	private Context context;
	/** 充值方式开关，1 为开放，由 init() 从服务端取得 */
	public int alipay;
	/**
	 * Like the others, stays 0 until init parses an answer, and optInt also gives 0 for a missing
	 * key.
	 */
	public int ptb;
	public int wxpay;
	public int alipaywap;

	private GetDataImpl(Context context) {
		this.context = context;
	}

	/**
	 * Synchronized lazy creation, so concurrent callers get one instance holding the first
	 * caller's context; later contexts are ignored.
	 */
	public static synchronized GetDataImpl getInstance(Context context) {
		if (instance == null) {
			instance = new GetDataImpl(context);
		}
		return instance;
	}

	/** 登录验证，返回服务端的应答，失败返回"" */
	public String login(String url, String json) {
		return post(url, json);
	}

	/** 下单，返回服务端的应答，失败返回"" */
	public String pay(String url, String json) {
		return post(url, json);
	}

	/** POST 请求体，返回应答内容，任何失败都返回"" */
	private String post(String url, String body) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Connect and read each wait at most 10 seconds; a timeout is caught below and returns
			// "".
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(10 * 1000);
			conn.setRequestMethod("POST");
			// Output must be enabled before getOutputStream so the POST can carry the JSON body.
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			// getInputStream throws for HTTP error statuses such as 404 or 500, so those also end
			// in "" rather than the error body.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) > 0) {
				bytes.write(buffer, 0, len);
			}
			in.close();
			// Decodes the collected bytes as UTF-8.
			return bytes.toString("UTF-8");
		} catch (Exception e) {
			MgLog.msg("post " + url + " failed: " + e);
			return "";
		}
	}

	/** SDK初始化：取充值方式开关 */
	public void init() {
		// A failed request returns "", whose parse throws JSONException, so the switches keep
		// their previous values.
		String answer = send("/sdk/init", "appid", YTAppService.appid, "gameid", YTAppService.gameid);
		try {
			JSONObject json = new JSONObject(answer);
			alipay = json.optInt("alipay");
			ptb = json.optInt("ptb");
			wxpay = json.optInt("wxpay");
			alipaywap = json.optInt("alipaywap");
		} catch (JSONException e) {
			MgLog.msg("init " + answer + ": " + e);
		}
	}

	/** 实名认证弹窗状态 popupStatus：1 不弹，2 可关闭，3 必须认证 */
	public ResultCode getPopupStatus(String userId, String key) {
		// Null when the answer is not JSON, including the "" of a failed request; every toResult
		// call behaves this way.
		return toResult(send("/sdk/popup", "userId", userId, "key", key));
	}

	/** 提交实名认证 */
	public ResultCode realName(String userId, String name, String idNumber) {
		return toResult(send("/sdk/realname", "userId", userId, "name", name, "idNumber", idNumber));
	}

	/** 最新版本 latestVersionCode 与下载地址 downloadUrl */
	public ResultCode queryUpdate(String appid, String appKey, String agentid) {
		return toResult(send("/sdk/update", "appid", appid, "appKey", appKey, "agentid", agentid));
	}

	/** SDK公告：noticeTitle、msg（html）、noticeTime（秒） */
	public ResultCode getSdkNotice(String appid, String appKey, String agentid) {
		return toResult(send("/sdk/notice", "appid", appid, "appKey", appKey, "agentid", agentid));
	}

	/** 注销，userJson 为 UserInfo.toJson() */
	public void logout(String userJson) {
		// The answer is discarded, so a failed logout is only logged by post.
		post(SERVER + "/sdk/logout", userJson);
	}

	/** 角色数据上报 */
	public ResultCode uploadRoleInfo(String roleJson) {
		return toResult(post(SERVER + "/sdk/role", roleJson));
	}

	/** 账号登录，userJson 为 UserInfo.buildJson() */
	public ResultCode userLogin(String userJson) {
		return toResult(post(SERVER + "/sdk/login", userJson));
	}

	public ResultCode UserOneKeyRegister(String deviceJson) {
		return toResult(post(SERVER + "/sdk/onekey", deviceJson));
	}

	public ResultCode sendVerifyCode(String appid, String phone) {
		return toResult(send("/sdk/smscode", "appid", appid, "phone", phone));
	}

	public ResultCode register(String userJson) {
		return toResult(post(SERVER + "/sdk/register", userJson));
	}

	public ResultCode switchRegister(String json) {
		return toResult(post(SERVER + "/sdk/switchregister", json));
	}

	public ResultCode getPushContent(String appid, String gameid) {
		return toResult(send("/sdk/push", "appid", appid, "gameid", gameid));
	}

	public ResultCode isCanGetGift(String appid, String gameid, String username) {
		return toResult(send("/sdk/gift", "appid", appid, "gameid", gameid, "username", username));
	}

	/** 下载图片，失败返回 null */
	public InputStream getImgFromNet(String url) {
		// Only the connect timeout is set, so a stalled read is not cut short; the caller owns the
		// returned stream and must close it.
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10 * 1000);
			return conn.getInputStream();
		} catch (Exception e) {
			MgLog.msg("get " + url + " failed: " + e);
			return null;
		}
	}

	/**
	 * 是否有折扣价：服务端 code 为 1 时有。data 按支付方式（ChargeActivity.PAY 的 name：ttb、wxpay、zfb）
	 * 给出折扣价 money 与说明 msg，存入 ChargeActivity.PAY
	 */
	public boolean queryDiscountedPrice(int money, String username, String gameid) {
		// money is sent as an int, and the prices below come from data, a JSON object text keyed
		// by payment name.
		ResultCode result = toResult(send("/sdk/discount", "money", money, "username", username, "gameid", gameid));
		// Null or any code other than 1 returns false before ChargeActivity.PAY is touched.
		if (result == null || result.code != 1) {
			return false;
		}
		try {
			JSONObject prices = new JSONObject(result.data);
			for (ChargeActivity.PAY pay : ChargeActivity.PAY.values()) {
				// Example: money 100 with data {"wxpay":{"money":95}} sets wxpay to 95 with its
				// default msg and each method without an entry to 100.
				JSONObject price = prices.optJSONObject(pay.name);
				if (price != null) {
					// getDouble throws when money is missing; the method then returns false, but
					// methods handled earlier in the loop keep their new values.
					ChargeActivity.PAY.setAmount(pay.name, price.getDouble("money"));
					ChargeActivity.PAY.setMessage(pay.name, price.optString("msg", pay.msg));
				} else {
					ChargeActivity.PAY.setAmount(pay.name, money);
				}
			}
			return true;
		} catch (JSONException e) {
			MgLog.msg("discount " + result.data + ": " + e);
			return false;
		}
	}

	/** 平台币余额，json 的 a 为游戏id，b 为用户名；余额在 data */
	public ResultCode getBalance(String json) {
		return toResult(post(SERVER + "/sdk/balance", json));
	}

	/** 订单状态的应答原文：code 1 成功，-1 处理中，-2 失败 */
	public String queryOrder(String orderId, String appid) {
		// Returns the raw answer, "" on failure, so the caller parses the code itself.
		return send("/sdk/order/query", "orderid", orderId, "appid", appid);
	}

	/** 微信支付订单是否已付：已付返回""，否则返回原因 */
	public String queryWXPayOrder(String appid, String orderId) {
		// Same endpoint as queryOrder, but the answer is reduced to a single string for the
		// caller.
		ResultCode result = toResult(send("/sdk/order/query", "orderid", orderId, "appid", appid));
		if (result == null) {
			return "服务端异常请稍候重试！";
		}
		return result.code == 1 ? "" : result.msg;
	}

	/** 微信插件支付下单 */
	public WXbean changeWX(String paytype, double money, String imeil, String appid, String agentid, String username,
			String roleid, String rolename, String rolelevel, String serverid, String gameid, String productname,
			String productdesc, String attach, String fcallbackurl) {
		// money goes into the body as a double; the bean is null only when the answer is not JSON,
		// so callers still check resultCode.
		ResultCode result = toResult(send("/sdk/order", "paytype", paytype, "money", money, "imeil", imeil, "appid", appid,
				"agentid", agentid, "username", username, "roleid", roleid, "rolename", rolename, "rolelevel", rolelevel,
				"serverid", serverid, "gameid", gameid, "productname", productname, "productdesc", productdesc,
				"attach", attach, "fcallbackurl", fcallbackurl));
		if (result == null) {
			return null;
		}
		WXbean bean = new WXbean();
		bean.resultCode = result.code;
		bean.orderId = result.orderid;
		bean.msg = result.msg;
		return bean;
	}

	/** 支付宝wap下单，得到 tokenid */
	public ResultCode alipayserver(String paytype, double money, String username, String roleid, String rolename,
			String rolelevel, String serverid, String gameid, String imeil, String appid, String agentid,
			String productname, String productdesc, String fcallbackurl, String attach) {
		// Like the other order calls, posts to /sdk/order with the server telling them apart by
		// paytype, and returns null when the answer is not JSON.
		return toResult(send("/sdk/order", "paytype", paytype, "money", money, "username", username, "roleid", roleid,
				"rolename", rolename, "rolelevel", rolelevel, "serverid", serverid, "gameid", gameid, "imeil", imeil,
				"appid", appid, "agentid", agentid, "productname", productname, "productdesc", productdesc,
				"fcallbackurl", fcallbackurl, "attach", attach));
	}

	/** 支付宝下单，url 为交给支付宝的订单串 */
	public ResultCode alipayCharge(String paytype, double money, String username, String roleid, String serverid,
			String rolename, String servername, String agentid, String imeil, String gameid, String appid,
			String productname, String productdesc, String fcallbackurl, String attach) {
		return toResult(send("/sdk/order", "paytype", paytype, "money", money, "username", username, "roleid", roleid,
				"serverid", serverid, "rolename", rolename, "servername", servername, "agentid", agentid,
				"imeil", imeil, "gameid", gameid, "appid", appid, "productname", productname,
				"productdesc", productdesc, "fcallbackurl", fcallbackurl, "attach", attach));
	}

	/** 平台币支付，用余额付款 */
	public ResultCode ptbCharge(String paytype, double money, String imeil, String gameid, String appid,
			String username, String roleid, String serverid, String rolename, String servername, String agentid,
			String productname, String productdesc, String fcallbackurl, String attach) {
		return toResult(send("/sdk/order", "paytype", paytype, "money", money, "imeil", imeil, "gameid", gameid,
				"appid", appid, "username", username, "roleid", roleid, "serverid", serverid, "rolename", rolename,
				"servername", servername, "agentid", agentid, "productname", productname,
				"productdesc", productdesc, "fcallbackurl", fcallbackurl, "attach", attach));
	}

	/** 财付通下单，url 为银行支付页 */
	public ResultCode caifutongCharge(String paytype, int money, String username, String roleid, String serverid,
			String gameid, String imeil, String appid, String agentid, String productname, String productdesc,
			String fcallbackurl, String attach) {
		return toResult(send("/sdk/order", "paytype", paytype, "money", money, "username", username, "roleid", roleid,
				"serverid", serverid, "gameid", gameid, "imeil", imeil, "appid", appid, "agentid", agentid,
				"productname", productname, "productdesc", productdesc, "fcallbackurl", fcallbackurl,
				"attach", attach));
	}

	/** 充值卡下单 */
	public ResultCode mobileCardCharge(String appid, String gameid, String agentid, String frpId, String imeil,
			int money, String productname, String subject, String productdesc, String cardNo, String cardAmount,
			String cardPwd, String serverid, String fcallbackurl, String attach, String roleid, String username) {
		// The carrier code frpId is sent as paytype.
		return toResult(send("/sdk/order", "paytype", frpId, "appid", appid, "gameid", gameid, "agentid", agentid,
				"imeil", imeil, "money", money, "productname", productname, "subject", subject,
				"productdesc", productdesc, "cardNo", cardNo, "cardAmount", cardAmount, "cardPwd", cardPwd,
				"serverid", serverid, "fcallbackurl", fcallbackurl, "attach", attach, "roleid", roleid,
				"username", username));
	}

	/** 银联下单 */
	public ResultCode onEcoCharge(String username, String appid, String gameid, String agent, int money,
			String productname, String imeil, String serverid, String fcallbackurl, String attach, String roleid,
			String userua, String productdesc) {
		// paytype is fixed to "eco" here instead of being passed in.
		return toResult(send("/sdk/order", "paytype", "eco", "username", username, "appid", appid, "gameid", gameid,
				"agentid", agent, "money", money, "productname", productname, "imeil", imeil, "serverid", serverid,
				"fcallbackurl", fcallbackurl, "attach", attach, "roleid", roleid, "userua", userua,
				"productdesc", productdesc));
	}

	/** 充值记录：data 为订单的 JSON 数组（orderid、money、productname、paid） */
	public ResultCode getOrderList(String appid, String gameid, String username) {
		return toResult(send("/sdk/order/list", "appid", appid, "gameid", gameid, "username", username));
	}

	/** 银联支付结果通知，应答原文：a 为状态（"02" 成功），b 为说明 */
	public String onEcoNotify(JSONObject rsp) {
		// Posts the given object as it is and returns the raw answer, "" on failure.
		return post(SERVER + "/sdk/order/eco", rsp.toString());
	}

	/** 以键、值依次组成 JSON 请求体，POST 到 SERVER + path，返回应答内容 */
	private String send(String path, Object... keysAndValues) {
		JSONObject body = new JSONObject();
		try {
			// Arguments are read in pairs, key then value, so a call needs an even count with a
			// String in each key slot; a null value removes its key, leaving that field out of the
			// body.
			for (int i = 0; i < keysAndValues.length; i += 2) {
				body.put((String) keysAndValues[i], keysAndValues[i + 1]);
			}
		} catch (JSONException e) {
			// A pair that cannot be added stops the loop, so later pairs are missing, yet the
			// request is still posted.
			MgLog.msg(path + ": " + e);
		}
		return post(SERVER + path, body.toString());
	}

	/** 应答转成 ResultCode，不是 JSON 时返回 null */
	private ResultCode toResult(String answer) {
		try {
			ResultCode result = new ResultCode();
			// new JSONObject("") throws JSONException, so an empty answer from a failed post lands
			// in the catch.
			result.parseJson(new JSONObject(answer));
			return result;
		} catch (JSONException e) {
			MgLog.msg("answer " + answer + ": " + e);
			return null;
		}
	}
}
