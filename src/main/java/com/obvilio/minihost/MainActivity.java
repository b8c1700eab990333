/*
 * Main menu screen that gates the app's file, zip, search and shell-command screens behind a
 * storage permission check, a settings check and a stored login flag. onCreate publishes this
 * activity, its context, a main-thread Handler and three Runnables through m_statics and
 * StructActivityStatics, so other code can post toasts or lock and unlock the menu. The guarded
 * menu handlers each run the same chain: permission check, then a settings check with one retry
 * after loading settings from a file, then the "loggedin" preference. The first failing step sends
 * the user to SettingsActivity or PasswordActivity. Leaving through Back or Log off clears
 * "loggedin" and finishes the task.
 */
package com.obvilio.minihost;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;

public class MainActivity extends Activity
{
    /**
     * Holder passed to Utilities methods; onCreate fills it with this activity, its context, the
     * handler and the GUI runnables before any of those methods run.
     */
    private StructStatics m_statics = new StructStatics();
    private Utilities m_Utilities = new Utilities();
    private PermissionsHandler m_PermissionsHandler = new PermissionsHandler();
    /**
     * Created while the activity is constructed on the main thread, so the no-argument constructor
     * binds it to the main looper, and Runnables posted to it from other threads run where views
     * may be touched.
     */
    private final Handler m_handler = new Handler();
    /**
     * Set only by disableGui and cleared only by enableGui; onBackPressed reads it to decide
     * whether the app may be closed.
     */
    private boolean m_bGuiLocked = false;

    /**
     * Shows whatever text is in StructActivityStatics.toastMsg at the moment it runs, so a caller
     * must set that field before posting this.
     */
    final Runnable toastMsgGuiRunnable = new Runnable()
    {
        public void run(){ toastMsgGui(); }
    };
    /**
     * enableGui and disableGui are private, so these wrappers are how code outside this class
     * reaches them, by posting through m_statics.myHandler.
     */
    final Runnable enableGuiRunnable = new Runnable()
    {
        public void run() { enableGui(); }
    };
    final Runnable disableGuiRunnable = new Runnable()
    {
        public void run() { disableGui(); }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
        {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The test-device entries mark requests from the emulator and from the one listed device
        // as test requests; the banner is requested once per onCreate.
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("D0D4113ADA895B2C12677C9BC4DF7127")
                .build();

        mAdView.loadAd(adRequest);

        // These assignments must come before LoadPreferences and the permission check below, which
        // receive m_statics or its fields.
        m_statics.myActivity = this;
        m_statics.myContext = getBaseContext();
        m_statics.myHandler = m_handler;
        m_statics.enableGuiRunnable = enableGuiRunnable;
        m_statics.disableGuiRunnable = disableGuiRunnable;
        // This field is static rather than per-instance, so a recreated activity replaces the
        // runnable left by the previous instance.
        StructActivityStatics.toastMsgGuiRunnable = toastMsgGuiRunnable;
        String appName = getResources().getString(R.string.app_name);

        File StorageRoot = Environment.getExternalStorageDirectory();
        // The trailing slash lets file names be appended directly. For example, root
        // "/storage/emulated/0" and app name "Foo" give "/storage/emulated/0/Foo/", and the log
        // path becomes that plus StructFinals.LogFile.
        String homeFolder = StorageRoot.getPath() + "/" + appName + "/";
        StructActivityStatics.HomeFolder = homeFolder;

        m_Utilities.LoadPreferences(m_statics);

        // Storage setup runs only when the permission check returns true; otherwise each guarded
        // menu handler repeats the check when tapped.
        if (m_PermissionsHandler.verifyPermissionsInitStorage(m_statics.myActivity, m_statics.myContext))
        {
            m_Utilities.initStorage(m_statics.myActivity, m_statics.myContext, getResources().getString(R.string.app_name));
        }
    }

    @Override
    public void onBackPressed()
        {
        // Leaving is blocked while a download holds the GUI locked
        if (m_bGuiLocked == false)
        {
            // Clearing the flag means later guarded menu taps go to PasswordActivity until the
            // flag is set to "true" again.
            m_Utilities.SavePreference(this, "loggedin", "false");

            // finishAffinity closes this activity and every activity beneath it in the task with
            // the same affinity, not just the menu.
            m_statics.myActivity.finishAffinity();
        }
        else
        {
            Toast.makeText(this, "Please wait for SFTP download to complete", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reached here through toastMsgGuiRunnable; it must run on the main thread because it creates
     * a Toast.
     */
    public void toastMsgGui() { Toast.makeText(this, StructActivityStatics.toastMsg, Toast.LENGTH_LONG).show(); }

    /**
     * Reverse of disableGui: it unlocks Back, lets the screen turn off again, and re-enables the
     * four transfer and shell menu items with a yellow background. It must run on the main thread,
     * since it touches views.
     */
    private void enableGui()
    {
        m_bGuiLocked = false;
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        {
            TextView textMenuSearch = (TextView) findViewById(R.id.TextMenuSearch);
            TextView textMenuGetfile = (TextView) findViewById(R.id.TextMenuGetfile);
            TextView textMenuGetZipfile = (TextView) findViewById(R.id.TextMenuGetZipfile);
            TextView textMenuShellCmds = (TextView) findViewById(R.id.TextMenuShellCmds);

            textMenuSearch.setEnabled(true);
            textMenuGetfile.setEnabled(true);
            textMenuGetZipfile.setEnabled(true);
            textMenuShellCmds.setEnabled(true);

            textMenuSearch.setBackgroundColor(Color.YELLOW);
            textMenuGetfile.setBackgroundColor(Color.YELLOW);
            textMenuGetZipfile.setBackgroundColor(Color.YELLOW);
            textMenuShellCmds.setBackgroundColor(Color.YELLOW);
        }
    }

    /**
     * Locks Back, keeps the screen on while the lock holds, and disables the search, get-file,
     * get-zip and shell-command items, colouring them red; Settings, Log off and the other items
     * stay usable.
     */
    private void disableGui()
    {
        m_bGuiLocked = true;
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        {
            TextView textMenuSearch = (TextView) findViewById(R.id.TextMenuSearch);
            TextView textMenuGetfile = (TextView) findViewById(R.id.TextMenuGetfile);
            TextView textMenuGetZipfile = (TextView) findViewById(R.id.TextMenuGetZipfile);
            TextView textMenuShellCmds = (TextView) findViewById(R.id.TextMenuShellCmds);

            textMenuSearch.setEnabled(false);
            textMenuGetfile.setEnabled(false);
            textMenuGetZipfile.setEnabled(false);
            textMenuShellCmds.setEnabled(false);

            textMenuSearch.setBackgroundColor(Color.RED);
            textMenuGetfile.setBackgroundColor(Color.RED);
            textMenuGetZipfile.setBackgroundColor(Color.RED);
            textMenuShellCmds.setBackgroundColor(Color.RED);
        }
    }

    /**
     * A tap on Search reaches FindFileActivity only after all three gates pass; if the permission
     * check returns false, the tap does nothing here.
     */
    public void onMenuSearch(View view)
        {
        if (m_PermissionsHandler.verifyPermissionsInitStorage(m_statics.myActivity, m_statics.myContext))
        {
            // Check for valid settings
            boolean bSettingsOK = m_Utilities.SettingsAreOK(this, 1);

            // On failure, settings are reloaded from a file and checked once more; only a second
            // failure opens SettingsActivity, and the return stops the flow so no later screen
            // also starts.
            if (!bSettingsOK)
            {
                // try loading settings from a file
                m_Utilities.loadSharedPreferencesFromFile(m_statics);

                bSettingsOK = m_Utilities.SettingsAreOK(this, 1);

                if (!bSettingsOK)
                {
                    startActivity(new Intent(this, SettingsActivity.class));
                    return;
                }
            }
            // Settings loaded from the file ask for the app password too
            {
                // Only a case-insensitive match of "true" counts as logged in, so "TRUE" passes
                // while "false" or any other text sends the user to PasswordActivity.
                boolean bLoggedIn = m_Utilities.LoadPreference(this, "loggedin").equalsIgnoreCase("true");
                if (!bLoggedIn)
                {
                    startActivity(new Intent(this, PasswordActivity.class));
                    return;
                }
            }

            startActivity(new Intent(this, FindFileActivity.class));


        }
    }

    /**
     * Same permission, settings and login chain as onMenuSearch, ending in GetFileActivity.
     */
    public void onMenuGetfile(View view)
        {
        if (m_PermissionsHandler.verifyPermissionsInitStorage(m_statics.myActivity, m_statics.myContext))
        {
            boolean bSettingsOK = m_Utilities.SettingsAreOK(this, 1);

            if (!bSettingsOK)
            {
                // try loading settings from a file
                m_Utilities.loadSharedPreferencesFromFile(m_statics);

                bSettingsOK = m_Utilities.SettingsAreOK(this, 1);

                if (!bSettingsOK)
                {
                    startActivity(new Intent(this, SettingsActivity.class));
                    return;
                }
            }
            // Settings loaded from the file ask for the app password too
            {
                boolean bLoggedIn = m_Utilities.LoadPreference(this, "loggedin").equalsIgnoreCase("true");
                if (!bLoggedIn)
                {
                    startActivity(new Intent(this, PasswordActivity.class));
                    return;
                }
            }

            startActivity(new Intent(this, GetFileActivity.class));
        }
    }

    /**
     * Same chain as onMenuSearch, ending in GetZipActivity.
     */
    public void onMenuGetZipfile(View view)
        {
        if (m_PermissionsHandler.verifyPermissionsInitStorage(m_statics.myActivity, m_statics.myContext))
        {
            boolean bSettingsOK = m_Utilities.SettingsAreOK(this, 1);

            if (!bSettingsOK)
            {
                // try loading settings from a file
                m_Utilities.loadSharedPreferencesFromFile(m_statics);

                bSettingsOK = m_Utilities.SettingsAreOK(this, 1);

                if (!bSettingsOK)
                {
                    startActivity(new Intent(this, SettingsActivity.class));
                    return;
                }
            }
            // Settings loaded from the file ask for the app password too
            {
                boolean bLoggedIn = m_Utilities.LoadPreference(this, "loggedin").equalsIgnoreCase("true");
                if (!bLoggedIn)
                {
                    startActivity(new Intent(this, PasswordActivity.class));
                    return;
                }
            }

            startActivity(new Intent(this, GetZipActivity.class));
        }
    }

    /**
     * Opens settings with no permission or login check, so settings stay reachable even while the
     * other items are blocked.
     */
    public void onMenuSettings(View view)
        {
            startActivity(new Intent(this, SettingsActivity.class));

        }

    /**
     * Asks for confirmation before logging off; Yes clears the login flag and closes the task, and
     * No only dismisses the dialog.
     */
    public void onMenuLogoff(View view)
        {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        try
        {
            builder.setTitle("Log off");
            builder.setMessage("Are you Sure?");
            // The dialog is not cancelable, so Back or a tap outside cannot dismiss it; only one
            // of the two buttons closes it.
            builder.setCancelable(false);
            builder.setPositiveButton
                    (
                            "Yes",
                            new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int id)
                                {
                                    // MainActivity.this is needed because, inside the listener,
                                    // plain this is the anonymous listener and not a context.
                                    m_Utilities.SavePreference(MainActivity.this, "loggedin", "false");

                                    dialog.cancel();

                                    m_statics.myActivity.finishAffinity();
                                }
                            }
                    );

            builder.setNegativeButton
                    (
                            "No",
                            new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int id)
                                {
                                    dialog.cancel();
                                }
                            }
                    );

            builder.show();
        } catch (Exception e)
        {
            Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * The terminal opens without the permission, settings or login checks used by the other tool
     * screens.
     */
    public void onMenuTerminal(View view)
        {
        startActivity(new Intent(this, TerminalActivity.class));
    }

    public void onMenuViewLog(View view)
        {
        // HomeFolder is assigned in onCreate, so this path depends on onCreate having run in this
        // process.
        String fn = StructActivityStatics.HomeFolder + StructFinals.LogFile;
        boolean bFileExists = m_Utilities.FileExists(fn);

        // The log viewer opens only when the file exists; otherwise a single-button dialog reports
        // the log as empty.
        if (bFileExists)
        {
            startActivity(new Intent(this, ViewLogActivity.class));
        }
        else
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            try
            {
                builder.setMessage("Log is empty");
                builder.setCancelable(false);
                builder.setPositiveButton
                        (
                                "Ok",
                                new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id)
                                    {
                                        dialog.cancel();
                                    }
                                }
                        );

                builder.show();
            } catch (Exception e)
            {
                Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }

    public void onMenuDeleteLog(View view)
        {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        try
        {
            builder.setTitle("Clear Log");
            builder.setMessage("Are you Sure?");
            builder.setCancelable(false);
            builder.setPositiveButton
                    (
                            "Yes",
                            new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int id)
                                {
                                    // The path is rebuilt when Yes is tapped, and a missing file
                                    // is simply skipped. The result of delete is not read, so the
                                    // dialog closes the same way whether or not removal worked.
                                    String fn = StructActivityStatics.HomeFolder + StructFinals.LogFile;
                                    boolean bFileExists = m_Utilities.FileExists(fn);
                                    if (bFileExists)
                                    {
                                        File f = new File(fn);
                                        f.delete();
                                    }

                                    dialog.cancel();
                                }
                            }
                    );

            builder.setNegativeButton
                    (
                            "No",
                            new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int id)
                                {
                                    dialog.cancel();
                                }
                            }
                    );

            builder.show();
        } catch (Exception e){
            Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    public void onMenuHelp(View view)
    {
        // The help text is a fixed header followed by the help_text string resource.
        m_Utilities.ShowDialog(this, "[ Minihost Retro v1.125 ]\n\nby Alex Sampleton\n\n" + getResources().getString(R.string.help_text));
    }

    public void onMenuAbout(View view)
    {
        // megabytesAvailable is called as a static method. %.0f then rounds the value to a whole
        // number in the default locale, so 1234.6 becomes "1235".
        float mb = Utilities.megabytesAvailable();

        String sMb = "(" + String.format("%.0f", mb) + " MB free on device)\n\n";

        m_Utilities.ShowDialog(this, "[ Minihost Retro v1.125 ]\n\nby Alex Sampleton\n\n" + sMb + getResources().getString(R.string.about_text));
    }

    /**
     * Same chain as onMenuSearch, ending in ShellCmdsActivity; disableGui also disables this item
     * while the lock holds.
     */
    public void onMenuShellCmds(View view)
    {
        if (m_PermissionsHandler.verifyPermissionsInitStorage(m_statics.myActivity, m_statics.myContext))
        {
            boolean bSettingsOK = m_Utilities.SettingsAreOK(this, 1);

            if (!bSettingsOK)
            {
                // try loading settings from a file
                m_Utilities.loadSharedPreferencesFromFile(m_statics);

                bSettingsOK = m_Utilities.SettingsAreOK(this, 1);

                if (!bSettingsOK)
                {
                    startActivity(new Intent(this, SettingsActivity.class));
                    return;
                }
            }
            // Settings loaded from the file ask for the app password too
            {
                boolean bLoggedIn = m_Utilities.LoadPreference(this, "loggedin").equalsIgnoreCase("true");
                if (!bLoggedIn)
                {
                    startActivity(new Intent(this, PasswordActivity.class));
                    return;
                }
            }

            startActivity(new Intent(this, ShellCmdsActivity.class));
        }
    }
}
