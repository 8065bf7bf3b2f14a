/*
 * Checks SplashActivity's version check and everything it leads to, against a local TestServer:
 * which runtime activity starts, the update dialog and its three update modes, and the local-mode
 * game download and unzip. setUp starts a fresh server and points the upgradeLink system property
 * at its /version.php. start serves the given JSON there, launches the activity, and waits until
 * it starts another activity or shows a dialog. version builds a version JSON whose game URLs
 * point at the server. update answers UPDATE in a forced-update dialog and returns the intent it
 * leads to.
 */
package com.jalmezo.pirate.force;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private TestServer server;

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
        // Sends the version request to this case's server; the first request the server records is
        // /version.php.
        System.setProperty("upgradeLink", server.url("/version.php"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * In these cases, apkVerCode 1 goes straight on to the game and 2 brings up the update dialog.
     * force 1 makes the update mandatory and 0 makes it optional. mode and apkUrl choose what
     * UPDATE does.
     */
    private String version(String runtime, int apkVerCode, int force, String mode, String apkUrl) {
        return "{\"gameVer\":\"1.0.1\",\"gameCode\":\"" + server.url("/game.zip") + "\",\"gameUrl\":\""
                + server.url("/g/index.html") + "\",\"runtime\":\"" + runtime + "\",\"apkVerCode\":" + apkVerCode
                + ",\"apkForceUpdate\":" + force + ",\"apkUpdateMode\":\"" + mode + "\",\"apkUpdateUrl\":\""
                + apkUrl + "\",\"apkUpdateContent\":\"\"}";
    }

    private SplashActivity start(String versionJson) throws Exception {
        // Bodies are keyed by request path; an empty body is used together with an error status or
        // a stopped server.
        server.bodies.put("/version.php", versionJson.getBytes("UTF-8"));
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestServer.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null
                || ShadowAlertDialog.getLatestAlertDialog() != null);
        return activity;
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String startedClass(SplashActivity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** Answers UPDATE in the update dialog and waits for the activity that it starts. */
    private Intent update(String mode, String apkUrl) throws Exception {
        // apkVerCode 2 with force 1 gives the forced dialog, whose only choice is UPDATE.
        SplashActivity activity = start(version("hybrid", 2, 1, mode, apkUrl));
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits a second time because in downloadapk mode the install intent starts only after the
        // download finishes.
        TestServer.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void versionCheckRoutesHybridToMainActivity() throws Exception {
        SplashActivity activity = start(version("hybrid", 1, 1, "openurl", ""));
        assertNotNull(activity.findViewById(R.id.progressBar));
        assertEquals("/version.php", server.requests.get(0));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Parses the forwarded upgradeInfo back with Gson to check that the game URL came through
        // unchanged.
        UpgradeInfo info = new com.google.gson.Gson().fromJson(next.getStringExtra("upgradeInfo"), UpgradeInfo.class);
        assertEquals(server.url("/g/index.html"), info.getGameurl());
    }

    @Test
    public void serverErrorOrNoServerShowsConnectionFailed() throws Exception {
        // Two failures must both show "Connection failed": first a 500 answer, then no server at
        // all. reset clears the first dialog; without it, start would return at once on the old
        // dialog.
        server.statuses.put("/version.php", 500);
        start("");
        assertEquals("Connection failed", shadowOf(dialog()).getTitle());
        ShadowAlertDialog.reset();
        server.stop();
        start("");
        assertEquals("Connection failed", shadowOf(dialog()).getTitle());
        assertTrue(shadowOf(dialog()).getMessage().length() > 0);
    }

    @Test
    public void forcedUpdateCanNotBeCancelled() throws Exception {
        SplashActivity activity = start(version("hybrid", 2, 1, "openurl", "x"));
        assertEquals("New Version Available", shadowOf(dialog()).getTitle());
        // A forced update hides the neutral button, cannot be cancelled, and starts nothing.
        assertEquals(View.GONE, dialog().getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
        assertFalse(shadowOf(dialog()).isCancelable());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void optionalUpdateCancelGoesOnToTheGame() throws Exception {
        // An optional update (force 0) with runtime online: the neutral button skips the update
        // and goes on to OLRuntimeActivity.
        SplashActivity activity = start(version("online", 2, 0, "openurl", "x"));
        dialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(OLRuntimeActivity.class.getName(), startedClass(activity));
    }

    @Test
    public void appDetailWithoutStoreOpensTheStorePageInABrowser() throws Exception {
        // Registers only a browser for https view intents, so with no store app installed the Play
        // Store page has to open in that browser.
        ComponentName browser = new ComponentName("org.browser", "org.browser.Browser");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, filter);
        Intent opened = update("openappdetail", "com.jalmezo.pirate.force");
        assertEquals("https://play.google.com/store/apps/details?id=com.jalmezo.pirate.force", opened.getDataString());
    }

    @Test
    public void openUrlWithoutBrowserShowsAToast() throws Exception {
        // No activity handles the URL, so pressing UPDATE shows a toast and starts nothing.
        SplashActivity activity = start(version("hybrid", 2, 1, "openurl", "https://pirate.example/apk"));
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Failed to open page", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void downloadApkInstallsTheFileAndOn416TheFileThatIsThere() throws Exception {
        // Gives the public Downloads folder a real directory to write the APK into.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        server.bodies.put("/app.apk", "APK".getBytes("UTF-8"));
        Intent install = update("downloadapk", server.url("/app.apk"));
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent must carry a FileProvider content Uri under the package's
        // ".fileprovider" authority with read permission granted, as FileProvider8 builds it on
        // Android 7 and up.
        assertEquals("content://com.jalmezo.pirate.force.fileprovider/download/app.apk", install.getDataString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "app.apk");
        assertEquals("APK", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));

        // Second round: app.apk already holds 3 bytes ("APK"), so the download asks for bytes=3-.
        // The server answers 416, and the file already on disk must still be installed.
        server.statuses.put("/app.apk", 416);
        ShadowAlertDialog.reset();
        install = update("downloadapk", server.url("/app.apk"));
        assertTrue(server.requests.contains("/app.apk bytes=3-"));
        assertEquals("content://com.jalmezo.pirate.force.fileprovider/download/app.apk", install.getDataString());
    }

    @Test
    public void localWithTheSavedVersionSkipsTheDownload() throws Exception {
        // A saved gameVer of 1.0.1 matches the served version, so local mode must start
        // MainActivity without requesting game.zip.
        UpgradeInfo saved = new UpgradeInfo();
        saved.setGamever("1.0.1");
        SPUtil.saveUpgradeInfo(RuntimeEnvironment.getApplication(), saved);
        SplashActivity activity = start(version("local", 1, 1, "openurl", "x"));
        assertEquals(MainActivity.class.getName(), startedClass(activity));
        assertFalse(server.requests.contains("/game.zip"));
    }

    @Test
    public void localWithANewVersionDownloadsAndUnzipsTheGame() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            // The "../x" entry points outside the target folder; the case checks it is not written
            // next to the game folder.
            for (String name : new String[] {"index.html", "../x"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write(name.getBytes("UTF-8"));
            }
        }
        server.bodies.put("/game.zip", zip.toByteArray());
        SplashActivity activity = start(version("local", 1, 1, "openurl", "x"));
        // The game folder sits under files/games and is built from the game URL's scheme, host,
        // port and directory.
        File folder = new File(activity.getFilesDir(), "games/http/127.0.0.1#0A" + server.server.getAddress().getPort() + "/g");
        assertTrue(new File(folder, "index.html").exists());
        assertFalse(new File(folder.getParentFile(), "x").exists());
        // After unzipping, the zip itself must be gone and the new version saved to preferences
        // before MainActivity starts.
        assertFalse(new File(folder, "game.zip").exists());
        assertEquals("1.0.1", SPUtil.getUpgradeInfo(activity).getGamever());
        assertEquals(MainActivity.class.getName(), startedClass(activity));
    }

    @Test
    public void corruptGameArchiveIsNotLaunched() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("index.html"));
            out.write(new byte[5000]);
        }
        // A 5000-byte entry cut to 50 bytes leaves the archive broken inside its data. The result
        // must be "Connection failed", no launch, and no saved version.
        server.bodies.put("/game.zip", Arrays.copyOf(zip.toByteArray(), 50));
        SplashActivity activity = start(version("local", 1, 1, "openurl", "x"));
        assertEquals("Connection failed", shadowOf(dialog()).getTitle());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(SPUtil.getUpgradeInfo(activity));
    }

    @Test
    public void failedGameDownloadDeletesThePartialZip() throws Exception {
        // Plants a leftover "PART" file where the game zip downloads to. No body is registered for
        // /game.zip, and the case expects the download to fail, the leftover file to be deleted,
        // and nothing to start.
        File zip = new File(RuntimeEnvironment.getApplication().getFilesDir(),
                "games/http/127.0.0.1#0A" + server.server.getAddress().getPort() + "/g/game.zip");
        zip.getParentFile().mkdirs();
        Files.write(zip.toPath(), "PART".getBytes("UTF-8"));
        SplashActivity activity = start(version("local", 1, 1, "openurl", "x"));
        assertEquals("Connection failed", shadowOf(dialog()).getTitle());
        assertFalse(zip.exists());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
