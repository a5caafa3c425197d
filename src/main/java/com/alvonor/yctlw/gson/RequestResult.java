/*
 * Generic envelope with ret and msg strings plus a payload of type T.
 */
package com.alvonor.yctlw.gson;

import java.io.Serializable;

public class RequestResult<T> implements Serializable {


    public String ret;
    public String msg;
    public T data;
}
