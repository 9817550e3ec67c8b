package com.sydetia.rebuildbangbang;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.navigation.Navigation;

import com.google.firebase.firestore.FirebaseFirestore;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.ContentServer;
import stubs.CountryServer;

/** Runs the app as Android would: the stand-in servers, then splash into HostUI. */
class AppRun {
    /** Loops the main thread until the condition holds, or fails after ten seconds. */
    static void until(BooleanSupplier condition) throws InterruptedException {
        until(condition, 10000);
    }

    static void until(BooleanSupplier condition, int millis) throws InterruptedException {
        // Polls every 10 ms, for millis / 10 rounds, so 10000 gives 1000 rounds. The main looper
        // is idled before each check so that posted callbacks have run.
        for (int i = 0; i < millis / 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(10);
        }
        throw new AssertionError("Timed out");
    }

    /** The content server over stubs/content on the port that the seed's server/url names. */
    static void contentServer() throws Exception {
        // once per JVM: each Robolectric sandbox has its own copy of this class
        if (System.getProperty("content.server") == null) {
            // start() returns the server's address, which the tests store as "url" in TinyDB.
            System.setProperty("content.server", new ContentServer(new File("stubs/content"), 8089).start());
        }
    }

    /** Launches splash with a fresh seeded database and gives the intent that it starts. */
    static Intent splashToNext() throws Exception {
        FirebaseFirestore.reset();
        contentServer();
        // The country server only runs while splash starts, and it is stopped even when the wait
        // times out.
        CountryServer country = CountryServer.withSeedTable();
        country.start();
        try {
            ActivityController<splash> controller = Robolectric.buildActivity(splash.class).setup();
            Intent[] next = new Intent[1];
            // The one-element array lets the lambda hand the intent back. The wait ends once
            // splash has started its next activity.
            until(() -> (next[0] = shadowOf(controller.get()).getNextStartedActivity()) != null);
            return next[0];
        } finally {
            country.stop();
        }
    }

    /** The full start: splash, then HostUI from the intent that splash started. */
    static HostUI start() throws Exception {
        // HostUI is built with splash's intent, so it starts as it would after splash.
        HostUI host = Robolectric.buildActivity(HostUI.class, splashToNext()).setup().get();
        // A condition that is always true idles the main looper exactly once.
        until(() -> true);
        return host;
    }

    /** The row of cards under the section titled so, in kindShow's or heroShow's layout. */
    static ViewGroup row(ViewGroup layout, String title) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            // A section is a ViewGroup whose first child is a TextView holding the title; the
            // first section that matches is returned.
            if (child instanceof ViewGroup && ((ViewGroup) child).getChildAt(0) instanceof TextView
                    && ((TextView) ((ViewGroup) child).getChildAt(0)).getText().toString().equals(title)) {
                return cards((ViewGroup) child);
            }
        }
        throw new AssertionError("No section " + title);
    }

    /** A section's row of cards: title, then scroll view, table and row. */
    static ViewGroup cards(ViewGroup section) {
        HorizontalScrollView scroll = (HorizontalScrollView) section.getChildAt(1);
        return (ViewGroup) ((TableLayout) scroll.getChildAt(0)).getChildAt(0);
    }

    /** Taps the picture of the n-th card of a row. */
    static void tapCard(ViewGroup row, int n) {
        View card = row.getChildAt(n);
        while (card instanceof ViewGroup) card = ((ViewGroup) card).getChildAt(0);
        card.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a button of the dialog on screen. */
    static void tapDialog(int which) {
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The fragment of the screen that the navigation host shows. */
    static androidx.fragment.app.Fragment screen(HostUI host) {
        return host.getSupportFragmentManager().findFragmentById(R.id.nav_host)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    static int destination(HostUI host) {
        return Navigation.findNavController(host, R.id.nav_host).getCurrentDestination().getId();
    }

    /** The home screen's sections: title, then the number of cards, one entry each. */
    static List<String> sections(HostUI host) {
        List<String> sections = new ArrayList<>();
        ViewGroup kindLayout = host.findViewById(R.id.kindLayout);
        for (int i = 0; i < kindLayout.getChildCount(); i++) {
            View child = kindLayout.getChildAt(i);
            // Any child not shaped as a section, such as an ad view, is listed by its class name.
            if (!(child instanceof ViewGroup) || ((ViewGroup) child).getChildCount() < 2
                    || !(((ViewGroup) child).getChildAt(0) instanceof TextView)) {
                sections.add(child.getClass().getSimpleName());
                continue;
            }
            ViewGroup section = (ViewGroup) child;
            sections.add(((TextView) section.getChildAt(0)).getText() + ": " + cards(section).getChildCount());
        }
        return sections;
    }
}
