/*
 * Orders SentenceQuestionUtil items for sorting: type 0 sorts by rate ascending, type 1 by rate
 * descending, and any other type by tId read as an integer, ascending.
 */
package com.alvonor.yctlw.utils;

import java.util.Comparator;

public class SentenceWordComparator implements Comparator {
    private int type;

    public SentenceWordComparator(int type) {
        this.type = type;
    }

    @Override
    public int compare(Object o1, Object o2) {
        int x=0,y=0;
        SentenceQuestionUtil s1=(SentenceQuestionUtil) o1;
        SentenceQuestionUtil s2=(SentenceQuestionUtil) o2;
        if (type ==0){
            x=s1.getRate();
            y=s2.getRate();
            // For rates 3 and 7 this returns -4, which places s1 first; type 1 returns 4 for the
            // same pair.
            return x-y;
        }else if (type==1){
            x=s1.getRate();
            y=s2.getRate();
            return y-x;
        }else {
            // Any other type value lands here. A tId that is null or not a decimal integer makes
            // parseInt throw NumberFormatException.
            x= Integer.parseInt(s1.gettId());
            y=Integer.parseInt(s2.gettId());
            return x-y;
        }

    }
}
