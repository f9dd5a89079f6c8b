/*
 * Single callback that LoginActivity runs after finishing a successful login; LoginPopupOwner
 * implements it to start the check.
 */
package com.pelvavik.sdk.domain;

/**
 * 登录完成后调用，接着做实名认证检查
 */
public interface OnRealnameListener {
	public void success();
}
