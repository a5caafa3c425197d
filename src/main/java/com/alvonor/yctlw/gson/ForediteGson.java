/*
 * Pairs a SchoolGson list with a GradeGson list; each starts null.
 */
package com.alvonor.yctlw.gson;

import java.util.ArrayList;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class ForediteGson
{

    public ArrayList<SchoolGson> school;
    public ArrayList<GradeGson> grade;


}
