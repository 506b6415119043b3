/*
 * Runs the settings fetch and remote image loading over real sockets. A separate JVM serving the
 * settings over HTTPS is started once for the class and must print a line containing "listening"
 * before any test runs. An HttpServer on a free loopback port serves one PNG. Because fetches and
 * loads finish on background threads, tests poll with waitFor, which advances the Robolectric main
 * looper between checks so posted callbacks can run. Both servers are stopped after all tests.
 */
package com.prirorio.share;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.prirorio.share.data.ShareSetting;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * What crosses the network: the settings fetch against the stand-in in stubs/ (resolved through
 * stubs/hosts), and images served by a plain HTTP server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareServiceTest {
    private static Process service;
    private static HttpServer images;
    private static String imageUrl;

    @BeforeClass
    public static void startServers() throws Exception {
        // Runs the server's source file with the current JVM's java launcher; stderr is merged so
        // a startup error appears in the assertion message.
        service = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "stubs/ShareSettingService.java").redirectErrorStream(true).start();
        // Blocks until the first output line, so tests begin only after the server reports that it
        // is up.
        String line = new BufferedReader(new InputStreamReader(service.getInputStream())).readLine();
        assertTrue("stand-in did not start: " + line, line != null && line.contains("listening"));

        final byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/email.png"));
        // Port 0 lets the system pick a free port, which is read back after start to build
        // imageUrl.
        images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        images.createContext("/email.png", exchange -> {
            // The handler answers every request with status 200 and the PNG's exact length,
            // whatever the method.
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        images.start();
        imageUrl = "http://127.0.0.1:" + images.getAddress().getPort() + "/email.png";
    }

    @AfterClass
    public static void stopServers() {
        service.destroy();
        images.stop(0);
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Polls every 20 ms for up to 15 seconds and idles the main looper for 50 ms of scheduled
        // time each round, so posted HttpTask runs and image results are delivered.
        for (long end = System.currentTimeMillis() + 15000; !done.call(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    @Test
    public void initKeyFetchesOnlyTheSettingsOfAKnownToken() throws Exception {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShareManager.initKey("no-such-token");
        // An unknown token is refused with 401, which HttpHelper turns into a warning and no
        // callback, so that log line is the only sign the request has finished.
        waitFor(() -> !ShadowLog.getLogsForTag("HttpHelper").isEmpty());
        assertNull(ShareManager.getInstant(activity).getShareSetting());

        ShareManager.initKey("demo-token");
        // The known token's JSON is parsed and becomes reachable through getInstant for the same
        // activity.
        waitFor(() -> ShareManager.getInstant(activity).getShareSetting() != null);
        ShareSetting settings = ShareManager.getInstant(activity).getShareSetting();
        assertEquals("Summer sale", settings.subject);
        assertEquals("Tell your friends", settings.mPrompt.customText);
        assertEquals(4, settings.mChannels.size());
    }

    @Test
    public void thePreviewUrlAndRemoteImagesLoadIntoImagesOrBackgrounds() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShareManager manager = ShareManager.getInstant(activity);
        ShareSetting settings = new ShareSetting();
        settings.mPreviewUrl = imageUrl;
        manager.show(activity, settings);
        final ImageView image = manager.mMessageViewthumbnail;
        final View other = new View(activity);
        // getDrawableFromUrl returns null at once; the bitmap later becomes the plain view's
        // background, while the preview URL fills the thumbnail ImageView.
        assertNull(manager.getDrawableFromUrl(imageUrl, other));
        waitFor(() -> image.getDrawable() != null && other.getBackground() != null);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertEquals(96, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        assertEquals(96, ((BitmapDrawable) other.getBackground()).getBitmap().getWidth());
    }

    @Test
    public void remoteBackgroundKeepsTheOpacitySetWhileLoading() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShareManager manager = ShareManager.getInstant(activity);
        ShareSetting settings = new ShareSetting();
        settings.mBackground.imageUrl = imageUrl;
        settings.mBackground.opacity = 0.5;
        manager.show(activity, settings);
        // While loading, the BackgroundTarget placeholder holds the background. The loaded
        // BitmapDrawable then replaces it and keeps the 0.5 opacity as alpha 127.
        assertTrue(manager.mBackground.getBackground() instanceof BackgroundTarget);
        waitFor(() -> !(manager.mBackground.getBackground() instanceof BackgroundTarget));
        BitmapDrawable loaded = (BitmapDrawable) manager.mBackground.getBackground();
        assertEquals(127, loaded.getAlpha());
        assertNotNull(loaded.getBitmap());
    }
}
