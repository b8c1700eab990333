/*
 * Drives the main menu through the shared test helpers, which click views, run the main looper and
 * open the intents an activity started. The tests check which screens open, how the storage
 * permission gates them, and how messages, the log and the results screen behave. Several tests
 * set StructActivityStatics fields before starting a screen, since the screens read what is left
 * there.
 */
package com.obvilio.minihost;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.os.Environment;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest extends AppTestSupport {

    @Test
    public void menuOpensItsScreens() {
        MainActivity main = startMain();

        click(main, R.id.TextMenuSettings);
        assertTrue(follow(main) instanceof SettingsActivity);

        click(main, R.id.TextTerminal);
        assertTrue(follow(main) instanceof TerminalActivity);
    }

    @Test
    public void menuOpensNothingBeforeTheStoragePermissionIsGranted() {
        // Built directly rather than with startMain, so the storage permissions are not granted.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        saveLinuxConfig(PORT);
        // Being logged in is set here so the password gate cannot be what keeps the screens from
        // opening.
        new Utilities().SavePreference(main, "loggedin", "true");

        click(main, R.id.TextMenuSearch);
        click(main, R.id.TextMenuShellCmds);

        // nextScreen passes over the permission request intents, so null means neither click
        // opened a screen of the app.
        assertNull(nextScreen(main));
        assertArrayEquals(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);
        assertFalse(new File(StructActivityStatics.HomeFolder).exists());

        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With the permissions granted, the same click goes through.
        click(main, R.id.TextMenuSearch);
        assertEquals(".FindFileActivity", nextScreen(main));
        assertTrue("the app's folder is made once the permission is there",
                new File(StructActivityStatics.HomeFolder + "zipfiles.bat").exists());
    }

    @Test
    public void logTakesKindsZeroToFiveAndIsShownAndDeleted() throws Exception {
        MainActivity main = startMain();
        Utilities utilities = new Utilities();
        // Kinds 6 and 7 lie past the log's range, so eight messages give six log lines; dialogs
        // appear in the loop's order, leaving kind 7 as the latest.
        for (int kind = 0; kind <= 7; kind++) {
            utilities.safeDisplayMessage(main, main, kind, "message of kind " + kind);
        }
        idle();

        List<String> log = Files.readAllLines(new File(StructActivityStatics.HomeFolder + StructFinals.LogFile).toPath());
        assertEquals(6, log.size());
        assertTrue(log.get(0), log.get(0).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d \\[error\\] message of kind 0"));
        assertTrue(log.get(5), log.get(5).endsWith(" [info] message of kind 5"));
        assertEquals("toasts of kinds 1, 4 and 6, dialogs of kinds 2, 5 and 7", 3, ShadowDialog.getShownDialogs().size());
        assertEquals("message of kind 7", dialogMessage());

        // 250 lines in all: pages of 100 lines, each page starting with the line the previous one stopped at
        StringBuilder more = new StringBuilder();
        for (int line = 7; line <= 250; line++) {
            more.append("line ").append(line).append('\n');
        }
        Files.writeString(new File(StructActivityStatics.HomeFolder + StructFinals.LogFile).toPath(), more, StandardOpenOption.APPEND);
        click(main, R.id.TextMenuViewLog);
        Activity viewLog = follow(main);
        assertTrue("the log has room on the screen", viewLog.findViewById(R.id.ScrollView01).getHeight() > 0);
        TextView shown = viewLog.findViewById(R.id.TextMessage);
        assertTrue(shown.getText().toString().contains("message of kind 3"));
        assertTrue(shown.getText().toString().endsWith("\nline 100\n"));
        click(viewLog, R.id.ButtonNext);
        assertTrue(shown.getText().toString().startsWith("line 101\n"));
        assertTrue(shown.getText().toString().endsWith("\nline 200\n"));
        click(viewLog, R.id.ButtonNext);
        assertTrue(shown.getText().toString().startsWith("line 201\n"));
        assertTrue(shown.getText().toString().endsWith("\nline 250\n"));
        // The last page holds only 50 lines and nothing follows it, so Next is off.
        assertFalse(viewLog.findViewById(R.id.ButtonNext).isEnabled());

        // Deleting asks first; the positive button confirms, and afterwards View Log opens no
        // screen but says the log is empty.
        click(main, R.id.TextMenuDeleteLog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        click(main, R.id.TextMenuViewLog);
        assertNull(nextScreen(main));
        assertEquals("Log is empty", dialogMessage());
    }

    @Test
    public void resultsWithoutTheScreenThatAskedGoBackToTheMenu() {
        // With no calling activity the results screen has nothing to show, and Back goes to the
        // main menu.
        StructActivityStatics.viewResultsCallingActivity = null;
        ViewResultsActivity results = start(ViewResultsActivity.class);
        assertEquals("Result set is empty", ((TextView) results.findViewById(R.id.TextMessage)).getText().toString());

        click(results, R.id.ButtonBack);

        assertEquals(".MainActivity", nextScreen(results));
    }

    @Test
    public void resultsOfExactlyOnePageOfferNoMore() {
        StructActivityStatics.viewResultsCallingActivity = startMain();
        // 5000 characters fill exactly one page, so More has nothing left to show.
        StructActivityStatics.viewResultsMsg = "x".repeat(5000);

        ViewResultsActivity results = start(ViewResultsActivity.class);

        assertEquals(5000, ((TextView) results.findViewById(R.id.TextMessage)).getText().length());
        assertFalse(results.findViewById(R.id.ButtonMore).isEnabled());
    }

    @Test
    public void aboutShowsTheFreeMegabytes() {
        MainActivity main = startMain();
        // 3000 free blocks of 4096 bytes
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 5000, 3000, 3000);

        // megabytesAvailable gives 3000 × 4096 = 12288000 bytes, divided by 1048576 that is about
        // 11.72, which the About text shows as 12.
        click(main, R.id.TextShowAbout);

        assertTrue(dialogMessage(), dialogMessage().contains("(12 MB free on device)"));
    }
}
