package com.pelvavik.sdk.domain;

/**
 * 充值界面的监听，交给 ChargeView
 */
public interface OnChargerListener {
}
