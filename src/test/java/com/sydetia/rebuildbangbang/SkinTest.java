/*
 * Exercises the skin screen end to end. The tests apply and remove a skin in a game folder through
 * the document-tree picker, follow the failure paths, and check the download counter and the
 * countdown, the comments drawer and the zip and duplicate helpers. Before each test, device
 * creates the game's data folder on external storage, grants storage write permission and
 * registers StorageDocumentsProvider, so that the tree URIs the tests hand back reach real files.
 * openSkin opens a home-screen card and accepts its dialog, while openKey jumps straight to a key.
 */
package com.sydetia.rebuildbangbang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.documentfile.provider.DocumentFile;
import androidx.navigation.Navigation;

import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubs.StorageDocumentsProvider;

@RunWith(RobolectricTestRunner.class)
public class SkinTest {
    /**
     * The game's data folder on emulated external storage: the app writes into it through the
     * document provider, and the tests read the files back directly.
     */
    File game;

    @Before
    public void device() {
        game = new File(Environment.getExternalStorageDirectory(), "Android/data/com.mobile.legends");
        game.mkdirs();
        // The permission is granted on the application, so the app's permission check passes in
        // every test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ProviderInfo info = new ProviderInfo();
        info.authority = StorageDocumentsProvider.AUTHORITY;
        info.exported = true;
        info.grantUriPermissions = true;
        // Exported with grantUriPermissions, and with MANAGE_DOCUMENTS needed for read and write,
        // so the app can use the granted tree URI.
        info.readPermission = info.writePermission = "android.permission.MANAGE_DOCUMENTS";
        // create(info) registers the provider with Robolectric under that authority for this test.
        Robolectric.buildContentProvider(StorageDocumentsProvider.class).create(info);
    }

    /** Opens the skin screen for this key straight from the home screen, as a cover's agree does. */
    static HostUI openKey(String key) throws Exception {
        HostUI host = AppRun.start();
        host.setFpath(key);
        Navigation.findNavController(host, R.id.nav_host).navigate(R.id.action_kindShow_to_skinShow);
        AppRun.until(() -> true);
        return host;
    }

    /**
     * Taps the first card (index 0) of the named home-screen section and then the positive button
     * of the dialog that follows.
     */
    static HostUI openSkin(String section) throws Exception {
        HostUI host = AppRun.start();
        AppRun.tapCard(AppRun.row(host.findViewById(R.id.kindLayout), section), 0);
        AppRun.tapDialog(DialogInterface.BUTTON_POSITIVE);
        return host;
    }

    /**
     * Reads the whole file in the platform charset and trims it, so a trailing newline in seeded
     * content does not break comparisons.
     */
    static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath())).trim();
    }

    @Test
    public void applyThenRemove() throws Exception {
        HostUI host = openSkin("New Arrival");
        Button button = host.findViewById(R.id.btn_app);
        button.performClick();
        // The positive button of the confirm dialog starts the download, and the wait below looks
        // for the folder-permission dialog, which has an agree button but no cele view.
        AppRun.tapDialog(DialogInterface.BUTTON_POSITIVE);
        AppRun.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.agree) != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.cele) == null);
        Dialog permission = ShadowDialog.getLatestDialog();
        permission.findViewById(R.id.agree).performClick();
        // Agreeing launches the tree picker for a result.
        Intent pick = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.getAction());
        // the picker cancelled: the button is ready for another try
        shadowOf(host).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertTrue(button.isEnabled());
        button.performClick();
        AppRun.tapDialog(DialogInterface.BUTTON_POSITIVE);
        // The retry must show a new permission dialog, not the old one, because no folder was
        // granted.
        AppRun.until(() -> ShadowDialog.getLatestDialog() != permission && ShadowDialog.getLatestDialog().findViewById(R.id.agree) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.agree).performClick();
        pick = shadowOf(host).getNextStartedActivityForResult().intent;
        // A tree URI for the game's data folder on primary storage under the provider's authority,
        // in the form a picker returns.
        Uri tree = DocumentsContract.buildTreeDocumentUri(StorageDocumentsProvider.AUTHORITY, "primary:Android/data/com.mobile.legends");
        shadowOf(host).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(tree));
        // Only the success dialog has cele, so its presence marks the copy as done.
        AppRun.until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.cele) != null);
        // Both the skin file and the voice file land under files/dragon2017/assets, and TinyDB
        // records the applied skin name under the hero's name.
        assertEquals("Alucard Viking", read(new File(game, "files/dragon2017/assets/Skin/Alucard.skin")));
        assertEquals("Alucard Viking voice", read(new File(game, "files/dragon2017/assets/Sound/Alucard.voice")));
        assertEquals("Viking", new TinyDB(host).getString("Alucard"));
        // the download is counted (4 in the seed) and shown live
        assertEquals("5", ((TextView) host.findViewById(R.id.txt_times)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.agree).performClick();
        // Closing the success dialog leaves the button offering removal.
        assertEquals(host.getString(R.string.remove_skin), button.getText().toString());

        // remove, on the same screen: the folder permission is stored, so straight to the copy
        Dialog success = ShadowDialog.getLatestDialog();
        button.performClick();
        AppRun.tapDialog(DialogInterface.BUTTON_POSITIVE);
        // Waiting for a dialog other than success keeps the first apply's dialog, which also has
        // cele, from matching.
        AppRun.until(() -> ShadowDialog.getLatestDialog() != success && ShadowDialog.getLatestDialog().findViewById(R.id.cele) != null);
        assertEquals("Alucard Original", read(new File(game, "files/dragon2017/assets/Skin/Alucard.skin")));
        assertEquals("Alucard Original voice", read(new File(game, "files/dragon2017/assets/Sound/Alucard.voice")));
        // Removal copies the original files back and clears the stored name to an empty string.
        assertEquals("", new TinyDB(host).getString("Alucard"));
        ShadowDialog.getLatestDialog().findViewById(R.id.agree).performClick();
        assertEquals(host.getString(R.string.use_this_skin), button.getText().toString());
    }

    @Test
    public void aFailedCopyIsNotShownAsApplied() throws Exception {
        // a file where the game's Skin folder should be: that copy fails, the sound's does not
        new File(game, "files/dragon2017/assets").mkdirs();
        new File(game, "files/dragon2017/assets/Skin").createNewFile();
        HostUI host = openSkin("New Arrival");
        Button button = host.findViewById(R.id.btn_app);
        button.performClick();
        AppRun.tapDialog(DialogInterface.BUTTON_POSITIVE);
        AppRun.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.agree) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.agree).performClick();
        Intent pick = shadowOf(host).getNextStartedActivityForResult().intent;
        Uri tree = DocumentsContract.buildTreeDocumentUri(StorageDocumentsProvider.AUTHORITY, "primary:Android/data/com.mobile.legends");
        shadowOf(host).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(tree));
        // The failed copy shows the error toast. The stored name stays empty, isProcessing is
        // cleared and the button is enabled again, so the skin is not shown as applied and can be
        // tried again.
        AppRun.until(() -> "Sorry! Something Wrong".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", new TinyDB(host).getString("Alucard"));
        assertFalse(host.isProcessing);
        assertTrue(button.isEnabled());
    }

    @Test
    public void theScreenShowsTheSkinItsCountAndTheCountdown() throws Exception {
        HostUI host = openSkin("Popular");
        assertEquals("Thunder", ((TextView) host.findViewById(R.id.show)).getText().toString());
        // The counter fills in after the screen opens, so it is polled, and 7 is the count
        // expected for the first Popular card.
        AppRun.until(() -> ((TextView) host.findViewById(R.id.txt_times)).getText().toString().equals("7"));
        Button button = host.findViewById(R.id.btn_app);
        // The button starts disabled with a countdown between 20 and 25, and the regex allows for
        // seconds passing before the first check.
        AppRun.until(() -> button.getText().toString().matches("Please Wait : 2[0-5]"));
        assertFalse(button.isEnabled());
        // The hero image counts as loaded once a BitmapDrawable is set.
        AppRun.until(() -> ((ImageView) host.findViewById(R.id.hero_video)).getDrawable() instanceof BitmapDrawable);

        // the comments drawer
        assertEquals(View.VISIBLE, host.findViewById(R.id.layout_commt).getVisibility());
        host.findViewById(R.id.btn_commt).performClick();
        AppRun.until(() -> true);
        // Index 1 relies on the drawer being the second fragment in the activity's manager.
        MyBottomDrawerFragment drawer = (MyBottomDrawerFragment) host.getSupportFragmentManager().getFragments().get(1);
        drawer.requireView().findViewById(R.id.open_comments).performClick();
        assertEquals(comment.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutTheGameTheButtonOpensTheStoreAfterTheCountdown() throws Exception {
        deleteTree(game);
        HostUI host = openKey("Fighter/Alucard/Viking");
        Button button = host.findViewById(R.id.btn_app);
        // The 30-second limit is given because the whole countdown must run before the button is
        // enabled.
        AppRun.until(() -> button.isEnabled(), 30000);
        assertEquals(host.getString(R.string.install_mlbb), button.getText().toString());
        button.performClick();
        // The store is opened through a market: URI for the game's package.
        assertEquals(Uri.parse("market://details?id=com.mobile.legends"), shadowOf(host).getNextStartedActivity().getData());
    }

    @Test
    public void failurePaths() throws Exception {
        // a failed download resets the button, counts nothing and copies nothing
        HostUI host = AppRun.start();
        // Pointing the stored url at port 1 on localhost, where nothing listens, makes the
        // download fail.
        new TinyDB(host).putString("url", "http://127.0.0.1:1/");
        host.setFpath("Fighter/Alucard/Viking");
        Navigation.findNavController(host, R.id.nav_host).navigate(R.id.action_kindShow_to_skinShow);
        AppRun.until(() -> true);
        Button button = host.findViewById(R.id.btn_app);
        button.performClick();
        AppRun.tapDialog(DialogInterface.BUTTON_POSITIVE);
        // A fixed one-second wait is used because a failure leaves no single state to poll for.
        long end = System.currentTimeMillis() + 1000;
        AppRun.until(() -> System.currentTimeMillis() > end);
        assertFalse(host.isProcessing);
        assertEquals(View.INVISIBLE, host.findViewById(R.id.perShow).getVisibility());
        // The count stays at its earlier value, and no agree dialog follows the failure.
        assertEquals("4", ((TextView) host.findViewById(R.id.txt_times)).getText().toString());
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.agree));

        // no network: the connection notice
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE));
        // With no active network, the next tap is expected to show the no-connection toast, and
        // the button can be tapped because the failure reset it.
        network.setActiveNetworkInfo(null);
        button.performClick();
        AppRun.tapDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(host.getString(R.string.no_connection), ShadowToast.getTextOfLatestToast());

        // no skin key
        host.onBackPressed();
        // A null key is expected to show the some_wrong toast when the skin screen opens.
        host.setFpath(null);
        Navigation.findNavController(host, R.id.nav_host).navigate(R.id.action_kindShow_to_skinShow);
        AppRun.until(() -> true);
        assertEquals(host.getString(R.string.some_wrong), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void appliedStateAndDownloadCounts() throws Exception {
        HostUI host = openKey("Tank/Tigreal/Knight");
        // AppRun.screen gives the current fragment, so key, isApplied, saveState, removeState and
        // addTimes are called on it directly.
        skinShow screen = (skinShow) AppRun.screen(host);
        assertFalse(screen.isApplied());
        screen.saveState();
        assertTrue(screen.isApplied());
        // Changing only the skin part of the key makes isApplied false, so the check covers the
        // skin and not just the hero.
        screen.key = "Tank/Tigreal/Original";
        assertFalse(screen.isApplied());
        // After removeState, even the saved key no longer counts as applied.
        screen.removeState();
        screen.key = "Tank/Tigreal/Knight";
        assertFalse(screen.isApplied());

        // first download of a skin, then a later one, each also in the day's report
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        // The report document's id is today's date as yyyy/MM/dd in the default time zone.
        String day = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
        // Each addTimes call raises the shown counter by one, from 1 to 2, for a key that had no
        // count before.
        screen.addTimes();
        AppRun.until(() -> "1".equals(((TextView) host.findViewById(R.id.txt_times)).getText().toString()));
        screen.addTimes();
        AppRun.until(() -> "2".equals(((TextView) host.findViewById(R.id.txt_times)).getText().toString()));
        Long[] report = new Long[1];
        db.collection("report").document(day).get().addOnSuccessListener(d -> report[0] = d.get("tDown", Long.class));
        AppRun.until(() -> report[0] != null);
        // Two downloads give tDown 2, so the first download starts the field and the later one
        // adds to it.
        assertEquals(2L, (long) report[0]);
    }

    @Test
    public void zipAndDuplicates() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File zip = new File(dir, "files.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // The directory entry comes first, and the $ characters in the entry names must be
            // kept in the extracted folder's name.
            out.putNextEntry(new ZipEntry("com.mobile.legends$files$Skin/"));
            out.putNextEntry(new ZipEntry("com.mobile.legends$files$Skin/a.skin"));
            out.write("A".getBytes());
            out.putNextEntry(new ZipEntry("com.mobile.legends$files$Skin/b.skin"));
            out.write("B".getBytes());
        }
        new zipUtil().unzip(zip.getAbsolutePath(), dir + "/files");
        File folder = new File(dir, "files/com.mobile.legends$files$Skin");
        assertEquals("A", read(new File(folder, "a.skin")));

        File target = new File(dir, "target");
        target.mkdirs();
        new File(target, "b.skin").createNewFile();
        new File(target, "c.skin").createNewFile();
        // Only b.skin is on both sides (a.skin is only in the folder and c.skin only in target),
        // so exactly one duplicate is expected, a DocumentFile from the target list.
        List<DocumentFile> found = new ArrayListDuplicateFinder().findDuplicatesById(
                Arrays.asList(folder.listFiles()), Arrays.asList(DocumentFile.fromFile(target).listFiles()));
        assertEquals(1, found.size());
        assertEquals("b.skin", found.get(0).getName());
    }

    /**
     * Deletes children first, since File.delete fails on a non-empty directory, and listFiles
     * gives null for a plain file or a missing path, which ends the recursion.
     */
    static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) deleteTree(child);
        file.delete();
    }
}
