/*
 * A screen for picking one of four saved host configurations. Each pick loads that configuration's
 * host, port, user and decrypted password from shared preferences into m_statics. On Connect, a
 * worker thread opens an SSH connection, sends "exit", collects everything the host prints until
 * the stream ends, and passes the stripped text to the results screen through
 * StructActivityStatics. The worker changes the screen only by posting the disable, view-results
 * and enable runnables that LoadSettings installs in m_statics. onBackPressed refuses to leave
 * while the buttons are disabled.
 */
package com.obvilio.minihost;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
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

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

//----------------------------------------------------------------------------
public class TerminalActivity extends Activity
                                implements RadioGroup.OnCheckedChangeListener,
                                            View.OnClickListener {

    /**
     * Filled by onCreate and LoadSettings on the UI thread, and read by the worker thread started
     * in onConnect.
     */
    private StructStatics m_statics = new StructStatics();
    private Utilities m_Utilities = new Utilities();
    private RadioGroup m_RadioGroup;
    /**
     * Created while the activity is constructed on the UI thread, so runnables the worker posts to
     * it run on the UI thread.
     */
    private final Handler m_handler = new Handler();
    /**
     * Set by disableButtons and cleared by enableButtons; both run on the UI thread through the
     * handler.
     */
    private boolean m_bGuiLocked = false;
    /**
     * 1 to 4, matching RadioConfig1 to RadioConfig4; it selects the preference key prefix.
     */
    private int m_selectedConfig = 1;


    @Override
    public void onCreate( Bundle savedInstanceState ) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_terminal);
        AdView mAdView = (AdView) findViewById( R.id.adView );

        AdRequest adRequest;
        if ( StructFinals.EnableTestDevices ) {
            adRequest = new AdRequest.Builder().
                    addTestDevice(AdRequest.DEVICE_ID_EMULATOR).
                    addTestDevice("").
                    build();
        } else {
            adRequest = new AdRequest.Builder().build();
        }
        mAdView.loadAd(adRequest);

        m_RadioGroup = (RadioGroup) findViewById( R.id.RadioConfigs );

        // Set a listener for the check (click, tap) event
        m_RadioGroup.setOnCheckedChangeListener( this );

        // Maintain current radiobutton selection as a state variable
        RadioButton rbSelected = (RadioButton) findViewById( R.id.RadioConfig1 );
        // setSelected sets the view's selected state, not the group's checked button, so it fires
        // no onCheckedChanged; m_selectedConfig is set directly instead.
        rbSelected.setSelected(true);
        m_selectedConfig = 1;

        // Runs before myActivity and myContext are filled in, so LoadSettings reports a decryption
        // error with this activity passed directly.
        LoadSettings();

        m_statics.myActivity = TerminalActivity.this;
        m_statics.myContext = TerminalActivity.this.getBaseContext();
        m_statics.myClass = TerminalActivity.this.getClass();
        m_statics.Instructions = StructFinals.ZipGetStatus;

    }


    //------------------------------------------------------------------------
    @Override
    public void onBackPressed () {

        if ( ! m_bGuiLocked ) {
            this.finish();
            startActivity(new Intent(this, MainActivity.class));
        } else {
            Toast.makeText(this, "Please wait for shell command to complete", Toast.LENGTH_LONG).show();
        }
    }


    //------------------------------------------------------------------------
    private void enableButtons() {

        m_bGuiLocked = false;
        TerminalActivity.this.getWindow().clearFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );

        // Buttons
        Button btnConnect = (Button) findViewById( R.id.ButtonConnect );
        Button btnCancel = (Button) findViewById( R.id.ButtonCancel );

        // RadioButtons
        RadioButton radioCfg1 = (RadioButton) findViewById( R.id.RadioConfig1 );
        RadioButton radioCfg2 = (RadioButton) findViewById( R.id.RadioConfig2 );
        RadioButton radioCfg3 = (RadioButton) findViewById( R.id.RadioConfig3 );
        RadioButton radioCfg4 = (RadioButton) findViewById( R.id.RadioConfig4 );

        // EditText
        EditText editIdentifier = (EditText) findViewById( R.id.EditIdentifier );

        radioCfg1.setEnabled( true );
        radioCfg2.setEnabled( true );
        radioCfg3.setEnabled( true );
        radioCfg4.setEnabled( true );
        editIdentifier.setEnabled( true );
        btnCancel.setEnabled( true );
        btnConnect.setEnabled( true );
    }


    //-----------------------------------------------------------------------
    private void disableButtons() {

        m_bGuiLocked = true;
        // Keeps the screen on while a connection runs; enableButtons clears the flag.
        TerminalActivity.this.getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );

        // Buttons
        Button btnConnect = (Button) findViewById( R.id.ButtonConnect );
        Button btnCancel = (Button) findViewById( R.id.ButtonCancel );

        // RadioButtons
        RadioButton radioCfg1 = (RadioButton) findViewById( R.id.RadioConfig1 );
        RadioButton radioCfg2 = (RadioButton) findViewById( R.id.RadioConfig2 );
        RadioButton radioCfg3 = (RadioButton) findViewById( R.id.RadioConfig3 );
        RadioButton radioCfg4 = (RadioButton) findViewById( R.id.RadioConfig4 );

        // EditText
        EditText editIdentifier = (EditText) findViewById( R.id.EditIdentifier );

        radioCfg1.setEnabled( false );
        radioCfg2.setEnabled( false );
        radioCfg3.setEnabled( false );
        radioCfg4.setEnabled( false );
        editIdentifier.setEnabled( false );
        btnCancel.setEnabled( false );
        btnConnect.setEnabled( false );
    }


    @Override
    public void onClick(View v) {

    }


    //------------------------------------------------------------------------
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        // Remember which configuration is selected and load its settings
        switch ( checkedId ) {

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
        // Reloads on every change, so m_statics holds the checked configuration's host values and
        // password.
        LoadSettings();
    }


    //------------------------------------------------------------------------
    private String selectedRadioButtonPrefix() {

        // For example, configuration 3 gives "cfg3_", so its host name is read from the key
        // "cfg3_hostname".
        return "cfg"+ m_selectedConfig +"_";
    }



    //------------------------------------------------------------------------
    public void onConnect( View button ) {

        StructActivityStatics.viewResultsCallingActivity = this;

        // Network work runs off the UI thread. The handler first runs disable, then, once the
        // transcript is stored, view results and then enable, in that order on the UI thread.
        Thread terminalThread = new Thread( new Runnable() {
            @Override
            public void run() {

                m_statics.myHandler.post( m_statics.disableGuiRunnable );
                String transcript;
                try {
                    Connection connection = new SshConnection( m_statics, new Term( 80, 24 ) );
                    OutputStream out = connection.getOutputStream();
                    // Sending exit first lets the host end the shell, so the read loop below
                    // reaches end of stream instead of waiting for more output.
                    out.write( "exit\n".getBytes() );
                    out.flush();

                    // Read all that the host sends until it closes the session
                    ByteArrayOutputStream received = new ByteArrayOutputStream();
                    InputStream in = connection.getInputStream();
                    byte[] tmp = new byte[1024];
                    int bytesRead;
                    // read blocks until data arrives and returns -1 only at end of stream, which
                    // ends the loop.
                    while ( ( bytesRead = in.read( tmp ) ) >= 0 ) {
                        received.write( tmp, 0, bytesRead );
                    }
                    connection.close();
                    transcript = m_Utilities.stripCodes( received.toString() );
                } catch ( Exception e ) {
                    // Any failure gives the errorMessage text as the transcript, so the results
                    // screen still opens and the buttons are enabled again.
                    transcript = ShellCmds.errorMessage( m_statics, e );
                    m_Utilities.safeDisplayMessage( m_statics.myActivity, m_statics.myContext, StructFinals.IsErrorLog, transcript );
                }

                // Stored before the view-results runnable is posted, so that screen is opened only
                // after this run's text is in place.
                StructActivityStatics.viewResultsMsg = transcript;
                m_statics.myHandler.post( m_statics.viewResultsGuiRunnable );
                m_statics.myHandler.post( m_statics.enableGuiRunnable );
            }
        } );
        terminalThread.start();
    }


    //--------------------------------------------------------------------------------------------------------------------
    public void onCancel( View button ) {

        // Opens the main screen without finishing this one, unlike onBackPressed.
        this.startActivity( new Intent( this, MainActivity.class ) );
    }


    //------------------------------------------------------------------------
    private void LoadSettings() {

        SharedPreferences sharedPreferences = getSharedPreferences( "MINIHOST_SHARED_PREF", MODE_PRIVATE );
        String hostname;
        String hostport;
        String hostuser;
        String hostpass;

        EditText EditIdentifier = (EditText) findViewById( R.id.EditIdentifier );
        // The identifier, like every setting below, is stored per configuration under the "cfgN_"
        // prefix.
        String editIdentifier = sharedPreferences.getString( selectedRadioButtonPrefix() + "identifier", "" );
        EditIdentifier.setText( editIdentifier );

        //-----------------------------------------------------------------------------
        // Initialize statics
        //-----------------------------------------------------------------------------
        m_statics.myHandler = m_handler;
        // Installed here, and LoadSettings runs from onCreate, so the runnables are in m_statics
        // before Connect can be pressed.
        m_statics.enableGuiRunnable = enableButtonsRunnable;
        m_statics.disableGuiRunnable = disableButtonsRunnable;
        m_statics.viewResultsGuiRunnable = viewResultsGuiRunnable;

        // Published so other screens can read which configuration is selected.
        StructActivityStatics.selectedConfig = m_selectedConfig;

        hostname = sharedPreferences.getString( selectedRadioButtonPrefix() + "hostname", "" );
        m_statics.HostNameIp = hostname;

        hostport = sharedPreferences.getString( selectedRadioButtonPrefix() + "hostport", "" );
        m_statics.HostPort = hostport;

        hostuser = sharedPreferences.getString( selectedRadioButtonPrefix() + "hostuser", "" );
        m_statics.HostUser = hostuser;

        hostpass = sharedPreferences.getString( selectedRadioButtonPrefix() + "hostpass", "" );
        // Cleared first, so a configuration with no stored password, or one whose decryption
        // fails, never keeps the previous configuration's password.
        m_statics.HostPass = "";    // none, unless this configuration has one
        try {
            byte[] arrayPasswordKey = StructFinals.PasswordKey.getBytes();
            // The DES key is rebuilt from StructFinals.PasswordKey on every load and handed to
            // CryptString to decrypt the stored value.
            DESKeySpec keySpec = new DESKeySpec(arrayPasswordKey);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey key = keyFactory.generateSecret(keySpec);
            CryptString crypt = new CryptString(key);
            // An empty stored value means no password, so decryption is skipped.
            if (hostpass.length() > 0) {
                String unencryptedString = crypt.decryptBase64( hostpass );
                m_statics.HostPass = unencryptedString;
            }
        } catch (Exception e) {
            m_Utilities.safeDisplayMessage( this, getBaseContext(), StructFinals.IsErrorLogDialog, e.toString() );
        }
    }



    //------------------------------------------------------------------------
    final Runnable enableButtonsRunnable = new Runnable() {
        @Override
        public void run() {

            // Wrapped as a Runnable so the worker thread can post it to m_handler rather than
            // touch views itself.
            enableButtons();
        }
    };


    //------------------------------------------------------------------------
    public void viewResultsGui() {

        // Posted by the worker after it has stored viewResultsMsg.
        startActivity( new Intent( this, ViewResultsActivity.class ) );
    }


    //------------------------------------------------------------------------
    final Runnable viewResultsGuiRunnable = new Runnable() {
        @Override
        public void run() {

            viewResultsGui();
        }
    };


    //------------------------------------------------------------------------
    final Runnable disableButtonsRunnable = new Runnable() {
        @Override
        public void run() {

            // Posted by the worker as its first step, before connecting.
            disableButtons();
        }
    };


}
