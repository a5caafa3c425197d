/*
 * Calls moveTo on MyItemTouchHelperCallback directly: a move takes an item out of the answer list
 * and reinserts it at the target, shifting the parallel index list the same way. After setType(3)
 * with five items, a move from 4 to 2 is made while moves to 1 and to 5 are refused; in these
 * calls moveTo returns false when it moved and true when it refused.
 */
package com.alvonor.yctlw.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Sentence sort: moving an answer chip moves its option index with it; fixed chips stay. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MyItemTouchHelperCallbackTest {

    @Test
    public void moveShiftsAnswersAndTheirOptionIndexesTogether() {
        List<String> answers = new ArrayList<>(Arrays.asList("I", "am", "a", "boy"));
        List<Integer> indexes = new ArrayList<>(Arrays.asList(3, 0, 2, 1));
        MyItemTouchHelperCallback callback = new MyItemTouchHelperCallback(answers, null, indexes, null, 4);

        assertFalse(callback.moveTo(3, 1));

        // Moving index 3 to 1: "boy" leaves the end and lands at 1, and its option index 1 goes
        // with it, turning [3, 0, 2, 1] into [3, 1, 0, 2].
        assertEquals(Arrays.asList("I", "boy", "am", "a"), answers);
        assertEquals(Arrays.asList(3, 1, 0, 2), indexes);
    }

    @Test
    public void onlyTheLastTypePositionsMove() {
        List<String> answers = new ArrayList<>(Arrays.asList("a", "b", "c", "d", "e"));
        MyItemTouchHelperCallback callback = new MyItemTouchHelperCallback(answers, null, null, null, 5);
        callback.setType(3);

        assertTrue(callback.moveTo(2, 1));
        assertTrue(callback.moveTo(4, 5));
        assertFalse(callback.moveTo(4, 2));
        assertEquals(Arrays.asList("a", "b", "e", "c", "d"), answers);
    }
}
