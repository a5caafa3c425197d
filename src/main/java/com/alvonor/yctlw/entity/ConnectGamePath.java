/*
 * Collects the connection points and the android.graphics.Path lines of a picture-matching game in
 * two mutable lists that start empty.
 */
package com.alvonor.yctlw.entity;

import android.graphics.Path;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片连线的所有路径
 */

public class ConnectGamePath {
    public List<ConnectPointEntity> connectPointEntity = new ArrayList<>();
    public List<Path> path = new ArrayList<>();
}
