/*
 * Carries one FriendDetailsEntity object under the field name user.
 */
package com.alvonor.yctlw.gson;

import com.alvonor.yctlw.entity.FriendDetailsEntity;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class FriendDetailsGson {


    public FriendDetailsEntity user;
}
