package com.obvilio.minihost;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/**
 * What the tests share: the test SSH server that .ci/run starts (named by the environment), and
 * the steps a user takes through the app's own screens.
 */
abstract class AppTestSupport {

    static final String HOST = env("MINIHOST_SSH_HOST", "127.0.0.1");
    static final String PORT = env("MINIHOST_SSH_PORT", "2222");
    static final String USER = env("MINIHOST_SSH_USER", "minihost");
    static final String PASS = env("MINIHOST_SSH_PASS", "minihost-test");
    static final String HOME = "/home/" + USER;
    static final String APP_PASS = "app-secret";

    static {
        // ShellCmds hands System.in to each command but a sudo one as its input. An Android app's
        // is empty; the test JVM's is surefire's command channel, which the commands must not read.
        System.setIn(new ByteArrayInputStream(new byte[0]));
    }

    private static String env(String name, String fallback) {
        String value = System.getenv(name);
        return value == null || value.isEmpty() ? fallback : value;
    }

    /** Starts the main menu as the launcher does, with the storage permissions granted. */
    static MainActivity startMain() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static <T extends Activity> T start(Class<T> activityClass) {
        return Robolectric.buildActivity(activityClass).setup().get();
    }

    /** Opens the screen that the activity asked for, as Android would. */
    static Activity follow(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            fail(from.getClass().getSimpleName() + " opened no screen");
        }
        try {
            Class<? extends Activity> next = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(next, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until a worker has the activity open the results screen, and opens it. */
    static Activity waitForResults(Activity from) {
        waitFor("the results screen", () -> shadowOf(from).peekNextStartedActivity() != null);
        return follow(from);
    }

    /** Waits for the results screen and returns the text it shows. */
    static String shownResult(Activity from) {
        return ((TextView) waitForResults(from).findViewById(R.id.TextMessage)).getText().toString();
    }

    /** The app's screen that the activity opened next, passing over the system's permission requests. */
    static String nextScreen(Activity from) {
        Intent intent;
        do {
            intent = shadowOf(from).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        return intent == null ? null : intent.getComponent().getShortClassName();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs what worker threads post to the UI thread until the condition holds. */
    static void waitFor(String what, Supplier<Boolean> condition) {
        long end = System.currentTimeMillis() + 120_000;
        while (true) {
            idle();
            if (condition.get()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The message of the newest dialog shown, or "" when none was shown. */
    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog ? String.valueOf(shadowOf((AlertDialog) dialog).getMessage()) : "";
    }

    /** The messages of all the dialogs shown, oldest first. */
    static List<String> dialogsShown() {
        List<String> messages = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog) {
                messages.add(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()));
            }
        }
        return messages;
    }

    /** Waits for a dialog whose message contains the text, and returns that message. */
    static String waitForDialog(String text) {
        waitFor("a dialog saying " + text, () -> dialogMessage().contains(text));
        return dialogMessage();
    }

    /** Saves configuration 1 on the Settings screen for the test SSH server, as Linux. */
    static SettingsActivity saveLinuxConfig(String port) {
        SettingsActivity settings = start(SettingsActivity.class);
        click(settings, R.id.RadioSSHLinux);
        type(settings, R.id.EditAppPassword, APP_PASS);
        type(settings, R.id.EditIdentifier, "test host");
        type(settings, R.id.EditHostName, HOST);
        type(settings, R.id.EditHostPort, port);
        type(settings, R.id.EditHostUser, USER);
        type(settings, R.id.EditHostPass, PASS);
        type(settings, R.id.EditSudoPass, PASS);
        type(settings, R.id.EditHomePath, HOME);
        click(settings, R.id.ButtonSaveSettings);
        return settings;
    }

    /** Saves configuration 1 as above and configuration 2 for the same host and user, with the
     *  given host password ("" for none) and no sudo password. */
    static void saveSecondConfig(String hostPass) {
        SettingsActivity settings = saveLinuxConfig(PORT);
        click(settings, R.id.RadioConfig2);
        click(settings, R.id.RadioSSHLinux);
        type(settings, R.id.EditHostName, HOST);
        type(settings, R.id.EditHostPort, PORT);
        type(settings, R.id.EditHostUser, USER);
        type(settings, R.id.EditHostPass, hostPass);
        type(settings, R.id.EditHomePath, HOME);
        click(settings, R.id.ButtonSaveSettings);
    }

    /** Passes the app password gate with the saved password. */
    static void logIn() {
        PasswordActivity gate = start(PasswordActivity.class);
        type(gate, R.id.EditPass, APP_PASS);
        click(gate, R.id.ButtonOk);
    }

    /** Runs a command on the test host through the app's own shell command code. */
    static String onHost(String command) {
        StructStatics statics = new StructStatics();
        statics.HostNameIp = HOST;
        statics.HostPort = PORT;
        statics.HostUser = USER;
        statics.HostPass = PASS;
        return ShellCmds.SendCmd(statics, command);
    }
}
