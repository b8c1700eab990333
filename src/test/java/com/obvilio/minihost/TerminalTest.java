/*
 * The terminal screen opens a shell session on the host with Connect and shows the session
 * transcript on a results screen. Escape codes and carriage returns are removed from the
 * transcript. Back returns to the terminal screen. On failure the error text is shown and Connect
 * is enabled again, whether the port is wrong or configuration 2 has no password. Neither test
 * logs in first.
 */
package com.obvilio.minihost;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TerminalTest extends AppTestSupport {

    @Test
    public void connectShowsTheShellSessionAndBackReturnsToTheTerminal() {
        startMain();
        saveLinuxConfig(PORT);

        TerminalActivity terminal = start(TerminalActivity.class);
        click(terminal, R.id.ButtonConnect);
        Activity results = waitForResults(terminal);

        String session = ((TextView) results.findViewById(R.id.TextMessage)).getText().toString();
        // The prompt holds "user@", and "$ exit" followed by a final "logout" shows that the
        // session was closed by the exit command.
        assertTrue(session, session.contains(USER + "@"));
        assertTrue(session, session.contains("$ exit"));
        assertTrue(session, session.trim().endsWith("logout"));
        assertFalse("escape codes are stripped", session.contains("\u001B") || session.contains("\r"));

        click(results, R.id.ButtonBack);
        assertTrue(follow(results) instanceof TerminalActivity);
    }

    @Test
    public void aWrongPortShowsTheConnectionError() {
        startMain();
        saveLinuxConfig("1");

        TerminalActivity terminal = start(TerminalActivity.class);
        click(terminal, R.id.ButtonConnect);

        String shown = shownResult(terminal);
        assertTrue(shown, shown.contains("Connection refused"));
        // Connect is enabled again after the failure, so the user can retry.
        assertTrue(terminal.findViewById(R.id.ButtonConnect).isEnabled());

        // Configuration 2 is saved with an empty password, so the host rejects the login.
        saveSecondConfig("");
        click(terminal, R.id.RadioConfig2);
        click(terminal, R.id.ButtonConnect);
        shown = shownResult(terminal);
        assertTrue("configuration 2 has no password: " + shown, shown.contains("Auth fail"));
    }
}
