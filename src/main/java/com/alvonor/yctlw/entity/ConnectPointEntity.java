/*
 * Serializable point with int coordinates, an index, a value defaulting to empty, and an isEnglish
 * flag.
 */
package com.alvonor.yctlw.entity;

import java.io.Serializable;

public class ConnectPointEntity implements Serializable {
    public int x;
    public int y;
    public int index;
    public String value = "";
    public int firstPoint;// 与其他点的连接等式
    public int secondPoint;
    public boolean isEnglish;
}
