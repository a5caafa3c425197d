/*
 * Orders GrammarVideoTimeModel objects by ascending time, returning the difference of the two
 * times cast to int, e.g. times 3000 and 1000 give 2000, so the first sorts after the second.
 */
package com.alvonor.yctlw.utils;

import com.alvonor.yctlw.model.GrammarVideoTimeModel;

import java.util.Comparator;

public class VideoTimeComparator implements Comparator {

    @Override
    public int compare(Object lhs, Object rhs) {
        GrammarVideoTimeModel CityIpLjModel1 = (GrammarVideoTimeModel) lhs;
        GrammarVideoTimeModel CityIpLjModel2 = (GrammarVideoTimeModel) rhs;
        return (int) (CityIpLjModel1.time - CityIpLjModel2.time);
    }

}
