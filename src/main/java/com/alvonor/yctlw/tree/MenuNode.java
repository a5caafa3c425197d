package com.alvonor.yctlw.tree;

import com.alvonor.yctlw.dao.CatalogEntity;
import com.alvonor.yctlw.dao.MusicBean;

/**
 * 用来描述树形结构的视图节点文件
 * 
 */
public class MenuNode {
	/**
	 * 子项的id
	 */
	public String id;

	/**
	 * 是否包含子项
	 */
	public boolean children = false;

	/**
	 * 父项的id
	 */
	public String pId;

	/**
	 * 显示名称
	 */
	public String name;

	/**
	 * 目录的层级
	 */
	public int level;

	/**
	 * icon drawable id
	 */
	public int icon;

	/**
	 * 是否展开
	 */
	public boolean isExpend = false;

	/**
	 * 菜单是否初始化，true表示初始化，false表示没有初始化
	 */
	public boolean isInit = false;

	/**
	 * 是否是“目录”形式的“菜单”
	 */
	public boolean isMenu = false;

	/**
	 * 真实的树型结构节点对应
	 */
	public CatalogEntity realNode;

	/**
	 * 非目录形式的MUSIC
	 */
	public MusicBean music;

	/**
	 * 父菜单
	 */
	public MenuNode parent;
}
