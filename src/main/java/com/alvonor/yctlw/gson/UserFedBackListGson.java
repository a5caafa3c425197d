/*
 * Wraps a List of UserFedBackGson records in the public field list.
 */
package com.alvonor.yctlw.gson;

import java.util.List;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class UserFedBackListGson {


    public List<UserFedBackGson> list;

}
