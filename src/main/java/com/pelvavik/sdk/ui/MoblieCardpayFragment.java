/*
 * Collects a prepaid phone card payment: the amount comes from the launching intent and its shown
 * value can be changed from a fixed popup list, the card type comes from a three-item dialog, and
 * the card number and password are typed in. Every control's click goes through one onClick, which
 * checks the type, then the number and password, then the type-specific CheckCardUtil check,
 * before calling moblieCharge. moblieCharge sends the order in a background task and, on a success
 * code, opens MoblieCardNextDealActivity and finishes the host activity. The fields pd_FrpId and
 * charge_money are shared between the pickers, the pay check and the request.
 */
package com.pelvavik.sdk.ui;

import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvavik.sdk.YTAppService;
import com.pelvavik.sdk.domain.ResultCode;
import com.pelvavik.sdk.util.CheckCardUtil;
import com.pelvavik.sdk.util.DialogUtil;
import com.pelvavik.sdk.util.DimensionUtil;
import com.pelvavik.sdk.util.GetDataImpl;
import com.pelvavik.sdk.util.MResource;
import com.pelvavik.sdk.util.MgLog;

import java.util.ArrayList;
import java.util.List;

public class MoblieCardpayFragment extends BaseFragment implements View.OnClickListener {
	private static final String TAG = "MoblieCardActivity";
	private String roleid;
	private String serverid;
	private String productname;
	private String productdesc;
	private String fcallbackurl;
	private String attach;
	private ImageView iv_mobliecard_money;
	private EditText et_money;
	private ImageView iv_mobliecard_type;
	private EditText et_mobliecard_type;
	private TextView tv_pay;
	/**
	 * Fixed amounts offered by the popup, filled in onCreate; the adapter and the item click index
	 * this list by position.
	 */
	private List<String> charge_moneys=new ArrayList<String>();
	/**
	 * Gateway code of the chosen card type, set only by the type dialog to SZX, UNICOM or TELECOM;
	 * it is null until a type is picked, and the pay click rejects that case.
	 */
	private String pd_FrpId;
	private PopupWindow pw_select_money;
	/**
	 * Set only in onCreateView and read when sizing the popup, so it keeps the orientation the
	 * view was created in.
	 */
	private boolean isPortrait;
	private ChargeMoneySelectAdapter adapter;
	private LayoutInflater inflaters;
	private EditText et_mobliecard_no;
	private EditText et_mobliecard_pwd;
	private RelativeLayout rl_select_type;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = getActivity().getApplicationContext();
		Intent intent = getActivity().getIntent();
		roleid = intent.getStringExtra("roleid");
		serverid = intent.getStringExtra("serverid");
		// Overwrites the field default of 10; when the intent has no money extra the amount
		// becomes 0 and et_money shows "0".
		charge_money = intent.getIntExtra("money", 0);
		productname = intent.getStringExtra("productname");
		productdesc = intent.getStringExtra("productdesc");
		fcallbackurl = intent.getStringExtra("fcallbackurl");
		attach = intent.getStringExtra("attach");
		
		// The order here is the order of the popup rows.
		charge_moneys.add("10");
		charge_moneys.add("20");
		charge_moneys.add("30");
		charge_moneys.add("50");
		charge_moneys.add("100");
		charge_moneys.add("200");
		charge_moneys.add("300");
		charge_moneys.add("500");
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		inflaters = (LayoutInflater) ctx.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
		isPortrait = ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		contentView = inflater.inflate(
				MResource.getIdByName(ctx, "layout",
						"mgsdk_ttw_mobliecard_pay"), null);
		rl_select_type = (RelativeLayout) contentView.findViewById(MResource.getIdByName(ctx,"id","rl_select_type"));
		et_money = (EditText) contentView.findViewById(MResource.getIdByName(ctx,"id","et_money"));
		iv_mobliecard_money = (ImageView) contentView.findViewById(MResource.getIdByName(ctx,"id","iv_mobliecard_money"));
		et_mobliecard_type = (EditText) contentView.findViewById(MResource.getIdByName(ctx,"id","et_mobliecard_type"));
		iv_mobliecard_type = (ImageView) contentView.findViewById(MResource.getIdByName(ctx,"id","iv_mobliecard_type"));
		// Clearing the key listener stops keyboard input, so the type text is set by the dialog
		// alone.
		et_mobliecard_type.setKeyListener(null);
		et_mobliecard_no = (EditText) contentView.findViewById(MResource.getIdByName(ctx,"id","et_mobliecard_no"));
		et_mobliecard_pwd = (EditText) contentView.findViewById(MResource.getIdByName(ctx,"id","et_mobliecard_pwd"));
		// Shows the intent amount; with no key listener, a click on the field opens the amount
		// popup instead of editing it.
		et_money.setText(charge_money+"");
		et_money.setKeyListener(null);
		et_money.setOnClickListener(this);
		rl_select_type.setOnClickListener(this);
		et_mobliecard_type.setOnClickListener(this);
		iv_mobliecard_type.setOnClickListener(this);
		iv_mobliecard_money.setOnClickListener(this);
		
		tv_pay = (TextView) contentView.findViewById(MResource.getIdByName(ctx,"id","tv_pay"));
		tv_pay.setOnClickListener(this);
		return contentView;
	}
	
	@Override
	public void onClick(View v) {
		// Both the amount field and the arrow image toggle the same popup, always anchored at the
		// arrow.
		if(v.getId()==iv_mobliecard_money.getId()||v.getId()==et_money.getId()){
			moneyselect(iv_mobliecard_money);
		}else if(et_mobliecard_type.getId()== v.getId() || iv_mobliecard_type.getId()== v.getId()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("请选择充值卡类型");
			builder.setItems(card_types, new DialogInterface.OnClickListener() {	
				// 选择充值卡类型
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// which follows card_types order, so 0, 1 and 2 give SZX, UNICOM and TELECOM;
					// the text is cleared first, so any other index leaves it empty while pd_FrpId
					// keeps its old value.
					et_mobliecard_type.setText("");
					switch (which) {
						case 0:
							et_mobliecard_type.setText("神州行");
							pd_FrpId="SZX";
							break;
						case 1:
							et_mobliecard_type.setText("联通卡");
							pd_FrpId="UNICOM";
							break;
						case 2:
							et_mobliecard_type.setText("电信卡");
							pd_FrpId="TELECOM";
							break;
					}	
				}
			});
			builder.create().show();
		}else if(v.getId()==tv_pay.getId()){
			MgLog.msg("点击了充值按钮：");
			// Checks run in order: type chosen, then number and password non-empty after trim,
			// then the format check for that type; moblieCharge runs only when all pass.
			if(TextUtils.isEmpty(pd_FrpId)){
				Toast.makeText(ctx, "请选择充值卡类型", Toast.LENGTH_SHORT).show();
			}else{
				String card_no = et_mobliecard_no.getText().toString().trim();
				String card_pwd = et_mobliecard_pwd.getText().toString().trim();
				if(isUPNull(card_no,card_pwd)){
					Toast.makeText(ctx, "充值卡卡号与密码不能为空", Toast.LENGTH_SHORT).show();
				}else{
					MgLog.msg("——————"+pd_FrpId);
					// Each code has its own CheckCardUtil check; on a false result this method
					// returns without showing anything itself.
					if(pd_FrpId.equals("SZX")){
						if(CheckCardUtil.checkYidong(ctx,card_no, card_pwd)){
							// 调用接口，进行充值
							moblieCharge(card_no,card_pwd);
						}else{
							return;
						}
					}else if(pd_FrpId.equals("UNICOM")){
						if(CheckCardUtil.checkLianTong(ctx,card_no, card_pwd)){
							// 调用接口，进行充值
							moblieCharge(card_no,card_pwd);
						}else{
							return;
						}
					}else if(pd_FrpId.equals("TELECOM")){
						if(CheckCardUtil.checkDianXing(ctx,card_no, card_pwd)){
							// 调用接口，进行充值
							moblieCharge(card_no,card_pwd);
						}else{
							return;
						}
					}
				}
			}
		}
	}

	private void moblieCharge(final String card_no, final String card_pwd) {
		// The progress dialog also acts as a flag, since onPostExecute only handles the result
		// while it is still showing.
		DialogUtil.showDialog(getActivity(), "正在生成订单号...");
		new AsyncTask<Void, Void, ResultCode>() {
			@Override
			protected ResultCode doInBackground(Void... params) {
				ResultCode result_code = null;
				try {
					// Sends the order with the shared charge_money, the amount et_money shows; any
					// exception is printed and leaves the result null.
					result_code = GetDataImpl.getInstance(ctx).mobileCardCharge(YTAppService.appid, 
							YTAppService.gameid,YTAppService.agentid, 
							pd_FrpId, YTAppService.dm.imeil, 
							charge_money, productname, productname,
							productdesc,card_no,"50",card_pwd, 
							serverid, fcallbackurl, attach, 
							roleid, YTAppService.userinfo.username);
				}catch (Exception e) {
					e.printStackTrace();
				}
				return result_code;
			}
			@Override
			protected void onPostExecute(ResultCode result) {
				// If the dialog was already dismissed when the task ends, the result is dropped
				// with no navigation and no message.
				if(DialogUtil.isShowing()){
					try{
					DialogUtil.dismissDialog();
					}catch(Exception e){
						e.printStackTrace();
					}
					super.onPostExecute(result);
					// Only code 1 counts as success; the order id and amount go to the next
					// activity, and finishing the host activity means back does not return to this
					// form.
					if(result!=null&&result.code==1){
						Intent deal_intent = new Intent(getActivity(), MoblieCardNextDealActivity.class);
						deal_intent.putExtra("ORDER_ID", result.orderid);
						deal_intent.putExtra("CHARGE_MONEY", charge_money);
						startActivity(deal_intent);
						getActivity().finish();
					}else{
						// Falls back to a fixed server-error text when the result or its msg is
						// null.
						String s = (result==null)?"服务器异常，请联系客服":(result.msg==null?"服务器异常，请联系客服":result.msg);
						Toast.makeText(ctx, s, Toast.LENGTH_SHORT).show();
					}
				}
			};
			
		}.execute();
	}

	private void init_btn_charge_color(String str) {
		if(TextUtils.isEmpty(str.toString())){
			tv_pay.setBackgroundColor(ctx.getResources().getColor(MResource.getIdByName(ctx, "color", "mgsdk_btn_charge_gray")));
		}else{
			int money=Integer.parseInt(str);
			tv_pay.setBackgroundColor(ctx.getResources().getColor(MResource.getIdByName(ctx, "color", money==0?"mgsdk_btn_charge_gray":"mgsdk_btn_charge_green")));
		}
	}
	
	
	/**
	 * 判断充值卡卡号和密码是否为空
	 */
	public boolean isUPNull(String num, String num_pwd) {
		// The caller trims both values first, so whitespace-only input also counts as empty.
		return (TextUtils.isEmpty(num) || TextUtils.isEmpty(num_pwd));
	}
	
	private String[] card_types = {"神州行","联通卡","电信卡"};
	public int charge_money=10;
	
	private void moneyselect(View anchor) {
		// A second call while the popup is open closes it, so the anchor works as a toggle.
		if (pw_select_money!=null && pw_select_money.isShowing()) {
			pw_select_money.dismiss();
		}else{
			if(adapter==null){
				adapter = new ChargeMoneySelectAdapter();
			}
			int pwidth;
			// Example: a portrait width of 1080 px with 85 dp at 255 px gives pwidth 825.
			if (isPortrait) {
				pwidth = DimensionUtil.getWidth(ctx)-DimensionUtil.dip2px(ctx, 85);
			} else {
				pwidth =DimensionUtil.getHeight(ctx)-DimensionUtil.dip2px(ctx, -75);
			}
			// The popup and its list are built on first use and then reused; later opens only
			// refresh the adapter.
			if(pw_select_money==null){
			    View view = inflaters.inflate(MResource.getIdByName(ctx,"layout","mgsdk_ttw_money_list"),null);
			    ListView lv_pw = (ListView) view.findViewById(MResource.getIdByName(ctx, "id","lv_money"));
			    lv_pw.setCacheColorHint(Color.TRANSPARENT);
			    lv_pw.setAdapter(adapter);
			    lv_pw.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The picked amount is shown and becomes charge_money, which the request uses.
						String money = charge_moneys.get(position);
						pw_select_money.dismiss();
						et_money.setText(money);
						charge_money = Integer.parseInt(money);
					}
				});
			    // Width is pwidth, height is a fixed 170 px, and the popup is focusable, with a
			    // transparent background drawable set.
			    pw_select_money = new PopupWindow(view, pwidth, 170, true);
				pw_select_money.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				pw_select_money.setContentView(view);
			}else{
				adapter.notifyDataSetChanged();
			}
			// The x offset moves the popup left by its width less 34 dp; with pwidth 825 and 34 dp
			// at 102 px, the offset is -723.
			pw_select_money.showAsDropDown(anchor,-pwidth+DimensionUtil.dip2px(ctx, 34),0);
	}

	}
	
	/**
	 * Serves charge_moneys to the popup list, using the position as item id.
	 */
	private class ChargeMoneySelectAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return charge_moneys.size();
		}

		@Override
		public Object getItem(int position) {
			return charge_moneys.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses convertView and inflates a row only when none is passed in; the amount goes
			// into the row's tv_username view.
			if(convertView == null){
				convertView = inflaters.inflate(MResource.getIdByName(ctx,"layout","mgsdk_ttw_money_list_item"),null);
			}
			TextView tv = (TextView) convertView.findViewById(MResource.getIdByName(ctx, "id", "tv_username"));
			tv.setText(charge_moneys.get(position));
			return convertView;
		}

	}
}
