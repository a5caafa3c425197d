/*
 * Carries one VideoUtil object under the field name row.
 */
package com.alvonor.yctlw.gson;

import com.alvonor.yctlw.utils.VideoUtil;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class VideoGson {


    public VideoUtil row;

}
