/*
 * Plain holder for one stored order: order id, pay type, product id and price as strings, plus a
 * count. DatabaseHelper copies these fields to and from the columns of its DJOrder table, one bean
 * per row.
 */
package com.platform.main.sdk.bean;

/**
 * 单机订单
 */
public class OrderBean {
	private String orderId;
	private String payType;
	private String productId;
	private String productPrice;
	/** 收到查询结果的次数 */
	private int count;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductPrice() {
		return productPrice;
	}

	public void setProductPrice(String productPrice) {
		this.productPrice = productPrice;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
