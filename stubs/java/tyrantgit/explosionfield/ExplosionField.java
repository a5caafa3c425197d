// Stand-in for ExplosionField (tyrantgit.explosionfield), also used for the app's own
// explosionfield.ExplosionField: a view laid over the whole window in which an exploded view
// bursts into particles of its own colours while the view itself shrinks away (scale and alpha
// end at 0); the optional callback runs when it is done.
package tyrantgit.explosionfield;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ExplosionField extends View {
    private static final long DURATION = 600;
    private static final int GRID = 12;

    private final List<Explosion> explosions = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random random = new Random();

    public ExplosionField(Context context) {
        super(context);
    }

    public static ExplosionField attach2Window(Activity activity) {
        ViewGroup rootView = (ViewGroup) activity.findViewById(Window.ID_ANDROID_CONTENT);
        ExplosionField field = new ExplosionField(activity);
        rootView.addView(field, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return field;
    }

    public void explode(View view) {
        explode(view, null);
    }

    /**
     * The library's explode(View) first shakes the view briefly and takes no end callback; here
     * the burst and the shrink start at once and both last DURATION.
     */
    public void explode(final View view, final Runnable onEnd) {
        Rect r = new Rect();
        view.getGlobalVisibleRect(r);
        int[] location = new int[2];
        getLocationOnScreen(location);
        r.offset(-location[0], -location[1]);
        final Explosion explosion = new Explosion(view, r);
        explosions.add(explosion);
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(DURATION);
        animator.addUpdateListener(a -> {
            float f = (float) a.getAnimatedValue();
            view.setScaleX(1 - f);
            view.setScaleY(1 - f);
            view.setAlpha(1 - f);
            explosion.progress = f;
            invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setScaleX(0);
                view.setScaleY(0);
                view.setAlpha(0);
                explosions.remove(explosion);
                invalidate();
                if (onEnd != null) {
                    onEnd.run();
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = 3 * getResources().getDisplayMetrics().density;
        for (Explosion e : explosions) {
            for (int i = 0; i < e.colors.length; i++) {
                paint.setColor(e.colors[i]);
                paint.setAlpha((int) (Color.alpha(e.colors[i]) * (1 - e.progress)));
                canvas.drawCircle(e.x[i] + e.dx[i] * e.progress, e.y[i] + e.dy[i] * e.progress, radius * (1 - e.progress / 2), paint);
            }
        }
    }

    /** One particle per grid cell of the view, in the colour of the view there. */
    private class Explosion {
        final float[] x = new float[GRID * GRID];
        final float[] y = new float[GRID * GRID];
        final float[] dx = new float[GRID * GRID];
        final float[] dy = new float[GRID * GRID];
        final int[] colors = new int[GRID * GRID];
        float progress;

        Explosion(View view, Rect r) {
            int w = Math.max(1, view.getWidth());
            int h = Math.max(1, view.getHeight());
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            float spread = Math.max(w, h);
            for (int i = 0; i < GRID * GRID; i++) {
                int px = Math.min(w - 1, (int) ((i % GRID + 0.5f) * w / GRID));
                int py = Math.min(h - 1, (int) ((i / GRID + 0.5f) * h / GRID));
                x[i] = r.left + px;
                y[i] = r.top + py;
                dx[i] = (random.nextFloat() - 0.5f) * spread;
                dy[i] = (random.nextFloat() - 0.5f) * spread;
                colors[i] = bitmap.getPixel(px, py);
            }
            bitmap.recycle();
        }
    }
}
