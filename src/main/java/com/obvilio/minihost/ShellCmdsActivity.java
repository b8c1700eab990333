/*
 * Lets the user pick one of four stored configurations with a radio group and edit seven shell
 * commands for it. Each command is sent to the host on its own background thread through
 * SendShellCmd. Every setting lives in the "MINIHOST_SHARED_PREF" preferences under a "cfgN_" key
 * prefix, and LoadSettings copies the chosen configuration into the shared m_statics object,
 * decrypting the stored passwords on the way. The handler and the GUI runnables are stored in
 * m_statics and StructActivityStatics, so they can be reached from outside this class to lock or
 * unlock the controls, show a toast or open the results screen. In onCreate, m_sharedPreferences
 * must be set before setSelectedConfig and LoadSettings run, because both read from it.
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
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class ShellCmdsActivity extends Activity implements
	RadioGroup.OnCheckedChangeListener,
	View.OnClickListener
	{
	
	/**
	 * Holds the host, credentials, command text and GUI callbacks for a send. Each send thread
	 * receives this same instance.
	 */
	private StructStatics m_statics = new StructStatics();
	private Utilities m_Utilities = new Utilities();
	private RadioGroup m_RadioGroup;
	private final Handler m_handler = new Handler();
	/**
	 * True while a command is being sent. disableGui sets it and enableGui clears it, and
	 * onBackPressed refuses to leave while it is set.
	 */
	private boolean m_bGuiLocked = false;
	/**
	 * Number of the active configuration, normally 1 to 4 to match the radio buttons. It forms the
	 * "cfgN_" preference prefix, so a value of 2 reads and writes keys such as "cfg2_hostname".
	 */
	private int m_selectedConfig = 1;
	private SharedPreferences m_sharedPreferences;
	/**
	 * The seven m_shellcmdN fields mirror the text of EditCmd1 to EditCmd7. They are filled on
	 * load and refreshed from the fields on save or send.
	 */
	private String m_shellcmd1;
	private String m_shellcmd2;
	private String m_shellcmd3;
	private String m_shellcmd4;
	private String m_shellcmd5;
	private String m_shellcmd6;
	private String m_shellcmd7;
	private String m_selectedSSHServer;
	private String m_hintShellCmds = "";

	@Override
	public void onCreate(Bundle savedInstanceState)
		{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shellcmds);

		// ask for ads
		AdView adView = (AdView)this.findViewById(R.id.adView);
		// Registers the emulator as a test device, so ads requested while running there are served
		// as test ads.
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice("")
				.build();
		adView.loadAd(adRequest);

		// wire up radio group
		m_RadioGroup = (RadioGroup)findViewById(R.id.RadioConfigs);
		// The listener is registered before setSelectedConfig runs. If checking the stored button
		// changes the selection, onCheckedChanged fires and saves and loads that configuration a
		// second time.
		m_RadioGroup.setOnCheckedChangeListener(this);

		// focus control
		EditText id = (EditText)findViewById(R.id.EditIdentifier);
		// The identifier field starts out non-focusable, and Abandon starts disabled because no
		// command is running yet. This matches the state enableGui leaves.
		id.setFocusable(false);
		Button bn = (Button)findViewById(R.id.ButtonAbandon);
		bn.setEnabled(false);

		// initialize statics
		m_statics.myActivity = this;
		m_statics.myContext = this.getBaseContext();
		m_statics.myClass = this.getClass();

		// preferences
		m_sharedPreferences = getSharedPreferences("MINIHOST_SHARED_PREF", MODE_PRIVATE);
		// Must follow the line above, since it reads "selectedconfig" from m_sharedPreferences.
		// LoadSettings then fills m_statics and the fields for that configuration.
		setSelectedConfig();
		LoadSettings();

		// Publishes the handler and runnables through m_statics so the sending side can reach the
		// UI thread. Instructions marks the request as a shell-command operation.
		m_statics.myHandler = m_handler;
		m_statics.enableGuiRunnable = enableGuiRunnable;
		m_statics.disableGuiRunnable = disableGuiRunnable;
		m_statics.viewResultsGuiRunnable = viewResultsGuiRunnable;
		m_statics.Instructions = StructFinals.ShellCmd;

		// These static fields point at this activity and its toast runnable. Each new instance of
		// the activity overwrites them.
		StructActivityStatics.toastMsgGuiRunnable = toastMsgGuiRunnable;
		StructActivityStatics.viewResultsCallingActivity = this;
		
		// force login
		boolean bLoggedIn = m_Utilities.LoadPreference(this, "loggedin").equalsIgnoreCase("true");
		
		// Any stored "loggedin" value other than "true", in any letter case, opens
		// PasswordActivity on top of this one. This activity is left underneath rather than
		// finished.
		if (!bLoggedIn)
			{
			Intent passwordActivityIntent = new Intent(this, PasswordActivity.class);
			startActivity(passwordActivityIntent);
			}
		}
	
	public void toastMsgGui()
		{
		// Reads StructActivityStatics.toastMsg at the moment it runs. The message must therefore
		// be stored there before the runnable is posted.
		Toast.makeText(this, StructActivityStatics.toastMsg, Toast.LENGTH_LONG).show();
		}
	
	final Runnable toastMsgGuiRunnable = new Runnable()
		{
		public void run()
			{
			toastMsgGui();
			}
		};
	
	public void viewResultsGui()
		{
		Intent viewResultsIntent = new Intent(
				this, ViewResultsActivity.class);
		startActivity(viewResultsIntent);
		}
	
	final Runnable viewResultsGuiRunnable = new Runnable()
		{
		public void run()
			{
			viewResultsGui();
			}
		};
	
	private void setSelectedConfig()
		{
		// A missing key defaults to "1". Integer.parseInt throws NumberFormatException on a stored
		// value that is not a whole number.
		String selectedConfig = m_sharedPreferences.getString("selectedconfig", "1");
		m_selectedConfig = Integer.parseInt(selectedConfig);
		
		// Values outside 1 to 4 check no button, but m_selectedConfig keeps the stored number, so
		// a stored "7" still loads keys under "cfg7_".
		switch (m_selectedConfig)
			{
			case 1:
			    final RadioButton radioButton1 = (RadioButton)findViewById(R.id.RadioConfig1);
				radioButton1.setChecked(true);
				break;
			case 2:
			    final RadioButton radioButton2 = (RadioButton)findViewById(R.id.RadioConfig2);
				radioButton2.setChecked(true);
				break;
			case 3:
			    final RadioButton radioButton3 = (RadioButton)findViewById(R.id.RadioConfig3);
				radioButton3.setChecked(true);
				break;
			case 4:
			    final RadioButton radioButton4 = (RadioButton)findViewById(R.id.RadioConfig4);
				radioButton4.setChecked(true);
				break;
			default:
				break;
			}
		}

	public void onCheckedChanged(RadioGroup group, int checkedId)
		{
		// Maps the checked button to its configuration number. An unknown id leaves
		// m_selectedConfig unchanged, yet the save and reload below still run.
		switch(checkedId)
	        {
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
			default:
				break;
	        }
		
		// The choice is stored first and then LoadSettings runs, so the fields and m_statics
		// switch to the new configuration's host and commands at once.
		SavePreference("selectedconfig", Integer.toString(m_selectedConfig));
		LoadSettings();
		}

	@Override
	public void onClick(View v)
		{
		}
	
	@Override
	public void onBackPressed()
		{
		// While a command is running, the user stays on this screen and sees a toast instead.
		// Otherwise the activity finishes and MainActivity is started.
		if (!m_bGuiLocked)
			{
			this.finish();
			Intent mainActivityIntent;
			mainActivityIntent = new Intent(this, MainActivity.class);
			startActivity(mainActivityIntent);
			}
		else
			{
			Toast.makeText(this, "Please wait for shell command to complete",
	                Toast.LENGTH_LONG).show();
			}
		}
	
	private void enableGui()
		{
		// Clears the lock that onBackPressed checks and lets the screen turn off again. disableGui
		// kept it on for the duration of the command.
		m_bGuiLocked = false;
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		RadioButton radioCfg1 = (RadioButton)findViewById(R.id.RadioConfig1);
		RadioButton radioCfg2 = (RadioButton)findViewById(R.id.RadioConfig2);
		RadioButton radioCfg3 = (RadioButton)findViewById(R.id.RadioConfig3);
		RadioButton radioCfg4 = (RadioButton)findViewById(R.id.RadioConfig4);
		EditText editIdentifier = (EditText)findViewById(R.id.EditIdentifier);
		Button btnCmd1 = (Button)findViewById(R.id.ButtonCmd1);
		Button btnCmd2 = (Button)findViewById(R.id.ButtonCmd2);
		Button btnCmd3 = (Button)findViewById(R.id.ButtonCmd3);
		Button btnCmd4 = (Button)findViewById(R.id.ButtonCmd4);
		Button btnCmd5 = (Button)findViewById(R.id.ButtonCmd5);
		Button btnCmd6 = (Button)findViewById(R.id.ButtonCmd6);
		Button btnCmd7 = (Button)findViewById(R.id.ButtonCmd7);
		Button btnSave = (Button)findViewById(R.id.ButtonSave);
		Button btnCancel = (Button)findViewById(R.id.ButtonCancel);
		EditText editCmd1 = (EditText)findViewById(R.id.EditCmd1);
		EditText editCmd2 = (EditText)findViewById(R.id.EditCmd2);
		EditText editCmd3 = (EditText)findViewById(R.id.EditCmd3);
		EditText editCmd4 = (EditText)findViewById(R.id.EditCmd4);
		EditText editCmd5 = (EditText)findViewById(R.id.EditCmd5);
		EditText editCmd6 = (EditText)findViewById(R.id.EditCmd6);
		EditText editCmd7 = (EditText)findViewById(R.id.EditCmd7);
		
		radioCfg1.setEnabled(true);
		radioCfg2.setEnabled(true);
		radioCfg3.setEnabled(true);
		radioCfg4.setEnabled(true);
		editIdentifier.setEnabled(true);
		btnCmd1.setEnabled(true);
		btnCmd2.setEnabled(true);
		btnCmd3.setEnabled(true);
		btnCmd4.setEnabled(true);
		btnCmd5.setEnabled(true);
		btnCmd6.setEnabled(true);
		btnCmd7.setEnabled(true);
		btnSave.setEnabled(true);
		btnCancel.setEnabled(true);
		editCmd1.setEnabled(true);
		editCmd2.setEnabled(true);
		editCmd3.setEnabled(true);
		editCmd4.setEnabled(true);
		editCmd5.setEnabled(true);
		editCmd6.setEnabled(true);
		editCmd7.setEnabled(true);
		
		// Abandon is the only control with the opposite state: it is disabled here and enabled by
		// disableGui, so it can be pressed only while a command runs.
		Button bn = (Button)findViewById(R.id.ButtonAbandon);
		bn.setEnabled(false);
		}
	
	final Runnable enableGuiRunnable = new Runnable()
		{
		public void run()
			{
			enableGui();
			}
		};
	
	private void disableGui()
		{
		// Setting the lock before touching any control means a back press is refused for as long
		// as the controls are disabled.
		m_bGuiLocked = true;
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		RadioButton radioCfg1 = (RadioButton)findViewById(R.id.RadioConfig1);
		RadioButton radioCfg2 = (RadioButton)findViewById(R.id.RadioConfig2);
		RadioButton radioCfg3 = (RadioButton)findViewById(R.id.RadioConfig3);
		RadioButton radioCfg4 = (RadioButton)findViewById(R.id.RadioConfig4);
		EditText editIdentifier = (EditText)findViewById(R.id.EditIdentifier);
		Button btnCmd1 = (Button)findViewById(R.id.ButtonCmd1);
		Button btnCmd2 = (Button)findViewById(R.id.ButtonCmd2);
		Button btnCmd3 = (Button)findViewById(R.id.ButtonCmd3);
		Button btnCmd4 = (Button)findViewById(R.id.ButtonCmd4);
		Button btnCmd5 = (Button)findViewById(R.id.ButtonCmd5);
		Button btnCmd6 = (Button)findViewById(R.id.ButtonCmd6);
		Button btnCmd7 = (Button)findViewById(R.id.ButtonCmd7);
		Button btnSave = (Button)findViewById(R.id.ButtonSave);
		Button btnCancel = (Button)findViewById(R.id.ButtonCancel);
		EditText editCmd1 = (EditText)findViewById(R.id.EditCmd1);
		EditText editCmd2 = (EditText)findViewById(R.id.EditCmd2);
		EditText editCmd3 = (EditText)findViewById(R.id.EditCmd3);
		EditText editCmd4 = (EditText)findViewById(R.id.EditCmd4);
		EditText editCmd5 = (EditText)findViewById(R.id.EditCmd5);
		EditText editCmd6 = (EditText)findViewById(R.id.EditCmd6);
		EditText editCmd7 = (EditText)findViewById(R.id.EditCmd7);
		
		radioCfg1.setEnabled(false);
		radioCfg2.setEnabled(false);
		radioCfg3.setEnabled(false);
		radioCfg4.setEnabled(false);
		editIdentifier.setEnabled(false);
		btnCmd1.setEnabled(false);
		btnCmd2.setEnabled(false);
		btnCmd3.setEnabled(false);
		btnCmd4.setEnabled(false);
		btnCmd5.setEnabled(false);
		btnCmd6.setEnabled(false);
		btnCmd7.setEnabled(false);
		btnSave.setEnabled(false);
		btnCancel.setEnabled(false);
		editCmd1.setEnabled(false);
		editCmd2.setEnabled(false);
		editCmd3.setEnabled(false);
		editCmd4.setEnabled(false);
		editCmd5.setEnabled(false);
		editCmd6.setEnabled(false);
		editCmd7.setEnabled(false);

		
		Button bn = (Button)findViewById(R.id.ButtonAbandon);
		bn.setEnabled(true);
		}
	
	final Runnable disableGuiRunnable = new Runnable()
		{
		public void run()
			{
			disableGui();
			}
		};

	private void SavePreference(String key, String value)
		{
		// Opens the same "MINIHOST_SHARED_PREF" file as m_sharedPreferences. commit writes the
		// value synchronously before returning.
		SharedPreferences settings = getSharedPreferences("MINIHOST_SHARED_PREF", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, value);
		editor.commit();
		}
	
	private void PreLoadHints()
		{
		// hint shell commands
		String selectedSSHServer = m_sharedPreferences.getString(selectedRadioButtonPrefix() + "sshserver", "");
		String hintShellCmds;
		
		switch (selectedSSHServer)
			{
			case "SSHLinux":

				hintShellCmds = getResources().getString(R.string.hint_shellcmds);
				TextView EditCmd1 = (TextView)findViewById(R.id.EditCmd1);
				EditCmd1.setHint(hintShellCmds);
				TextView EditCmd2 = (TextView)findViewById(R.id.EditCmd2);
				EditCmd2.setHint(hintShellCmds);
				TextView EditCmd3 = (TextView)findViewById(R.id.EditCmd3);
				EditCmd3.setHint(hintShellCmds);
				TextView EditCmd4 = (TextView)findViewById(R.id.EditCmd4);
				EditCmd4.setHint(hintShellCmds);
				TextView EditCmd5 = (TextView)findViewById(R.id.EditCmd5);
				EditCmd5.setHint(hintShellCmds);
				TextView EditCmd6 = (TextView)findViewById(R.id.EditCmd6);
				EditCmd6.setHint(hintShellCmds);
				TextView EditCmd7 = (TextView)findViewById(R.id.EditCmd7);
				EditCmd7.setHint(hintShellCmds);
				break;
				
			case "SSHBitvise":
				hintShellCmds = getResources().getString(R.string.hint_bitvise_shellcmds);
				TextView EditBitviseCmd1 = (TextView)findViewById(R.id.EditCmd1);
				EditBitviseCmd1.setHint(hintShellCmds);
				TextView EditBitviseCmd2 = (TextView)findViewById(R.id.EditCmd2);
				EditBitviseCmd2.setHint(hintShellCmds);
				TextView EditBitviseCmd3 = (TextView)findViewById(R.id.EditCmd3);
				EditBitviseCmd3.setHint(hintShellCmds);
				TextView EditBitviseCmd4 = (TextView)findViewById(R.id.EditCmd4);
				EditBitviseCmd4.setHint(hintShellCmds);
				TextView EditBitviseCmd5 = (TextView)findViewById(R.id.EditCmd5);
				EditBitviseCmd5.setHint(hintShellCmds);
				TextView EditBitviseCmd6 = (TextView)findViewById(R.id.EditCmd6);
				EditBitviseCmd6.setHint(hintShellCmds);
				TextView EditBitviseCmd7 = (TextView)findViewById(R.id.EditCmd7);
				EditBitviseCmd7.setHint(hintShellCmds);
				break;
				
			case "SSHCygwin":
				hintShellCmds = getResources().getString(R.string.hint_cygwin_shellcmds);
				TextView EditCygwinCmd1 = (TextView)findViewById(R.id.EditCmd1);
				EditCygwinCmd1.setHint(hintShellCmds);
				TextView EditCygwinCmd2 = (TextView)findViewById(R.id.EditCmd2);
				EditCygwinCmd2.setHint(hintShellCmds);
				TextView EditCygwinCmd3 = (TextView)findViewById(R.id.EditCmd3);
				EditCygwinCmd3.setHint(hintShellCmds);
				TextView EditCygwinCmd4 = (TextView)findViewById(R.id.EditCmd4);
				EditCygwinCmd4.setHint(hintShellCmds);
				TextView EditCygwinCmd5 = (TextView)findViewById(R.id.EditCmd5);
				EditCygwinCmd5.setHint(hintShellCmds);
				TextView EditCygwinCmd6 = (TextView)findViewById(R.id.EditCmd6);
				EditCygwinCmd6.setHint(hintShellCmds);
				TextView EditCygwinCmd7 = (TextView)findViewById(R.id.EditCmd7);
				EditCygwinCmd7.setHint(hintShellCmds);
				break;
				
			// An empty or unrecognised server type changes no hints, so the fields keep whatever
			// hints they already show, including those from a previously loaded configuration.
			default:
				break;
			}
		
		}
	private String selectedRadioButtonPrefix()
		{
		// For example, m_selectedConfig 3 gives "cfg3_", which forms keys such as
		// "cfg3_shellcmd1".
		String cfg = "cfg" + m_selectedConfig + "_";
		return cfg;
		}
	
	/**
	 * Copies the active configuration from preferences into m_statics and the edit fields. It is
	 * called from onCreate (through setSelectedConfig and directly) and after every radio change.
	 */
	private void LoadSettings()
		{
		// Publishes the configuration number statically, then sets the hints before the stored
		// texts are loaded.
		StructActivityStatics.selectedConfig = m_selectedConfig;
		PreLoadHints();
		String hostname = m_sharedPreferences.getString(selectedRadioButtonPrefix() + "hostname", "");
		m_statics.HostNameIp = hostname;
		
		String hostport = m_sharedPreferences.getString(selectedRadioButtonPrefix() + "hostport", "");
		m_statics.HostPort = hostport;
		
		String hostuser = m_sharedPreferences.getString(selectedRadioButtonPrefix() + "hostuser", "");
		m_statics.HostUser = hostuser;
		
		String hostpass = m_sharedPreferences.getString(selectedRadioButtonPrefix() + "hostpass", "");
		// HostPass is cleared before decrypting. An empty stored value or a failed decryption
		// therefore leaves an empty password rather than one from an earlier configuration.
		m_statics.HostPass = "";		// none, unless this configuration has one
		try {
			// The key is built from the fixed StructFinals.PasswordKey bytes through a DES key
			// factory. The stored password is Base64 text that CryptString decodes and decrypts.
			DESKeySpec key = new DESKeySpec(StructFinals.PasswordKey.getBytes());
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES"); 
			CryptString crypt = new CryptString(keyFactory.generateSecret(key)); 
			// decrypt
			if (hostpass.length() > 0) {
				String unencryptedString = crypt.decryptBase64(hostpass); 
				m_statics.HostPass = unencryptedString;
				}
			}
		catch (Exception e)
			{
			// Any failure in key setup or decryption is reported as a message built from
			// e.toString(). Loading then continues with the remaining settings.
			m_Utilities.safeDisplayMessage(this, this.getBaseContext(), StructFinals.IsErrorLogDialog, e.toString());
			}
		
		String sudopass = m_sharedPreferences.getString(selectedRadioButtonPrefix() + "sudopass", "");
		// The sudo password follows the same rule as HostPass: it is reset to empty and replaced
		// only when a non-empty stored value decrypts.
		m_statics.SudoPass = "";
		try {
			DESKeySpec key = new DESKeySpec(StructFinals.PasswordKey.getBytes());
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES"); 
			CryptString crypt = new CryptString(keyFactory.generateSecret(key)); 
			// decrypt
			if (sudopass.length() > 0) {
				String unencryptedString = crypt.decryptBase64(sudopass); 
				m_statics.SudoPass = unencryptedString;
				}
			}
		catch (Exception e)
			{
			m_Utilities.safeDisplayMessage(this, this.getBaseContext(), StructFinals.IsErrorLogDialog, e.toString());
			}
		
		EditText EditIdentifier = (EditText)findViewById(R.id.EditIdentifier);
		// Missing keys load as empty strings, so a configuration that was never saved shows blank
		// fields.
		String editIdentifier = m_sharedPreferences.getString(selectedRadioButtonPrefix() + "identifier", "");
		EditIdentifier.setText(editIdentifier);
		
		EditText editCmd1 = (EditText)findViewById(R.id.EditCmd1);
		m_shellcmd1 = m_sharedPreferences.getString(selectedRadioButtonPrefix() + "shellcmd1", "");
		editCmd1.setText(m_shellcmd1);
		
		EditText editCmd2 = (EditText)findViewById(R.id.EditCmd2);
		m_shellcmd2 = m_sharedPreferences.getString(selectedRadioButtonPrefix() + "shellcmd2", "");
		editCmd2.setText(m_shellcmd2);
		
		EditText editCmd3 = (EditText)findViewById(R.id.EditCmd3);
		m_shellcmd3 = m_sharedPreferences.getString(selectedRadioButtonPrefix() + "shellcmd3", "");
		editCmd3.setText(m_shellcmd3);
		
		EditText editCmd4 = (EditText)findViewById(R.id.EditCmd4);
		m_shellcmd4 = m_sharedPreferences.getString(selectedRadioButtonPrefix() + "shellcmd4", "");
		editCmd4.setText(m_shellcmd4);
		
		EditText editCmd5 = (EditText)findViewById(R.id.EditCmd5);
		m_shellcmd5 = m_sharedPreferences.getString(selectedRadioButtonPrefix() + "shellcmd5", "");
		editCmd5.setText(m_shellcmd5);
		
		EditText editCmd6 = (EditText)findViewById(R.id.EditCmd6);
		m_shellcmd6 = m_sharedPreferences.getString(selectedRadioButtonPrefix() + "shellcmd6", "");
		editCmd6.setText(m_shellcmd6);
		
		EditText editCmd7 = (EditText)findViewById(R.id.EditCmd7);
		m_shellcmd7 = m_sharedPreferences.getString(selectedRadioButtonPrefix() + "shellcmd7", "");
		editCmd7.setText(m_shellcmd7);
		}

	//////////////////////////////////////////////////////////////////////////////////////////////
	////////////////////-----BUTTON METHODS-----//////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////////////////////

	public void onAbandon(View button)
		{
		// Sets the static ShellCmds.m_bAbandoned flag and unlocks the controls at once. It does
		// not wait for the running send thread to finish.
		ShellCmds.m_bAbandoned = true;
		enableGui();
		}
	
	/**
	 * Writes the identifier and all seven commands under the current prefix, each with its own
	 * commit.
	 */
	public void onSaveCmds(View button)
		{
		EditText EditIdentifier = (EditText)findViewById(R.id.EditIdentifier);
		String editIdentifier = EditIdentifier.getText().toString();
		SavePreference(selectedRadioButtonPrefix() + "identifier", editIdentifier);
		
		EditText editCmd1 = (EditText)findViewById(R.id.EditCmd1);
		m_shellcmd1 = editCmd1.getText().toString();
		SavePreference(selectedRadioButtonPrefix() + "shellcmd1", m_shellcmd1);
		
		EditText editCmd2 = (EditText)findViewById(R.id.EditCmd2);
		m_shellcmd2 = editCmd2.getText().toString();
		SavePreference(selectedRadioButtonPrefix() + "shellcmd2", m_shellcmd2);
		
		EditText editCmd3 = (EditText)findViewById(R.id.EditCmd3);
		m_shellcmd3 = editCmd3.getText().toString();
		SavePreference(selectedRadioButtonPrefix() + "shellcmd3", m_shellcmd3);
		
		EditText editCmd4 = (EditText)findViewById(R.id.EditCmd4);
		m_shellcmd4 = editCmd4.getText().toString();
		SavePreference(selectedRadioButtonPrefix() + "shellcmd4", m_shellcmd4);
		
		EditText editCmd5 = (EditText)findViewById(R.id.EditCmd5);
		m_shellcmd5 = editCmd5.getText().toString();
		SavePreference(selectedRadioButtonPrefix() + "shellcmd5", m_shellcmd5);
		
		EditText editCmd6 = (EditText)findViewById(R.id.EditCmd6);
		m_shellcmd6 = editCmd6.getText().toString();
		SavePreference(selectedRadioButtonPrefix() + "shellcmd6", m_shellcmd6);
		
		EditText editCmd7 = (EditText)findViewById(R.id.EditCmd7);
		m_shellcmd7 = editCmd7.getText().toString();
		SavePreference(selectedRadioButtonPrefix() + "shellcmd7", m_shellcmd7);
		
		// Also calls saveSharedPreferencesToFile. The send buttons store their edits only in
		// preferences and do not make this call.
		m_Utilities.saveSharedPreferencesToFile(this);
		Toast.makeText(this.getBaseContext(), "Commands saved...",
                Toast.LENGTH_LONG).show();
		}
	
	/**
	 * The seven onSendCmdN handlers differ only in which field they read. Each stores the
	 * identifier and its own command before sending, so the sent text is kept even if the send
	 * fails.
	 */
	public void onSendCmd1(View button)
		{
		EditText EditIdentifier = (EditText)findViewById(R.id.EditIdentifier);
		String editIdentifier = EditIdentifier.getText().toString();
		SavePreference(selectedRadioButtonPrefix() + "identifier", editIdentifier);
		
		EditText editCmd1 = (EditText)findViewById(R.id.EditCmd1);
		m_shellcmd1 = editCmd1.getText().toString();
		SavePreference(selectedRadioButtonPrefix() + "shellcmd1", m_shellcmd1);
		// The command is passed in the shared m_statics, along with the host and credentials that
		// LoadSettings placed there.
		m_statics.ShellCommand = m_shellcmd1;
		// The send runs off the UI thread. This method returns at once and does not lock the
		// controls itself.
		Thread desktopClientThread = new Thread(new SendShellCmd(m_statics));
		desktopClientThread.start();
		}
	
	public void onSendCmd2(View button)
		{
		EditText EditIdentifier = (EditText)findViewById(R.id.EditIdentifier);
		String editIdentifier = EditIdentifier.getText().toString();
		SavePreference(selectedRadioButtonPrefix() + "identifier", editIdentifier);
		
		EditText editCmd2 = (EditText)findViewById(R.id.EditCmd2);
		m_shellcmd2 = editCmd2.getText().toString();
		SavePreference(selectedRadioButtonPrefix() + "shellcmd2", m_shellcmd2);
		m_statics.ShellCommand = m_shellcmd2;
		Thread desktopClientThread = new Thread(new SendShellCmd(m_statics));
		desktopClientThread.start();
		}
	
	public void onSendCmd3(View button)
		{
		EditText EditIdentifier = (EditText)findViewById(R.id.EditIdentifier);
		String editIdentifier = EditIdentifier.getText().toString();
		SavePreference(selectedRadioButtonPrefix() + "identifier", editIdentifier);
		
		EditText editCmd3 = (EditText)findViewById(R.id.EditCmd3);
		m_shellcmd3 = editCmd3.getText().toString();
		SavePreference(selectedRadioButtonPrefix() + "shellcmd3", m_shellcmd3);
		m_statics.ShellCommand = m_shellcmd3;
		Thread desktopClientThread = new Thread(new SendShellCmd(m_statics));
		desktopClientThread.start();
		}
	
	public void onSendCmd4(View button)
		{
		EditText EditIdentifier = (EditText)findViewById(R.id.EditIdentifier);
		String editIdentifier = EditIdentifier.getText().toString();
		SavePreference(selectedRadioButtonPrefix() + "identifier", editIdentifier);
		
		EditText editCmd4 = (EditText)findViewById(R.id.EditCmd4);
		m_shellcmd4 = editCmd4.getText().toString();
		SavePreference(selectedRadioButtonPrefix() + "shellcmd4", m_shellcmd4);
		m_statics.ShellCommand = m_shellcmd4;
		Thread desktopClientThread = new Thread(new SendShellCmd(m_statics));
		desktopClientThread.start();
		}
	
	public void onSendCmd5(View button)
		{
		EditText EditIdentifier = (EditText)findViewById(R.id.EditIdentifier);
		String editIdentifier = EditIdentifier.getText().toString();
		SavePreference(selectedRadioButtonPrefix() + "identifier", editIdentifier);
		
		EditText editCmd5 = (EditText)findViewById(R.id.EditCmd5);
		m_shellcmd5 = editCmd5.getText().toString();
		SavePreference(selectedRadioButtonPrefix() + "shellcmd5", m_shellcmd5);
		m_statics.ShellCommand = m_shellcmd5;
		Thread desktopClientThread = new Thread(new SendShellCmd(m_statics));
		desktopClientThread.start();
		}
	
	public void onSendCmd6(View button)
		{
		EditText EditIdentifier = (EditText)findViewById(R.id.EditIdentifier);
		String editIdentifier = EditIdentifier.getText().toString();
		SavePreference(selectedRadioButtonPrefix() + "identifier", editIdentifier);
		
		EditText editCmd6 = (EditText)findViewById(R.id.EditCmd6);
		m_shellcmd6 = editCmd6.getText().toString();
		SavePreference(selectedRadioButtonPrefix() + "shellcmd6", m_shellcmd6);
		m_statics.ShellCommand = m_shellcmd6;
		Thread desktopClientThread = new Thread(new SendShellCmd(m_statics));
		desktopClientThread.start();
		}
	
	public void onSendCmd7(View button)
		{
		EditText EditIdentifier = (EditText)findViewById(R.id.EditIdentifier);
		String editIdentifier = EditIdentifier.getText().toString();
		SavePreference(selectedRadioButtonPrefix() + "identifier", editIdentifier);
		
		EditText editCmd7 = (EditText)findViewById(R.id.EditCmd7);
		m_shellcmd7 = editCmd7.getText().toString();
		SavePreference(selectedRadioButtonPrefix() + "shellcmd7", m_shellcmd7);
		m_statics.ShellCommand = m_shellcmd7;
		Thread desktopClientThread = new Thread(new SendShellCmd(m_statics));
		desktopClientThread.start();
		}
	
	/**
	 * Starts MainActivity without finishing this activity and without checking m_bGuiLocked,
	 * unlike onBackPressed.
	 */
	public void onCancelCmds(View button)
		{
		Intent mainActivityIntent;
		mainActivityIntent = new Intent(this, MainActivity.class);
		startActivity(mainActivityIntent);
		}
	
	/**
	 * Passes the change to the base class and does nothing else.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)  
		{
	    super.onConfigurationChanged(newConfig);
		}
	}
