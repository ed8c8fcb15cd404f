/*
 * Robolectric tests drive the real activity through Player's helpers. They check the menu's
 * labels, each level's grid and its saved thumbnail files, and a touch on a cell's border against
 * one on its centre. They also check that a move is saved through Back and comes back after a
 * fresh start, and that the solved mark is drawn on screen but not into the saved image.
 */
package com.zalnonix.trickymovingballs;

import static com.zalnonix.trickymovingballs.Player.*;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** The main activity as the player meets it: menu, grids, a puzzle opened and left, the Back key. */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    @Test
    public void startOpensTheMenu() {
        TrickyMovingBallsActivity a = start().get();
        ViewGroup menu = (ViewGroup) shown(a);
        String[] labels = new String[menu.getChildCount()];
        for (int i = 0; i < labels.length; i++) labels[i] = ((TextView) menu.getChildAt(i)).getText().toString();
        // The order matches the AddButton calls in onCreate.
        assertArrayEquals(new String[] {"Easy", "Medium", "Hard", "Settings"}, labels);
        System.out.println("TrickyMovingBallsActivity is up, its menu: " + String.join(", ", labels));
    }

    @Test
    public void eachLevelShowsNineSavedThumbnails() {
        TrickyMovingBallsActivity a = start().get();
        String[] names = {"easy", "medium", "hard"};
        for (int level = 0; level < 3; level++) {
            ViewGroup grid = grid(a, level);
            // The grid's width follows ShowLevel's rule of three cells of 5/16 of the display
            // width, and each level writes files named by level and cell, easy0.png to hard8.png.
            assertEquals(a.getResources().getDisplayMetrics().widthPixels * 5 / 16 * 3, grid.getLayoutParams().width);
            for (int i = 0; i < 9; i++) assertTrue(new File(a.getFilesDir(), names[level] + i + ".png").exists());
            // Back returns to the menu's LinearLayout, so the next pass can click the next level's
            // button.
            a.onBackPressed();
            assertTrue(shown(a) instanceof android.widget.LinearLayout);
        }
    }

    @Test
    public void aTouchOnACellOpensItsPuzzleButOneOnItsBorderDoesNot() {
        TrickyMovingBallsActivity a = start().get();
        View grid = grid(a, 1);
        float w = grid.getLayoutParams().width / 3f;
        // x at 1.01 cell widths is just past the line between columns 0 and 1 of the middle row;
        // after 300 ms, which is three Check ticks, the grid must still be shown and no puzzle
        // open.
        touch(grid, w * 1.01f, w * 1.5f, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
        idle(300);
        assertSame(grid, shown(a));
        assertNull(puzzle(a));

        // Medium cell 6 holds BallPuzzle2B0, and its starting position is not the solved one.
        CLib p = open(a, 6);
        assertTrue(p instanceof BallPuzzle2B0);
        assertSame(p.GetLayout(), shown(a));
        assertNotNull(field(p, "ivBack"));
        assertFalse(Arrays.equals(p.puzzle, (int[]) field(p, "puzzleSolved")));
    }

    @Test
    public void backSavesTheMoveAndANewStartReopensIt() throws Exception {
        ActivityController<TrickyMovingBallsActivity> c = start();
        TrickyMovingBallsActivity a = c.get();
        CLib p = open(a, 0, 3);
        drag(p, 0, 1);
        int[] moved = p.puzzle.clone();
        // back presses the puzzle's Back button; Check then saves the game state and shows the
        // grid again.
        back(a, p);
        assertNotSame(p.GetLayout(), shown(a));

        String xml = new String(Files.readAllBytes(new File(a.getFilesDir(), "game_state.xml").toPath()));
        assertTrue(xml.contains("<position>"));
        GameState loaded = new GameState(a, 9, 9, 9);
        loaded.Load();
        // State 1 marks a game that was started but not solved, and position holds the array after
        // the drag.
        assertEquals(1, loaded.easyGames[3].state);
        assertArrayEquals(moved, loaded.easyGames[3].position);

        // The whole lifecycle is run down, and a new start must load the moved position from
        // game_state.xml.
        c.pause().stop().destroy();
        TrickyMovingBallsActivity again = start().get();
        assertArrayEquals(moved, open(again, 0, 3).puzzle);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aSolvedGameCarriesTheCheckMarkButItsSavedImageDoesNot() throws Exception {
        TrickyMovingBallsActivity a = start().get();
        GameState gameState = field(a, "gameState");
        gameState.easyGames[0].state = 2;
        ViewGroup grid = grid(a, 0);
        Bitmap shownSolved = ((BitmapDrawable) ((ImageView) grid.getChildAt(0)).getDrawable()).getBitmap();
        Bitmap shownOpen = ((BitmapDrawable) ((ImageView) grid.getChildAt(1)).getDrawable()).getBitmap();
        BufferedImage saved = ImageIO.read(new File(a.getFilesDir(), "easy0.png"));
        int check = 0xFF00D030, inSaved = 0;
        for (int y = 0; y < saved.getHeight(); y++)
            for (int x = 0; x < saved.getWidth(); x++)
                if (saved.getRGB(x, y) == check) inSaved++;
        // More than 1000 pixels of exactly the check's colour appear in the shown solved
        // thumbnail, none in the open one, and none in the PNG file saved for cell 0.
        assertTrue(count(shownSolved, check) > 1000);
        assertEquals(0, count(shownOpen, check));
        assertEquals(0, inSaved);
    }

    /**
     * Counts pixels whose ARGB value equals colour exactly, with alpha included.
     */
    private static int count(Bitmap b, int colour) {
        int n = 0;
        for (int y = 0; y < b.getHeight(); y++)
            for (int x = 0; x < b.getWidth(); x++)
                if (b.getPixel(x, y) == colour) n++;
        return n;
    }
}
