/*
 * The payment in progress, as GamoSDK.showIAP receives it.
 */
package com.solvefen.sdk.models;

/**
 * A plain holder: every field is null until initWithData runs, and all values, amount included,
 * are kept as strings.
 */
public class IAPInfo {

	public interface OnIAPDelegate {
		void iapSuccess(String message);

		void iapFail(int review, String message, String token);
	}

	private String orderID;
	private String orderInfo;
	private String server;
	private String amount;
	private String sku;
	private String extraInfo;
	private String character;

	/**
	 * There are no single setters, so changing one value means passing all seven again.
	 */
	public void initWithData(String orderID, String orderInfo, String server, String amount, String sku,
			String extraInfo, String character) {
		this.orderID = orderID;
		this.orderInfo = orderInfo;
		this.server = server;
		this.amount = amount;
		this.sku = sku;
		this.extraInfo = extraInfo;
		this.character = character;
	}

	public String getOrderID() {
		return orderID;
	}

	public String getOrderInfo() {
		return orderInfo;
	}

	public String getServer() {
		return server;
	}

	public String getAmount() {
		return amount;
	}

	public String getSku() {
		return sku;
	}

	public String getExtraInfo() {
		return extraInfo;
	}

	public String getCharacter() {
		return character;
	}
}
