/*
 * Screen for choosing one of four stored server configurations and requesting a single file from
 * that server. Each configuration's settings live in one private preferences file under keys
 * prefixed 'cfgN_'. Picking a radio button saves the choice and reloads host, user, decrypted
 * password, server type and last filename into the StructStatics object the worker shares.
 * onGetFile copies the typed filename, the handler and the GUI runnables into that object, then
 * starts a GetFile thread, which posts the runnables back to lock and unlock the controls. While
 * they are locked, back navigation is refused and only Abandon is enabled.
 */
package com.obvilio.minihost;

import android.app.Activity;
import android.content.Context;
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

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class GetFileActivity extends Activity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener 
{

	private RadioGroup m_RadioGroup;
	private StructStatics m_statics = new StructStatics();
	private Utilities m_Utilities = new Utilities();
	/**
	 * Created when the activity is constructed on the main thread, so runnables posted to it by
	 * worker threads run where views may be changed.
	 */
	private final Handler m_handler = new Handler();
	/**
	 * True between disableButtons and enableButtons; onBackPressed reads it to refuse leaving
	 * mid-command.
	 */
	private boolean m_bGuiLocked = false;
	private int m_selectedConfig = 1;							// Default to config 1; 4 configs available.

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_getfile);

		// Look up the AdView as a resource and load a request.
		AdView adView = (AdView) this.findViewById(R.id.adView);
		AdRequest request = new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)		// Emulator
				.addTestDevice("")
				.build();
		adView.loadAd(request);

		m_RadioGroup = (RadioGroup)this.findViewById(R.id.RadioConfigs);
		// The listener is attached before setSelectedConfig, so if restoring the saved choice
		// changes the checked button, onCheckedChanged runs, saves the choice and calls
		// LoadSettings.
		m_RadioGroup.setOnCheckedChangeListener(this);				// Set event listener for radio buttons.
		setSelectedConfig();

		// Identifier edit field will not have focus (to prevent user input)
		EditText id = (EditText) this.findViewById(R.id.EditIdentifier);
		id.setFocusable(false);
		
		// Abandon button
		Button bn = (Button)this.findViewById(R.id.ButtonAbandon);
		bn.setEnabled(false);
		
		// Called directly as well, which covers the case where the checked button did not change
		// and no listener call happened.
		LoadSettings();

		// LoadSettings above runs before these are set, so it reports errors through this and
		// getBaseContext instead of these fields.
		m_statics.myActivity = this;
		m_statics.myContext = this.getBaseContext();
		m_statics.myClass = this.getClass();
		m_statics.Instructions = StructFinals.ReceiveFile;

		// Make sure the user is logged in.
		boolean bLoggedIn = m_Utilities.LoadPreference(this, "loggedin").equalsIgnoreCase("true");
		// Any value other than 'true' opens the password screen on top; this activity is not
		// finished and stays underneath.
		if(!bLoggedIn)
		{
			startActivity(new Intent(this, PasswordActivity.class));
		}
	}

	private void setSelectedConfig()
	{
		SharedPreferences sharedPreferences = getSharedPreferences("MINIHOST_SHARED_PREF", Context.MODE_PRIVATE);

		String selectedConfig = sharedPreferences.getString("selectedconfig", "1");
		// parseInt throws on a non-numeric stored value; a number outside 1 to 4 is kept in
		// m_selectedConfig but checks no button.
		m_selectedConfig = Integer.parseInt(selectedConfig);

		switch(m_selectedConfig)
		{
			case 1:
				RadioButton radioButton1 = (RadioButton) findViewById(R.id.RadioConfig1);
				radioButton1.setChecked(true);
				break;
			case 2:
				RadioButton radioButton2 = (RadioButton) findViewById(R.id.RadioConfig2);
				radioButton2.setChecked(true);
				break;
			case 3:
				RadioButton radioButton3 = (RadioButton) findViewById(R.id.RadioConfig3);
				radioButton3.setChecked(true);
				break;
			case 4:
				RadioButton radioButton4 = (RadioButton) findViewById(R.id.RadioConfig4);
				radioButton4.setChecked(true);
				break;
		}
	}
	
	@Override
	public void onBackPressed() 
	{
		if(!m_bGuiLocked)
		{
			finish();
			startActivity(new Intent(this, MainActivity.class));
		}
		else
		{
			Toast.makeText(this, "Please wait for shell command to complete", Toast.LENGTH_LONG).show();
		}
	}
	
	public void onAbandon(View button)
	{
		// Sets the shared abandon flag for the running command and unlocks the GUI at once,
		// without waiting for the worker thread to end.
		ShellCmds.m_bAbandoned = true;
		enableButtons();
	}

	/**
	 * Must run on the main thread, so the worker reaches it through enableButtonsRunnable; it
	 * reverses disableButtons control for control.
	 */
	private void enableButtons()
	{
		m_bGuiLocked = false;
		// Allow the screen to turn off again.
		GetFileActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		Button btnGetFile = (Button)findViewById(R.id.ButtonGetFile);
		Button btnCancel = (Button)findViewById(R.id.ButtonCancel);
		EditText editFileName = (EditText)findViewById(R.id.EditFileName);
		RadioButton radioCfg1 = (RadioButton)findViewById(R.id.RadioConfig1);
		RadioButton radioCfg2 = (RadioButton)findViewById(R.id.RadioConfig2);
		RadioButton radioCfg3 = (RadioButton)findViewById(R.id.RadioConfig3);
		RadioButton radioCfg4 = (RadioButton)findViewById(R.id.RadioConfig4);
		EditText editIdentifier = (EditText)findViewById(R.id.EditIdentifier);
		radioCfg1.setEnabled(true);
		radioCfg2.setEnabled(true);
		radioCfg3.setEnabled(true);
		radioCfg4.setEnabled(true);
		editIdentifier.setEnabled(true);
		editFileName.setEnabled(true);
		btnCancel.setEnabled(true);
		btnGetFile.setEnabled(true);
		
		// Abandon button
		Button bn = (Button)this.findViewById(R.id.ButtonAbandon);
		bn.setEnabled(false);

	}

	/**
	 * Locks every input so the configuration and filename stay as sent while the worker runs, and
	 * enables only Abandon.
	 */
	private void disableButtons()
	{
		m_bGuiLocked = true;
		// Keep the screen on while the shell command runs.
		GetFileActivity.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		Button btnGetFile = (Button)findViewById(R.id.ButtonGetFile);
		Button btnCancel = (Button)findViewById(R.id.ButtonCancel);
		EditText editFileName = (EditText)findViewById(R.id.EditFileName);
		RadioButton radioCfg1 = (RadioButton)findViewById(R.id.RadioConfig1);
		RadioButton radioCfg2 = (RadioButton)findViewById(R.id.RadioConfig2);
		RadioButton radioCfg3 = (RadioButton)findViewById(R.id.RadioConfig3);
		RadioButton radioCfg4 = (RadioButton)findViewById(R.id.RadioConfig4);
		EditText editIdentifier = (EditText)findViewById(R.id.EditIdentifier);
		radioCfg1.setEnabled(false);
		radioCfg2.setEnabled(false);
		radioCfg3.setEnabled(false);
		radioCfg4.setEnabled(false);
		editIdentifier.setEnabled(false);
		editFileName.setEnabled(false);
		btnCancel.setEnabled(false);
		btnGetFile.setEnabled(false);

		// Abandon button
		Button bn = (Button)this.findViewById(R.id.ButtonAbandon);
		bn.setEnabled(true);
	}

	/**
	 * Shows whatever message was left in StructActivityStatics.toastMsg; reached from other
	 * threads through toastMsgGuiRunnable.
	 */
	public void toastMsgGui()
	{
		Toast.makeText(GetFileActivity.this, StructActivityStatics.toastMsg, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onClick(View v)
	{
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
		// An unknown id leaves the previous number; either way the choice is saved and every
		// per-config field is reloaded.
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

		}
		SavePreference("selectedconfig", Integer.toString(m_selectedConfig));
		LoadSettings();
	}

	private String selectedRadioButtonPrefix()
	{
		// Example: config 3 gives 'cfg3_', so the filename is stored under 'cfg3_getfilename'.
		String cfg = "cfg" + m_selectedConfig + "_";
		return cfg;
	}

	public void onGetFile(View button)
	{
		// Read the EditText field. Save preference
		EditText editFileName = (EditText)findViewById(R.id.EditFileName);
		String getfilename = editFileName.getText().toString();
		// Saved under the current config, so it reappears the next time this config is chosen.
		SavePreference(selectedRadioButtonPrefix() + "getfilename", getfilename); // Save preference
		m_statics.PathFile = getfilename;

		// These must be stored before start(), since GetFile posts the runnables as soon as the
		// input passes its checks.
		m_statics.myHandler = m_handler;
		m_statics.enableGuiRunnable = enableButtonsRunnable;
		m_statics.disableGuiRunnable = disableButtonsRunnable;
		StructActivityStatics.toastMsgGuiRunnable = toastMsgGuiRunnable;

		// Fetch the file from the server
		Thread desktopClientThread = new Thread(new GetFile(m_statics));
		desktopClientThread.start();
	}

	public void onCancel(View button) 
	{
		// Opens the main screen without finishing this one, unlike onBackPressed.
		startActivity(new Intent(GetFileActivity.this, MainActivity.class));
	}

	private void SavePreference(String key, String value)
	{
		// Build shared preferences file
		SharedPreferences sharedPreferences = getSharedPreferences("MINIHOST_SHARED_PREF",
				Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = sharedPreferences.edit();

		editor.putString(key, value);	// Save the value
		// commit writes synchronously and its boolean result is ignored.
		editor.commit();				// Commit it
	}

	private void LoadSettings()
	{
		SharedPreferences sharedPreferences = getSharedPreferences("MINIHOST_SHARED_PREF", Context.MODE_PRIVATE);

		// File identifier
		EditText EditIdentifier =(EditText)findViewById(R.id.EditIdentifier);
		// Missing keys read as empty strings, so a slot that was never configured shows blank
		// fields.
		String editIdentifier = sharedPreferences.getString(selectedRadioButtonPrefix() + "identifier", "");	// Default to empty string if missing
		EditIdentifier.setText(editIdentifier);

		// Filename
		EditText editFileName =(EditText)findViewById(R.id.EditFileName);
		String getfilename = sharedPreferences.getString(selectedRadioButtonPrefix() + "getfilename", "");
		editFileName.setText(getfilename);

		m_statics.selectedSSHServer = sharedPreferences.getString(selectedRadioButtonPrefix() + "sshserver", "");
		// An empty or unrecognized server type leaves the hint as it was; GetFile also does
		// nothing for such a type.
		switch(m_statics.selectedSSHServer)
		{
			case "SSHBitvise":
			case "SSHLinux":
				editFileName.setHint(getResources().getString(R.string.hint_fullfilename));
				break;
			case "SSHCygwin":
				editFileName.setHint(getResources().getString(R.string.hint_cygwin_fullfilename));
				break;
		}

		StructActivityStatics.selectedConfig = m_selectedConfig;

		String hostname = sharedPreferences.getString(selectedRadioButtonPrefix() + "hostname", "");
		m_statics.HostNameIp = hostname;

		// Port
		String hostport = sharedPreferences.getString(selectedRadioButtonPrefix() + "hostport", "");
		m_statics.HostPort = hostport;

		// User
		String hostuser = sharedPreferences.getString(selectedRadioButtonPrefix() + "hostuser", "");
		m_statics.HostUser = hostuser;

		// Password
		String hostpass = sharedPreferences.getString(selectedRadioButtonPrefix() + "hostpass", "");
		// Reset first, so a config with no stored password, or one whose password fails to
		// decrypt, never keeps the previous config's password.
		m_statics.HostPass = "";		// none, unless this configuration has one
		try
		{
			// The stored value is Base64 text decrypted with a DES key built from the bytes of
			// StructFinals.PasswordKey; CryptString does the decoding.
			DESKeySpec key = new DESKeySpec(StructFinals.PasswordKey.getBytes());
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey secretKey = keyFactory.generateSecret(key);
			CryptString crypt = new CryptString(secretKey);
			if (hostpass.length() > 0)
			{
				String unencryptedString = crypt.decryptBase64(hostpass);
				m_statics.HostPass = unencryptedString;
			}
		}
		catch (Exception e)
		{
			// Any failure in key setup or decryption shows an error dialog and leaves HostPass
			// empty.
			m_Utilities.safeDisplayMessage(this, getBaseContext(), StructFinals.IsErrorLogDialog,
					e.toString());
		}
	}

	/**
	 * These are field initializers, so they exist before onCreate; they wrap the private GUI
	 * methods so the worker can post them to m_handler.
	 */
	final Runnable enableButtonsRunnable = new Runnable()
	{
		public void run()
		{
			enableButtons();
		}
	};

	final Runnable disableButtonsRunnable = new Runnable()
	{
		public void run()
		{
			disableButtons();
		}
	};

	final Runnable toastMsgGuiRunnable = new Runnable()
	{
		public void run()
		{
			toastMsgGui();
		}
	};

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}
}
