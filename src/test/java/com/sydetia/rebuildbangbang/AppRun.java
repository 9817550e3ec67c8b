package com.sydetia.rebuildbangbang;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.firebase.firestore.FirebaseFirestore;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.CountryServer;

/** Runs the app as Android would: the stand-in servers, then splash into HostUI. */
class AppRun {
    /** Loops the main thread until the condition holds, or fails after ten seconds. */
    static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(10);
        }
        throw new AssertionError("Timed out");
    }

    /** Launches splash with a fresh seeded database and gives the intent that it starts. */
    static Intent splashToNext() throws Exception {
        FirebaseFirestore.reset();
        CountryServer country = CountryServer.withSeedTable();
        country.start();
        try {
            ActivityController<splash> controller = Robolectric.buildActivity(splash.class).setup();
            Intent[] next = new Intent[1];
            until(() -> (next[0] = shadowOf(controller.get()).getNextStartedActivity()) != null);
            return next[0];
        } finally {
            country.stop();
        }
    }

    /** The full start: splash, then HostUI from the intent that splash started. */
    static HostUI start() throws Exception {
        HostUI host = Robolectric.buildActivity(HostUI.class, splashToNext()).setup().get();
        until(() -> true);
        return host;
    }

    /** The home screen's sections: title, then the number of cards, one entry each. */
    static List<String> sections(HostUI host) {
        List<String> sections = new ArrayList<>();
        ViewGroup kindLayout = host.findViewById(R.id.kindLayout);
        for (int i = 0; i < kindLayout.getChildCount(); i++) {
            View child = kindLayout.getChildAt(i);
            if (!(child instanceof ViewGroup) || ((ViewGroup) child).getChildCount() < 2
                    || !(((ViewGroup) child).getChildAt(0) instanceof TextView)) {
                sections.add(child.getClass().getSimpleName());
                continue;
            }
            ViewGroup section = (ViewGroup) child;
            HorizontalScrollView scroll = (HorizontalScrollView) section.getChildAt(1);
            ViewGroup row = (ViewGroup) ((TableLayout) scroll.getChildAt(0)).getChildAt(0);
            sections.add(((TextView) section.getChildAt(0)).getText() + ": " + row.getChildCount());
        }
        return sections;
    }
}
