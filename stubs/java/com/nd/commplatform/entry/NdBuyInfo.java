package com.nd.commplatform.entry;

/**
 * Stand-in for the platform SDK's purchase order; the SDK can't be had here.
 */
public class NdBuyInfo {
	private String serial;
	private String productId;
	private String productName;
	private double productPrice;
	private double productOrginalPrice;
	private String payDescription;
	private int count;

	public String getSerial() {
		return serial;
	}

	public void setSerial(String serial) {
		this.serial = serial;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public double getProductPrice() {
		return productPrice;
	}

	public void setProductPrice(double productPrice) {
		this.productPrice = productPrice;
	}

	public void setProductOrginalPrice(double productOrginalPrice) {
		this.productOrginalPrice = productOrginalPrice;
	}

	public void setPayDescription(String payDescription) {
		this.payDescription = payDescription;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
