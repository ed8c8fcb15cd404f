/*
 * Runs the game's screens in one RelativeLayout root, swapping a single child between the level
 * menu, a Selector grid and the open puzzle's layout. onCreate builds the config, uploader, game
 * state, settings and selector, then starts a 100 ms poll on the main thread. Rather than taking
 * callbacks, Check reads flags set by the settings panel, the selector and the puzzle, and reacts
 * to them. The level field remembers which grid to go back to after a puzzle, and game state is
 * saved when a puzzle is left and on every pause, which also uploads it.
 */
package com.zalnonix.trickymovingballs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * The game: a menu of the three levels and the settings, the level's grid of puzzles from
 * Selector, and the puzzle opened from it. A check every 100 ms follows the flags that Selector,
 * the puzzles and the settings panel set.
 */
public class TrickyMovingBallsActivity extends Activity {
    /**
     * Extra key written by getIntent and read in onCreate, where a missing extra gives -1.
     */
    private static final String LOCATION_STATUS = "locationStatus";

    private Point size;
    private String info;
    private RelativeLayout root;
    private LinearLayout menu;
    private View shown;                 // menu, grid or puzzle
    private int level = -1;             // level of the grid, -1 on the menu
    private boolean puzzleShown = false;

    private ConfigManager configManager;
    private HttpUpload httpUpload;
    private GameState gameState;
    private Settings settings;
    /**
     * Non-null only while a panel opened by the menu's Settings button is up; Check adopts it as
     * settings once it sets doClose.
     */
    private Settings settingsPanel = null;
    private Selector selector;

    /**
     * The handler is bound to the main looper, so Check changes views on the UI thread; the
     * runnable reposts itself every 100 ms until onDestroy removes it.
     */
    private final Handler checkHandler = new Handler(Looper.getMainLooper());
    private final Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            Check();
            checkHandler.postDelayed(this, 100);
        }
    };

    /**
     * locationStatus is ConfigManager's: -1 region unknown (guessed from the locale), 1 EEA.
     */
    static Intent getIntent(Context context, int locationStatus) {
        return new Intent(context, TrickyMovingBallsActivity.class).putExtra(LOCATION_STATUS, locationStatus);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configManager = new ConfigManager(this, getIntent().getIntExtra(LOCATION_STATUS, -1));
        httpUpload = new HttpUpload(this, configManager.appUrl);

        size = new Point();
        // Full display size in pixels, handed to Settings and Selector and used for the grid's
        // width.
        getWindowManager().getDefaultDisplay().getSize(size);
        // Installation id, run counter and version name joined by semicolons; every Settings built
        // here gets the same string.
        info = Installation.id(this) + ";" + Installation.runCounter(this) + ";" + BuildConfig.VERSION_NAME;

        gameState = new GameState(this, 9, 9, 9);
        gameState.Load();
        settings = new Settings(this, size, info, null);
        // Upload kind 0 sends the settings file; onPause sends the game state with kind 1, both
        // named after the installation id.
        httpUpload.Upload(settings.fileNameSettings, Installation.id(this) + ".xml", 0);
        // The same GameState object is shared with the selector, so Save and Load here act on what
        // the puzzles change.
        selector = new Selector(this, size, size, size, gameState, settings.data);

        root = new RelativeLayout(this);
        root.setBackgroundColor(settings.data.bgColor);
        menu = new LinearLayout(this);
        menu.setOrientation(LinearLayout.VERTICAL);
        AddButton("Easy", v -> ShowLevel(0));
        AddButton("Medium", v -> ShowLevel(1));
        AddButton("Hard", v -> ShowLevel(2));
        // The panel attaches itself to root; nothing more happens until Check sees its doClose
        // flag.
        AddButton("Settings", v -> settingsPanel = new Settings(this, size, info, root));
        setContentView(root);
        Show(menu, RelativeLayout.LayoutParams.MATCH_PARENT);

        // The first Check runs 100 ms after start.
        checkHandler.postDelayed(checkRunnable, 100);
    }

    private void AddButton(String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        menu.addView(button);
    }

    /**
     * Removing the old view first keeps exactly one screen in root; adding at index 0 puts it
     * beneath any other child of root, and the tests read it back as child 0.
     */
    private void Show(View view, int side) {
        if (shown != null) root.removeView(shown);
        shown = view;
        root.addView(view, 0, new RelativeLayout.LayoutParams(side, side));
    }

    /**
     * The grid takes just its 3 x 3 cells, so a touch beside or below them is not the grid's.
     */
    private void ShowLevel(int level) {
        this.level = level;
        selector.Init(level);
        // The grid is a square of three cells, each 5/16 of the display width, computed in
        // integers: for a width of 1080, 1080 * 5 / 16 = 337 and 337 * 3 = 1011 pixels.
        Show(selector.GetLayout(), size.x * 5 / 16 * 3);
    }

    private void Check() {
        // A closed settings panel is handled first, so a selector rebuilt with the new settings is
        // the one polled below in the same tick.
        if (settingsPanel != null && settingsPanel.doClose) {
            settingsPanel.Dispose();
            if (settingsPanel.updateBgColor) {
                root.setBackgroundColor(settingsPanel.data.bgColor);
                settingsPanel.updateBgColor = false;
            }
            settings = settingsPanel;
            settingsPanel = null;
            // The old selector is disposed and a new one is built from the new settings data.
            selector.Dispose();
            selector = new Selector(this, size, size, size, gameState, settings.data);
        }
        // puzzleShown makes the puzzle layout get added once per selection, and GoBack is only
        // polled while a puzzle is on screen.
        if (!puzzleShown && selector.isSelected) {
            puzzleShown = true;
            Show(selector.GetPuzzleLayout(), RelativeLayout.LayoutParams.MATCH_PARENT);
        } else if (puzzleShown && selector.GoBack()) {
            puzzleShown = false;
            // The game state is saved before the grid is rebuilt, and isSelected is cleared; if it
            // were not, the next tick would reopen the puzzle.
            gameState.Save();
            selector.isSelected = false;
            // ShowLevel runs selector.Init again for the level the puzzle came from.
            ShowLevel(level);
        }
    }

    @Override
    public void onBackPressed() {
        // Back on a grid goes to the menu; on the menu or inside a puzzle, the default action
        // finishes the activity, and onPause still saves.
        if (level >= 0 && !puzzleShown) {
            level = -1;
            Show(menu, RelativeLayout.LayoutParams.MATCH_PARENT);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The state is saved before the upload, so the file that gets sent holds the latest moves.
        gameState.Save();
        httpUpload.Upload(gameState.fileNameGameState, Installation.id(this) + ".xml", 1);
    }

    @Override
    protected void onDestroy() {
        // The poll is stopped before the selector is disposed, so Check cannot run on a disposed
        // selector.
        checkHandler.removeCallbacks(checkRunnable);
        selector.Dispose();
        super.onDestroy();
    }
}
