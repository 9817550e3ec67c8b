/*
 * Drives the app through splash into HostUI under Robolectric, against the test content and
 * country servers, and checks the home screen. The tests cover where its kind sections come from,
 * leaving the screen early, the path from a card to the hero list and the skin screen, and the
 * update screen. AppRun.sections reads the home layout: the first five entries are the fixed
 * sections and the ad view, and the kind sections follow. Each kind section has eleven cards, the
 * ten cached picks plus the header card that the hero-list test taps.
 */
package com.sydetia.rebuildbangbang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.ViewGroup;

import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Kind names in the order the server lists them, as cached under "CartList-1".
     */
    static final List<String> KINDS = Arrays.asList("Assassin", "Fighter", "Mage", "Marksman", "Tank");

    static HostUI homeWithServerSections() throws Exception {
        HostUI host = AppRun.start();
        AppRun.until(() -> {
            List<String> sections = AppRun.sections(host);
            // Waits until all ten home entries exist and each of the five kind sections, from
            // index 5 on, has its 11 cards; an earlier check could see sections half filled.
            return sections.size() == 10 && sections.subList(5, 10).stream().allMatch(s -> s.endsWith(": 11"));
        });
        return host;
    }

    @Test
    public void kindSectionsComeFromTheServerThenFromTheCaches() throws Exception {
        HostUI host = homeWithServerSections();
        assertEquals(R.id.kindShow, AppRun.destination(host));
        TinyDB db = new TinyDB(host);
        List<String> onScreen = new ArrayList<>(AppRun.sections(host).subList(5, 10));
        // Kind sections arrive in any order, so they are sorted before comparing.
        Collections.sort(onScreen);
        assertEquals(Arrays.asList("Assassin: 11", "Fighter: 11", "Mage: 11", "Marksman: 11", "Tank: 11"), onScreen);
        assertEquals(KINDS, db.getListString("CartList-1"));
        assertEquals(10, db.getListString("sampleShow-Fighter-1").size());
        // Cached picks have the form "hero!!skin"; the first can be either of two, because the
        // pick order varies.
        assertTrue(db.getListString("sampleShow-Fighter-1").get(0).matches("(Alucard!!Viking|Zilong!!Dragon)"));

        // the next visit, with the server out of reach: the sections come from the caches
        db.putString("url", "http://127.0.0.1:1/");
        // a cached pick list shorter than ten is fetched again: offline, its section is missing
        db.putListString("sampleShow-Tank-1", new ArrayList<>(Collections.singletonList("Tigreal!!Knight")));
        // A new HostUI without the splash intent reads the caches; the stored url now points to
        // port 1 on loopback, where no server answers.
        HostUI again = Robolectric.buildActivity(HostUI.class).setup().get();
        AppRun.until(() -> true);
        assertEquals(Arrays.asList("New Arrival: 3", "Popular: 2", "AdView", "Custom Skin: 2", "Hero Swap: 1",
                "Assassin: 11", "Fighter: 11", "Mage: 11", "Marksman: 11"), AppRun.sections(again));
        // five kinds: the fifth-kind count wrapped back to 0
        kindShow home = (kindShow) AppRun.screen(again);
        assertEquals(0, home.count);
        // and back online, the section is there again
        db.putString("url", System.getProperty("content.server"));
        HostUI online = Robolectric.buildActivity(HostUI.class).setup().get();
        // Waits for the refetch to bring the Tank section back, then checks that its cache was
        // refilled to at least ten picks.
        AppRun.until(() -> AppRun.sections(online).contains("Tank: 11"));
        assertTrue(db.getListString("sampleShow-Tank-1").size() >= 10);
    }

    @Test
    public void leavingTheHomeScreenBeforeTheListsArriveIsSafe() throws Exception {
        // Only create and start run, so the lists are requested but the screen is torn down before
        // any answer arrives.
        ActivityController<HostUI> controller = Robolectric.buildActivity(HostUI.class, AppRun.splashToNext()).create().start();
        // the user leaves at once; the lists answer afterwards
        controller.pause().stop().destroy();
        long end = System.currentTimeMillis() + 1500;
        // Loops the main thread for 1.5 s so late callbacks run against the destroyed screen; the
        // test passes if none of them throws.
        AppRun.until(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void aHeaderCardOpensTheHeroListAndACoverThere() throws Exception {
        HostUI host = homeWithServerSections();
        // Card 0 of a kind section is its header card; tapping it stores the kind and opens the
        // hero list.
        AppRun.tapCard(AppRun.row(host.findViewById(R.id.kindLayout), "Fighter"), 0);
        assertEquals(R.id.heroShow, AppRun.destination(host));
        assertEquals("Fighter", host.getSel_kind());
        // The hero list is ready when it has both Fighter heroes and Zilong's single cover has
        // arrived.
        AppRun.until(() -> host.findViewById(R.id.heroLayout) != null
                && ((ViewGroup) host.findViewById(R.id.heroLayout)).getChildCount() == 2
                && AppRun.row(host.findViewById(R.id.heroLayout), "Zilong").getChildCount() == 1);
        AppRun.tapCard(AppRun.row(host.findViewById(R.id.heroLayout), "Zilong"), 0);
        // Agreeing in the ads dialog stores the path built from kind, hero and skin, and
        // navigates.
        AppRun.tapDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(R.id.skinShow, AppRun.destination(host));
        assertEquals("Fighter/Zilong/Dragon", host.getFpath());
    }

    @Test
    public void aCoverAsksFirstThenOpensTheSkinScreen() throws Exception {
        HostUI host = AppRun.start();
        ViewGroup kindLayout = host.findViewById(R.id.kindLayout);
        // Refusing only shows the watch toast and stays on the home screen.
        AppRun.tapCard(AppRun.row(kindLayout, "New Arrival"), 0);
        AppRun.tapDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(host.getString(R.string.watch), ShadowToast.getTextOfLatestToast());
        assertEquals(R.id.kindShow, AppRun.destination(host));

        ShadowLog.clear();
        AppRun.tapCard(AppRun.row(kindLayout, "New Arrival"), 0);
        AppRun.tapDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(R.id.skinShow, AppRun.destination(host));
        assertEquals("Fighter/Alucard/Viking", host.getFpath());
        // The interstitial shows asynchronously, so the test waits for the Ads log entry instead
        // of checking at once.
        AppRun.until(() -> ShadowLog.getLogsForTag("Ads").stream().anyMatch(l -> l.msg.startsWith("InterstitialAd shown")));

        // the popular list's "x-kind-hero-skin" form, most downloaded first
        host.onBackPressed();
        // Back goes through HostUI.onBackPressed; the test waits for the pop before using the home
        // layout again.
        AppRun.until(() -> AppRun.destination(host) == R.id.kindShow);
        AppRun.tapCard(AppRun.row(host.findViewById(R.id.kindLayout), "Popular"), 0);
        AppRun.tapDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Mage/Eudora/Thunder", host.getFpath());
    }

    @Test
    public void aNewerVersionOpensTheUpdateScreen() throws Exception {
        FirebaseFirestore.reset();
        AppRun.contentServer();
        // A config version of 40001, newer than the app's own, is stored before HostUI starts, so
        // the home screen sees it on its first read.
        FirebaseFirestore.getInstance().collection("config").document("app")
                .set(Collections.singletonMap("version", 40001));
        // The url is set by hand because this test skips splash.
        new TinyDB(RuntimeEnvironment.getApplication()).putString("url", System.getProperty("content.server"));
        HostUI host = Robolectric.buildActivity(HostUI.class).setup().get();
        AppRun.until(() -> AppRun.destination(host) == R.id.activity_update);
        // The update screen is a destination inside HostUI, so the activity itself stays open.
        assertFalse(host.isFinishing());
    }
}
