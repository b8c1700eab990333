/*
 * Covers the settings screen and the "MINIHOST_SHARED_PREF" preferences it writes. Saved passwords
 * come back into their fields, but the stored values are not the plain passwords. Save also writes
 * a settings file, and the Get file menu restores the settings from that file after the
 * preferences are wiped. Picking a server type stores that choice at once without losing unsaved
 * edits. SettingsAreOK is true only for a configuration whose fields and app password are all
 * filled in.
 */
package com.obvilio.minihost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestSupport {

    /**
     * Reads the current text of the EditText with the given id.
     */
    private static String shown(SettingsActivity settings, int id) {
        return ((EditText) settings.findViewById(id)).getText().toString();
    }

    @Test
    public void savedPasswordsShowAgainAndAreStoredEncrypted() {
        startMain();
        SettingsActivity saved = saveLinuxConfig(PORT);
        type(saved, R.id.EditMailPass, "mail-secret");
        type(saved, R.id.EditMailUser, "mail-user");
        click(saved, R.id.ButtonSaveSettings);
        // StructActivityStatics.AppPass must hold the same string that is stored under "app_pass",
        // not the typed password.
        assertEquals("the app password is kept as it is stored",
                new Utilities().LoadPreference(saved, "app_pass"), StructActivityStatics.AppPass);

        SettingsActivity reopened = start(SettingsActivity.class);

        // Loading the saved values must raise no dialog.
        assertNull("no error dialog", ShadowDialog.getLatestDialog());
        assertEquals(APP_PASS, shown(reopened, R.id.EditAppPassword));
        assertEquals(PASS, shown(reopened, R.id.EditHostPass));
        assertEquals(PASS, shown(reopened, R.id.EditSudoPass));
        assertEquals("mail-secret", shown(reopened, R.id.EditMailPass));
        assertEquals("mail-user", shown(reopened, R.id.EditMailUser));
        assertEquals(HOST, shown(reopened, R.id.EditHostName));
        // Initialize is enabled once a complete configuration has been saved.
        assertTrue("Initialize is enabled", reopened.findViewById(R.id.ButtonInit).isEnabled());

        SharedPreferences stored = reopened.getSharedPreferences("MINIHOST_SHARED_PREF", 0);
        // Each stored password must be non-empty, must differ from the plain value and must not
        // contain "secret", which rules out "mail-secret" stored as typed.
        for (String key : new String[] {"app_pass", "cfg1_hostpass", "cfg1_sudopass", "cfg1_mailpass"}) {
            String value = stored.getString(key, "");
            assertFalse(key, value.isEmpty() || value.equals(APP_PASS) || value.equals(PASS) || value.contains("secret"));
        }
        assertNotEquals("the same password under another key is stored alike",
                stored.getString("app_pass", ""), stored.getString("cfg1_mailpass", ""));
    }

    @Test
    public void saveWritesTheSettingsFileAndTheMenuLoadsItBack() throws Exception {
        MainActivity main = startMain();
        // Marking the user as logged in before saving lets the last assertion show that this flag
        // is not restored from the file.
        new Utilities().SavePreference(main, "loggedin", "true");
        saveLinuxConfig(PORT);
        // The file lives at HomeFolder plus SettingsFile and holds lines such as "cfg1_hostuser="
        // followed by the user.
        String file = new String(Files.readAllBytes(Paths.get(StructActivityStatics.HomeFolder + StructFinals.SettingsFile)));
        assertTrue(file.contains("cfg1_hostuser=" + USER));
        assertFalse("passwords stay encrypted", file.contains(PASS));

        SharedPreferences prefs = main.getSharedPreferences("MINIHOST_SHARED_PREF", 0);
        // Wipes every preference, so only the file can bring the settings back.
        prefs.edit().clear().commit();

        click(main, R.id.TextMenuGetfile);

        // The settings are restored but "loggedin" is not, so the menu stops at the password
        // screen.
        assertEquals("the settings from the file still ask for the app password", ".PasswordActivity", nextScreen(main));
        assertEquals(HOST, prefs.getString("cfg1_hostname", ""));
        assertEquals("SSHLinux", prefs.getString("cfg1_sshserver", ""));
        assertTrue(new Utilities().SettingsAreOK(main, 1));
        assertEquals("being logged in does not come back from the file", "", prefs.getString("loggedin", ""));
    }

    @Test
    public void pickingAServerTypeKeepsTheEditsNotYetSaved() {
        startMain();
        SettingsActivity settings = saveLinuxConfig(PORT);
        // The host name is typed but not saved.
        type(settings, R.id.EditHostName, "other-host");

        click(settings, R.id.RadioSSHCygwin);

        assertEquals("other-host", shown(settings, R.id.EditHostName));
        // The radio button writes "cfg1_sshserver" immediately, while the edited host field keeps
        // "other-host".
        assertEquals("SSHCygwin", new Utilities().LoadPreference(settings, "cfg1_sshserver"));
    }

    @Test
    public void menuWithoutSettingsOrFileOpensSettings() {
        // A fresh start with no saved preferences and no settings file.
        MainActivity main = startMain();

        click(main, R.id.TextMenuSearch);

        assertEquals(".SettingsActivity", nextScreen(main));
    }

    @Test
    public void settingsAreOkOnlyWhenTheConfigurationAndTheAppPasswordAreComplete() {
        MainActivity main = startMain();
        Utilities utilities = new Utilities();
        saveLinuxConfig(PORT);
        assertTrue(utilities.SettingsAreOK(main, 1));
        // Configuration 2 was never saved, so it fails.
        assertFalse("another configuration", utilities.SettingsAreOK(main, 2));

        // Blanking the home path alone makes configuration 1 fail.
        utilities.SavePreference(main, "cfg1_homepath", "");
        assertFalse(utilities.SettingsAreOK(main, 1));
        utilities.SavePreference(main, "cfg1_homepath", HOME);
        // With the home path restored, a blank app password alone also makes it fail.
        utilities.SavePreference(main, "app_pass", "");
        assertFalse(utilities.SettingsAreOK(main, 1));
    }
}
