/*
 * Serializable holder for a single pay string, with plain accessors.
 */
package com.alvonor.yctlw.bean;

import java.io.Serializable;

public class AlipayEnty implements Serializable{

	String pay;

	public String getPay() {
		return pay;
	}

	public void setPay(String pay) {
		this.pay = pay;
	}
}
