/*
 * Draws strokes on a laid-out SignaturePad and ChildEnWritePad by feeding touch events, and
 * records each list a pad passes to onClear. Every pen-up sends all strokes so far as x, y pairs
 * with -1, 0 after each stroke, each clearOne sends what is left, and the kids pad sends nothing
 * when undo leaves no stroke.
 */
package com.alvonor.yctlw.views;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.alvonor.yctlw.views.SignaturePad.ChildEnWritePad;
import com.alvonor.yctlw.views.SignaturePad.SignaturePad;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** Handwriting pads hand the recognizer x, y points with -1, 0 after each stroke. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SignaturePadTest {

    private final List<List<Short>> reports = new ArrayList<>();

    private SignaturePad layout(SignaturePad pad) {
        pad.measure(200, 200);
        pad.layout(0, 0, 200, 200);
        pad.setAutoClear(false);
        pad.setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onSigned() {
            }

            @Override
            public void onClear(List<Short> strokes) {
                reports.add(strokes);
            }
        });
        return pad;
    }

    /**
     * A stroke is a down, a move 5 px further and an up 10 px further, so it reports three points;
     * idling the main looper lets whatever the pad posted run before the assertions.
     */
    private static void stroke(SignaturePad pad, int x, int y) {
        long t = SystemClock.uptimeMillis();
        pad.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        pad.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x + 5, y + 5, 0));
        pad.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x + 10, y + 10, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private static List<Short> shorts(int... values) {
        List<Short> list = new ArrayList<>();
        for (int v : values) {
            list.add((short) v);
        }
        return list;
    }

    @Test
    public void penUpReportsAllStrokesAndUndoReportsWhatIsLeft() {
        SignaturePad pad = layout(new SignaturePad(RuntimeEnvironment.getApplication()));
        stroke(pad, 10, 10);
        stroke(pad, 50, 60);
        // Each point is x then y, and -1, 0 closes the stroke.
        List<Short> first = shorts(10, 10, 15, 15, 20, 20, -1, 0);
        List<Short> both = new ArrayList<>(first);
        both.addAll(shorts(50, 60, 55, 65, 60, 70, -1, 0));
        assertEquals(Arrays.asList(first, both), reports);

        pad.clearOne();
        assertEquals(first, reports.get(2));
        pad.clearOne();
        // Undoing the last stroke on the plain pad still reports, with an empty list.
        assertEquals(shorts(), reports.get(3));
        assertEquals(0, pad.getStrokes().size());
    }

    @Test
    public void kidsPadSendsNoEmptyListWhenTheLastStrokeIsUndone() {
        ChildEnWritePad pad = (ChildEnWritePad) layout(new ChildEnWritePad(RuntimeEnvironment.getApplication()));
        stroke(pad, 10, 10);
        pad.clearOne();
        // Only the pen-up report is there; the undo added none.
        assertEquals(1, reports.size());
    }
}
