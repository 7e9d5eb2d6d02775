package my.tourism.services.update_config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import my.tourism.AppRunner;
import my.tourism.app.TourismApplication;
import my.tourism.config.AppConfig;
import my.tourism.ui.main_menu_screen.MainMenuActivity;
import my.tourism.util.ConfigLoader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rx.Observable;
import stubs.server.AppServer;

/** J8: the newer config zip of the server is downloaded, unzipped and loaded; the zip path check and the update throttling. */
@RunWith(RobolectricTestRunner.class)
public class ConfigUpdateTest {
    private AppServer server = new AppServer();

    @After
    public void stop() {
        server.stop();
    }

    /** Runs the main looper until the observable ends; returns its last value, or its error. */
    private static Object await(Observable<?> observable) throws Exception {
        Object[] result = new Object[1];
        boolean[] done = new boolean[1];
        observable.subscribe(v -> result[0] = v, e -> { result[0] = e; done[0] = true; }, () -> done[0] = true);
        long end = System.currentTimeMillis() + 15000;
        while (!done[0] && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(done[0]);
        return result[0];
    }

    private static TourismApplication app() {
        return (TourismApplication) RuntimeEnvironment.getApplication();
    }

    @Test
    public void resumeStartsTheUpdateAndANewerZipIsDownloadedUnzippedAndLoaded() throws Exception {
        server.start(AppServer.DEFAULT_PORT);
        assertTrue(AppRunner.startUntil(MainMenuActivity.class) instanceof MainMenuActivity);
        Intent service = shadowOf(app()).getNextStartedService();
        assertNotNull(service);
        assertEquals(DownloadUpdateService.class.getName(), service.getComponent().getClassName());

        // The branch DownloadUpdateService takes with use_offline_config.
        Object loaded = await(new ConfigLoader().loadOfflineConfig());
        assertTrue(String.valueOf(loaded), loaded instanceof AppConfig);
        File folder = new File(app().getDownloadedConfigPath());
        assertTrue(new String(Files.readAllBytes(new File(folder, "update.json").toPath()), StandardCharsets.UTF_8).contains("\"version\": 2"));
        assertTrue(new File(folder, "config.json").isFile());

        // The same version again is no update.
        assertTrue(await(new ConfigLoader().loadOfflineConfig()) instanceof UpdateNoNeedException);
    }

    @Test
    public void zipEntriesThatLeaveTheConfigFolderAreRefused() throws Exception {
        Path data = Files.createTempDirectory("update");
        Files.write(data.resolve("update.json"), "{\"path\": \"evil.zip\", \"version\": 5}".getBytes(StandardCharsets.UTF_8));
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(data.resolve("evil.zip").toFile()))) {
            zip.putNextEntry(new ZipEntry("../escaped.json"));
            zip.write("{}".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        server = new AppServer(data.toFile());
        server.start(AppServer.DEFAULT_PORT);
        Object result = await(new UpdateManager().downloadAndReplace());
        assertTrue(String.valueOf(result), result instanceof java.io.IOException);
        assertFalse(new File(app().getFilesDir(), "escaped.json").exists());
    }

    @Test
    public void updatesWaitForMaxUpdatePeriodOrMaxUpdateTries() throws Exception {
        server.start(AppServer.DEFAULT_PORT);
        ConfigLoader loader = new ConfigLoader();
        await(loader.loadConfig(false));
        // Just updated: the third try (max_update_tries 3) is let through.
        assertFalse(loader.shouldUpdateConfig(false));
        assertFalse(loader.shouldUpdateConfig(false));
        assertTrue(loader.shouldUpdateConfig(false));

        await(loader.loadConfig(false));
        // Last update longer ago than max_update_period (1 h): the first try goes.
        app().getPreferences().setLastUpdateTime(System.currentTimeMillis() - 3600000L - 60000L);
        assertTrue(loader.shouldUpdateConfig(false));
    }
}
