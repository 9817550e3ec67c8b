/*
 * Drives the info, update and comments screens and the shared skin link through Robolectric,
 * starting the app with AppRun.start and polling conditions with AppRun.until. Each test taps
 * views and then checks what followed: the nav destination, view text, the next started intent,
 * log lines or Firestore documents. The comments test resets the Firestore instance before seeding
 * it, so its counts do not depend on other tests.
 */
package com.sydetia.rebuildbangbang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/** The info, update and comments screens, and a skin link shared and opened. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    @Test
    public void infoScreen() throws Exception {
        HostUI host = AppRun.start();
        // Clearing the log first means the Ads match below can only come from this tap, not from
        // ads logged while the app started.
        ShadowLog.clear();
        host.findViewById(R.id.info).performClick();
        // The destination is checked only after a rewarded ad is logged as shown, so the check
        // comes after the ad step that the tap starts.
        AppRun.until(() -> ShadowLog.getLogsForTag("Ads").stream().anyMatch(l -> l.msg.startsWith("RewardedAd shown")));
        assertEquals(R.id.activity_info, AppRun.destination(host));
        assertEquals("Version : 4.0.0(40000)", ((TextView) host.findViewById(R.id.app_version)).getText().toString());
        assertEquals(host.getString(R.string.txt_info_1), ((TextView) host.findViewById(R.id.info_txt_1)).getText().toString());
        TextView feedback = host.findViewById(R.id.feedback);
        assertEquals(host.getString(R.string.give_feedback), feedback.getText().toString());
        feedback.performClick();
        // getNextStartedActivity removes and returns the oldest recorded intent, so this is the
        // one the feedback tap started.
        Intent page = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(Uri.parse("http://m.me/examplepage"), page.getData());
    }

    @Test
    public void updateScreen() throws Exception {
        HostUI host = AppRun.start();
        Navigation.findNavController(host, R.id.nav_host).navigate(R.id.action_kindShow_to_activity_update);
        AppRun.until(() -> true);
        host.findViewById(R.id.btn_update).performClick();
        // With no downloaded package in the files dir, the update tap is expected to start
        // nothing.
        assertNull(shadowOf(host).getNextStartedActivity());

        // Once App/update.apk exists under getFilesDir, even as an empty file, the same tap is
        // expected to build an install intent.
        File apk = new File(host.getFilesDir(), "App/update.apk");
        apk.getParentFile().mkdirs();
        apk.createNewFile();
        host.findViewById(R.id.btn_update).performClick();
        Intent install = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        assertEquals(Uri.parse("content://androidx.multidex.provider/app/update.apk"), install.getData());
        // Comparing getFlags with equality means any flag beyond the read grant would fail the
        // test.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, install.getFlags());

        // The info button still works from the update screen and reaches the info destination.
        host.findViewById(R.id.info).performClick();
        AppRun.until(() -> true);
        assertEquals(R.id.activity_info, AppRun.destination(host));
    }

    @Test
    public void commentsListedOldestFirstAndPosted() throws Exception {
        FirebaseFirestore.reset();
        // The comments are added newest first (2000 ms, then 1000 ms), so finding "at 1000" in row
        // 0 shows the list is ordered by timestamp, not by insertion.
        for (long time : new long[]{2000, 1000}) {
            Map<String, Object> old = new HashMap<>();
            old.put("text", "at " + time);
            old.put("userId", "u" + time);
            old.put("timestamp", new Date(time));
            FirebaseFirestore.getInstance().collection("commt").add(old);
        }
        ActivityController<comment> controller = Robolectric.buildActivity(comment.class).setup();
        comment screen = controller.get();
        RecyclerView list = screen.findViewById(R.id.comment_recycler_view);
        // The child count is the number of bound rows, so 2 means both seeded comments are shown.
        AppRun.until(() -> list.getChildCount() == 2);
        assertEquals("at 1000", ((TextView) list.getChildAt(0).findViewById(R.id.comment_text)).getText().toString());

        // not signed in (yet): the tap signs in again and keeps the text
        screen.mAuth.signOut();
        EditText field = screen.findViewById(R.id.commentEditText);
        field.setText("Nice skin");
        screen.findViewById(R.id.submitCommentButton).performClick();
        assertEquals("Nice skin", field.getText().toString());
        // The sign-in that the first tap started finishes later, and the second tap should only
        // post once a user exists.
        AppRun.until(() -> screen.mAuth.getCurrentUser() != null);
        screen.findViewById(R.id.submitCommentButton).performClick();
        AppRun.until(() -> list.getChildCount() == 3);
        // A post clears the field, and the new comment is expected last, at index 2, after the two
        // old timestamps.
        assertEquals("", field.getText().toString());
        TextView last = list.getChildAt(2).findViewById(R.id.comment_text);
        assertEquals("Nice skin", last.getText().toString());
        // The username cell is expected to hold the poster's uid.
        assertEquals(screen.mAuth.getCurrentUser().getUid(),
                ((TextView) list.getChildAt(2).findViewById(R.id.username)).getText().toString());

        // closed: the list stops listening
        controller.pause().stop().destroy();
        // After destroy the adapter is expected to hold no items.
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void aSkinLinkIsMadeOnceAndOpensTheSkin() throws Exception {
        // Opening the skin screen is expected to write a share link into data/deepLink, under the
        // key with its slashes turned to dashes.
        HostUI host = SkinTest.openKey("Fighter/Alucard/Viking");
        String[] link = new String[1];
        // The read is issued again on each poll because the link is written some time after the
        // screen opens, and a single get could run too early.
        AppRun.until(() -> {
            FirebaseFirestore.getInstance().collection("data").document("deepLink").get()
                    .addOnSuccessListener(d -> link[0] = d.getString("Fighter-Alucard-Viking"));
            return link[0] != null;
        });
        assertTrue(link[0].startsWith("https://skinlinks-page.example/"));
        // the same skin again: the stored link stays
        host.onBackPressed();
        // setFpath followed by navigate reopens the skin screen for the same key, as openKey does.
        host.setFpath("Fighter/Alucard/Viking");
        Navigation.findNavController(host, R.id.nav_host).navigate(R.id.action_kindShow_to_skinShow);
        // A fixed 500 ms wait gives the screen time to overwrite the link, if it were going to,
        // before the stored value is compared.
        long end = System.currentTimeMillis() + 500;
        AppRun.until(() -> System.currentTimeMillis() > end);
        String[] again = new String[1];
        FirebaseFirestore.getInstance().collection("data").document("deepLink").get()
                .addOnSuccessListener(d -> again[0] = d.getString("Fighter-Alucard-Viking"));
        AppRun.until(() -> again[0] != null);
        assertEquals(link[0], again[0]);

        // someone opens the shared link
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link[0]));
        // The manifest must route the link's URL to HostUI, or a shared link would not open the
        // app.
        assertEquals(HostUI.class.getName(), host.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        // Starting HostUI with the VIEW intent should land on skinShow, with the key recovered
        // from the link.
        HostUI opened = Robolectric.buildActivity(HostUI.class, view).setup().get();
        AppRun.until(() -> AppRun.destination(opened) == R.id.skinShow);
        assertEquals("Fighter/Alucard/Viking", opened.getFpath());
        // The show text is the key's last segment.
        assertEquals("Viking", ((TextView) opened.findViewById(R.id.show)).getText().toString());
    }
}
