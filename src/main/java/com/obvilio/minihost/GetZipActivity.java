/*
 * Screen for picking one of four saved host configurations and starting a zip-retrieval job on a
 * background thread. The checked radio button's number is stored under "selectedconfig" in the
 * shared preferences and picks the "cfgN_" key prefix. LoadSettings uses that prefix to copy the
 * configuration's identifier, server type, home path, host, port, user and decrypted password into
 * the shared StructStatics object. The same load gives that object the UI Handler and the
 * runnables that lock and unlock the controls, so worker threads can change the GUI from their own
 * thread. While the controls are locked, Back only shows a toast.
 */
package com.obvilio.minihost;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class GetZipActivity extends Activity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    /**
     * Shared state handed to each worker thread; LoadSettings refills it every time the
     * configuration changes.
     */
    private StructStatics m_statics = new StructStatics();
    private Utilities m_Utilities   = new Utilities();
    private RadioGroup m_RadioGroup;

    private final Handler m_handler = new Handler();
    /**
     * True from disableButtons until enableButtons; onBackPressed reads it to refuse leaving while
     * a job runs.
     */
    private boolean m_bGuiLocked = false;
    /**
     * Mirrors the checked radio button, 1 to 4; stays 1 until a stored choice is read.
     */
    private int m_selectedConfig = 1;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_getzip);

        // Google Ad
        AdView mAdView = (AdView) findViewById(R.id.adView);
        // The emulator is registered as a test device so ad requests from it are served as test
        // ads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("")
                .build();
        mAdView.loadAd(adRequest);

        // Hook up to all Radio buttons
        m_RadioGroup = (RadioGroup) findViewById(R.id.RadioConfigs);
        m_RadioGroup.setOnCheckedChangeListener(this);

        // The listener is attached first, so checking a button here can also fire
        // onCheckedChanged, which saves the choice and loads its settings.
        setSelectedConfig();

        // disable edit fields, etc until initialization
        EditText id = (EditText) findViewById(R.id.EditIdentifier);
        id.setFocusable(false);
        Button bn = (Button) findViewById(R.id.ButtonAbandon);
        // Abandon stays off until disableButtons enables it when a job starts.
        bn.setEnabled(false);

        LoadSettings();
        m_statics.myActivity = this;
        m_statics.myContext = getBaseContext();
        m_statics.myClass = getClass();
        // Instructions tags the shared state with StructFinals.ZipGetStatus for the worker threads
        // to read.
        m_statics.Instructions = StructFinals.ZipGetStatus;

        // verify not just resumed from app restore...
        boolean bLoggedIn = m_Utilities.LoadPreference(this, "loggedin").equalsIgnoreCase("true");

        // A false or absent "loggedin" preference sends the user to PasswordActivity, even after
        // the app is restored straight into this screen.
        if (!bLoggedIn) {
            // the activity was interrupted suddenly, start from the password activity
            startActivity(new Intent(this, PasswordActivity.class));
        }
    }

    /**
     * Reads "selectedconfig" (default "1") and checks the matching button. A value outside 1 to 4
     * leaves the group unchanged, and a non-numeric value makes parseInt throw
     * NumberFormatException.
     */
    private void setSelectedConfig() {

        // get currently selected configuration
        SharedPreferences myPrefs = getSharedPreferences("MINIHOST_SHARED_PREF", MODE_PRIVATE);
        String selectedconfig = myPrefs.getString("selectedconfig", "1");

        m_selectedConfig = Integer.parseInt(selectedconfig);
        // set radio button group
        switch (m_selectedConfig) {
            case 3:
                RadioButton radioButton3 = (RadioButton) findViewById(R.id.RadioConfig3);
                radioButton3.setChecked(true);
                break;
            case 2:
                RadioButton radioButton2 = (RadioButton) findViewById(R.id.RadioConfig2);
                radioButton2.setChecked(true);
                break;
            case 4:
                RadioButton radioButton4 = (RadioButton) findViewById(R.id.RadioConfig4);
                radioButton4.setChecked(true);
                break;
            case 1:
                RadioButton radioButton1 = (RadioButton) findViewById(R.id.RadioConfig1);
                radioButton1.setChecked(true);
                break;
        }

    }

    @Override
    public void onBackPressed() {

        if (!m_bGuiLocked) {
            finish();
            // Finishes first so this screen is not left on the back stack under MainActivity.
            startActivity(new Intent(this, MainActivity.class));
        } else {
            Toast.makeText(this, "Please wait for shell command to complete", Toast.LENGTH_LONG).show();
        }

    }

    /* Shows a toast from other thread context using a handler */
    final Runnable toastMsgGuiRunnable = new Runnable() {
        @Override
        public void run() {
            // Workers post this to the handler because a Toast must be shown on the UI thread.
            toastMsgGui();
        }
    };
    public void toastMsgGui() {
        // Shows whatever text StructActivityStatics.toastMsg holds when the runnable runs, not
        // when it was posted.
        Toast.makeText(this, StructActivityStatics.toastMsg, Toast.LENGTH_LONG).show();
    }

    // warn monitoring threads to abandon NOW
    public void onAbandon(View button) {
        // Static flag that the shell-command monitoring threads read. The controls are unlocked at
        // once, without waiting for any thread to stop.
        ShellCmds.m_bAbandoned = true;
        enableButtons();
    }

    /* Enables buttons from other thread context using a handler */
    final Runnable enableButtonsRunnable = new Runnable() {
        @Override
        public void run() {
            enableButtons();
        }
    };
    /**
     * Reverses disableButtons control by control: every input is enabled again and Abandon is
     * disabled.
     */
    private void enableButtons() {

        m_bGuiLocked = false;
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Button btnGetZip = (Button) findViewById(R.id.ButtonGetZip);
        Button btnCancel = (Button) findViewById(R.id.ButtonCancel);

        RadioButton radioCfg1 = (RadioButton) findViewById(R.id.RadioConfig1);
        RadioButton radioCfg2 = (RadioButton) findViewById(R.id.RadioConfig2);
        RadioButton radioCfg3 = (RadioButton) findViewById(R.id.RadioConfig3);
        RadioButton radioCfg4 = (RadioButton) findViewById(R.id.RadioConfig4);
        EditText editIdentifier = (EditText) findViewById(R.id.EditIdentifier);

        radioCfg1.setEnabled(true);
        radioCfg2.setEnabled(true);
        radioCfg3.setEnabled(true);
        radioCfg4.setEnabled(true);
        // The identifier field was made non-focusable in onCreate; enabling it here does not make
        // it focusable again.
        editIdentifier.setEnabled(true);
        btnCancel.setEnabled(true);
        btnGetZip.setEnabled(true);

        Button bn = (Button) findViewById(R.id.ButtonAbandon);
        bn.setEnabled(false);

    }

    /* Disables buttons from other thread context using a handler */
    final Runnable disableButtonsRunnable = new Runnable() {
        @Override
        public void run() {
            disableButtons();
        }
    };
    private void disableButtons() {

        m_bGuiLocked = true;
        // Keeps the screen on while a job runs and stops the device from sleeping; enableButtons
        // clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Button btnGetZip = (Button) findViewById(R.id.ButtonGetZip);
        Button btnCancel = (Button) findViewById(R.id.ButtonCancel);

        RadioButton radioCfg1 = (RadioButton) findViewById(R.id.RadioConfig1);
        RadioButton radioCfg2 = (RadioButton) findViewById(R.id.RadioConfig2);
        RadioButton radioCfg3 = (RadioButton) findViewById(R.id.RadioConfig3);
        RadioButton radioCfg4 = (RadioButton) findViewById(R.id.RadioConfig4);

        EditText editIdentifier = (EditText) findViewById(R.id.EditIdentifier);

        radioCfg1.setEnabled(false);
        radioCfg2.setEnabled(false);
        radioCfg3.setEnabled(false);
        radioCfg4.setEnabled(false);
        editIdentifier.setEnabled(false);
        btnCancel.setEnabled(false);
        btnGetZip.setEnabled(false);

        Button bn = (Button) findViewById(R.id.ButtonAbandon);
        // During a job, Abandon is the only enabled control.
        bn.setEnabled(true);

    }

    // Lifecycle management - rotate, etc
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Does nothing; the button actions live in onGetZip, onCancel and onAbandon.
     */
    @Override
    public void onClick(View v) {
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        // Check which radio button was clicked
        switch (checkedId) {
            case R.id.RadioConfig1:
                m_selectedConfig = 1;
                break;
            case R.id.RadioConfig2:
                m_selectedConfig = 2;
                break;
            case R.id.RadioConfig3:
                m_selectedConfig = 3;
                break;
            case R.id.RadioConfig4:
                m_selectedConfig = 4;
                break;
        }

        // Saving makes setSelectedConfig restore this choice in the next onCreate. LoadSettings
        // itself reads m_selectedConfig, not the stored value.
        SavePreference("selectedconfig", Integer.toString(m_selectedConfig));
        LoadSettings();

    }

    // Based on user radio button selection, returns "cfg1_", "cfg2_", etc
    private String selectedRadioButtonPrefix()  {
        // With m_selectedConfig 3 this gives "cfg3_", so keys such as "cfg3_hostname" are read.
        String cfg = "cfg" + m_selectedConfig + "_" ;
        return cfg;
    }

    private void SavePreference(String key, String value)
    {
        SharedPreferences sharedPreferences = getSharedPreferences("MINIHOST_SHARED_PREF", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString(key, value);
        // commit writes synchronously, so the value is stored before the method returns.
        editor.commit();
    }

    public void onGetZip(View button) {

        // Each tap starts a new thread running GetZip over the same m_statics; this method does
        // not lock the controls itself.
        GetZip getzip  = new GetZip(m_statics);
        Thread desktopClientThread = new Thread(getzip);
        desktopClientThread.start();

    }

    public void onCancel(View button) {
        // Unlike onBackPressed, this does not finish the activity or check m_bGuiLocked.
        startActivity(new Intent(this, MainActivity.class));
    }

    private void LoadSettings() {

        SharedPreferences myPrefs = getSharedPreferences("MINIHOST_SHARED_PREF", MODE_PRIVATE);
        EditText EditIdentifier = (EditText) findViewById(R.id.EditIdentifier);

        // Keys missing for the selected configuration fall back to "".
        String editIdentifier = myPrefs.getString(selectedRadioButtonPrefix() + "identifier", "");
        EditIdentifier.setText(editIdentifier);

        // hand the handler and GUI runnables to the worker threads
        m_statics.myHandler = m_handler;
        m_statics.enableGuiRunnable = enableButtonsRunnable;
        m_statics.disableGuiRunnable = disableButtonsRunnable;
        StructActivityStatics.toastMsgGuiRunnable = toastMsgGuiRunnable;

        m_statics.selectedSSHServer = myPrefs.getString(selectedRadioButtonPrefix() + "sshserver", "");

        m_statics.HomePath = myPrefs.getString(selectedRadioButtonPrefix() + "homepath", "");

        // Static copy of the choice for code that has no StructStatics reference.
        StructActivityStatics.selectedConfig = m_selectedConfig;

        String hostname = myPrefs.getString(selectedRadioButtonPrefix() + "hostname", "");
        m_statics.HostNameIp = hostname;
        String hostport = myPrefs.getString(selectedRadioButtonPrefix() + "hostport", "");
        m_statics.HostPort = hostport;
        String hostuser = myPrefs.getString(selectedRadioButtonPrefix() + "hostuser", "");
        m_statics.HostUser = hostuser;

        String hostpass = myPrefs.getString(selectedRadioButtonPrefix() + "hostpass", "");
        // Cleared first so that, if decryption fails or no password is stored, the previous
        // configuration's password is not kept.
        m_statics.HostPass = "";    // none, unless this configuration has one

        try {

            // DESKeySpec uses the first 8 bytes of the key string in the platform charset and
            // throws InvalidKeyException if there are fewer than 8.
            DESKeySpec key = new DESKeySpec(StructFinals.PasswordKey.getBytes());
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            CryptString crypt = new CryptString(keyFactory.generateSecret(key));

            // An empty stored password skips decryption, and HostPass stays "".
            if (hostpass.length() > 0) {
                String unencryptedString = crypt.decryptBase64(hostpass);
                m_statics.HostPass = unencryptedString;
            }

        } catch (Exception e) {
            // Any key or decryption exception is shown through safeDisplayMessage; HostPass stays
            // "".
            m_Utilities.safeDisplayMessage(this, getBaseContext(), StructFinals.IsErrorLogDialog, e.toString());
        }

    }

}
