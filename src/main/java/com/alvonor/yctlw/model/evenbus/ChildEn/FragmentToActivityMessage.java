/*
 * Event payload of an int type and a parent position, set by getInstance or the public
 * constructor. Both fields remain public and writable after creation.
 */
package com.alvonor.yctlw.model.evenbus.ChildEn;

/**
 * 本类型是将下一个页面和上一个页面的点击都归并到这个bus里面
 * 在传递数据时通过type参数区分父fragment点击上一个或下一个要执行的方法
 */

public class FragmentToActivityMessage {
    public int type;
    public int parentPosition;

    public static FragmentToActivityMessage getInstance(int type,int parentPosition){
        return new FragmentToActivityMessage(type,parentPosition);
    }

    public FragmentToActivityMessage(int type, int parentPosition) {
        this.type = type;
        this.parentPosition = parentPosition;
    }
}
