/*
 * Integer login-type codes: QQ is 1 and WX is 2.
 */
package com.alvonor.yctlw.auth;

public class AuthManager {

	public static final int QQ = 1;
	public static final int WX = 2;

}
