/*
 * Wraps an ArrayList of CatalogEntity items in the public field list.
 */
package com.alvonor.yctlw.gson;

import com.alvonor.yctlw.dao.CatalogEntity;

import java.util.ArrayList;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class CatalogListGson {
    public ArrayList<CatalogEntity> list;
}
