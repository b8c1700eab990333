/*
 * Screen for searching a remote host for files with one of four stored configurations. The checked
 * radio button sets a "cfgN_" key prefix. LoadSettings fills the fields and the shared statics
 * from SharedPreferences under that prefix and decrypts any stored passwords. onFindFile saves the
 * edited fields back, copies them and the GUI runnables into the statics, and starts FindFile on a
 * new thread. The worker reaches the screen only through the posted runnables, which lock and
 * unlock the controls and open the results activity; m_bGuiLocked records that state for the back
 * key.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.security.spec.KeySpec;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class FindFileActivity extends Activity implements RadioGroup.OnCheckedChangeListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findfile);
		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder()
				  .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				  .addTestDevice("")
				  .build();
		mAdView.loadAd(adRequest);

		m_RadioGroup = (RadioGroup) findViewById(R.id.RadioConfigs);
		// The listener is registered before the saved choice is restored, so checking the stored
		// button can fire onCheckedChanged, which saves and reloads that same configuration.
		m_RadioGroup.setOnCheckedChangeListener(this);
		setSelectedConfig(); // Restore previously selected radio button

		EditText id = (EditText) findViewById(R.id.EditIdentifier);
		// The identifier field cannot take focus here, though its text is still saved with each
		// search.
		id.setFocusable(false);

		Button bn = (Button) findViewById(R.id.ButtonAbandon);
		// Abandon only applies while a command runs, so it starts disabled and disableGui turns it
		// on.
		bn.setEnabled(false);

		// Must follow setSelectedConfig, since LoadSettings builds its key prefix from
		// m_selectedConfig.
		LoadSettings();

		// These give the worker's messages an activity and a context to show dialogs on.
		m_statics.myActivity = this;
		m_statics.myContext = getBaseContext();
		m_statics.myClass = getClass();
		m_statics.Instructions = StructFinals.FindFile;

		// Unless the stored "loggedin" preference is "true" in any letter case, the password
		// screen is opened on top; this screen is still created underneath it.
		boolean bLoggedIn = (m_Utilities.LoadPreference(this, "loggedin").equalsIgnoreCase("true"));
		if (!bLoggedIn) {
			Intent ActivityIntent = new Intent(this, PasswordActivity.class);
			startActivity(ActivityIntent);
		}

	}


	private void setSelectedConfig() {
		SharedPreferences preferences = getSharedPreferences("MINIHOST_SHARED_PREF", MODE_PRIVATE);
		// Defaults to configuration 1 when nothing is stored. A non-numeric value would make
		// parseInt throw, and a number outside 1 to 4 checks no button.
		String selectedConfig = preferences.getString("selectedconfig", "1");
		m_selectedConfig = Integer.parseInt(selectedConfig);

		switch (m_selectedConfig) {
			case 1:
				RadioButton rb1 = (RadioButton) findViewById(R.id.RadioConfig1);
				rb1.setChecked(true);
				break;

			case 2:
				RadioButton rb2 = (RadioButton) findViewById(R.id.RadioConfig2);
				rb2.setChecked(true);
				break;

			case 3:
				RadioButton rb3 = (RadioButton) findViewById(R.id.RadioConfig3);
				rb3.setChecked(true);
				break;

			case 4:
				RadioButton rb4 = (RadioButton) findViewById(R.id.RadioConfig4);
				rb4.setChecked(true);
				break;

			default:
				break;
		}
	}


	@Override
	public void onBackPressed() {
		// While a shell command runs, leaving is refused with a toast; otherwise this screen
		// closes and the main screen opens.
		if (!m_bGuiLocked) {
			this.finish();
			Intent intent =  new Intent(this, MainActivity.class);
			startActivity(intent);
		} else {
			Toast.makeText(this, "Please wait for shell command to complete", Toast.LENGTH_LONG).show();
		}
	}


	/**
	 * Created with the activity on the main thread, so anything FindFile posts to it runs on the
	 * thread that may touch the views.
	 */
	private final Handler m_handler = new Handler();
	private int m_selectedConfig = 1;

	/**
	 * Set by disableGui and cleared by enableGui; only onBackPressed reads it.
	 */
	private boolean m_bGuiLocked = false;
	private RadioGroup m_RadioGroup;

	/**
	 * These wrap the GUI methods so the worker can post them to m_handler instead of touching
	 * views itself.
	 */
	final Runnable viewResultsGuiRunnable = new Runnable() {
		public void run() { viewResultsGui(); }
	};


	final Runnable disableGuiRunnable = new Runnable() {
		public void run() { disableGui(); }
	};


	final Runnable enableGuiRunnable = new Runnable() {
		public void run() { enableGui(); }
	};


	final Runnable toastMsgGuiRunnable = new Runnable() {
		public void run() { toastMsgGui(); }
	};


	/**
	 * One statics object per activity; onFindFile hands this same instance to the FindFile worker.
	 */
	private StructStatics m_statics = new StructStatics();
	private Utilities m_Utilities = new Utilities();


	public void viewResultsGui() {
		Intent ActivityIntent = new Intent(this, ViewResultsActivity.class);
		startActivity(ActivityIntent);
	}


	/**
	 * Locks every input and the Find and Cancel buttons, enables only Abandon, and keeps the
	 * screen on while the command runs.
	 */
	private void disableGui() {
		m_bGuiLocked = true;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		Button btnFindFile = (Button)findViewById(R.id.ButtonFindFile);
		Button btnCancel = (Button)findViewById(R.id.ButtonCancel);
		EditText editFileName = (EditText)findViewById(R.id.EditFileName);
		EditText editDriveName = (EditText)findViewById(R.id.EditDriveName);
		RadioButton radioCfg1 = (RadioButton)findViewById(R.id.RadioConfig1);
		RadioButton radioCfg2 = (RadioButton)findViewById(R.id.RadioConfig2);
		RadioButton radioCfg3 = (RadioButton)findViewById(R.id.RadioConfig3);
		RadioButton radioCfg4 = (RadioButton)findViewById(R.id.RadioConfig4);
		EditText editIdentifier = (EditText)findViewById(R.id.EditIdentifier);
		CheckBox chkZipit = (CheckBox)findViewById(R.id.CheckboxZipfile);
		CheckBox chkSudo = (CheckBox)findViewById(R.id.CheckboxUseSudo);

		radioCfg1.setEnabled(false);
		radioCfg2.setEnabled(false);
		radioCfg3.setEnabled(false);
		radioCfg4.setEnabled(false);
		editIdentifier.setEnabled(false);
		chkZipit.setEnabled(false);
		chkSudo.setEnabled(false);

		btnCancel.setEnabled(false);
		btnFindFile.setEnabled(false);
		editFileName.setEnabled(false);
		editDriveName.setEnabled(false);
		Button btnAbandon = (Button)findViewById(R.id.ButtonAbandon);
		btnAbandon.setEnabled(true);
	}


	private void enableGui() {
		m_bGuiLocked = false;
		// Clears the keep-screen-on flag that disableGui set.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		Button btnFindFile = (Button)findViewById(R.id.ButtonFindFile);
		Button btnCancel = (Button)findViewById(R.id.ButtonCancel);
		EditText editFileName = (EditText)findViewById(R.id.EditFileName);
		EditText editDriveName = (EditText)findViewById(R.id.EditDriveName);
		RadioButton radioCfg1 = (RadioButton)findViewById(R.id.RadioConfig1);
		RadioButton radioCfg2 = (RadioButton)findViewById(R.id.RadioConfig2);
		RadioButton radioCfg3 = (RadioButton)findViewById(R.id.RadioConfig3);
		RadioButton radioCfg4 = (RadioButton)findViewById(R.id.RadioConfig4);
		EditText editIdentifier = (EditText)findViewById(R.id.EditIdentifier);
		CheckBox chkZipit = (CheckBox)findViewById(R.id.CheckboxZipfile);
		CheckBox chkSudo = (CheckBox)findViewById(R.id.CheckboxUseSudo);

		radioCfg1.setEnabled(true);
		radioCfg2.setEnabled(true);
		radioCfg3.setEnabled(true);
		radioCfg4.setEnabled(true);
		editIdentifier.setEnabled(true);
		chkZipit.setEnabled(true);
		chkSudo.setEnabled(true);
		editFileName.setEnabled(true);
		editDriveName.setEnabled(true);

		btnCancel.setEnabled(true);
		btnFindFile.setEnabled(true);
		Button btnAbandon = (Button)findViewById(R.id.ButtonAbandon);
		btnAbandon.setEnabled(false);
	}


	public void toastMsgGui() {
		// Shows whatever text was last placed in StructActivityStatics.toastMsg before this
		// runnable was posted.
		Toast.makeText(this, StructActivityStatics.toastMsg, Toast.LENGTH_LONG).show();
	}


	public void onCancel(View button) {
		Intent ActivityIntent = new Intent(this, MainActivity.class);
		startActivity(ActivityIntent);
	}


	public void onAbandon(View button) {
		// Only raises the shared abandon flag and unlocks the screen at once; it does not wait for
		// the worker thread.
		ShellCmds.m_bAbandoned = true;
		enableGui();
	}


	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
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

			default:
				break;
		}
		// The new choice is saved before LoadSettings, so the fields are refilled from the newly
		// chosen configuration and any unsaved edits are replaced.
		SavePreference("selectedconfig", Integer.toString(m_selectedConfig));
		LoadSettings();
	}


	private String selectedRadioButtonPrefix() {
		// Example: configuration 3 gives "cfg3_", so the filename is stored under
		// "cfg3_searchfilename".
		String cfg = "cfg" + m_selectedConfig + "_";
		return(cfg);
	}


	public void onFindFile(View button) {

		/******************** Save the identifier string
		************************************************************/
		EditText EditIdentifier = (EditText) findViewById(R.id.EditIdentifier);
		String editIdentifier = EditIdentifier.getText().toString();
		// Each field is written back under the current prefix before the search, so the next
		// LoadSettings restores what was last searched.
		SavePreference(selectedRadioButtonPrefix() + "identifier", editIdentifier);


		/******************** Save the ZipIt setting
		************************************************************/
		CheckBox chkZipit = (CheckBox)findViewById(R.id.CheckboxZipfile);
		if (chkZipit.isChecked()) {
			SavePreference(selectedRadioButtonPrefix() + "zipit", "true");
		} else {
			SavePreference(selectedRadioButtonPrefix() + "zipit", "false");
		}


		/******************** Save the Use-sudo setting
		************************************************************/
		CheckBox chkSudo = (CheckBox)findViewById(R.id.CheckboxUseSudo);
		if (chkSudo.isChecked()) {
			SavePreference(selectedRadioButtonPrefix() + "ffusesudo", "true");
		} else {
			SavePreference(selectedRadioButtonPrefix() + "ffusesudo", "false");
		}

		/******************** Save the Filename to search for
		 ************************************************************/
		EditText editFileName = (EditText) findViewById(R.id.EditFileName);
		String sFilename = editFileName.getText().toString();
		SavePreference(selectedRadioButtonPrefix() + "searchfilename", sFilename);


		/******************** Save the Drive to search
		 ************************************************************/
		EditText editDriveName = (EditText) findViewById(R.id.EditDriveName);
		String sDriveName = editDriveName.getText().toString();
		SavePreference(selectedRadioButtonPrefix() + "searchdrive", sDriveName);


		/******************** Copy the FindFile Settings to the statics variables
		************************************************************/
		SharedPreferences preferences = getSharedPreferences("MINIHOST_SHARED_PREF", MODE_PRIVATE);

		// Server type and home path come from preferences written elsewhere; an empty server type
		// matches no case in FindFile, so nothing is sent.
		m_statics.selectedSSHServer = preferences.
		                              getString(selectedRadioButtonPrefix() + "sshserver", "");

		m_statics.HomePath = preferences.
		                     getString(selectedRadioButtonPrefix() + "homepath", "");

		m_statics.PathFile = sDriveName;

		// Wrapped in a File so that FindFile can take just the last segment with getName.
		m_statics.Filename = new File(sFilename);

		m_statics.zipIt = chkZipit.isChecked();

		m_statics.ffusesudo = chkSudo.isChecked();

		/******************** Copy the screen update variables
			************************************************************/
		m_statics.myHandler = m_handler;

		// These must be set before the thread starts, because FindFile posts them during its run.
		m_statics.enableGuiRunnable = enableGuiRunnable;
		m_statics.disableGuiRunnable = disableGuiRunnable;
		m_statics.viewResultsGuiRunnable = viewResultsGuiRunnable;
		StructActivityStatics.toastMsgGuiRunnable = toastMsgGuiRunnable;
		StructActivityStatics.viewResultsCallingActivity = this;

		/******************** Fire-up the FindFile process
			************************************************************/
		Thread desktopClientThread = new Thread(new FindFile(m_statics));
		// The search runs off the main thread, so onFindFile returns at once and GUI changes come
		// back through m_handler.
		desktopClientThread.start();
	}


	private void SavePreference(String key, String value) {
		SharedPreferences sharedPreferences = getSharedPreferences("MINIHOST_SHARED_PREF", MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(key, value);
		// commit writes synchronously, so the value is stored before the next preference read in
		// the same method.
		editor.commit();
	}


	/**
	 * Refills the fields, checkboxes, folder hint and the statics' host details from the current
	 * configuration. Missing keys read as empty strings, which leave both checkboxes unchecked.
	 */
	private void LoadSettings() {
		SharedPreferences sharedPreferences = getSharedPreferences("MINIHOST_SHARED_PREF", MODE_PRIVATE);

		EditText EditIdentifier = (EditText) findViewById(R.id.EditIdentifier);
		String editIdentifier = sharedPreferences.getString(selectedRadioButtonPrefix() + "identifier", "");
		EditIdentifier.setText(editIdentifier);

		EditText editFileName = (EditText)findViewById(R.id.EditFileName);
		String searchfilename = sharedPreferences.getString(selectedRadioButtonPrefix() + "searchfilename", "");
		editFileName.setText(searchfilename);

		EditText editDriveName = (EditText)findViewById(R.id.EditDriveName);
		String sEditDrive = sharedPreferences.getString(selectedRadioButtonPrefix() + "searchdrive", "");
		editDriveName.setText(sEditDrive);

		CheckBox chkZipit = (CheckBox)findViewById(R.id.CheckboxZipfile);
		String zipit = sharedPreferences.getString(selectedRadioButtonPrefix() + "zipit", "");
		if (zipit.equalsIgnoreCase("true")) {
			chkZipit.setChecked(true);
		} else {
			chkZipit.setChecked(false);
		}

		CheckBox chkSudo = (CheckBox)findViewById(R.id.CheckboxUseSudo);
		String usesudo = sharedPreferences.getString(selectedRadioButtonPrefix() + "ffusesudo", "");
		if (usesudo.equalsIgnoreCase("true")) {
			chkSudo.setChecked(true);
		} else {
			chkSudo.setChecked(false);
		}


	String selectedSSHServer = sharedPreferences.getString(selectedRadioButtonPrefix() + "sshserver", "");
	// Only SSHLinux enables the sudo box, and Bitvise folders get their own hint; an unknown type
	// leaves the hint and the box as they were.
	switch (selectedSSHServer) {
		case "SSHCygwin":
			editDriveName.setHint(getResources().getString(R.string.hint_foldername));
			chkSudo.setEnabled(false);
			break;
		case "SSHBitvise":
			editDriveName.setHint(getResources().getString(R.string.hint_bitvise_foldername));
			chkSudo.setEnabled(false);
			break;
		case "SSHLinux":
			editDriveName.setHint(getResources().getString(R.string.hint_foldername));
			chkSudo.setEnabled(true);
			break;
		default:
			break;
	}

	// Publishes the chosen configuration number in a shared static.
	StructActivityStatics.selectedConfig = m_selectedConfig;

	String hostname = sharedPreferences.getString(selectedRadioButtonPrefix() + "hostname", "");
	m_statics.HostNameIp = hostname;

	String hostport = sharedPreferences.getString(selectedRadioButtonPrefix() + "hostport", "");
	m_statics.HostPort = hostport;

	String hostuser = sharedPreferences.getString(selectedRadioButtonPrefix() + "hostuser", "");
	m_statics.HostUser = hostuser;

	String hostpass = sharedPreferences.getString(selectedRadioButtonPrefix() + "hostpass", "");
	// Reset first, so an empty stored value or a failed decryption leaves the password empty
	// rather than holding one from the last configuration.
	m_statics.HostPass = "";	// none, unless this configuration has one

	try {
		// The DES key is built from the bytes of StructFinals.PasswordKey; a stored password is
		// decrypted from Base64 only when one exists.
		KeySpec keySpec = new DESKeySpec(StructFinals.PasswordKey.getBytes());
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		CryptString crypt = new CryptString(keyFactory.generateSecret(keySpec));

		if (hostpass.length() > 0) {
			String unencryptedString = crypt.decryptBase64(hostpass);
			m_statics.HostPass = unencryptedString;
		}
	} catch (Exception e) {
		// Any failure in key setup or decryption is shown as an error dialog, and loading
		// continues.
		m_Utilities.safeDisplayMessage(this, getBaseContext(), StructFinals.IsErrorLogDialog, e.toString());
	}


	String sudopass = sharedPreferences.getString(selectedRadioButtonPrefix() + "sudopass", "");
	// Same pattern as the host password: cleared first, then filled only by a successful
	// decryption.
	m_statics.SudoPass = "";

	try {
	KeySpec keySpec = new DESKeySpec(StructFinals.PasswordKey.getBytes());
	SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
	CryptString crypt = new CryptString(keyFactory.generateSecret(keySpec));

	if (sudopass.length() > 0) {
		String unencryptedString = crypt.decryptBase64(sudopass);
		m_statics.SudoPass = unencryptedString;
	}
	} catch (Exception e) {
	m_Utilities.safeDisplayMessage(this, getBaseContext(), StructFinals.IsErrorLogDialog, e.toString());
	}
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Only passes the change on to the base class.
		super.onConfigurationChanged(newConfig);
	}
}
