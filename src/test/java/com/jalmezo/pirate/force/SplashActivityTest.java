package com.jalmezo.pirate.force;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ProgressBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private TestServer server;

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
        System.setProperty("upgradeLink", server.url("/version.php"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String version(String runtime, int apkVerCode, int force, String mode, String apkUrl) {
        return "{\"gameVer\":\"1.0.1\",\"gameCode\":\"" + server.url("/game.zip") + "\",\"gameUrl\":\""
                + server.url("/g/index.html") + "\",\"runtime\":\"" + runtime + "\",\"apkVerCode\":" + apkVerCode
                + ",\"apkForceUpdate\":" + force + ",\"apkUpdateMode\":\"" + mode + "\",\"apkUpdateUrl\":\""
                + apkUrl + "\",\"apkUpdateContent\":\"\"}";
    }

    private SplashActivity start(String versionJson) throws Exception {
        server.bodies.put("/version.php", versionJson.getBytes("UTF-8"));
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestServer.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return activity;
    }

    @Test
    public void versionCheckRoutesHybridToMainActivity() throws Exception {
        SplashActivity activity = start(version("hybrid", 1, 1, "openurl", ""));
        assertNotNull(activity.findViewById(R.id.progressBar));
        assertEquals("/version.php", server.requests.get(0));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        UpgradeInfo info = new com.google.gson.Gson().fromJson(next.getStringExtra("upgradeInfo"), UpgradeInfo.class);
        assertEquals(server.url("/g/index.html"), info.getGameurl());
    }
}
