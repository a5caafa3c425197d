/*
 * Turns records of any class into Node rows by reading their annotated fields through reflection.
 * Each node is linked to its parent by matching pId to id. The nodes are laid out depth-first, so
 * every folder comes right before its contents. getSortedNodes builds that full list once, and
 * filterVisibleNode is run over it after each expand or collapse. Both refresh folder icons from
 * the current open state.
 */
package com.alvonor.yctlw.bean.bean;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.dao.MusicBean;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds the file tree from records whose fields carry the TreeNode* annotations, and picks the
 * rows that are visible.
 */
public class TreeHelper {

    /**
     * Nodes in display order (each folder followed by its contents). Folders up to
     * defaultExpandLevel, and the folders whose ids are in expandIds, start open.
     */
    public static <T> List<Node> getSortedNodes(List<T> datas, int defaultExpandLevel, List<Integer> expandIds)
            throws IllegalArgumentException, IllegalAccessException {
        // Only root subtrees are walked, so each node is added once, under its root.
        List<Node> result = new ArrayList<Node>();
        List<Node> nodes = convertDatas2Nodes(datas);
        for (Node node : nodes) {
            // A root is any node whose pId matched no other node's id.
            if (node.getParent() == null) {
                // Roots count as level 1. With defaultExpandLevel 1, root folders start open and
                // their sub-folders start closed unless they are listed in expandIds. A level of 0
                // starts everything closed except the listed ids.
                addNode(result, node, defaultExpandLevel, 1, expandIds);
            }
        }
        return result;
    }

    /**
     * The nodes whose parents are all open.
     */
    public static List<Node> filterVisibleNode(List<Node> nodes) {
        List<Node> result = new ArrayList<Node>();
        // Walks the pre-ordered list, so the visible rows keep the folder-before-contents order.
        for (Node node : nodes) {
            // Looks only at the direct parent. This is enough because setExpand(false) closes all
            // descendants, so a hidden row's parent is closed too.
            if (node.isParentExpand()) {
                setNodeIcon(node);
                result.add(node);
            }
        }
        return result;
    }

    private static <T> List<Node> convertDatas2Nodes(List<T> datas) throws IllegalArgumentException, IllegalAccessException {
        List<Node> nodes = new ArrayList<Node>();
        for (T t : datas) {
            // These defaults stay when a record has no field with the matching annotation: ids -1,
            // level 0, and null name, path and music.
            int id = -1;
            int pId = -1;
            String label = null;
            int level = 0;
            String path = null;
            MusicBean music = null;
            // Reads only fields declared on the record's own class, not on its superclasses. If
            // one field carries several annotations, only the first in this chain counts.
            for (Field f : t.getClass().getDeclaredFields()) {
                if (f.getAnnotation(TreeNodeId.class) != null) {
                    f.setAccessible(true);
                    // getInt fails with IllegalArgumentException if the id field is not an
                    // int-compatible type. That exception passes out to the caller.
                    id = f.getInt(t);
                } else if (f.getAnnotation(TreeNodePid.class) != null) {
                    f.setAccessible(true);
                    pId = f.getInt(t);
                } else if (f.getAnnotation(TreeNodeLabel.class) != null) {
                    f.setAccessible(true);
                    // A label field that is not a String throws ClassCastException here.
                    label = (String) f.get(t);
                } else if (f.getAnnotation(TreeNodeLever.class) != null) {
                    f.setAccessible(true);
                    level = f.getInt(t);
                } else if (f.getAnnotation(TreeNodePath.class) != null) {
                    f.setAccessible(true);
                    path = (String) f.get(t);
                } else if (f.getAnnotation(TreeNodeMusic.class) != null) {
                    f.setAccessible(true);
                    music = (MusicBean) f.get(t);
                }
            }
            nodes.add(new Node(id, pId, label, level, path, music));
        }
        // Compares every node with every other node, so a list of n records costs n×n checks. With
        // duplicate ids, a child is added to each matching node, and its parent ends up as the
        // last match in list order.
        for (Node child : nodes) {
            for (Node parent : nodes) {
                // The identity check keeps a node whose pId equals its own id from becoming its
                // own child.
                if (child != parent && child.getpId() == parent.getId()) {
                    parent.getChildren().add(child);
                    child.setParent(parent);
                }
            }
        }
        return nodes;
    }

    private static void addNode(List<Node> result, Node node, int defaultExpandLevel, int currentLevel,
                                List<Integer> expandIds) {
        // Adding the node before its children is what gives pre-order.
        result.add(node);
        // Leaves are never opened. A folder opens if its depth is at most defaultExpandLevel or
        // its id is in expandIds; a null expandIds means only the depth rule applies.
        if (!node.isLeaf() && (defaultExpandLevel >= currentLevel
                || (expandIds != null && expandIds.contains(node.getId())))) {
            node.setExpand(true);
        }
        // Still needed after setExpand, because closed folders and leaves never pass through
        // setExpand here.
        setNodeIcon(node);
        for (Node child : node.getChildren()) {
            addNode(result, child, defaultExpandLevel, currentLevel + 1, expandIds);
        }
    }

    static void setNodeIcon(Node node) {
        if (node.isLeaf()) {
            node.setIcon(-1);
        } else {
            // Open folders get listzhankai, closed ones get listshouqi, and leaves keep -1.
            node.setIcon(node.isExpand() ? R.drawable.listzhankai : R.drawable.listshouqi);
        }
    }
}
