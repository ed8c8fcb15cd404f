package com.zalnonix.trickymovingballs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Drives the app under Robolectric as a player would: starts it, touches its views and waits for its threads. */
final class Player {
    static final String[] LEVELS = {"Easy", "Medium", "Hard"};

    private Player() {
    }

    /** Starts the launcher activity and the activity it opens, as Android would. */
    static ActivityController<TrickyMovingBallsActivity> start() {
        // The launcher must finish at once and hand on locationStatus -1.
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertTrue(start.isFinishing());
        Intent next = shadowOf(start).getNextStartedActivity();
        // The default 0 differs from -1, so a missing extra fails here.
        assertEquals(-1, next.getIntExtra("locationStatus", 0));
        return Robolectric.buildActivity(TrickyMovingBallsActivity.class, next).setup();
    }

    static void idleUntil(BooleanSupplier done) {
        // Up to 1000 rounds of 10 ms looper time and a 2 ms real sleep, letting background threads
        // run. That is up to 10 s of looper time.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    static void idle(int ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    static ViewGroup root(TrickyMovingBallsActivity a) {
        // root is the content view's only child; shown reads root's child 0, where Show places the
        // view.
        return (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The menu, grid or puzzle on screen. */
    static View shown(TrickyMovingBallsActivity a) {
        return root(a).getChildAt(0);
    }

    static void click(TrickyMovingBallsActivity a, String text) {
        ViewGroup menu = (ViewGroup) shown(a);
        for (int i = 0; i < menu.getChildCount(); i++)
            if (((TextView) menu.getChildAt(i)).getText().toString().equals(text)) menu.getChildAt(i).performClick();
    }

    static void touch(View v, float x, float y, int... actions) {
        for (int action : actions) {
            // Every action uses the same point and time 0.
            MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    /** Presses and releases a button image where it lies. */
    static void press(View button) {
        // (1, 1) lies inside any button larger than one pixel.
        touch(button, 1, 1, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
    }

    /** Opens a level's grid from the menu and waits for its nine thumbnails. */
    static ViewGroup grid(TrickyMovingBallsActivity a, int level) {
        click(a, LEVELS[level]);
        ViewGroup grid = (ViewGroup) shown(a);
        idleUntil(() -> {
            for (int i = 0; i < grid.getChildCount(); i++)
                if (((ImageView) grid.getChildAt(i)).getDrawable() == null) return false;
            // Thumbnails load off the main thread; the grid is ready only when all nine have a
            // drawable.
            return grid.getChildCount() == 9;
        });
        return grid;
    }

    /** Touches a cell of the grid on screen and returns the puzzle it opens. */
    static CLib open(TrickyMovingBallsActivity a, int cell) {
        View grid = shown(a);
        float w = grid.getLayoutParams().width / 3f;
        // The centre of the cell: with w = 337, cell 4 is touched at (505.5, 505.5).
        touch(grid, (cell % 3 + 0.5f) * w, (cell / 3 + 0.5f) * w, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
        // The activity's check replaces the grid once the Selector reports a selection.
        idleUntil(() -> shown(a) != grid);
        return puzzle(a);
    }

    static CLib open(TrickyMovingBallsActivity a, int level, int cell) {
        grid(a, level);
        return open(a, cell);
    }

    /** Presses the puzzle's Back button and waits for the grid. */
    static void back(TrickyMovingBallsActivity a, CLib p) {
        press(field(p, "ivBack"));
        // Back is done once the Selector holds no puzzle.
        idleUntil(() -> puzzle(a) == null);
    }

    /** The puzzle the Selector holds open. */
    static CLib puzzle(TrickyMovingBallsActivity a) {
        Object selector = field(a, "selector");
        for (Field f : Selector.class.getDeclaredFields()) {
            // Returns the first non-null CLib field, so at most one is taken to be set.
            if (CLib.class.isAssignableFrom(f.getType()) && field(selector, f.getName()) != null)
                return field(selector, f.getName());
        }
        return null;
    }

    static Point[] balls(CLib p) {
        return field(p, "ballPosition");
    }

    /** Drags ball from onto the pocket of ball to, and lets the animation end. */
    static void drag(CLib p, int from, int to) {
        Point[] pos = balls(p);
        View board = p.GetLayout();
        touch(board, pos[from].x, pos[from].y, MotionEvent.ACTION_DOWN);
        touch(board, pos[to].x, pos[to].y, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP);
        settle(p);
    }

    static void settle(CLib p) {
        idleUntil(() -> {
            List<?> list = field(p, "animateDataList");
            // A null list counts as no animation running.
            return list == null || list.isEmpty();
        });
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object o, String name) {
        // Superclasses are searched too, since fields such as puzzle and ivBack are declared in
        // CLib.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        // No class in the chain declares the field.
        throw new IllegalArgumentException(name);
    }
}
