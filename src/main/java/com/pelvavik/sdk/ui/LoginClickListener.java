/*
 * Dispatches clicks on the login screens by view id, pushing or popping views on the login
 * activity's stack. Both register entries build a RegisterView from the activity's static
 * real-name, login and account-switch listeners and differ only in the final boolean. The
 * agreement entry pushes a UserAgreementView, and tv_cut and tv_back pop the top view.
 */
package com.pelvavik.sdk.ui;

import android.view.View;

import com.pelvavik.sdk.util.MResource;
import com.pelvavik.sdk.view.RegisterView;
import com.pelvavik.sdk.view.UserAgreementView;

class LoginClickListener
        implements View.OnClickListener {
    final LoginActivity activity;

    LoginClickListener(LoginActivity loginActivity) {
        this.activity = loginActivity;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == MResource.getIdByName(this.activity, "id", "btn_phoneRegister")) {
            // Each new view is pushed first and then wired to the activity's shared click
            // listener, so its buttons are dispatched through that listener.
            RegisterView registerView = new RegisterView(this.activity, LoginActivity.realNameListener, LoginActivity.loginlistener, LoginActivity.switchAccountListener, false);
            this.activity.pushView2Stack(registerView.getContentView());
            registerView.setOnClick(LoginActivity.getClickListener(this.activity));
        } else if (view.getId() == MResource.getIdByName(this.activity, "id", "tv_register") || view.getId() == MResource.getIdByName(this.activity, "id", "ll_register_back")) {
            RegisterView registerView = new RegisterView(this.activity, LoginActivity.realNameListener, LoginActivity.loginlistener, LoginActivity.switchAccountListener, true);
            this.activity.pushView2Stack(registerView.getContentView());
            registerView.setOnClick(LoginActivity.getClickListener(this.activity));
        } else if (view.getId() == MResource.getIdByName(this.activity, "id", "tv_cut")) {
            this.activity.popViewFromStack();
        } else if (view.getId() == MResource.getIdByName(this.activity, "id", "tv_user_aggrement")) {
            UserAgreementView agreementView = new UserAgreementView(this.activity);
            this.activity.pushView2Stack(agreementView.getView());
            agreementView.setBackListener(LoginActivity.getClickListener(this.activity));
        } else if (view.getId() == MResource.getIdByName(this.activity, "id", "tv_back")) {
            this.activity.popViewFromStack();
        }
    }
}
