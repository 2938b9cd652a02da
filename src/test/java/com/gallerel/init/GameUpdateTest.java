/*
 * Boots with the stub backend demanding a forced update, follows the splash into the game,
 * confirms the update dialog and waits for the download dialog. Installing needs leave to install
 * from unknown sources, so the test answers the settings request before confirming the
 * finished-download dialog and checking the install intent. Dialogs are matched by class and
 * visible text through waitDialog and pressed through confirm.
 */
package com.gallerel.init;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;

import com.gallerel.demo.GameActivity;
import com.gallerel.download.DownloadDialog;
import com.gallerel.stub.backend.BackendServer;
import com.gallerel.test.AppTestBase;
import com.gallerel.ui.CustomDialog;
import com.gallerel.ui.GalleRelSplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/** A forced game update downloads the APK from the backend and hands it to the installer. */
public class GameUpdateTest extends AppTestBase {

    @Before
    @Override
    public void bootApp() throws Exception {
        // Must be set before super.bootApp() so the update demand is already in place when the app
        // starts.
        BackendServer.setForceUpdate(true);
        super.bootApp();
    }

    /**
     * Polls up to 15 s for a showing CustomDialog whose text contains the given string, then
     * asserts again so a timeout fails here with a clear check.
     */
    private static Dialog waitDialog(String text) {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog && ShadowDialog.getLatestDialog().isShowing()
                && screenText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(text), 15000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(screenText(dialog.getWindow().getDecorView()).contains(text));
        return dialog;
    }

    private static void confirm(Dialog dialog) {
        // Looks up the confirm button by resource name in the dialog's own resources, clicks it
        // and idles so the result is processed.
        dialog.findViewById(dialog.getContext().getResources().getIdentifier("gallerel_dialog_confirm", "id", PACKAGE)).performClick();
        idle();
    }

    @Test
    public void forcedUpdateDownloadsAndInstalls() throws Exception {
        start(GalleRelSplashActivity.class, new Intent(Intent.ACTION_MAIN));
        // The splash starts the game by intent; the test launches that intent itself.
        game = (GameActivity) start(waitNextStarted(10000));
        confirm(waitDialog(string("gallerel_dialog_force_update_text")));
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof DownloadDialog, 5000));

        // Installing needs the person's leave for unknown sources: the settings page opens first.
        Intent settings = waitNextStarted(15000);
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        byte[] served;
        // Fetches the APK straight from the backend so the downloaded file can be compared byte
        // for byte.
        try (InputStream in = new URL("http://localhost:18080/apk/game.apk").openStream()) {
            served = in.readAllBytes();
        }
        assertArrayEquals(served, Files.readAllBytes(app.getFilesDir().toPath().resolve("game.apk")));
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // Installs are allowed first, then the settings result is returned to the game, which
        // should then go on to the install step.
        shadowOf(game).receiveResult(settings, Activity.RESULT_OK, null);
        idle();

        confirm(waitDialog(string("gallerel_download_over_ok")));
        Intent install = waitNextStarted(5000);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is handed out as a content URI through the app's file provider, not as a file
        // path.
        assertEquals("content://com.gallerel.demo.ux.fileprovider/gallerel_files/game.apk", install.getData().toString());
        // No init event is recorded while the forced update is under way.
        assertNull(findEvent("init"));
    }
}
