/*
 * Flattens catalog trees and online course units into one list of MenuNode rows linked by id and
 * pId, where "0" marks a root, and then works on that list. doExpendMenu rebuilds the visible rows
 * from the full list using each node's isExpend flag, while getMusicList and addMusicList read and
 * insert song rows under a menu id. Several methods load every stored DownloadEntity through the
 * application's DAO session and attach the first record whose music id matches a song.
 */
package com.alvonor.yctlw.tree;

import android.text.TextUtils;

import com.alvonor.yctlw.MusicApplication;
import com.alvonor.yctlw.dao.CatalogEntity;
import com.alvonor.yctlw.dao.DownloadEntity;
import com.alvonor.yctlw.dao.MusicBean;
import com.alvonor.yctlw.entity.DubLrcEntity;
import com.alvonor.yctlw.utils.MusicCount;
import com.alvonor.yctlw.utils.OnlineUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 树型结构，数据转换的帮助类
 *
 */
public class TreeHelper {

    /**
     * 把"树型"结构的数据转换成"列表形式"的数据结构
     *
     * @param nodes—树型结构数据
     */
    public static ArrayList<MenuNode> convert2Node(ArrayList<CatalogEntity> nodes) {

        // Null or empty input gives null, not an empty list, so callers must check for null.
        if (nodes == null || nodes.size() == 0) return null;

        ArrayList<MenuNode> result = new ArrayList<>();

        // Top-level catalogs get parent id "0", the value doExpendMenu treats as a root.
        convert2Node(result, "0", nodes);

        return result;
    }

    /**
     * Depth-first pre-order: each node is added before its subtree, so a tree A{B{D}, C} becomes
     * A(pId 0), B(pId A), D(pId B), C(pId A), keeping every child after its parent.
     */
    private static void convert2Node(ArrayList<MenuNode> result, String parendId,
                                     ArrayList<CatalogEntity> nodes) {
        for (CatalogEntity node : nodes) {

            MenuNode menuNode = new MenuNode();
            menuNode.id = node.getId();
            menuNode.pId = parendId;
            menuNode.name = node.getName();
            menuNode.realNode = node;
            menuNode.isMenu = true;
            menuNode.isExpend = false;

            result.add(menuNode);

            // children is set true only for a non-empty child list; level, icon and parent keep
            // their defaults here.
            if (node.child != null && node.child.size() > 0) {
                menuNode.children = true;
                convert2Node(result, node.getId(), node.child);
            }
        }
    }

    /**
     * 获取到真正的音乐列表
     */
    public static ArrayList<MusicBean> getMusicList(ArrayList<MenuNode> result, String menuId) {

        // A null list or empty id gives null, but an existing list with no matching song row gives
        // an empty list.
        if (result == null || TextUtils.isEmpty(menuId)) return null;

        ArrayList<MusicBean> musicList = new ArrayList<>();

        for (MenuNode node : result) {
            // Only direct song rows of the menu are taken, in list order; sub-menus and the songs
            // under them are skipped.
            if(menuId.equals(node.pId) && !node.isMenu) {
                musicList.add(node.music);
            }
        }

        return musicList;
    }

    /**
     * 树的展开
     */
    public static void doExpendMenu(ArrayList<MenuNode> in, ArrayList<MenuNode> out) {

        if (in == null || out == null) return;

        // out is cleared first, so afterwards it holds just the current visible rows; in is left
        // unchanged.
        out.clear();

        for (MenuNode node : in) {
            // Only roots start a walk, so a row whose parent chain does not reach a "0" root is
            // never shown.
            if ("0".equals(node.pId)) {
                out.add(node);

                if (node.isExpend) expendSubMenu(in, out, node);
            }
        }
    }

    /**
     * 展开子菜单
     */
    private static void expendSubMenu(ArrayList<MenuNode> in, ArrayList<MenuNode> out, MenuNode node) {

        if (in == null || out == null || node == null) return;

        for (MenuNode menuNode : in) {
            // Each level rescans the whole input list; a collapsed node hides its whole subtree
            // because recursion only enters expanded children.
            if (node.id.equals(menuNode.pId) && node.isExpend) {
                out.add(menuNode);

                if (menuNode.isExpend) {
                    expendSubMenu(in, out, menuNode);
                }
            }
        }
    }

    public static void refreshMenuNodes(ArrayList<MenuNode> nodes) {
        if (nodes == null || nodes.size() == 0) return;

        MusicApplication app = MusicApplication.the();
        if (app == null) return;

        // Every download record is read on each call, and the match below costs nodes times
        // records.
        List<DownloadEntity> downloadEntities = app.getDaoSession().getDownloadEntityDao().loadAll();

        // With no records the method returns without clearing earlier links, and a node with no
        // match keeps whatever downloadEntity it already had.
        if (downloadEntities == null || downloadEntities.size() == 0) return;

        for (MenuNode menuNode : nodes) {
            if (menuNode.music != null) {
                for (DownloadEntity downloadEntity : downloadEntities) {
                    // A song with an empty id never matches; the first matching record wins.
                    if (!TextUtils.isEmpty(menuNode.music.getId())
                            && menuNode.music.getId().equals(downloadEntity.getMusic_id())) {
                        menuNode.music.downloadEntity = downloadEntity;
                        break;
                    }
                }
            }
        }
    }

    public static void checkMusicDownload(ArrayList<MusicBean> musics) {
        if (musics == null || musics.size() == 0) return;

        MusicApplication app = MusicApplication.the();
        if (app == null) return;

        List<DownloadEntity> downloadEntities = app.getDaoSession().getDownloadEntityDao().loadAll();

        if (downloadEntities == null || downloadEntities.size() == 0) return;

        for (MusicBean musicBean : musics) {
            for (DownloadEntity downloadEntity : downloadEntities) {
                if (!TextUtils.isEmpty(musicBean.getId())
                        && musicBean.getId().equals(downloadEntity.getMusic_id())) {
                    // A missing lrc_update is set to "0" on the in-memory record before it is
                    // linked to the song.
                    if (downloadEntity.getLrc_update() == null) {
                        downloadEntity.setLrc_update("0");
                    }
                    musicBean.downloadEntity = downloadEntity;
                    break;
                }
            }
        }
    }

    public static void checkVideoMusicDownload(DubLrcEntity.InfoBean infoBean, String user_dub_id) {
        MusicApplication app = MusicApplication.the();
        if (app == null) return;

        List<DownloadEntity> downloadEntities = app.getDaoSession().getDownloadEntityDao().loadAll();

        if (downloadEntities == null || downloadEntities.size() == 0) return;
        for (DownloadEntity downloadEntity : downloadEntities) {
            // An empty user_dub_id matches nothing; infoBean must be non-null whenever a record
            // can match.
            if (!TextUtils.isEmpty(user_dub_id) &&
                    user_dub_id.equals(downloadEntity.getMusic_id())) {
                if (downloadEntity.getLrc_update() == null) {
                    downloadEntity.setLrc_update("0");
                }
                infoBean.setDownloadEntity(downloadEntity);
                break;
            }
        }
    }

    public static void addMusicList(ArrayList<MenuNode> result, String menuId, ArrayList<MusicBean> musiclist) {
        int i = 0;
        Iterator<MusicBean> musicIterator = null;
        // With a null list, null songs, an empty id or no matching menu node, musicIterator stays
        // null and nothing is inserted.
        if (result != null && musiclist != null && !TextUtils.isEmpty(menuId)) {
            // the songs go right after the last matching menu node
            for (MenuNode node : result) {
                if (node.isMenu && node.id.equals(menuId)) {
                    // MenuNode does not override equals, so indexOf finds this very node.
                    i = result.indexOf(node);
                    musicIterator = musiclist.iterator();
                }
            }
        }

        if (musicIterator == null) return;

        while (musicIterator.hasNext()) {
            MusicBean music = musicIterator.next();
            // i is raised before each insert, so songs keep their order: with the menu at index 3,
            // songs s1 and s2 go to 4 and 5 and the row that was at 4 moves to 6.
            ++i;
            MenuNode menu_node1 = new MenuNode();
            menu_node1.children = false;
            menu_node1.isMenu = false;
            menu_node1.name = music.getTitle();
            menu_node1.id = music.getId();
            menu_node1.music = music;
            music.setIslocal(false);
            menu_node1.pId = menuId;
            music.setIslocal(false);
            // The playback url is copied from fileurl; the new rows get no parent link.
            music.setUrl(music.getFileurl());
            result.add(i, menu_node1);
        }

    }

    /**
     * Each unit becomes a root menu (pId "0") followed directly by its course songs;
     * onlineUtilsList and every course list must be non-null because their iterators are taken
     * without checks.
     */
    public static ArrayList<MenuNode> online2Node(ArrayList<OnlineUtils> onlineUtilsList,MusicCount musicCount) {
        ArrayList<MenuNode> menu_nodes = new ArrayList<>();
        Iterator onlineIterator = onlineUtilsList.iterator();

        while(onlineIterator.hasNext()) {
            OnlineUtils online = (OnlineUtils)onlineIterator.next();
            MenuNode menu_node = new MenuNode();
            menu_node.id = online.id;
            menu_node.name = online.unit_name;
            menu_node.isExpend = false;
            menu_node.isMenu = true;
            menu_node.pId = "0";
            menu_nodes.add(menu_node);
            // Download records are attached to the songs before the songs are wrapped in rows.
            checkMusicDownload(online.course);
            Iterator musicIterator = online.course.iterator();

            while(musicIterator.hasNext()) {
                MusicBean music = (MusicBean)musicIterator.next();
                MenuNode menu_node1 = new MenuNode();
                menu_node1.id = music.getId();
                menu_node1.name = music.getTitle();
                menu_node1.isExpend = false;
                menu_node1.isMenu = false;
                // The song row's pId comes from the song's parent_id rather than the unit id,
                // while parent points at the unit's menu node; musicCount must be non-null.
                menu_node1.pId = music.parent_id;
                menu_node1.music = music;
                menu_node1.music.setAlbum(musicCount.getProduct_name());
                menu_node1.parent = menu_node;
                menu_nodes.add(menu_node1);
            }
        }
        return menu_nodes;
    }

    public static boolean checkWP(ArrayList<MenuNode> nodes) {
        if (nodes!=null){
            for (MenuNode node:nodes){
                // True as soon as any row has parent id "-1"; a null or empty list gives false.
                if ("-1".equals(node.pId)){
                    return true;
                }
            }
        }
        return false;
    }
}
