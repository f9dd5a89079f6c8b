/*
 * Runs a bank-card payment for the amount and order details passed in the host activity's intent.
 * The amount in et_money is parsed on each edit into charge_money and sets the pay button's color.
 * Tapping the button checks the network and sends the charge request on a background task. The
 * payment result arrives later as a broadcast on a receiver that onCreate registers on the
 * application context. Its payload is posted back to the server, and the server's reply decides
 * whether the payment listener hears success or error. The receiver is unregistered after a parsed
 * reply or in onDestroy, whichever comes first.
 */
package com.pelvavik.sdk.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvavik.sdk.YTAppService;
import com.pelvavik.sdk.domain.PaymentCallbackInfo;
import com.pelvavik.sdk.domain.PaymentErrorMsg;
import com.pelvavik.sdk.domain.ResultCode;
import com.pelvavik.sdk.util.DialogUtil;
import com.pelvavik.sdk.util.GetDataImpl;
import com.pelvavik.sdk.util.MResource;
import com.pelvavik.sdk.util.MgLog;
import com.pelvavik.sdk.util.NetworkImpl;
import com.pelvavik.sdk.view.ChargeView;

import org.json.JSONException;
import org.json.JSONObject;

public class BankEcopayFragment extends BaseFragment implements View.OnClickListener{
	/**
	 * Action the payment result broadcast must carry; onReceive ignores any other action.
	 */
	private static final String BROADCAST_PAY_END = "com.merchant.broadcast";
	private String roleid;
	private String serverid;
	/**
	 * Amount to charge: first the intent extra "money" (0 if absent), then overwritten by every
	 * edit of et_money, and reported in both payment callbacks.
	 */
	private int charge_money;
	private String productname;
	private String productdesc;
	private String fcallbackurl;
	private String attach;
	private TextView tv_desc;
	/**
	 * Set to null once unregistered, so the unregister step runs at most once.
	 */
	private BroadcastReceiver payecoPayBroadcastReceiver;

	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.ctx=getActivity().getApplicationContext();
		Intent it = getActivity().getIntent();
		this.roleid=it.getStringExtra("roleid");
		this.serverid=it.getStringExtra("serverid");
		this.charge_money=it.getIntExtra("money", 0);
		this.productname=it.getStringExtra("productname");
		this.productdesc=it.getStringExtra("productdesc");
		this.fcallbackurl=it.getStringExtra("fcallbackurl");
		this.attach=it.getStringExtra("attach");
		
		// The receiver is created first because registration passes this field as it stands.
		initPayecoPayBroadcastReceiver();
		registerPayecoPayBroadcastReceiver();
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(MResource.getIdByName(getActivity(), "layout", "mgsdk_ttw_bank_pay"), null);

		et_money=(EditText)contentView.findViewById(MResource.getIdByName(ctx, "id", "et_money"));
		tv_pay=(TextView)contentView.findViewById(MResource.getIdByName(ctx, "id", "tv_pay"));
		tv_desc=(TextView)contentView.findViewById(MResource.getIdByName(ctx, "id", "tv_desc"));
		tv_desc.setText("支持工、招、建、中、农等主流信用卡和储蓄卡");
		
		// The watcher is attached after setText, so this initial value does not reach
		// init_btn_charge_color through it; the explicit call below colors the button for it
		// instead.
		et_money.setText(charge_money+"");
		et_money.setOnFocusChangeListener(fc_et_money);
		et_money.addTextChangedListener(tw_et_money);
		
		this.init_btn_charge_color(et_money.getText().toString().trim());

		
		tv_pay.setOnClickListener(this);
		return contentView;
	}
	
	/*
	 * et_money 焦点
	 */
	private View.OnFocusChangeListener fc_et_money=new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
		}
	};
	
	@Override
	public void onClick(View v) {
		if(v.getId()==tv_pay.getId()){
			MgLog.msg("确定支付");
			if(!NetworkImpl.isNetWorkConneted(getActivity())) {
				Toast.makeText(getActivity(), "网络连接错误，请检查当前网络状态！", Toast.LENGTH_SHORT).show();
			} else {
				bankEcoPay();
			}
		}
		
	}
	
	private TextWatcher tw_et_money=new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			init_btn_charge_color(s.toString());
		}
	};
	/**
	 * Shows a loading dialog, then calls onEcoCharge off the main thread with the user, app and
	 * order fields. A null result or a code other than 1 is shown as a toast, and a code of 1
	 * shows nothing here, since the outcome comes through the broadcast.
	 */
	private void bankEcoPay() {
		DialogUtil.showDialog(getActivity(), "正在努力的加载...");
		new AsyncTask<Void, Void, ResultCode>() {
			@Override
			protected ResultCode doInBackground(Void... params) {
				return GetDataImpl.getInstance(ctx).onEcoCharge(YTAppService.userinfo.username,
						YTAppService.appid, YTAppService.gameid, YTAppService.userinfo.agent, charge_money, productname,
						YTAppService.userinfo.imeil,serverid,
						fcallbackurl, attach,roleid,YTAppService.dm.userua,productdesc);
			}

			@Override
			protected void onPostExecute(ResultCode result) {
				// Results that arrive after the dialog is no longer showing are dropped without
				// any toast.
				if(DialogUtil.isShowing()) {
					super.onPostExecute(result);
					try{
						DialogUtil.dismissDialog();
					}catch (Exception e) {
						e.printStackTrace();
					}
					if(result==null||result.code!=1){
						String str=result==null?"服务端异常请稍候重试！":result.msg;
						Toast.makeText(ctx, str, Toast.LENGTH_SHORT).show();
					}
				}
			}
		}.execute();
	}
	
	
	/**
	 * Accepts only 1 to 9 digits, so the parsed value always fits an int (at most 999999999). For
	 * example, "50" sets charge_money to 50 and a green button, and "0" sets 0 and gray. Input
	 * such as "" or "5a" falls to the else branch: 0 and gray.
	 */
	private void init_btn_charge_color(String str){
		if(!TextUtils.isEmpty(str) && !"".equals(str) && str.matches("[0-9]{1,9}")){
			int m = Integer.parseInt(str);
			this.charge_money = m;
			tv_pay.setBackgroundColor(ctx.getResources()
					.getColor(MResource.getIdByName(ctx, "color", m == 0 ? "mgsdk_btn_charge_gray"
							: "mgsdk_btn_charge_green")));
		}else{
			this.charge_money = 0;
			tv_pay.setBackgroundColor(ctx.getResources()
					.getColor(MResource.getIdByName(ctx, "color", "mgsdk_btn_charge_gray")));
		}
	}
	
	@Override
	public void onDestroy() {
		unRegisterPayecoPayBroadcastReceiver();
		super.onDestroy();
	}
	
	/**
	 * (注册广播通信)
	 */
	private void registerPayecoPayBroadcastReceiver(){
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BROADCAST_PAY_END); 
		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		// Registered on the application context, so it must be unregistered on that same context,
		// as unRegisterPayecoPayBroadcastReceiver does.
		ctx.registerReceiver(payecoPayBroadcastReceiver, intentFilter); 
	}
	
	/**
	 * (注销广播通信)
	 */
	private void unRegisterPayecoPayBroadcastReceiver(){
	    // Unregistering a receiver twice throws IllegalArgumentException; the null check and the
	    // reset below keep a second call, after a reply and again in onDestroy, from reaching
	    // unregisterReceiver.
	    if(payecoPayBroadcastReceiver != null) 
        { 
	    	ctx.unregisterReceiver(payecoPayBroadcastReceiver); 
	    	payecoPayBroadcastReceiver=null;
        } 
	}
		
	private void initPayecoPayBroadcastReceiver(){
		payecoPayBroadcastReceiver = new BroadcastReceiver()  
		{  
		        @Override  
		        public void onReceive(Context context, Intent intent) 
		        { 
		        	String action = intent.getAction();
		        	if(!BROADCAST_PAY_END.equals(action)){
		        		Log.e("test", "接收到广播，但与注册的名称不一致["+action+"]");
		        		return;
		        	}
		        	String msg = null;
		        	// The extra "upPay.Rsp" holds a JSON string that is forwarded unchanged to the
		        	// server through onEcoNotify.
		        	msg = intent.getExtras().getString("upPay.Rsp");
		        	Log.i("test", "接收到广播内容："+msg);
		        	final String notifyParams = msg;
		        	new AsyncTask<Void, Void, String>(){
		        		@Override
		        		protected String doInBackground(Void... params) {
		        			String respString = null;
			        		try {
								JSONObject reqJsonParams = new JSONObject(notifyParams);
								// Parse or network failures are logged and leave respString null,
								// which onPostExecute logs as a failed notice.
								respString = GetDataImpl.getInstance(ctx).onEcoNotify(reqJsonParams);
							} catch (JSONException e) {
								Log.e("test", "解析处理失败！", e);
								e.printStackTrace();
							}catch (Exception e) {
								Log.e("test", "通知失败，通讯发生异常", e);
								e.printStackTrace();
							}
							return respString;
		        		}
		        		@Override
		        		protected void onPostExecute(String result) {
		        			super.onPostExecute(result);
		        			if(null == result){
		        				Log.e("test", "通知失败！");
		        			}else{
		        				try {
									JSONObject json = new JSONObject(result);
									// Reply keys: "a" is the status and "b" the message. A missing
									// "a" becomes "" and so counts as failure; a missing "b" gets
									// a default message.
									String status = json.isNull("a") ? "" : json.getString("a");
									String message = json.isNull("b") ? "返回数据有误" : json.getString("b");
									// Only status "02" is reported as success; every other status,
									// including "", goes to paymentError with the same amount and
									// message.
									if("02".equals(status)){
										/*
										 * 充值成功
										 */
										ChargeView.ischarge=true;
										PaymentCallbackInfo pci=new PaymentCallbackInfo();
										pci.money=charge_money;
										pci.msg=message;
										ChargeActivity.paymentListener.paymentSuccess(pci);
									}else{
										/*
										 * 充值失败
										 */
										ChargeView.ischarge=false;
										PaymentErrorMsg msg=new PaymentErrorMsg();
										msg.msg=message;
										msg.money=charge_money;
										ChargeActivity.paymentListener.paymentError(msg);
									}
									// Reached only when the reply parsed, so a null or unparsable
									// reply leaves the receiver registered until onDestroy.
									unRegisterPayecoPayBroadcastReceiver();
								} catch (JSONException e) {
									Log.e("test", "解析处理失败！", e);
									e.printStackTrace();
								}
		        			}
		        		}
		        	}.execute();
		        	
		       }
		};
	}
}
