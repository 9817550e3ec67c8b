package com.sydetia.rebuildbangbang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    @Before
    public void lookupFails() throws Exception {
        FirebaseFirestore.reset();
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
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
        assertEquals("en", new TinyDB(activity).getString("lenCode"));

        String[][] cases = {{"Myanmar", "my"}, {"Philippines", "fil"}, {"Indonesia", "in"}, {"Thailand", "en"}};
        for (String[] c : cases) {
            activity.new getCountryCode().onPostExecute(new JSONObject().put("country", c[0]));
            assertEquals(c[0], c[1], new TinyDB(activity).getString("lenCode"));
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
        AppRun.until(() -> System.currentTimeMillis() > end);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(5, activity.ccount);
        assertEquals(Collections.singletonList("/Tank/Tigreal/Knight"), db.getListString("NewList-1"));
        assertEquals(Arrays.asList("/Marksman/Layla/Cannon", "/Assassin/Hayabusa/Shadow"), db.getListString("customList-1"));
    }
}
