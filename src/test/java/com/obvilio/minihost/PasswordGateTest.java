/*
 * Checks that the Search menu sits behind the app password until the user logs in, using
 * Robolectric to drive the screens. A wrong or empty entry leaves the password screen open, and
 * the right one closes it, so a second Search click opens the file finder directly. After Log off
 * is confirmed, Search leads to the password screen again. The second test opens the search screen
 * directly without logging in and shows that pressing Back on the password screen returns to the
 * main screen without granting access. Each test starts the main screen and saves a Linux
 * configuration on PORT before driving the UI.
 */
package com.obvilio.minihost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PasswordGateTest extends AppTestSupport {

    @Test
    public void searchAsksForTheAppPasswordUntilLoggedInAndAgainAfterLogOff() {
        MainActivity main = startMain();
        // Without a saved configuration the menu opens Settings instead of the password screen, as
        // SettingsTest shows.
        saveLinuxConfig(PORT);

        click(main, R.id.TextMenuSearch);
        PasswordActivity gate = (PasswordActivity) follow(main);

        type(gate, R.id.EditPass, "wrong");
        click(gate, R.id.ButtonOk);
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        assertFalse(gate.isFinishing());

        // An empty entry is refused too, but its toast is not checked.
        type(gate, R.id.EditPass, "");
        click(gate, R.id.ButtonOk);
        assertFalse(gate.isFinishing());

        // Only the password that saveLinuxConfig stored lets the screen finish.
        type(gate, R.id.EditPass, APP_PASS);
        click(gate, R.id.ButtonOk);
        assertTrue(gate.isFinishing());

        click(main, R.id.TextMenuSearch);
        assertEquals(".FindFileActivity", nextScreen(main));

        click(main, R.id.TextMenuLogoff);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the work queued by the confirmation run before Search is clicked again.
        idle();
        click(main, R.id.TextMenuSearch);
        assertEquals(".PasswordActivity", nextScreen(main));
    }

    @Test
    public void screensSendAUserWhoIsNotLoggedInToTheGateAndBackDoesNotPassIt() {
        startMain();
        saveLinuxConfig(PORT);

        // Opening the search screen directly must still redirect a user who is not logged in.
        FindFileActivity search = start(FindFileActivity.class);
        PasswordActivity gate = (PasswordActivity) follow(search);

        gate.onBackPressed();

        assertTrue(gate.isFinishing());
        assertEquals(".MainActivity", nextScreen(gate));
        // An empty "loggedin" preference shows that Back granted no access.
        assertEquals("", new Utilities().LoadPreference(gate, "loggedin"));
    }
}
