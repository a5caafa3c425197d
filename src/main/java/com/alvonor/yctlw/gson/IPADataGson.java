/*
 * Wraps a List of IPADataEntity items in the public field list.
 */
package com.alvonor.yctlw.gson;

import com.alvonor.yctlw.entity.IPADataEntity;

import java.util.List;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class IPADataGson {
    public List<IPADataEntity> list;
}
