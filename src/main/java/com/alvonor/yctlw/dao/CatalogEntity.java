package com.alvonor.yctlw.dao;

import java.util.ArrayList;

/**
 * 目录节点: one node of the catalogue tree; child holds its sub nodes.
 */
public class CatalogEntity {
    private String id;
    private String name;
    public ArrayList<CatalogEntity> child;

    public CatalogEntity() {
    }

    public CatalogEntity(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
