/*
 * Plays puzzles opened from their grids and checks each move against a small model. turned
 * computes the position expected after one turn of a move table, and ownPair picks two balls that
 * only one table has side by side, so a drag between them can only turn that table. The tests
 * cover a turn and its Undo, a short drag ended by release, the winning move, training mode's
 * Scramble and Reset, the sound players, every table of all 27 puzzles, and where balls stand as
 * the two tracks of medium cells 6 and 7 are animated.
 */
package com.zalnonix.trickymovingballs;

import static com.zalnonix.trickymovingballs.Player.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Playing a puzzle opened from its grid: moves, Undo, the win, training mode and sound. */
@RunWith(RobolectricTestRunner.class)
public class PuzzleTest {
    /**
     * Field names of the move tables; field gives null for a table a puzzle leaves unset.
     */
    private static final String[] TABLES = {"m01", "m23", "m45", "m67", "m89", "mAB"};

    /** Balls a and b that lie next to each other in this table and in no other. */
    private static int[] ownPair(CLib p, int[] table) {
        // Each neighbour pair of the table, the last entry paired with the first, is counted
        // across all tables in either order. This table counts itself, so found == 1 means no
        // other table has the pair. For BallPuzzle2B0, pair 0, 1 of m1 is absent from m2, which
        // lacks ball 0, so {0, 1} is returned.
        for (int k = 0; k < table.length; k++) {
            int a = table[k], b = table[(k + 1) % table.length], found = 0;
            for (String name : TABLES) {
                int[] t = field(p, name);
                for (int j = 0; t != null && j < t.length; j++) {
                    int c = t[j], d = t[(j + 1) % t.length];
                    if (c == a && d == b || c == b && d == a) found++;
                }
            }
            if (found == 1) return new int[] {a, b};
        }
        throw new AssertionError("no pair");
    }

    /** The position after the table turned one pocket on, from ball a towards ball b. */
    private static int[] turned(int[] position, int[] table, int a, int b) {
        // step 1 moves each ball to the next pocket of the table; if a's successor is not b, then
        // b comes before a, and step n - 1 turns the other way. For table {0, 1, 2, 3} with a = 1
        // and b = 0, ball 1's successor is 2, so step is 3, and result[3] = position[0], result[0]
        // = position[1]. a and b must be neighbours in the table.
        int n = table.length, step = 1;
        for (int k = 0; k < n; k++) if (table[k] == a && table[(k + 1) % n] != b) step = n - 1;
        int[] result = position.clone();
        for (int k = 0; k < n; k++) result[table[(k + step) % n]] = position[table[k]];
        return result;
    }

    private static ImageView button(CLib p, String name) {
        return field(p, name);
    }

    @Test
    public void aDragTurnsTheRingOnePocketAndUndoTurnsItBack() {
        CLib p = open(start().get(), 0, 3);
        int[] table = field(p, "m01");
        int[] before = p.puzzle.clone();
        // Undo is hidden until the first move.
        assertEquals(View.GONE, button(p, "ivUndo").getVisibility());

        drag(p, 0, 1);
        assertArrayEquals(turned(before, table, 0, 1), p.puzzle);
        assertEquals(View.VISIBLE, button(p, "ivUndo").getVisibility());

        press(button(p, "ivUndo"));
        settle(p);
        assertArrayEquals(before, p.puzzle);
        // Undoing the only move hides Undo again.
        assertEquals(View.GONE, button(p, "ivUndo").getVisibility());
    }

    @Test
    public void aShortDragCompletesOnRelease() {
        CLib p = open(start().get(), 0, 3);
        int[] before = p.puzzle.clone();
        Point[] pos = balls(p);
        Point a = new Point(pos[0]), b = new Point(pos[1]);
        View board = p.GetLayout();
        touch(board, a.x, a.y, MotionEvent.ACTION_DOWN);
        // The move covers a quarter of the way; it turns nothing by itself, and the release below
        // completes the turn.
        touch(board, a.x + (b.x - a.x) / 4f, a.y + (b.y - a.y) / 4f, MotionEvent.ACTION_MOVE);
        settle(p);
        assertArrayEquals(before, p.puzzle);
        touch(board, a.x + (b.x - a.x) / 4f, a.y + (b.y - a.y) / 4f, MotionEvent.ACTION_UP);
        settle(p);
        assertArrayEquals(turned(before, field(p, "m01"), 0, 1), p.puzzle);
    }

    /** Puts the puzzle one turn of table m01 short of solved, so that a drag from its first ball to its second solves it. */
    private static void oneMoveFromSolved(CLib p) {
        int[] solved = field(p, "puzzleSolved"), table = field(p, "m01");
        // Turning the solved position one pocket backwards, from table[1] towards table[0], leaves
        // a forward drag from table[0] to table[1] as the single solving move.
        p.puzzle = turned(solved, table, table[1], table[0]);
    }

    @Test
    public void theLastMoveWinsAndEndsTheGame() {
        CLib p = open(start().get(), 0, 3);
        oneMoveFromSolved(p);
        int[] table = field(p, "m01");
        drag(p, table[0], table[1]);
        assertArrayEquals((int[]) field(p, "puzzleSolved"), p.puzzle);
        assertEquals("Congratulations!", ((TextView) field(p, "textView")).getText().toString());
        // Bit 2 of the game's state marks it solved; Undo is hidden after the win.
        assertEquals(2, p.game.state & 2);
        assertEquals(View.GONE, button(p, "ivUndo").getVisibility());

        // A further drag after the win leaves the solved position as it was.
        drag(p, table[0], table[1]);
        assertArrayEquals((int[]) field(p, "puzzleSolved"), p.puzzle);
    }

    @Test
    public void trainingModeOffersResetAndScrambleAndKeepsNoProgress() {
        TrickyMovingBallsActivity a = start().get();
        ((Settings) field(a, "settings")).data.testMode = 1;
        CLib p = open(a, 0, 3);
        int[] solved = field(p, "puzzleSolved");
        assertArrayEquals(solved, p.puzzle);

        press(button(p, "ivScramble"));
        assertFalse(java.util.Arrays.equals(solved, p.puzzle));
        press(button(p, "ivReset"));
        assertArrayEquals(solved, p.puzzle);

        oneMoveFromSolved(p);
        int[] table = field(p, "m01");
        drag(p, table[0], table[1]);
        // In training a win is shown only as a toast, and after Back the game keeps state 0 and no
        // saved position.
        assertEquals("Solved.", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((TextView) field(p, "textView")).getText().toString());
        drag(p, table[1], table[0]);
        back(a, p);
        GameState gameState = field(a, "gameState");
        assertEquals(0, gameState.easyGames[3].state);
        assertNull(gameState.easyGames[3].position);
    }

    @Test
    public void soundEffectsPlayOnlyWhenOn() {
        // Every media source gets a duration of 100 ms and no preparation delay, so the shadow
        // players can prepare and play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        TrickyMovingBallsActivity a = start().get();
        for (int soundMode = 1; soundMode >= 0; soundMode--) {
            ((Settings) field(a, "settings")).data.soundMode = soundMode;
            CLib p = open(a, 0, 0);
            // A press on the Undo image is enough to start player 0; the drag below creates player
            // 1, and with sound off both stay null.
            touch(button(p, "ivUndo"), 1, 1, MotionEvent.ACTION_DOWN);
            MediaPlayer[] players = field(field(p, "playSound"), "mp");
            assertEquals(soundMode == 1, players[0] != null && players[0].isPlaying());
            drag(p, 0, 1);
            assertEquals(soundMode == 1, players[1] != null);
            back(a, p);
            // Back returns to the menu, which open's call to grid needs in order to click the
            // level button.
            a.onBackPressed();
        }
    }

    /**
     * All three levels of nine cells, each non-null table turned forward on its own pair and then
     * back.
     */
    @Test
    public void everyTableOfEveryPuzzleTurnsAndTurnsBack() {
        TrickyMovingBallsActivity a = start().get();
        for (int level = 0; level < 3; level++) {
            grid(a, level);
            for (int cell = 0; cell < 9; cell++) {
                CLib p = open(a, cell);
                for (String name : TABLES) {
                    int[] table = field(p, name);
                    if (table == null) continue;
                    int[] pair = ownPair(p, table), before = p.puzzle.clone();
                    String where = p.getClass().getSimpleName() + " " + name;
                    drag(p, pair[0], pair[1]);
                    assertArrayEquals(where, turned(before, table, pair[0], pair[1]), p.puzzle);
                    drag(p, pair[1], pair[0]);
                    assertArrayEquals(where, before, p.puzzle);
                }
                back(a, p);
            }
            // From the grid, back to the menu so the next level can be opened.
            a.onBackPressed();
        }
    }

    /**
     * Drags a ball onto its neighbour's pocket far enough to take the whole turn, and returns
     * where the balls stand when that turn has been animated.
     */
    private static Point[] animatedTurn(CLib p, int a, int b) {
        Point[] pos = balls(p);
        View board = p.GetLayout();
        touch(board, pos[a].x, pos[a].y, MotionEvent.ACTION_DOWN);
        touch(board, pos[b].x, pos[b].y, MotionEvent.ACTION_MOVE);
        Point[] last = null;
        // The main looper is run one task at a time until the animation list is empty. Ball
        // positions are copied the first time a single entry with doMove set remains, which is the
        // state that is returned. Release comes only afterwards; null is returned if that state
        // never occurs.
        for (List<?> list = field(p, "animateDataList"); !list.isEmpty(); ) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            if (list.size() == 1 && (boolean) field(list.get(0), "doMove") && last == null) {
                last = new Point[pos.length];
                for (int i = 0; i < pos.length; i++) last[i] = new Point(balls(p)[i]);
            }
        }
        touch(board, pos[b].x, pos[b].y, MotionEvent.ACTION_UP);
        return last;
    }

    @Test
    public void bothTracksOfMediumCells6And7TurnTheirTenBallsOnePocket() {
        TrickyMovingBallsActivity a = start().get();
        grid(a, 1);
        for (int cell = 6; cell <= 7; cell++) {
            CLib p = open(a, cell);
            // Six balls of each track's own plus the four shared ones, 12 to 15.
            assertEquals(16, p.noOfBalls);
            for (String name : new String[] {"m01", "m23"}) {
                int[] table = field(p, name), before = p.puzzle.clone();
                // The first two entries of each table: {0, 1} and {6, 7} for BallPuzzle2B0, {0,
                // 12} and {6, 14} for BallPuzzle2B1, so each drag turns its table forward.
                int[] pair = {table[0], table[1]};
                Point[] end = animatedTurn(p, pair[0], pair[1]);
                assertArrayEquals(turned(before, table, pair[0], pair[1]), p.puzzle);
                Point[] plates = field(p, "platePosition");
                for (int k = 0; k < table.length; k++) {
                    // The ball that started at table[k] must stand within 6 pixels, on both axes,
                    // of the plate of the next entry: one pocket on, with the shared balls
                    // included.
                    Point from = end[table[k]], to = plates[table[(k + 1) % table.length]];
                    assertTrue(name + " entry " + k, Math.abs(from.x - to.x) <= 6 && Math.abs(from.y - to.y) <= 6);
                }
            }
            back(a, p);
        }
    }
}
