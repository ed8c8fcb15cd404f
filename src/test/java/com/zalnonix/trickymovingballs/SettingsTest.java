/*
 * Robolectric tests that drive TrickyMovingBallsActivity through the statically imported Player
 * helpers, or build Settings and GameState directly against the application's files directory.
 * They check that the settings panel's toggles and colour swatches change Settings.Data, and that
 * closing the panel writes settings.xml and re-applies the background. They also check that a
 * restarted activity reads those values back, that stored device details are rewritten when they
 * differ, that missing or malformed files leave defaults, and that the installation id persists
 * while its start counter grows. Controls are found by flattening the view tree, and newProcess
 * clears Installation's cached statics so the next start reads storage again.
 */
package com.zalnonix.trickymovingballs;

import static com.zalnonix.trickymovingballs.Player.*;
import static org.junit.Assert.*;

import android.app.Application;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The settings panel, settings.xml and game_state.xml as the app reads and writes them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Depth-first pre-order, with each parent added before its children, so list order follows
     * layout order; the index-based picks of toggles, swatches and the close image depend on it.
     */
    private static void collect(View v, List<View> out) {
        out.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    private static List<View> views(View root) {
        List<View> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    /**
     * Sends a down then an up action at one pixel inside the view's top-left corner, in the view's
     * own coordinates.
     */
    private static void up(View v) {
        touch(v, 1, 1, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
    }

    /** What a new process of the app starts with: Installation has read nothing yet. */
    private static void newProcess() throws Exception {
        // Both static fields are private, so they are reset through reflection; a renamed field
        // makes getDeclaredField throw and fails the calling test.
        for (String name : new String[] {"sID", "sRunCounter"}) {
            Field f = Installation.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /**
     * The cast also asserts the background is a plain colour; any other drawable throws
     * ClassCastException.
     */
    private static int background(View v) {
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    @Test
    public void thePanelChangesTheSettingsAndCloseSavesAndAppliesThem() throws Exception {
        ActivityController<TrickyMovingBallsActivity> c = start();
        TrickyMovingBallsActivity a = c.get();
        ViewGroup root = root(a);
        click(a, "Settings");
        Settings panel = field(a, "settingsPanel");
        // The panel is taken as the root's last child because clicking Settings adds it after the
        // game view.
        List<View> all = views(root.getChildAt(root.getChildCount() - 1));
        List<View> options = new ArrayList<>(), colours = new ArrayList<>(), images = new ArrayList<>();
        for (View v : all) {
            // matches() needs the whole text, so only exactly "OFF" or " ON" with its leading
            // space counts.
            if (v instanceof TextView && ((TextView) v).getText().toString().matches("OFF| ON")) options.add(v);
            // Swatches are square views with a fixed size; the width > 0 test drops MATCH_PARENT
            // (-1) and WRAP_CONTENT (-2), whose width and height could also be equal.
            if (v.getBackground() instanceof ColorDrawable && v.getLayoutParams().width > 0
                    && v.getLayoutParams().width == v.getLayoutParams().height) colours.add(v);
            if (v instanceof ImageView) images.add(v);
        }
        assertEquals(4, options.size());
        assertEquals(8, colours.size());
        View trainingFrame = field(panel, "selectorFrame1");
        // The padding is read before any toggle so the change made by switching training mode can
        // be detected.
        int left = trainingFrame.getPaddingLeft();

        // Expected effect: toggle 1 sets testMode to 1, toggle 2 sets soundMode to 0, and swatch 5
        // is black (0xFF000000).
        up(options.get(1));
        up(options.get(2));
        up(colours.get(5));
        assertEquals(1, panel.data.testMode);
        assertEquals(0, panel.data.soundMode);
        assertEquals(0xFF000000, panel.data.bgColor);
        assertTrue(trainingFrame.getPaddingLeft() > left);

        // The close control is the last ImageView in traversal order.
        View close = images.get(images.size() - 1);
        idle(100);
        int[] at = new int[2];
        close.getLocationInWindow(at);
        // The tap goes to the decor view at window coordinates, so it reaches the close image
        // through normal touch dispatch rather than by calling the view directly.
        touch(a.getWindow().getDecorView(), at[0] + 1, at[1] + 1, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
        // Closing is deferred: doClose is set at once, but the panel is only detached after
        // further idling.
        assertTrue(panel.doClose);
        idle(200);
        assertNull(field(a, "settingsPanel"));
        assertEquals(1, root.getChildCount());
        assertEquals(0xFF000000, background(root));
        // The selector must hold the very same Data object the panel edited, not a copy.
        assertSame(panel.data, field(field(a, "selector"), "settingsData"));
        String xml = new String(Files.readAllBytes(new File(a.getFilesDir(), "settings.xml").toPath()), StandardCharsets.UTF_8);
        // settings.xml stores the swatch index (5), not the ARGB value.
        assertTrue(xml.contains("<testMode>1</testMode>") && xml.contains("<bgColorIndex>5</bgColorIndex>"));

        c.pause().stop().destroy();
        // A fresh activity must restore testMode, soundMode and the black background from
        // settings.xml alone.
        TrickyMovingBallsActivity again = start().get();
        Settings settings = field(again, "settings");
        assertEquals(1, settings.data.testMode);
        assertEquals(0, settings.data.soundMode);
        assertEquals(0xFF000000, background(root(again)));
    }

    @Test
    public void storedDeviceDetailsThatDifferAreWrittenAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Point size = new Point(320, 470);
        new Settings(app, size, "first", null).Dispose();
        File file = new File(app.getFilesDir(), "settings.xml");
        // The same info string again must leave the stored "<info>first</info>" in place.
        new Settings(app, size, "first", null);
        assertTrue(new String(Files.readAllBytes(file.toPath())).contains("<info>first</info>"));
        // A differing info string must replace the stored one.
        new Settings(app, size, "second", null);
        assertTrue(new String(Files.readAllBytes(file.toPath())).contains("<info>second</info>"));
    }

    @Test
    public void loadersKeepTheirDefaultsOnAMissingOrBrokenFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // null means no file is written: the missing-file case, which relies on a fresh files
        // directory. The other two cases are non-XML text and XML cut off inside an unclosed
        // element, written to both files.
        for (String content : new String[] {null, "not xml", "<root><version>1</version><easyGame><state>x"}) {
            if (content != null) {
                Files.write(new File(app.getFilesDir(), "settings.xml").toPath(), content.getBytes());
                Files.write(new File(app.getFilesDir(), "game_state.xml").toPath(), content.getBytes());
            }
            // Defaults expected: testMode 0, soundMode 1, bgColor 0xFFEFD7AB.
            Settings.Data data = new Settings(app, new Point(320, 470), "", null).data;
            assertEquals(0, data.testMode);
            assertEquals(1, data.soundMode);
            assertEquals(0xFFEFD7AB, data.bgColor);
            GameState gameState = new GameState(app, 9, 9, 9);
            gameState.Load();
            assertEquals(0, gameState.easyGames[0].state);
            assertNull(gameState.easyGames[0].position);
        }
    }

    @Test
    public void theInstallationKeepsItsIdAndCountsItsStarts() throws Exception {
        newProcess();
        // info has the form id;startCount;versionName.
        String[] first = ((String) field(start().get(), "info")).split(";");
        newProcess();
        String[] second = ((String) field(start().get(), "info")).split(";");
        assertEquals(first[0], second[0]);
        // Two simulated process starts must raise the counter by exactly one.
        assertEquals(Integer.parseInt(first[1]) + 1, Integer.parseInt(second[1]));
        assertEquals(BuildConfig.VERSION_NAME, second[2]);
    }
}
