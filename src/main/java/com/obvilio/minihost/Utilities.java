package com.obvilio.minihost;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

//----------------------------------------------------------------------------
public class Utilities {

    private static final String SharedPrefName = "MINIHOST_SHARED_PREF";

    // What a terminal sends besides text: control sequences (colours, cursor, modes), operating
    // system commands (the window title), character set selections and the short escapes.
    private static final Pattern EscapeCodes = Pattern.compile(
            "\u001B\\[[0-?]*[ -/]*[@-~]"
            + "|\u001B\\][^\u0007\u001B]*(\u0007|\u001B\\\\)"
            + "|\u001B[()][0-9A-Za-z]"
            + "|\u001B[=>78]");


    //------------------------------------------------------------------------
    // Callable from any thread. kind is one of StructFinals' codes: IsErrorLog .. IsNotErrorLogDialog
    // go into the log, the *Toast kinds show as a toast and the *Dialog kinds in a dialog.
    public void safeDisplayMessage(final Activity activity, Context context, int kind, final String msg) {

        if (kind >= StructFinals.IsErrorLog && kind <= StructFinals.IsNotErrorLogDialog) {
            appendToLog(kind <= StructFinals.IsErrorLogDialog, msg);
        }

        switch (kind) {
            case StructFinals.IsErrorLogToast:
            case StructFinals.IsNotErrorLogToast:
            case StructFinals.IsNotErrorToast:
                StructActivityStatics.toastMsg = msg;
                activity.runOnUiThread(StructActivityStatics.toastMsgGuiRunnable);
                break;
            case StructFinals.IsErrorLogDialog:
            case StructFinals.IsNotErrorLogDialog:
            case StructFinals.IsNotErrorDialog:
                activity.runOnUiThread(new Runnable() {
                    public void run() { ShowDialog(activity, msg); }
                });
                break;
            default:
                break;
        }
    }


    //------------------------------------------------------------------------
    private static synchronized void appendToLog(boolean bError, String msg) {

        String stamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        try (FileWriter log = new FileWriter(StructActivityStatics.HomeFolder + StructFinals.LogFile, true)) {
            log.write(stamp + (bError ? " [error] " : " [info] ") + msg + "\n");
        } catch (IOException e) {
            Log.w("Minihost", "Log not written: " + e);
        }
    }


    //------------------------------------------------------------------------
    public void ShowDialog(Context context, String msg) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(msg);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.show();
    }


    //------------------------------------------------------------------------
    public void SavePreference(Context context, String key, String value) {

        SharedPreferences.Editor editor = context.getSharedPreferences(SharedPrefName, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.commit();
    }


    //------------------------------------------------------------------------
    public String LoadPreference(Context context, String key) {

        return context.getSharedPreferences(SharedPrefName, Context.MODE_PRIVATE).getString(key, "");
    }


    //------------------------------------------------------------------------
    // Copies the selected configuration's host settings into the statics.
    public void LoadPreferences(StructStatics statics) {

        SharedPreferences settings = statics.myContext.getSharedPreferences(SharedPrefName, Context.MODE_PRIVATE);
        String prefix = "cfg" + settings.getString("selectedconfig", "1") + "_";

        statics.HostNameIp = settings.getString(prefix + "hostname", "");
        statics.HostPort = settings.getString(prefix + "hostport", "");
        statics.HostUser = settings.getString(prefix + "hostuser", "");
        statics.HomePath = settings.getString(prefix + "homepath", "");
        statics.selectedSSHServer = settings.getString(prefix + "sshserver", "");

        String hostpass = settings.getString(prefix + "hostpass", "");
        try {
            DESKeySpec key = new DESKeySpec(StructFinals.PasswordKey.getBytes());
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            CryptString crypt = new CryptString(keyFactory.generateSecret(key));
            if (hostpass.length() > 0) {
                statics.HostPass = crypt.decryptBase64(hostpass);
            }
        } catch (Exception e) {
            safeDisplayMessage(statics.myActivity, statics.myContext, StructFinals.IsErrorLog, e.toString());
        }
    }


    //------------------------------------------------------------------------
    // True when configuration n and the app password are complete enough to connect.
    public boolean SettingsAreOK(Context context, int n) {

        SharedPreferences settings = context.getSharedPreferences(SharedPrefName, Context.MODE_PRIVATE);
        String prefix = "cfg" + n + "_";
        String[] keys = { prefix + "hostname", prefix + "hostport", prefix + "hostuser",
                          prefix + "hostpass", prefix + "homepath", "app_pass" };

        for (String key : keys) {
            if (settings.getString(key, "").length() == 0) {
                return false;
            }
        }
        return true;
    }


    //------------------------------------------------------------------------
    // Writes all the preferences, passwords still encrypted, to the settings file.
    public void saveSharedPreferencesToFile(Context context) {

        Properties settings = new Properties();
        for (Map.Entry<String, ?> entry : context.getSharedPreferences(SharedPrefName, Context.MODE_PRIVATE).getAll().entrySet()) {
            settings.setProperty(entry.getKey(), String.valueOf(entry.getValue()));
        }

        try (OutputStream out = new FileOutputStream(StructActivityStatics.HomeFolder + StructFinals.SettingsFile)) {
            settings.store(out, "Minihost settings");
        } catch (IOException e) {
            safeDisplayMessage(null, context, StructFinals.IsErrorLog, e.toString());
        }
    }


    //------------------------------------------------------------------------
    // Reads the settings file back into the preferences; without the file nothing changes.
    public void loadSharedPreferencesFromFile(StructStatics statics) {

        File file = new File(StructActivityStatics.HomeFolder + StructFinals.SettingsFile);
        if (!file.exists()) {
            return;
        }

        Properties settings = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            settings.load(in);
        } catch (IOException e) {
            safeDisplayMessage(statics.myActivity, statics.myContext, StructFinals.IsErrorLog, e.toString());
            return;
        }

        SharedPreferences.Editor editor = statics.myContext.getSharedPreferences(SharedPrefName, Context.MODE_PRIVATE).edit();
        for (String key : settings.stringPropertyNames()) {
            // Being logged in is no setting: the password is asked for as before.
            if (!key.equals("loggedin")) {
                editor.putString(key, settings.getProperty(key));
            }
        }
        editor.commit();
    }


    //------------------------------------------------------------------------
    // Makes the app's folder on external storage and puts zipfiles.bat there, which Initialize
    // sends to a Bitvise host.
    public void initStorage(Activity activity, Context context, String appName) {

        File homeFolder = new File(StructActivityStatics.HomeFolder);
        if (!homeFolder.isDirectory() && !homeFolder.mkdirs()) {
            safeDisplayMessage(activity, context, StructFinals.IsNotErrorDialog,
                    "Unable to create the " + appName + " folder " + StructActivityStatics.HomeFolder);
            return;
        }

        try (InputStream in = context.getAssets().open("zipfiles.bat");
             OutputStream out = new FileOutputStream(StructActivityStatics.HomeFolder + "zipfiles.bat")) {
            byte[] tmp = new byte[1024];
            int bytesRead;
            while ((bytesRead = in.read(tmp)) > 0) {
                out.write(tmp, 0, bytesRead);
            }
        } catch (IOException e) {
            safeDisplayMessage(activity, context, StructFinals.IsErrorLog, e.toString());
        }
    }


    //------------------------------------------------------------------------
    public boolean FileExists(String fn) {

        return new File(fn).exists();
    }


    //------------------------------------------------------------------------
    public static float megabytesAvailable() {

        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stat.getAvailableBytes() / (1024f * 1024f);
    }


    //------------------------------------------------------------------------
    // Drops what an SSH pty sends besides the text: escape sequences and carriage returns.
    public String stripCodes(String text) {

        return EscapeCodes.matcher(text).replaceAll("").replace("\r", "");
    }
}
