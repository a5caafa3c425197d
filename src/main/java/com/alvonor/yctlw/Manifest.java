/*
 * Defines the name string of the app's custom message-receiving permission.
 */
package com.alvonor.yctlw;

public final class Manifest {

    public static final class permission {
        /** 收发MSG消息权限 */
        public static final String RECEIVE_MSG = "com.alvonor.yctlw.permission.RECEIVE_MSG";
    }

}
