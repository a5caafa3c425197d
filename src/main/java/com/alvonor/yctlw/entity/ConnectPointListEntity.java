/*
 * Wraps a list of ConnectPointList groups in one public field.
 */
package com.alvonor.yctlw.entity;

import java.util.List;

public class ConnectPointListEntity {
    public List<ConnectPointList> list;
}
