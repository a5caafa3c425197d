/*
 * Wraps a List of StoreEntity items in the public field list.
 */
package com.alvonor.yctlw.gson;

import com.alvonor.yctlw.entity.StoreEntity;

import java.util.List;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class StoreEntityGson {
    public List<StoreEntity> list;
}
