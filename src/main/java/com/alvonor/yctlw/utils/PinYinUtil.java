package com.alvonor.yctlw.utils;

import com.alvonor.yctlw.entity.PinYinEntity;

import java.util.List;

/**
 * Saved progress of the pinyin drill: its items and the current position.
 */
public class PinYinUtil {
    public List<PinYinEntity> pinYinEntities;
    public int position;
}
