/*
 * Holds from and to strings, a trans_result list, a LocalMedia selectList and two boolean flags
 * that start false.
 */
package com.alvonor.yctlw.gson;

import com.luck.picture.lib.entity.LocalMedia;
import com.alvonor.yctlw.entity.TransResultUtil;

import java.util.List;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class TransResultGson {


    public String from;
    public String to;
    public List<TransResultUtil> trans_result;
    public List<LocalMedia> selectList;
    public boolean deleteTo;
    public boolean deleteFrom;
}
