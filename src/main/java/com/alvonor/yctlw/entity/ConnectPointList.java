/*
 * Groups ConnectPointEntity points into one Serializable list with an isComplete flag.
 */
package com.alvonor.yctlw.entity;

import java.io.Serializable;
import java.util.List;

public class ConnectPointList implements Serializable {
    public List<ConnectPointEntity> pointList;
    public boolean isComplete;
}
