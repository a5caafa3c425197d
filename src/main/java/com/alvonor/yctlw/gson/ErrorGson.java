/*
 * Data holder exposing a public list of ErrorEntity items.
 */
package com.alvonor.yctlw.gson;

import com.alvonor.yctlw.entity.ErrorEntity;

import java.util.List;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class ErrorGson {
    public List<ErrorEntity> list;
}
