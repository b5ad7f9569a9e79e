/*
 * Tests AdsListActivity, which loads an ad list from the download host or from a cached XML file.
 * It also covers HttpHelper, the popup and never-ask screens, and the splash logo. openList opens
 * the list and waits until either its adapter is set or a new dialog has appeared. names reads the
 * parsed entries in order. connected reads the kernel's TCP tables to tell whether a client socket
 * on a port is still established, so tests can check that connections are closed. tearDown stops
 * AdServer and removes the localhost route, so routes set by one test do not reach the next.
 */
package com.elvetra.libs.ads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvetra.bibo.R;
import com.elvetra.libs.SplashBase;
import com.elvetra.libs.ads2.HttpHelper;
import com.elvetra.libs.common.ActivityNeverAsk;
import com.elvetra.libs.common.StorageUtil;
import com.elvetra.libs.entry.AdEntry;
import com.elvetra.libs.translate.TranslateTest;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import replacement.AdServer;
import replacement.HostServer;

@RunWith(RobolectricTestRunner.class)
public class AdsListActivityTest {
    final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        AdServer.stop();
        HostServer.unroute("localhost");
    }

    static void await(Callable<Boolean> done) throws Exception {
        // Each round idles the main looper and sleeps 50 ms, for at most 200 rounds. The condition
        // is then asserted, so a timeout fails the test.
        for (int i = 0; i < 200 && !done.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(done.call());
    }

    AdsListActivity openList() throws Exception {
        // A dialog from an earlier screen does not count as this one's.
        final Dialog earlier = ShadowDialog.getLatestDialog();
        final AdsListActivity a = Robolectric.buildActivity(AdsListActivity.class, new Intent(app, AdsListActivity.class)).setup().get();
        // Ends when the list loaded, shown by a set adapter, or when any new dialog, such as the
        // error dialog, appeared.
        await(() -> a.adapter != null || ShadowDialog.getLatestDialog() != earlier);
        return a;
    }

    /** Whether the client socket on this local port is still connected. */
    static boolean connected(int port) throws Exception {
        // Both the IPv4 and IPv6 tables are read. In each line the second field is the local
        // address:port in hex and the fourth is the state, where 01 means established. Port 8080,
        // for example, matches a local address ending in ":1F90".
        for (String table : new String[] {"/proc/net/tcp", "/proc/net/tcp6"})
            for (String line : Files.readAllLines(Paths.get(table))) {
                String[] f = line.trim().split("\\s+");
                if (f[1].endsWith(String.format(":%04X", port)) && f[3].equals("01")) return true;
            }
        return false;
    }

    static ArrayList<String> names(AdsListActivity a) {
        ArrayList<String> names = new ArrayList<>();
        for (AdEntry e : a.ads) names.add(e.getAppname());
        return names;
    }

    @Test
    public void showsTheReplacementsAdsInstalledLastAndWorksFromCache() throws Exception {
        AdServer.start();
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.learnapp.wordcards";
        // Marks one package as installed; the expected order puts that app last.
        shadowOf(app.getPackageManager()).installPackage(installed);

        AdsListActivity a = openList();
        assertEquals("[Grammar Steps, Listen Up, Word Cards]", names(a).toString());
        // A row opens the app's store page.
        a.adapter.getView(1, null, a.listView).performClick();
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().endsWith("id=com.learnapp.listen"));

        AdServer.stop();
        // With the server stopped, the second open reads the cache the first one filled and still
        // lists three ads.
        assertEquals(3, openList().ads.size());
    }

    @Test
    public void parseSkipsThisAppAndDuplicatesAndOfflineWithoutCacheShowsError() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // With no active network, every cached ads file for "us" is deleted. The loop asks again
        // until none is found.
        for (File old; (old = StorageUtil.findCacheFile(app, "ads", "us")) != null; ) old.delete();
        AdsListActivity offline = openList();
        assertNull(offline.ads);
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.error_no_network), shadowOf(error).getMessage().toString());
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Confirming the error dialog finishes the screen.
        assertTrue(offline.isFinishing());

        File cache = StorageUtil.createCacheFile(app, "ads", "us");
        try (FileOutputStream out = new FileOutputStream(cache)) {
            // The cache exercises the parse rules. An ad nested in a group still counts. This
            // app's own package and a repeated a.one are skipped. A literal backslash-n in des
            // becomes a newline. A non-numeric num_popup is tolerated. Parsing stops at NoPack, so
            // C is never read.
            out.write(("<ads><group><ad appname='A' pack='a.one' des='l1\\nl2' num_popup='x'/></group>"
                    + "<ad appname='Self' pack='" + app.getPackageName() + "'/><ad appname='A2' pack='a.one'/>"
                    + "<ad appname='B' pack='b.two' icon='/ad/icon/listen.png'/><ad appname='NoPack'/><ad appname='C' pack='c'/></ads>").getBytes("UTF-8"));
        }
        AdsListActivity a = openList();
        // Parsing stops at the entry without a package; those read before it are kept.
        assertEquals("[A, B]", names(a).toString());
        assertEquals("l1\nl2", a.ads.get(0).getDes());
        assertEquals("", a.ads.get(0).getIcon());
        // openFiles counts handles still open on the cache path; zero shows that parsing closed
        // the file.
        assertEquals(0, TranslateTest.openFiles(cache.getCanonicalPath()));
    }

    @Test
    public void refreshOnAServerErrorKeepsTheCachedAds() throws Exception {
        byte[] good = "<ads><ad appname='A' pack='a.one'/></ads>".getBytes("UTF-8");
        File cache = StorageUtil.createCacheFile(app, "ads", "us");
        Files.write(cache.toPath(), good);
        final int[] port = {0};
        // The download host answers every request with a 500 page and records the client port of
        // the connection.
        HostServer.route("download.learnapp.example", exchange -> {
            port[0] = exchange.getRemoteAddress().getPort();
            HostServer.send(exchange, 500, "text/html", "<html>Server error</html>".getBytes("UTF-8"));
        });
        assertEquals("[A]", names(openList()).toString());
        // The refresh closes its connection when it is done.
        await(() -> port[0] != 0 && !connected(port[0]));
        // The cache is byte-for-byte unchanged, so a failed refresh does not overwrite it.
        assertArrayEquals(good, Files.readAllBytes(cache.toPath()));
    }

    @Test
    public void httpHelperSendsUrlAndBodyAsGivenReadsUtf8AndClosesItsConnections() throws Exception {
        final int[] port = {0};
        // Echoes the raw query and the body as JSON, together with a non-ASCII word. Only /echo
        // gets 200; any other path gets 404 with an empty body.
        HostServer.route("localhost", exchange -> {
            port[0] = exchange.getRemoteAddress().getPort();
            String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
            String echo = "{\"query\":" + JSONObject.quote(exchange.getRequestURI().getRawQuery())
                    + ",\"body\":" + JSONObject.quote(body) + ",\"word\":\"café\"}";
            boolean found = exchange.getRequestURI().getPath().equals("/echo");
            HostServer.send(exchange, found ? 200 : 404, "application/json", found ? echo.getBytes("UTF-8") : new byte[0]);
        });
        HttpHelper http = new HttpHelper();
        // The encoded query must arrive as given, with %26 and %2B neither decoded nor re-encoded.
        // The fourth argument is what the handler reads back as the request body.
        JSONObject echo = http.fetchJsonObject("http://localhost/echo?q=a%26b%2Bc", null, null, new StringEntity("{\"n\":1}"));
        assertEquals("q=a%26b%2Bc", echo.getString("query"));
        assertEquals("{\"n\":1}", echo.getString("body"));
        // Getting the accented word back intact shows the response is read as UTF-8.
        assertEquals("café", echo.getString("word"));
        assertFalse(connected(port[0]));
        // Over TLS, with the host's certificate checked.
        assertEquals("café", new JSONObject(http.fetchString("https://localhost/echo")).getString("word"));
        // A 404 makes fetchString return null.
        assertNull(http.fetchString("https://localhost/missing"));
        assertFalse(connected(port[0]));
    }

    @Test
    public void popupAndNeverAskReturnTheirResults() throws Exception {
        AdEntry ad = new AdEntry();
        ad.setAppname("Listen Up");
        ad.setPack("com.learnapp.listen");
        ad.setDes("Practice");
        PopupAdsActivity popup = Robolectric.buildActivity(PopupAdsActivity.class,
                new Intent(app, PopupAdsActivity.class).putExtra("item_show_ad", ad)).setup().get();
        assertEquals("Listen Up", ((TextView) popup.findViewById(R.id.appName)).getText().toString());
        popup.findViewById(R.id.btnShowAd).performClick();
        // The show button sets result code 1 and opens the ad app's store page.
        assertEquals(1, shadowOf(popup).getResultCode());
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().endsWith("id=com.learnapp.listen"));

        Intent ask = new Intent(app, ActivityNeverAsk.class).putExtra("mess", "Allow?").putExtra("ok", "Yes");
        ActivityNeverAsk never = Robolectric.buildActivity(ActivityNeverAsk.class, ask).setup().get();
        ((CheckBox) never.findViewById(R.id.cbNeverAsk)).setChecked(true);
        never.findViewById(R.id.btnOK).performClick();
        // OK with the box checked returns code 200 and check true, while Cancel returns code 2 and
        // check false.
        assertEquals(200, shadowOf(never).getResultCode());
        assertTrue(shadowOf(never).getResultIntent().getBooleanExtra("check", false));
        never = Robolectric.buildActivity(ActivityNeverAsk.class, ask).setup().get();
        never.findViewById(R.id.btnCancel).performClick();
        assertEquals(2, shadowOf(never).getResultCode());
        assertEquals(false, shadowOf(never).getResultIntent().getBooleanExtra("check", true));
    }

    @Test
    public void splashShowsTheLogo() throws Exception {
        SplashBase splash = Robolectric.buildActivity(SplashBase.class).setup().get();
        final ImageView logo = splash.findViewById(R.id.logo_page_linear);
        // The logo drawable is set some time after setup, so await polls for it.
        await(() -> logo.getDrawable() != null);
        assertNotNull(logo.getDrawable());
    }
}
