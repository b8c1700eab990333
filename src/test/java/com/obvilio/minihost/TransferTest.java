/*
 * Exercises file transfer against the test SSH host, with onHost setting up files there and
 * reading results back. Search lists matching paths or zips them. Get file copies a remote file
 * into HomeFolder, checked by comparing MD5 digests. Initialize installs Minihost/zipfiles.sh,
 * sets "cfg1_init" and enables Get zipfile. Refused input and failed transfers are reported in
 * dialogs that waitForDialog matches by text.
 */
package com.obvilio.minihost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipFile;

/** Search, Get file, Get zipfile and Initialize against the test SSH server. */
@RunWith(RobolectricTestRunner.class)
public class TransferTest extends AppTestSupport {

    private static void putSearchFiles() {
        // Creates three files: two match report-*.txt at different depths, and notes.md matches
        // nothing.
        onHost("mkdir -p ~/docs/sub && echo 1 > ~/docs/sub/report-1.txt && echo 2 > ~/docs/report-2.txt && echo 3 > ~/docs/notes.md");
    }

    /**
     * Fills the name, root folder and zip box, clicks Find and returns the search screen so the
     * caller can wait on it.
     */
    private static FindFileActivity search(String name, String root, boolean zipIt) {
        FindFileActivity search = start(FindFileActivity.class);
        type(search, R.id.EditFileName, name);
        type(search, R.id.EditDriveName, root);
        ((CheckBox) search.findViewById(R.id.CheckboxZipfile)).setChecked(zipIt);
        click(search, R.id.ButtonFindFile);
        return search;
    }

    @Test
    public void searchShowsTheHits() {
        startMain();
        saveLinuxConfig(PORT);
        logIn();
        putSearchFiles();

        Activity results = waitForResults(search("report-*.txt", HOME + "/docs/", false));
        // A height above zero shows that the hits have room on the screen.
        assertTrue("the hits have room on the screen", results.findViewById(R.id.ScrollView01).getHeight() > 0);
        String hits = ((TextView) results.findViewById(R.id.TextMessage)).getText().toString();

        // Sorting removes any dependence on hit order. "docs/report-2.txt" sorts before
        // "docs/sub/report-1.txt" because 'r' comes before 's'.
        List<String> lines = hits.lines().sorted().collect(Collectors.toList());
        // notes.md is absent, and the hit in the subfolder is present.
        assertEquals(List.of(HOME + "/docs/report-2.txt", HOME + "/docs/sub/report-1.txt"), lines);
    }

    @Test
    public void searchRefusesAnEmptyFolderOrName() {
        startMain();
        saveLinuxConfig(PORT);
        logIn();

        // An empty root folder is refused.
        FindFileActivity search = search("*.txt", "", false);
        waitForDialog("You must enter a root folder.");

        search("", HOME, false);
        waitForDialog("You must enter a filename or wildcard.");
        // Neither refusal opened another screen.
        assertNull(nextScreen(search));
    }

    @Test
    public void getFileFetchesTheFileByteForByte() throws Exception {
        startMain();
        saveLinuxConfig(PORT);
        logIn();
        // md5sum prints the hash, then spaces, then the path, so the first field split on a space
        // is the hash.
        String remoteMd5 = onHost("head -c 300000 /dev/urandom > ~/getfile.bin && md5sum ~/getfile.bin").split(" ")[0];

        GetFileActivity get = start(GetFileActivity.class);
        type(get, R.id.EditFileName, HOME + "/getfile.bin");
        click(get, R.id.ButtonGetFile);
        String message = waitForDialog("successfully");

        File local = new File(StructActivityStatics.HomeFolder + "getfile.bin");
        // The success message names the full local path in quotes.
        assertEquals("Received \"" + local.getPath() + "\" successfully.", message);
        byte[] md5 = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(local.toPath()));
        // BigInteger(1, ...) reads the digest as a positive number, and %032x pads it back to 32
        // hex digits. A digest starting with byte 0x0a would otherwise lose its leading zero.
        assertEquals(remoteMd5, String.format("%032x", new BigInteger(1, md5)));

        type(get, R.id.EditFileName, HOME + "/missing.bin");
        click(get, R.id.ButtonGetFile);
        // The error names only the file, not its folder, and Get file stays enabled.
        waitForDialog("ERROR: Receiving \"missing.bin");
        assertTrue(get.findViewById(R.id.ButtonGetFile).isEnabled());

        saveSecondConfig("");
        click(get, R.id.RadioConfig2);
        type(get, R.id.EditFileName, HOME + "/getfile.bin");
        click(get, R.id.ButtonGetFile);
        // Configuration 2 has no password, so the same file cannot be fetched with it.
        waitForDialog("ERROR: Receiving \"getfile.bin");
    }

    @Test
    public void initializeInstallsTheScriptThatSearchZipsTheHitsIntoAndGetZipfileFetches() throws Exception {
        MainActivity main = startMain();
        // Removes any earlier install, so Initialize starts from nothing.
        onHost("rm -rf ~/Minihost");
        putSearchFiles();
        SettingsActivity settings = saveLinuxConfig(PORT);

        click(settings, R.id.ButtonInit);
        assertEquals("Installation successful", waitForDialog("Installation"));
        assertEquals("true", new Utilities().LoadPreference(main, "cfg1_init"));
        assertTrue(onHost("ls -l ~/Minihost").contains("zipfiles.sh"));

        logIn();
        // With the zip box checked, the output lists each added path without its leading slash.
        String zipped = shownResult(search("report-*.txt", HOME + "/docs", true));
        assertTrue(zipped, zipped.contains("adding: home/" + USER + "/docs/report-2.txt"));

        GetZipActivity getZip = start(GetZipActivity.class);
        // Fetches filefind.zip into HomeFolder, where the zip is then opened.
        click(getZip, R.id.ButtonGetZip);
        waitForDialog("successfully");

        try (ZipFile zip = new ZipFile(StructActivityStatics.HomeFolder + "filefind.zip")) {
            List<String> names = Collections.list(zip.entries()).stream().map(e -> e.getName()).sorted().collect(Collectors.toList());
            // Sorted entry names must be exactly the two search hits.
            assertEquals(List.of("home/" + USER + "/docs/report-2.txt", "home/" + USER + "/docs/sub/report-1.txt"), names);
        }

        saveSecondConfig("");
        click(getZip, R.id.RadioConfig2);
        click(getZip, R.id.ButtonGetZip);
        waitForDialog("ERROR: Receiving");
    }

    @Test
    public void initializeReportsAHostItCannotReachOrWriteTo() {
        MainActivity main = startMain();

        // Port 1 refuses the connection, and the dialog gives that reason.
        click(saveLinuxConfig("1"), R.id.ButtonInit);
        String message = waitForDialog("Installation unsuccessful");
        assertTrue(message, message.contains("Connection refused"));

        SettingsActivity settings = saveLinuxConfig(PORT);
        // The home path is saved as a folder that does not exist, so the install cannot write
        // there.
        type(settings, R.id.EditHomePath, "/nonexistent");
        click(settings, R.id.ButtonSaveSettings);
        click(settings, R.id.ButtonInit);
        // The earlier dialog from the refused port is still counted, so a count of two marks the
        // second failure report.
        waitFor("the second report", () -> dialogsShown().stream().filter(m -> m.contains("Installation unsuccessful")).count() == 2);
        // A failed install must not set "cfg1_init" to "true".
        assertFalse("true".equals(new Utilities().LoadPreference(main, "cfg1_init")));
    }
}
