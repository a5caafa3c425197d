/*
 * Wraps a List of ReadEntity items in the public field list.
 */
package com.alvonor.yctlw.gson;

import com.alvonor.yctlw.entity.ReadEntity;

import java.util.List;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class ReadGson
{

    public List<ReadEntity> list;
}
