/*
 * Wraps a List of LiveBannerUtil items in the public field list.
 */
package com.alvonor.yctlw.gson;

import com.alvonor.yctlw.utils.LiveBannerUtil;

import java.util.List;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class LiveBannerGson {

    public List<LiveBannerUtil> list;
}
