package com.pelvavik.sdk.ui;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/**
 * 充值表单的基类：宿主 Activity 的 intent 带着充值参数（与 ChargeActivity 相同，money 为 int）
 */
public class BaseFragment extends Fragment {
	protected Context ctx;
	protected View contentView;
	protected EditText et_money;
	protected TextView tv_pay;
}
