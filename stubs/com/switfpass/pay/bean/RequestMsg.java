/*
 * Stand-in for the SwiftPass pay SDK (com.switfpass.pay): the order handed to the pay plugin.
 */
package com.switfpass.pay.bean;

public class RequestMsg {
	private String tokenId;
	private String tradeType;

	public void setTokenId(String tokenId) {
		this.tokenId = tokenId;
	}

	public String getTokenId() {
		return tokenId;
	}

	public void setTradeType(String tradeType) {
		this.tradeType = tradeType;
	}

	public String getTradeType() {
		return tradeType;
	}
}
