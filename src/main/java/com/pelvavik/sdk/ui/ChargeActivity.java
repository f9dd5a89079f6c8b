/*
 * Runs the in-game charge screen. It reads role, server, product, amount and per-method switch
 * extras from the launching Intent, shows a ChargeView for picking a payment method, and asks the
 * server whether a discounted price applies. One shared click listener routes the chosen method:
 * alipay and ptb start their own activities, alipaywap gets a token and opens an H5 payment, and
 * wxpay copies an asset package, checks it is installed and requests an order. Outcomes arrive
 * through a registered PayReceiver or onActivityResult, and each one is reported to the static
 * paymentListener. Static accessors at the end hand private state to helper classes in the
 * package.
 */
package com.pelvavik.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvavik.sdk.PayReceiver;
import com.pelvavik.sdk.YTAppService;
import com.pelvavik.sdk.bean.WXbean;
import com.pelvavik.sdk.domain.OnChargerListener;
import com.pelvavik.sdk.domain.OnPaymentListener;
import com.pelvavik.sdk.domain.PaymentCallbackInfo;
import com.pelvavik.sdk.domain.PaymentErrorMsg;
import com.pelvavik.sdk.domain.ResultCode;
import com.pelvavik.sdk.util.ActivityTaskManager;
import com.pelvavik.sdk.util.DialogUtil;
import com.pelvavik.sdk.util.DimensionUtil;
import com.pelvavik.sdk.util.FileUitl;
import com.pelvavik.sdk.util.GetDataImpl;
import com.pelvavik.sdk.util.MResource;
import com.pelvavik.sdk.util.MgLog;
import com.pelvavik.sdk.view.ChargeExplainView;
import com.pelvavik.sdk.view.ChargeView;
import com.pelvavik.sdk.view.NoticeDialog;
import com.pelvavik.sdk.view.OrderSearchView;
import com.pelvavik.sdk.view.kefuView;
import com.switfpass.pay.MainApplication;
import com.switfpass.pay.activity.PayPlugin;
import com.switfpass.pay.bean.RequestMsg;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChargeActivity extends BaseActivity {

	private PopupWindow popupWindow;
	private InputMethodManager im;
	
	private String roleid;
	private String rolename;
	private String rolelevel;
	private String serverid;
	private int    charge_money;
	private String productname;
	private String productdesc;
	private String fcallbackurl;
	private String attach;
	/**
	 * Passed into the ChargeView built in onCreate, so it must be assigned before the activity
	 * starts.
	 */
	public static OnChargerListener Chargerlistener;
	/**
	 * Receives every success and error report from this screen; it is called without a null check,
	 * so it must be set before any payment path runs.
	 */
	public static OnPaymentListener paymentListener;
	/**
	 * Filled on the first tap of the menu icon and read live by ChargeMenuSelectAdapter; the texts
	 * must match the strings compared in onItemClick.
	 */
	private List<String> menus = new ArrayList<String>();
	private ChargeMenuSelectAdapter adapter;
	private ChargeView charge;
	private Handler mHandler;
    private NoticeDialog mDialog;
    /**
     * Time of the last accepted pay tap. It starts at 0, so the first tap always passes the
     * 1-second throttle.
     */
    private long lasttime;
    private Dialog mLoadDialog;
	/**
	 * Set by startWXPay when the server returns an order, and read in onSuccess to confirm that
	 * order.
	 */
	private String mOrderId;
	private PayReceiver mPayReceiver;
	/**
	 * Set by setWindow before the ChargeView is built; it stays false when the orientation is
	 * neither portrait nor landscape.
	 */
	private boolean isPortrait;

	/**
	 * Becomes true only when the discount query returns true; from then on, amounts come from the
	 * PAY entries instead of charge_money.
	 */
	private boolean isDiscount=false;//打折
	/**
	 * These switches go unchanged to ChargeView and default to 0 when the extra is absent.
	 */
	private int alipay;//支付开关
	private int ptb;//支付开关
	private int wxpay;//支付开关
	private int alipaywap;//支付开关
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before the ChargeView constructor, which receives isPortrait.
		setWindow();
		// Registered before anything else, so a pay broadcast is not missed; onDestroy unregisters
		// it.
		registerReceiver();
		Intent intent = getIntent();
		roleid        = intent.getStringExtra("roleid");
		rolename      = intent.getStringExtra("rolename");
		rolelevel     = intent.getStringExtra("rolelevel");
		serverid      = intent.getStringExtra("serverid");
		// An int amount that defaults to 0 when the caller omits it.
		charge_money  = intent.getIntExtra("money", 0);
		productname   = intent.getStringExtra("productname");
		productdesc   = intent.getStringExtra("productdesc");
		fcallbackurl  = intent.getStringExtra("fcallbackurl");
		attach        = intent.getStringExtra("attach");
		alipay        = intent.getIntExtra("alipay",0);
		ptb        = intent.getIntExtra("ptb",0);
		wxpay        = intent.getIntExtra("wxpay",0);
		alipaywap        = intent.getIntExtra("alipaywap",0);
		// A null or empty description is replaced with a default product description text.
		if(productdesc==null ||productdesc.contentEquals("")){
			productdesc = "游戏商品";
		}
		
		MgLog.msg("money: " + charge_money);
		MgLog.msg("name: " + productname);
		MgLog.msg("desc: " + productdesc);
		
		// Stored under this key so other code can find the screen; onActivityResult removes it
		// again.
		ActivityTaskManager.getInstance().putActivity("ChargeActivity", this);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		charge = new ChargeView(this, Chargerlistener,isPortrait,alipay,ptb,wxpay,alipaywap);
		charge.setBackOnlist(onclick);
		// The ChargeView content is pushed first, so it sits at the bottom of the view stack and
		// sub-views are pushed over it.
		pushView2Stack(charge.getContentView());
		
		// Created on the main thread, so Runnables posted to it run there. The discount query
		// starts next and shows a blocking loading dialog.
		mHandler = new Handler();
		
		//查询折扣信息
		queryDiscountedPrice(charge_money);
	}
	
	/**
	 * Shared by ChargeView and every pushed sub-view. It dispatches on view ids that MResource
	 * resolves by name at runtime.
	 */
	private View.OnClickListener onclick=new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if(view.getId()==MResource.getIdByName(ChargeActivity.this,"id","iv_close")||
					view.getId()==MResource.getIdByName(ChargeActivity.this,"id","tv_back")){
				// When a sub-view is on top, close just pops back. When the charge view itself is
				// on top, it is popped and, unless a payment already succeeded (charge.ischarge),
				// a cancel with code -1 is reported.
				if(!isTop()) {
					popViewFromStack();
				}else{
					popViewFromStack();
					//回调信息
					if(!charge.ischarge){
						PaymentErrorMsg pci = new PaymentErrorMsg();
						pci.money = charge_money;
						pci.msg = "用户取消充值！";
						pci.code = -1;
						paymentListener.paymentError(pci);
					}
				}
			}else if(view.getId()==MResource.getIdByName(ChargeActivity.this,"id","iv_ingame")){
				// Items are added only when the list is empty, so repeated taps do not duplicate
				// them.
				if(menus.size() <= 0 ){
					menus.add("充值记录");
					menus.add("联系客服");
					menus.add("充值说明");
				}
				showPopupWindow(view);
			}else if(view.getId()==MResource.getIdByName(ChargeActivity.this,"id","btn_goto_pay")){
				// The literal "checkpay" means no method has been chosen yet.
				String paytype=charge.checkpay;
				if(paytype.equals("checkpay")){
					Toast.makeText(ChargeActivity.this, "请选择支付方式！", Toast.LENGTH_SHORT).show();
				}else if (System.currentTimeMillis() - lasttime <= 1000 ) {
                    Toast.makeText(ChargeActivity.this, "您点击频率太快，请休息1秒钟", Toast.LENGTH_SHORT).show();
                }else{
                	lasttime = System.currentTimeMillis();
					// These are separate ifs, but paytype holds one key, so at most one branch
					// runs.
					if(paytype.equals("alipay")){
						Intent pay_int = new Intent(ChargeActivity.this, AlipayActivity.class);
						pay_int.putExtra("roleid",roleid);
						pay_int.putExtra("rolename",rolename);
						pay_int.putExtra("rolelevel",rolelevel);
						// When discounted, this sends the double PAY.ALIPAY.amount, otherwise the
						// int charge_money. The original amount goes in omoney as a double, while
						// the ptb branch puts omoney as an int.
						pay_int.putExtra("money",isDiscount?PAY.ALIPAY.amount:charge_money);
						pay_int.putExtra("omoney",(double)charge_money);
						pay_int.putExtra("serverid", serverid);
						pay_int.putExtra("productname", productname);
						pay_int.putExtra("productdesc", productdesc);
						pay_int.putExtra("fcallbackurl", "");
						pay_int.putExtra("attach", attach);
						pay_int.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(pay_int);
					}
					if(paytype.equals("alipaywap")) {
						// Receives the undiscounted amount; startAlipayWap swaps in the discounted
						// one itself.
						startAlipayWap(charge_money);
					}
					if(paytype.equals("ptb")){
						Intent pay_int = new Intent(ChargeActivity.this, PtbActivity.class);
						pay_int.putExtra("roleid",roleid);
						pay_int.putExtra("rolename",rolename);
						pay_int.putExtra("rolelevel",rolelevel);
						pay_int.putExtra("money",isDiscount?PAY.MGPTB.amount:charge_money);
						pay_int.putExtra("omoney",charge_money);
						pay_int.putExtra("serverid", serverid);
						pay_int.putExtra("productname", productname);
						pay_int.putExtra("productdesc", productdesc);
						pay_int.putExtra("fcallbackurl", "");
						pay_int.putExtra("attach", attach);
						pay_int.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(pay_int);
					}
					if(paytype.equals("wxpay")) {
						// The asset is copied to a hidden folder on external storage on every
						// wxpay tap. Nothing further happens when the copy fails.
						final String path = Environment.getExternalStorageDirectory() + "/.mogepay/MogePay.apk";
						boolean result=FileUitl.assestCopyTo(ChargeActivity.this, path);
						if(result) {
							// An installed plugin goes straight to the order request behind a
							// progress dialog; otherwise an install prompt is shown.
							if (FileUitl.isInstalled(ChargeActivity.this, FileUitl.PAY_APPNAME)) {
								mLoadDialog = DialogUtil.craeteDialog(ChargeActivity.this, true, "正在充值中，请稍等");
								startWXPay(roleid, charge_money);
							} else {
								// The prompt is built once and reused on later taps.
								if (mDialog == null) {
									mDialog = new NoticeDialog();
									mDialog.createInstallTip(ChargeActivity.this,"您尚未安装\"微信支付安全插件\",请安装后再支付,或使用其他方式支付。是否继续",
											new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													mDialog.dismiss();
													new File(path).setReadable(true, false);
													Intent intent = new Intent(Intent.ACTION_VIEW);
													intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
													intent.putExtra("money", 0.02);
													intent.setDataAndType(Uri.parse("file://" + path), "application/vnd.android.package-archive");
													v.getContext().startActivity(intent);
												}
											},
											new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													mDialog.dismiss();
												}
											});
								}
								mDialog.show();
							}
						}
					}

                }
			}

		}
	};


	@SuppressWarnings("deprecation")
	private void showPopupWindow(View view) {
		// The adapter is kept across taps, but the popup and its list view are rebuilt each time.
		if(adapter == null ){
			adapter = new ChargeMenuSelectAdapter();
		}
		
		View popupWindow_view = getLayoutInflater().inflate(MResource.getIdByName(this, "layout", "mgsdk_ttw_menu_list"), null, false);
		ListView lv_menu = (ListView)popupWindow_view.findViewById(MResource.getIdByName(this, "id", "lv_menu"));
		// The popup is 100dp wide. Focusable plus outside-touchable plus a background drawable let
		// a touch outside or Back dismiss it.
		popupWindow = new PopupWindow(popupWindow_view, DimensionUtil.dip2px(this, 100), WindowManager.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		
		// 调整poupWindow的弹出位置
		int xPos = -popupWindow.getWidth() + DimensionUtil.dip2px(this, 10);
		// showAsDropDown aligns the popup's left edge with the anchor's left plus xPos. With a
		// density of 2, the width is 200px and xPos is -180px, so the popup opens leftward and
		// ends 10dp right of the anchor's left edge.
		popupWindow.showAsDropDown(view, xPos, 0);
		
		lv_menu.setCacheColorHint(Color.TRANSPARENT);
		lv_menu.setAdapter(adapter);
		lv_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterview, View view, int position, long row) {
				// The choice is matched by its text. Each branch pushes a sub-view over the charge
				// view and gives it the shared onclick so its back button pops it.
				String name = menus.get(position);
				popupWindow.dismiss();
				if("充值记录".equals(name)){		
					final OrderSearchView order=new OrderSearchView(ChargeActivity.this);
					pushView2Stack(order.getContentView());
					order.setBackOnlist(onclick);

					
				}else if("联系客服".equals(name)){
					kefuView kefu=new kefuView(ChargeActivity.this);
					pushView2Stack(kefu.getContentView());
					kefu.setBackOnclik(onclick);
				}else if("充值说明".equals(name)){
					ChargeExplainView explain=new ChargeExplainView(ChargeActivity.this);
					pushView2Stack(explain.getContentView());
					explain.setBackOnclik(onclick);
				}
				
			}
		});
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		// Nulled after unregistering so a repeated destroy cannot unregister the receiver twice.
		if(mPayReceiver != null) {
			unregisterReceiver(mPayReceiver);
			mPayReceiver = null;
		}
		
		if(mDialog != null) {
			mDialog.cancel();
			mDialog = null;
		}
		
		 // Both dismissed and cancelled so that a dialog still showing during a wxpay wait does
		 // not outlive the window.
		 if (mLoadDialog != null) {
            mLoadDialog.dismiss();
            mLoadDialog.cancel();
            mLoadDialog = null;
         }
		
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		// Unlike the close button, Back reports a cancel without checking charge.ischarge, then
		// finishes the screen.
		PaymentErrorMsg pci = new PaymentErrorMsg();
		pci.money = charge_money;
		pci.msg = "用户取消充值！";
		pci.code = -1;
		paymentListener.paymentError(pci);
		finish();
		super.onBackPressed();
	}
	
	private void queryDiscountedPrice(final int chargeMoney) {
		// Blocks the screen until the query answers; onPostExecute dismisses the dialog whatever
		// the result.
		DialogUtil.showDialog(ChargeActivity.this, "正在努力的加载...");
		new AsyncTask<Void, Void, Boolean>() {
			protected Boolean doInBackground(Void... arg0) {
				// Runs off the main thread and reads the user name and game id from YTAppService
				// statics, so a logged-in user is required.
				return GetDataImpl.getInstance(getApplicationContext()).queryDiscountedPrice(charge_money, 
																											YTAppService.userinfo.username, 
																											YTAppService.gameid);
			};
			
			protected void onPostExecute(Boolean result) {
				// Only a true answer changes state; false leaves isDiscount false and the
				// ChargeView untouched.
				if(result){
					charge.setDiscountPay(result);
					isDiscount=result;
				}

				// Any exception from dismissing is printed and ignored so it cannot stop the
				// callback.
				try {
					DialogUtil.dismissDialog();
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.execute();
	}
	
	/**
	 * Requests a wxpay order from the server. On resultCode 1 it keeps the order id and launches
	 * the installed plugin with the returned bean. Otherwise it shows the server message, or a
	 * generic server-error text when the result is null, and finishes the screen.
	 */
	private void startWXPay(final String roleId, final double chargeMoney) {
		new AsyncTask<Void, Void, WXbean>() {
			protected WXbean doInBackground(Void... arg0) {
				// chargeMoney here is the undiscounted amount passed from the click handler.
				return GetDataImpl.getInstance(getApplicationContext()).changeWX("wxpay", chargeMoney, YTAppService.dm.imeil,
								YTAppService.appid, YTAppService.agentid, YTAppService.userinfo.username,
								roleId, rolename, rolelevel, serverid, YTAppService.gameid, productname, productdesc, attach,"");
			};

			@Override
			protected void onPostExecute(WXbean result) {
				if (result != null && result.resultCode == 1) {
					// Kept for onSuccess, which cannot confirm the payment without it.
					mOrderId = result.orderId;
					if (mLoadDialog != null)
						mLoadDialog.dismiss();
					FileUitl.launchApp(getApplicationContext(), FileUitl.PAY_APPNAME, result);
				} else {
					String s = (result == null ? "服务端异常请稍候重试！" : result.msg);
					Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		}.execute();
	}
	
	/**
	 * Listens for one fixed broadcast action. Error and cancel report code -1 and finish. Success
	 * asks the server to confirm the order before reporting.
	 */
	private void registerReceiver() {
		mPayReceiver = new PayReceiver();
		registerReceiver(mPayReceiver, new IntentFilter("moge.wx.BroadcastRecevier"));
		mPayReceiver.setOnPayInfoListener(new PayReceiver.onPayInfoListener() {
			public void onError(String msg) {
				PaymentErrorMsg pci = new PaymentErrorMsg();
				// With a discount, the reported amount is the wxpay discounted price rather than
				// charge_money.
				pci.money = isDiscount?PAY.WXPAY.amount:charge_money;
				pci.msg = "用户充值失败！";
				pci.code = -1;
				paymentListener.paymentError(pci);
				finish();
			}

			public void onCancel() {
				PaymentErrorMsg pci = new PaymentErrorMsg();
				pci.money = isDiscount?PAY.WXPAY.amount:charge_money;
				pci.msg = "用户取消充值！";
				pci.code = -1;
				paymentListener.paymentError(pci);
				finish();
			}

			public void onSuccess(Context content) {
				// A success broadcast with no stored order id only shows a toast; paymentListener
				// is not called and the screen stays open.
				if (TextUtils.isEmpty(mOrderId)) {
					mHandler.post(new Runnable() {
						public void run() {
							Toast.makeText(getApplicationContext(),"支付异常，订单Id为空", Toast.LENGTH_LONG).show();
						}
					});
				} else {
					mLoadDialog = DialogUtil.craeteDialog(ChargeActivity.this,true, "正在充值中，请稍等");
					new AsyncTask<Void, Integer, String>() {
						protected String doInBackground(Void... params) {
							// By the checks below, an empty or null string means the order is
							// paid, and any other text is an error message to show.
							String result = GetDataImpl.getInstance(getApplicationContext()).queryWXPayOrder(YTAppService.appid, mOrderId);
							return result;
						}

						protected void onPostExecute(final String result) {
							if (mLoadDialog != null)
								mLoadDialog.dismiss();
							
							PaymentCallbackInfo pci = new PaymentCallbackInfo();
							// The success report always carries charge_money, even when a discount
							// applied.
							pci.money = charge_money;
							// Example: a non-empty result is toasted, an error with code -1 is
							// reported, and the early return skips paymentSuccess.
							if (!TextUtils.isEmpty(result)) {
								mHandler.post(new Runnable() {
									public void run() {
										Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
									}
								});
								PaymentErrorMsg msg_e = new PaymentErrorMsg();
								msg_e.money = pci.money;
								msg_e.msg = "微信充值异常！";
								msg_e.code = -1;
								paymentListener.paymentError(msg_e);
								finish();
								return;
							} else {
								mHandler.post(new Runnable() {
									public void run() {
										Toast.makeText(getApplicationContext(), "支付成功", Toast.LENGTH_LONG).show();
									}
								});
								pci.msg = "微信充值成功！";
							}
							paymentListener.paymentSuccess(pci);
							finish();
						};
					}.execute();
				}
			}
		});
	}
	
	/**
	 * Records the orientation and sizes the window to 80% of the screen in each dimension with no
	 * dimming behind it.
	 */
	public void setWindow(){
		
		// 获取Activity界面的方向信息int值（横屏or竖屏）   
		int ori = getResources().getConfiguration().orientation;
        // An undefined orientation leaves isPortrait at its previous value.
        if(ori == Configuration.ORIENTATION_PORTRAIT){  
            isPortrait =  true;
        }else if(ori == Configuration.ORIENTATION_LANDSCAPE){  
            isPortrait =  false;
        }  
		
		WindowManager.LayoutParams p = getWindow().getAttributes();  // 获取对话框当前的参数值  
		WindowManager windowManager = getWindowManager();
	     windowManager.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
       getWindowManager().getDefaultDisplay().getMetrics(dm);
      
       
       
       // Example: a 1080×1920 display gives a 864×1536 window; the casts truncate fractions.
       p.height = (int) ( dm.heightPixels  *  0.8);
        p.width = (int) (dm.widthPixels  *  0.8);  // 宽度设置为屏幕的0.8  
        p.alpha = 1.0f;      // 设置本身透明度  
        
        // 0 means the content behind the window is not darkened.
        p.dimAmount = 0.0f;           
        getWindow().setAttributes(p);     //设置生效 
	}



	/**
	 * 充值菜单列表的适配器
	 */
	private class ChargeMenuSelectAdapter extends BaseAdapter{


		/**
		 * Counts the live menus list, so items added before the popup opens are shown.
		 */
		@Override
		public int getCount() {
			return menus.size();
		}

		@Override
		public Object getItem(int position) {
			return menus.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup viewgroup) {
			// A recycled row view is reused; a new one is inflated only when none is passed in.
			if(view == null ){
				view = getLayoutInflater().inflate(MResource.getIdByName(ChargeActivity.this, "layout", "mgsdk_ttw_menu_list_item"), null);
			}
			TextView tv = (TextView)view.findViewById(MResource.getIdByName(ChargeActivity.this, "id", "tv_menuname"));
			tv.setText(menus.get(position));
			return view;
		}
		
	}
	
	/**
	 * Holds the per-method prices used while isDiscount is true. Entries start at 0.00 with an
	 * empty message, and the constructor leaves isCheck at its default false.
	 */
	public enum PAY {
		MGPTB("ttb",0.00,"",false),
		WXPAY("wxpay", 0.00,"",false), ALIPAY("zfb", 0.00,"",false);

		public double amount;
		public String name;
		public String msg;
		public boolean isCheck;
		
		PAY(String name, double amount,String msg,boolean isCheck) {
			this.name = name;
			this.amount = amount;
			this.msg = msg;
		}

		/**
		 * Returns the amount of the first entry with isCheck set, or 0 when none is set.
		 */
		public static double getCurrentAmount() {
			for (PAY p : values()) {
				if (p.isCheck ) {
					return p.amount;
				}
			}
			return 0;
		}

		/**
		 * Matches with ==, so it hits only when the caller passes the same String instance as the
		 * key, such as the same literal "ttb", "wxpay" or "zfb".
		 */
		public static void setAmount(String name, double amount) {
			for (PAY p : values()) {
				if (p.name == name) {
					p.amount = amount;
				}
			}
		}
		public static void setMessage(String name, String msg) {
			for (PAY p : values()) {
				if (p.name == name) {
					p.msg = msg;
				}
			}
		}

		/**
		 * Returns 0 when no key matches, which cannot be told apart from a zero price.
		 */
		public static double getAmount(String name) {
			for (PAY p : values()) {
				if (p.name == name) {
					return p.amount;
				}
			}
			return 0;
		}
		
		public static String getMessage(String name) {
			String msg="";
			for (PAY p : values()) {
				if (p.name == name) {
					msg=name;
				}
 			}
			return msg;
		}
		
	}
	
	/**
	 * Uses the discounted ALIPAY price when a discount is active. It asks the server for a
	 * "zfbwap" token behind a loading dialog, and on code 1 opens the H5 payment with it. Failure
	 * only toasts and leaves the screen open.
	 */
	private void startAlipayWap(double chargeMoney) {
		// Example: isDiscount true, PAY.ALIPAY.amount 9.5 and chargeMoney 10 give 9.5 sent to the
		// server.
		final double realChargeMoney = isDiscount ? PAY.ALIPAY.amount : 
												   chargeMoney;
		new AsyncTask<Void, Void, ResultCode>() {

			protected void onPreExecute() {
				DialogUtil.showDialog(ChargeActivity.this, "正在努力的加载...");
			};
			
			protected ResultCode doInBackground(Void... params) {
				return GetDataImpl.getInstance(ChargeActivity.this).alipayserver("zfbwap", realChargeMoney, YTAppService.userinfo.username, roleid, rolename,
						rolelevel, serverid, YTAppService.gameid, YTAppService.dm.imeil, YTAppService.appid, YTAppService.agentid,
						productname, productdesc, fcallbackurl, attach);
			}
			
			protected void onPostExecute(ResultCode result) {
				try {
					DialogUtil.dismissDialog();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				if(result != null && result.code ==1) {
					RequestMsg msg = new RequestMsg();
					msg.setTokenId(result.tokenid);
					msg.setTradeType(MainApplication.PAY_NEW_ZFB_WAP);
					PayPlugin.unifiedH5Pay(ChargeActivity.this, msg);
				} else {
					String s = (result == null ? "服务端异常请稍候重试！" : result.msg);
					Toast.makeText(ChargeActivity.this, s, Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
	}
	
	/**
	 * A "resultCode" extra equal to "success" (any case) is reported as success. Any other value
	 * is reported as code 9999, and a missing Intent as code 8888.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(data != null) {
            String respCode = data.getExtras().getString("resultCode");  
            if(!TextUtils.isEmpty(respCode) && respCode.equalsIgnoreCase("success")){
            	// Setting ischarge stops the close button from later reporting a cancel for a paid
            	// order.
            	charge.ischarge = true;
            	PaymentCallbackInfo pci = new PaymentCallbackInfo();
            	pci.money = charge_money;
            	pci.msg = "支付成功";
            	paymentListener.paymentSuccess(pci);
			}else{
				charge.ischarge = false;
				PaymentErrorMsg msg_e = new PaymentErrorMsg();
        		msg_e.code = 9999;
        		msg_e.msg ="支付未成功";
        		msg_e.money = charge_money;
				paymentListener.paymentError(msg_e);
				
			}

		}else{
			charge.ischarge = false;
			PaymentErrorMsg msg_e = new PaymentErrorMsg();
			msg_e.code = 8888;
			msg_e.msg = "无法判别充值是否成功！具体请查看后台数据";
			msg_e.money = charge_money;
			paymentListener.paymentError(msg_e);
			
		}
		// Runs on every branch, so the task-manager entry is removed whatever the outcome.
		ActivityTaskManager.getInstance().removeActivity("ChargeActivity");
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 拆出的辅助类（ChargeClickListener 等）用的访问方法
	static String getRoleId(ChargeActivity a) { return a.roleid; }
	/**
	 * These package-level statics take the instance explicitly. Getters return the live fields and
	 * setters write them directly, so helpers share this screen's state.
	 */
	static String getRoleName(ChargeActivity a) { return a.rolename; }
	static String getRoleLevel(ChargeActivity a) { return a.rolelevel; }
	static String getServerId(ChargeActivity a) { return a.serverid; }
	static String getProductName(ChargeActivity a) { return a.productname; }
	static String getProductDesc(ChargeActivity a) { return a.productdesc; }
	static String getAttach(ChargeActivity a) { return a.attach; }
	static String getCallbackUrl(ChargeActivity a) { return a.fcallbackurl; }
	static int getMoney(ChargeActivity a) { return a.charge_money; }
	static boolean isDiscounted(ChargeActivity a) { return a.isDiscount; }
	/**
	 * The Boolean is unboxed into the field, so passing null throws a NullPointerException.
	 */
	static void setDiscount(ChargeActivity a, Boolean discount) { a.isDiscount = discount; }
	static ChargeView getPayTypeSelector(ChargeActivity a) { return a.charge; }
	static List<String> getMenuItems(ChargeActivity a) { return a.menus; }
	static void showMenu(ChargeActivity a, View view) { a.showPopupWindow(view); }
	static PopupWindow getMenuPopup(ChargeActivity a) { return a.popupWindow; }
	static View.OnClickListener getBackListener(ChargeActivity a) { return a.onclick; }
	static long getLastClickTime(ChargeActivity a) { return a.lasttime; }
	/**
	 * Changes the reference point of the 1-second pay throttle.
	 */
	static void setLastClickTime(ChargeActivity a, long time) { a.lasttime = time; }
	static NoticeDialog getNoticeView(ChargeActivity a) { return a.mDialog; }
	static void setNoticeView(ChargeActivity a, NoticeDialog dialog) { a.mDialog = dialog; }
	static Dialog getProgressDialog(ChargeActivity a) { return a.mLoadDialog; }
	static void setProgressDialog(ChargeActivity a, Dialog dialog) { a.mLoadDialog = dialog; }
	static String getWxOrderId(ChargeActivity a) { return a.mOrderId; }
	static void setWxOrderId(ChargeActivity a, String orderId) { a.mOrderId = orderId; }
	static Handler getHandler(ChargeActivity a) { return a.mHandler; }
	/**
	 * The discount substitution happens inside startAlipayWap, so callers pass the original
	 * amount.
	 */
	static void payByAlipayWap(ChargeActivity a, double money) { a.startAlipayWap(money); }
	static void requestWxPayOrder(ChargeActivity a, String roleId, double money) { a.startWXPay(roleId, money); }

}
