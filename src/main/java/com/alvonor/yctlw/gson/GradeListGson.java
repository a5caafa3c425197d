/*
 * Wraps an ArrayList of GradeGson records in the public field list.
 */
package com.alvonor.yctlw.gson;

import java.util.ArrayList;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class GradeListGson {
    public ArrayList<GradeGson> list;
}
