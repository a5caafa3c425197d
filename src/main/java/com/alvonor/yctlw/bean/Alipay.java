/*
 * Serializable holder for one pay string, with plain get and set.
 */
package com.alvonor.yctlw.bean;

import java.io.Serializable;

public class Alipay implements Serializable{

	String pay;

	public String getPay() {
		return pay;
	}

	public void setPay(String pay) {
		this.pay = pay;
	}
}
