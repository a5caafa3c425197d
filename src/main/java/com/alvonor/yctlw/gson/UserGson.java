/*
 * Carries one UserEntity object under the field name user.
 */
package com.alvonor.yctlw.gson;

import com.alvonor.yctlw.dao.UserEntity;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class UserGson {

    public UserEntity user;

}
