package com.alvonor.yctlw.views.bubble;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.view.View;

import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;

/**
 * Moves the child views of a BubbleView (the word bubbles of the translation game) around its
 * area: each drifts with its own speed and bounces off the edges. random gives every bubble a new
 * direction; onStart and onStop start and stop the motion with the screen.
 */
public class Bubble {

    /**
     * Largest speed in pixels per frame, as a share of the view's smaller side.
     */
    private static final float MAX_SPEED = 0.006f;

    private final BubbleView bubbleView;

    private final Map<View, PointF> speeds = new WeakHashMap<>();

    private final Random random = new Random();

    private int width, height;

    private boolean running;

    public Bubble(BubbleView bubbleView) {
        this.bubbleView = bubbleView;
    }

    public void onSizeChanged(int w, int h) {
        width = w;
        height = h;
    }

    /**
     * New bubbles get a random place clear of the others (where one is found) and speed.
     */
    public void onLayout(boolean changed) {
        for (int i = 0; i < bubbleView.getChildCount(); i++) {
            View child = bubbleView.getChildAt(i);
            if (!speeds.containsKey(child)) {
                for (int tries = 0; tries < 100 && (tries == 0 || overlaps(child, child.getX(), child.getY())); tries++) {
                    child.setX(random.nextFloat() * Math.max(0, width - child.getWidth()));
                    child.setY(random.nextFloat() * Math.max(0, height - child.getHeight()));
                }
                speeds.put(child, randomSpeed());
            }
        }
    }

    /**
     * Whether the child at x, y would cover another bubble already placed.
     */
    private boolean overlaps(View child, float x, float y) {
        for (int i = 0; i < bubbleView.getChildCount(); i++) {
            View other = bubbleView.getChildAt(i);
            if (other != child && speeds.containsKey(other) && x < other.getX() + other.getWidth() && other.getX() < x + child.getWidth()
                    && y < other.getY() + other.getHeight() && other.getY() < y + child.getHeight()) {
                return true;
            }
        }
        return false;
    }

    private PointF randomSpeed() {
        float max = MAX_SPEED * Math.min(width, height);
        return new PointF((random.nextFloat() * 2 - 1) * max, (random.nextFloat() * 2 - 1) * max);
    }

    public void onDraw(Canvas canvas) {
        if (!running) {
            return;
        }
        for (int i = 0; i < bubbleView.getChildCount(); i++) {
            View child = bubbleView.getChildAt(i);
            PointF speed = speeds.get(child);
            if (speed == null) {
                continue;
            }
            float x = child.getX() + speed.x;
            float y = child.getY() + speed.y;
            if (x < 0 || x > width - child.getWidth()) {
                speed.x = -speed.x;
                x = Math.max(0, Math.min(x, width - child.getWidth()));
            }
            if (y < 0 || y > height - child.getHeight()) {
                speed.y = -speed.y;
                y = Math.max(0, Math.min(y, height - child.getHeight()));
            }
            if (overlaps(child, x, y) && !overlaps(child, child.getX(), child.getY())) {
                // it would run into another bubble: it turns back instead
                speed.set(-speed.x, -speed.y);
                continue;
            }
            child.setX(x);
            child.setY(y);
        }
        bubbleView.postInvalidateOnAnimation();
    }

    /**
     * Gives every bubble a new direction and speed.
     */
    public void random() {
        for (int i = 0; i < bubbleView.getChildCount(); i++) {
            speeds.put(bubbleView.getChildAt(i), randomSpeed());
        }
    }

    public void onStart() {
        running = true;
        bubbleView.invalidate();
    }

    public void onStop() {
        running = false;
    }
}
