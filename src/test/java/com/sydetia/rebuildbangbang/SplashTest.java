/*
 * Tests the splash activity: the language code from the country lookup, reads that fail, the EEA
 * consent form, and the wait until its loading steps are done. Before each test the Firestore
 * instance is reset and the JVM's HTTP proxy is pointed at a port that was just closed, so HTTP
 * lookups fail unless a test serves one itself. After each test the proxy properties are removed.
 * A splash counts as finished once it starts its next activity.
 */
package com.sydetia.rebuildbangbang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SeedEdit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import stubs.CountryServer;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    @Before
    public void lookupFails() throws Exception {
        FirebaseFirestore.reset();
        // Binding to port 0 picks a free port, and closing the socket leaves a port that refuses
        // connections.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // http.proxyHost and http.proxyPort are JVM-wide, so they affect every HttpURLConnection
        // in the test until they are cleared.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(closedPort));
    }

    @After
    public void clearProxy() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Test
    public void countryGivesTheLanguageAndAFailedLookupGivesEn() throws Exception {
        splash activity = Robolectric.buildActivity(splash.class).setup().get();
        AppRun.until(() -> shadowOf(activity).getNextStartedActivity() != null);
        // With the lookup failing, lenCode is expected to be en.
        assertEquals("en", new TinyDB(activity).getString("lenCode"));

        String[][] cases = {{"Myanmar", "my"}, {"Philippines", "fil"}, {"Indonesia", "in"}, {"Thailand", "en"}};
        for (String[] c : cases) {
            // onPostExecute is called directly with a reply built by hand: Myanmar gives my,
            // Philippines fil, Indonesia in, and Thailand en.
            activity.new getCountryCode().onPostExecute(new JSONObject().put("country", c[0]));
            assertEquals(c[0], c[1], new TinyDB(activity).getString("lenCode"));
        }

        // a reply without a country, on a first launch: the data load still starts
        new TinyDB(activity).remove("personalAds");
        // The server replies with an empty country, and the finally block stops it even if the
        // wait fails, so later tests do not reach it.
        CountryServer noCountry = new CountryServer("");
        noCountry.start();
        try {
            splash again = Robolectric.buildActivity(splash.class).setup().get();
            AppRun.until(() -> shadowOf(again).getNextStartedActivity() != null);
        } finally {
            noCountry.stop();
        }
    }

    @Test
    public void aFailedReadStillLetsTheSplashGo() throws Exception {
        // Each read path is made unreachable in turn, and the splash must still start the next
        // activity.
        for (String path : new String[]{"server/url", "version/number"}) {
            // a first launch each time
            FirebaseFirestore.reset();
            new TinyDB(RuntimeEnvironment.getApplication()).remove("personalAds");
            SeedEdit.unreachable(path);
            splash activity = Robolectric.buildActivity(splash.class).setup().get();
            AppRun.until(() -> shadowOf(activity).getNextStartedActivity() != null);
        }
    }

    @Test
    public void inTheEeaTheFormsAnswerLetsTheSplashGo() throws Exception {
        // The property is set for this test only and cleared in finally, so other tests run
        // outside the EEA.
        System.setProperty("consent.eea", "true");
        try {
            // ad-free: no ads, and no open ad to wait for
            splash adFree = Robolectric.buildActivity(splash.class).setup().get();
            AppRun.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            android.app.AlertDialog firstForm = ShadowAlertDialog.getLatestAlertDialog();
            // Item 2 is Ad-free when the form offers all three options in its order, and choosing
            // it leaves personalAds at 0.
            shadowOf(firstForm).clickOnItem(2);
            AppRun.until(() -> shadowOf(adFree).getNextStartedActivity() != null);
            assertEquals(0, new TinyDB(adFree).getInt("personalAds"));

            // the app comes to the front while the form waits; then personalized ads: the ad
            // loaded as the splash leaves shows on the next return
            FirebaseFirestore.reset();
            splash personal = Robolectric.buildActivity(splash.class).setup().get();
            // The second splash shows a new form, and waiting for a dialog other than firstForm
            // keeps the old form from being tapped.
            AppRun.until(() -> ShadowAlertDialog.getLatestAlertDialog() != firstForm);
            personal.onMoveToForeground();
            // Item 0 is Personalized ads whenever that option is offered.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            AppRun.until(() -> shadowOf(personal).getNextStartedActivity() != null);
            AppRun.until(() -> true);
            ShadowLog.clear();
            // A second move to the foreground, after the splash has gone, is expected to log that
            // the app-open ad was shown.
            personal.onMoveToForeground();
            assertTrue(ShadowLog.getLogsForTag("Ads").stream().anyMatch(l -> l.msg.startsWith("AppOpenAd shown")));
        } finally {
            System.clearProperty("consent.eea");
        }
    }

    @Test
    public void staysUntilAllSixStepsCountAndCachesFollowTheNumbers() throws Exception {
        TinyDB db = new TinyDB(org.robolectric.RuntimeEnvironment.getApplication());
        // new_arrival is 1 in the seed: the cached list is reused, not fetched
        db.putListString("NewList-1", new ArrayList<>(Collections.singletonList("/Tank/Tigreal/Knight")));
        // other_creation moved on from 0 to 1: the list is fetched again, lowest number first
        db.putListString("customList-0", new ArrayList<>(Collections.singletonList("/Tank/Tigreal/Knight")));
        // no hero swap document: that step never counts
        SeedEdit.remove("heroswapList/name");

        splash activity = Robolectric.buildActivity(splash.class).setup().get();
        long end = System.currentTimeMillis() + 3000;
        // Three seconds with no started activity while ccount is 5 shows the splash staying while
        // one of its six steps never counts.
        AppRun.until(() -> System.currentTimeMillis() > end);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(5, activity.ccount);
        // The cached NewList-1 is kept as it was, and customList-1 holds the fetched list in its
        // order.
        assertEquals(Collections.singletonList("/Tank/Tigreal/Knight"), db.getListString("NewList-1"));
        assertEquals(Arrays.asList("/Marksman/Layla/Cannon", "/Assassin/Hayabusa/Shadow"), db.getListString("customList-1"));
    }
}
