/*
 * Serializable holder for an order number string, order_sn, with plain accessors.
 */
package com.alvonor.yctlw.bean;

import java.io.Serializable;

public class OrderNum implements Serializable{

	String order_sn;

	public String getOrder_sn() {
		return order_sn;
	}

	public void setOrder_sn(String order_sn) {
		this.order_sn = order_sn;
	}
}
