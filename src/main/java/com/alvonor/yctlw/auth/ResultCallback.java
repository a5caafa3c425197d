/*
 * Receives login results through loginSucc, loginFault and auth hooks.
 */
package com.alvonor.yctlw.auth;

import com.alvonor.yctlw.dao.UserEntity;

public interface ResultCallback{

	void loginSucc(UserEntity entity);

	void loginFault();

	void auth();
}
