/*
 * A local HTTP server from WebServerStub serves a temporary folder, and the system property
 * trickymovingballs.server points the app at it. The tests check the config download and its
 * fallback, the consent flags by location status and by locale, and that the settings and
 * game-state uploads arrive byte for byte under the installation's name. The default locale is
 * restored after each test, because one test changes it.
 */
package com.zalnonix.trickymovingballs;

import static com.zalnonix.trickymovingballs.Player.*;
import static org.junit.Assert.*;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.WebServerStub;

/** The config download and the uploads, against the web server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServerTest {
    private Path folder;
    private HttpServer server;
    private final Locale locale = Locale.getDefault();

    @Before
    public void startServer() throws Exception {
        folder = Files.createTempDirectory("www");
        // Port 0 lets the system pick a free port, which is read back to build the server URL.
        server = WebServerStub.start(0, folder);
        System.setProperty("trickymovingballs.server", "http://127.0.0.1:" + server.getAddress().getPort() + "/games/");
    }

    @After
    public void stopServer() {
        System.clearProperty("trickymovingballs.server");
        Locale.setDefault(locale);
        server.stop(0);
    }

    /**
     * The activity is built with the given location status, and the test waits until ConfigManager
     * reports isReady before returning its data.
     */
    private static ConfigData config(int locationStatus) {
        Application app = RuntimeEnvironment.getApplication();
        TrickyMovingBallsActivity a = Robolectric.buildActivity(TrickyMovingBallsActivity.class,
                TrickyMovingBallsActivity.getIntent(app, locationStatus)).setup().get();
        ConfigManager configManager = field(a, "configManager");
        idleUntil(() -> configManager.isReady);
        return configManager.Get();
    }

    @Test
    public void theConfigComesFromTheServerOrFallsBack() throws Exception {
        // With no config file on the server the value falls back; once config.txt is placed under
        // the folder, its content is returned as is.
        assertEquals("0;0;9", config(-1).appConfig);
        Path config = folder.resolve("games/tricky-moving-balls/config/config.txt");
        Files.createDirectories(config.getParent());
        Files.write(config, "1;4;7".getBytes());
        assertEquals("1;4;7", config(-1).appConfig);
    }

    @Test
    public void consentOnlyOutsideTheEEA() {
        // Status 1 means EEA with no consent, and status 0 means consent with ad tracking not
        // limited. Status -1 decides by the default locale: Germany counts as EEA, the US gets
        // consent.
        ConfigData eea = config(1);
        assertTrue(eea.isEEA);
        assertFalse(eea.hasUserConsent);
        ConfigData outside = config(0);
        assertFalse(outside.isEEA);
        assertFalse(outside.isLimitAdTrackingEnabled);
        assertTrue(outside.hasUserConsent);
        Locale.setDefault(Locale.GERMANY);
        assertTrue(config(-1).isEEA);
        Locale.setDefault(Locale.US);
        assertTrue(config(-1).hasUserConsent);
    }

    @Test
    public void settingsAndGamesArriveUnderTheInstallationsName() throws Exception {
        ActivityController<TrickyMovingBallsActivity> c = start();
        TrickyMovingBallsActivity a = c.get();
        String name = Installation.id(a) + ".xml";
        ((Settings) field(a, "settings")).Dispose();
        c.pause();
        // A second upload at once must not take over the pause's game upload.
        ((HttpUpload) field(a, "httpUpload")).Upload("settings.xml", name, 0);
        // Each pair names the local file and the server folder it is uploaded to. A read that
        // fails while the file is still being written only counts as not arrived yet.
        for (String[] upload : new String[][] {{"settings.xml", "upload_settings"}, {"game_state.xml", "upload_games"}}) {
            byte[] sent = Files.readAllBytes(new File(a.getFilesDir(), upload[0]).toPath());
            Path arrived = folder.resolve(upload[1]).resolve(name);
            idleUntil(() -> {
                try {
                    return Files.exists(arrived) && Arrays.equals(sent, Files.readAllBytes(arrived));
                } catch (Exception e) {
                    return false;
                }
            });
        }
    }
}
