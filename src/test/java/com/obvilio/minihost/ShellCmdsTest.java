/*
 * Runs saved shell commands on the test SSH host and checks the output shown. Commands typed into
 * the numbered slots survive a Save and a reopened screen. Each button runs its slot's command
 * with the selected configuration and shows the output on a results screen. Failures such as a
 * refused connection or a rejected login appear in that output too. Each test saves a
 * configuration and logs in before opening the shell screen.
 */
package com.obvilio.minihost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShellCmdsTest extends AppTestSupport {

    @Test
    public void savedCommandsRunOnTheHostAndShowTheirOutput() {
        startMain();
        saveLinuxConfig(PORT);
        logIn();

        ShellCmdsActivity shell = start(ShellCmdsActivity.class);
        type(shell, R.id.EditCmd1, "ls -l /etc/hostname");
        type(shell, R.id.EditCmd2, "sudo whoami");
        // $$ is expanded on the host to the shell's process id, so this command prints that
        // process's command line, which must not contain the sudo password.
        type(shell, R.id.EditCmd3, "sudo cat /proc/$$/cmdline -");
        click(shell, R.id.ButtonSave);
        // Reopening the screen shows that the commands were saved.
        shell = start(ShellCmdsActivity.class);
        assertEquals("ls -l /etc/hostname", ((EditText) shell.findViewById(R.id.EditCmd1)).getText().toString());

        click(shell, R.id.ButtonCmd1);
        Activity results = waitForResults(shell);
        String output = ((TextView) results.findViewById(R.id.TextMessage)).getText().toString();
        // (?s) lets . match line breaks. The output must start with nine rwx- permission
        // characters and end with /etc/hostname plus trailing whitespace.
        assertTrue(output, output.matches("(?s)-[rwx-]{9} .* /etc/hostname\\s*"));

        click(results, R.id.ButtonBack);
        // Back on the results screen returns to a new shell screen.
        shell = (ShellCmdsActivity) follow(results);
        click(shell, R.id.ButtonCmd2);
        output = shownResult(shell);
        // Ending in "root" shows that sudo accepted the password from configuration 1.
        assertTrue("sudo ran with the saved sudo password: " + output, output.trim().endsWith("root"));

        click(shell, R.id.ButtonCmd3);
        output = shownResult(shell);
        assertTrue(output, output.contains("/cmdline"));
        assertFalse("the sudo password is not on the host's command line: " + output, output.contains(PASS));
    }

    @Test
    public void aConfigurationWithoutSavedPasswordsIsSentNoneOfAnotherOne() {
        startMain();
        // Configuration 2 is saved with an empty password.
        saveSecondConfig("");
        logIn();
        ShellCmdsActivity shell = start(ShellCmdsActivity.class);
        click(shell, R.id.RadioConfig2);
        type(shell, R.id.EditCmd1, "whoami");
        click(shell, R.id.ButtonCmd1);
        String output = shownResult(shell);
        // "Auth fail" shows that configuration 1's password was not sent in place of the empty
        // one.
        assertTrue(output, output.contains("Auth fail"));

        saveSecondConfig(PASS);
        // Switching to 1 and back to 2 reloads configuration 2 after its password was saved.
        click(shell, R.id.RadioConfig1);
        click(shell, R.id.RadioConfig2);
        type(shell, R.id.EditCmd1, "sudo whoami");
        click(shell, R.id.ButtonCmd1);
        output = shownResult(shell);
        // sudo must not reach root, because configuration 2 has no sudo password.
        assertFalse("configuration 2 has no sudo password: " + output, output.trim().endsWith("root"));
    }

    @Test
    public void anEmptyCommandIsRefused() {
        startMain();
        saveLinuxConfig(PORT);
        logIn();
        ShellCmdsActivity shell = start(ShellCmdsActivity.class);
        // Slot 7 is cleared so that its button has nothing to run.
        type(shell, R.id.EditCmd7, "");

        click(shell, R.id.ButtonCmd7);

        waitForDialog("You must enter a shell command.");
    }

    @Test
    public void anUnreachableHostShowsWhy() {
        startMain();
        // Nothing listens on port 1 of the host, so connecting is refused.
        saveLinuxConfig("1");
        logIn();
        ShellCmdsActivity shell = start(ShellCmdsActivity.class);
        type(shell, R.id.EditCmd1, "true");

        click(shell, R.id.ButtonCmd1);

        String output = shownResult(shell);
        assertTrue(output, output.contains("Connection refused"));
    }
}
