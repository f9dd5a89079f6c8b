/*
 * Keeps a stack of content views so back navigation can restore the previous screen. Pushing shows
 * a view; popping returns to the one below, or finishes the activity when only one remains.
 */
package com.pelvavik.sdk.ui;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import java.util.Stack;

/**
 * 带返回按钮的页面Activity
 */
public class BaseActivity extends FragmentActivity{
	
	protected Stack<View> mStackView=new Stack<View>();

	
	/**
	 * 添加View到管理栈,如果要实现在back时切换界面也需要通过这个方法加入栈
	 */
	protected void pushView2Stack(View view){
		if(mStackView.size()>0){
			View old_view=mStackView.peek();
			old_view.clearFocus();
		}
		mStackView.push(view);
		setContentView(view);
		view.requestFocus();
	}
	
	protected void popViewFromStack(){
		if(mStackView.size()>1){
			View view_old=mStackView.pop();
			view_old.clearFocus();
			View view=mStackView.peek();
			setContentView(view);
			view.requestFocus();
		}else{
			finish();
		}
	}
	
	/**
	 * True while at most one view is on the stack.
	 */
	public Boolean isTop(){
		if(mStackView.size()>1){
			return false;
		}else{
			return true;
		}
	}
}
