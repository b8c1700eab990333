/*
 * Edits up to four numbered host configurations and stores them in the private
 * "MINIHOST_SHARED_PREF" preferences, with keys built from the prefix "cfgN_" plus a field name.
 * The application password is the exception: it uses the single unprefixed key "app_pass".
 * LoadSettings fills the fields from the current prefix and mirrors the values into m_statics, and
 * onSaveSettings does the reverse, encrypting each password through CryptString with a DES key
 * before storing it. Choosing a configuration reloads the screen through onCheckedChanged. onInit
 * passes m_statics, which also carries the handler and the enable and disable runnables, to an
 * InitializeHost thread.
 */
package com.obvilio.minihost;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class SettingsActivity extends Activity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

	private RadioGroup m_RadioGroup;
	private RadioGroup m_RadioSSHServers;
	/**
	 * Static, so other classes read the server type of the configuration being edited;
	 * onSaveSettings stores it under the current prefix, and an unrecognised stored value falls
	 * back to this default.
	 */
	public static String m_selectedSSHServer = "SSHBitvise";
	/**
	 * Configuration number from 1 to 4, turned into the preference key prefix by
	 * selectedRadioButtonPrefix; it is static, so it also holds the last choice across activity
	 * instances.
	 */
	public static int m_selectedConfig       = 1;
	
	/**
	 * Holds the plain-text host, mail and path values plus the GUI callbacks, and is handed whole
	 * to InitializeHost by onInit.
	 */
	private StructStatics m_statics = new StructStatics();
	private Utilities m_Utilities = new Utilities();
	
	/**
	 * Created during construction on the main thread, so it is bound to that thread's looper and
	 * runnables posted to it run on the GUI thread.
	 */
	private final Handler m_handler = new Handler();	
	/**
	 * Set to true by disableButtons and back to false by enableButtons.
	 */
	private boolean m_bGuiLocked = false;

    /**
     * Wraps enableButtons so it can be posted through m_handler; its reference is stored in
     * m_statics during onCreate.
     */
    final Runnable enableButtonsRunnable = new Runnable() {
        public void run() {
            enableButtons();
        }			
    };

    /**
     * Counterpart of enableButtonsRunnable for locking the screen's inputs.
     */
    final Runnable disableButtonsRunnable = new Runnable() {
        public void run() {
            disableButtons();
        }			
    };
     
    /**
     * Published through StructActivityStatics so code on another thread can post a toast of
     * StructActivityStatics.toastMsg to this activity.
     */
    final Runnable toastMsgGuiRunnable = new Runnable() {
        public void run() {
            toastMsgGui();
        }			        	
    };
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout must be set before any findViewById call below, or every lookup returns null.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		
		// load the banner ad
    	AdView adView = (AdView) this.findViewById(R.id.adView);
    	// Requests a banner ad, marking the emulator as a test device.
    	AdRequest adRequest = new AdRequest.Builder()
        .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
        .addTestDevice("")
        .build();
    	adView.loadAd(adRequest);

		// radio buttons for selecting the configuration
		m_RadioGroup = (RadioGroup) findViewById(R.id.RadioConfigs);
		// The listener is registered before RadioConfig1 is checked, so if checking it changes the
		// group's selection, onCheckedChanged runs for configuration 1.
		m_RadioGroup.setOnCheckedChangeListener(this);
		RadioButton rbSelected = (RadioButton)findViewById(R.id.RadioConfig1);
		rbSelected.setChecked(true);
		// Set explicitly as well, so the prefix is "cfg1_" even if checking the button fires no
		// callback.
		m_selectedConfig = 1;
		
		m_RadioSSHServers = (RadioGroup) findViewById(R.id.RadioSSHServers);
		// With this listener active, every setChecked on a server button, including those in
		// LoadSettings and selectRadioSSHServer, goes through onCheckedChanged and writes
		// "cfgN_sshserver" for the current configuration.
		m_RadioSSHServers.setOnCheckedChangeListener(this);
		
		// Setup handler for check box for hiding passwords 
		CheckBox chkHidePW = (CheckBox)findViewById(R.id.CheckboxHidePW);
	    // Switches the application, host and sudo password fields between masked and visible input
	    // types; the mail password field is not changed here.
	    chkHidePW.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton view, boolean isChecked) {
				EditText editAppPass = (EditText)findViewById(R.id.EditAppPassword);
				EditText editHostPass = (EditText)findViewById(R.id.EditHostPass);
				EditText editSudoPass = (EditText)findViewById(R.id.EditSudoPass);
		        // hide the passwords when checked, show them otherwise
				if (isChecked) {
					editAppPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					editHostPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					editSudoPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
				else {
					editAppPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					editHostPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					editSudoPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}
			}						    	
	    });
	    // Checking the box after the listener is attached lets the listener mask the three fields
	    // at start-up whenever this call changes the box's state.
	    chkHidePW.setChecked(true);
		
		// set all static variables
		StructActivityStatics.toastMsgGuiRunnable = toastMsgGuiRunnable;
		// These references let code holding m_statics post GUI locking, unlocking and toasts back
		// through m_handler on the main thread.
		m_statics.enableGuiRunnable = enableButtonsRunnable;
		m_statics.disableGuiRunnable = disableButtonsRunnable;
		m_statics.myHandler = m_handler;
		m_statics.myActivity = this;
		m_statics.myContext = this.getBaseContext();
		m_statics.myClass = this.getClass();

		
		// load saved settings from shared preferences
		LoadSettings();
		
		// LoadSettings has just set AppPass from "app_pass"; an empty value means no application
		// password is saved, so Cancel stays disabled until one is.
		if (StructActivityStatics.AppPass.length() == 0) {
    		Button btnCancel = (Button) findViewById(R.id.ButtonCancel); 
    		btnCancel.setEnabled(false);
		}

   		// The init flag for configuration 1 is read back from the key passed to InitializeHost in
   		// onInit; anything other than "true", including a missing key, triggers the hint.
   		SharedPreferences settings = this.getSharedPreferences("MINIHOST_SHARED_PREF", MODE_PRIVATE);
		String prefix = selectedRadioButtonPrefix();
 	    String bInit = settings.getString(prefix + "init", "false");
 	    if (!bInit.equalsIgnoreCase("true"))
 	  	  Toast.makeText(this.getBaseContext(), "Enter password, then save settings", Toast.LENGTH_LONG).show();
 	  	   		   		
	}	

	/**
	 * Runs on the main thread through enableButtonsRunnable, unlocking every input and button
	 * locked by disableButtons.
	 */
	private void enableButtons() {
		
		m_bGuiLocked = false;
		
		// Lets the screen turn off again now that the locked phase is over.
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		EditText editAppPass = (EditText)findViewById(R.id.EditAppPassword);
		editAppPass.setEnabled(true);
		
		RadioButton rb1 = (RadioButton)findViewById(R.id.RadioConfig1);
		rb1.setEnabled(true);

		RadioButton rb2 = (RadioButton)findViewById(R.id.RadioConfig2);
		rb2.setEnabled(true);

		RadioButton rb3 = (RadioButton)findViewById(R.id.RadioConfig3);
		rb3.setEnabled(true);

		RadioButton rb4 = (RadioButton)findViewById(R.id.RadioConfig4);
		rb4.setEnabled(true);

		EditText EditIdentifier = (EditText)findViewById(R.id.EditIdentifier);
		EditIdentifier.setEnabled(true);

		EditText editHostName = (EditText)findViewById(R.id.EditHostName);
		editHostName.setEnabled(true);	
		
		EditText editHostPort = (EditText)findViewById(R.id.EditHostPort);
		editHostPort.setEnabled(true);

		EditText editHostUser = (EditText)findViewById(R.id.EditHostUser);
		editHostUser.setEnabled(true);

		EditText editHostPass = (EditText)findViewById(R.id.EditHostPass);
		editHostPass.setEnabled(true);

		EditText editSudoPass = (EditText)findViewById(R.id.EditSudoPass);
		editSudoPass.setEnabled(true);

		EditText editHomePath = (EditText)findViewById(R.id.EditHomePath);
		editHomePath.setEnabled(true);

		EditText editMailHost = (EditText)findViewById(R.id.EditMailHost);
		editMailHost.setEnabled(true);

		EditText editMailPort = (EditText)findViewById(R.id.EditMailPort);
		editMailPort.setEnabled(true);

		EditText editMailUser = (EditText)findViewById(R.id.EditMailUser);
		editMailUser.setEnabled(true);
	
		CheckBox chkUseSSL = (CheckBox)findViewById(R.id.CheckboxUseSSL);
		chkUseSSL.setEnabled(true);

		RadioButton rbSSHBitvise = (RadioButton)findViewById(R.id.RadioSSHBitvise);
		rbSSHBitvise.setEnabled(true);
		
		RadioButton rbSSHLinux = (RadioButton)findViewById(R.id.RadioSSHLinux);
		rbSSHLinux.setEnabled(true);
			
		RadioButton rbSSHCygwin = (RadioButton)findViewById(R.id.RadioSSHCygwin);
		rbSSHCygwin.setEnabled(true);
		
		CheckBox chkHidePW = (CheckBox)findViewById(R.id.CheckboxHidePW);
		chkHidePW.setEnabled(true);
		
		Button btnSaveSettings = (Button) findViewById(R.id.ButtonSaveSettings); 
		btnSaveSettings.setEnabled(true);
		
		Button btnCancel = (Button) findViewById(R.id.ButtonCancel); 
		btnCancel.setEnabled(true);
		
		// Init is enabled here without the checks done by checkInitPrereqs.
		Button btnInit = (Button) findViewById(R.id.ButtonInit); 
		btnInit.setEnabled(true);
								 
	}

	/**
	 * Mirror of enableButtons: while locked, no field, radio button or button can be used, and the
	 * screen is kept on.
	 */
	private void disableButtons() {
		
		m_bGuiLocked = true;
		
		// Keeps the display on until enableButtons clears the flag.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		EditText editAppPass = (EditText)findViewById(R.id.EditAppPassword);
		editAppPass.setEnabled(false);
		
		RadioButton rb1 = (RadioButton)findViewById(R.id.RadioConfig1);
		rb1.setEnabled(false);

		RadioButton rb2 = (RadioButton)findViewById(R.id.RadioConfig2);
		rb2.setEnabled(false);

		RadioButton rb3 = (RadioButton)findViewById(R.id.RadioConfig3);
		rb3.setEnabled(false);

		RadioButton rb4 = (RadioButton)findViewById(R.id.RadioConfig4);
		rb4.setEnabled(false);

		EditText EditIdentifier = (EditText)findViewById(R.id.EditIdentifier);
		EditIdentifier.setEnabled(false);
	
	    EditText editHostName = (EditText)findViewById(R.id.EditHostName);
		editHostName.setEnabled(false);

		EditText editHostPort = (EditText)findViewById(R.id.EditHostPort);
		editHostPort.setEnabled(false);

		EditText editHostUser = (EditText)findViewById(R.id.EditHostUser);
		editHostUser.setEnabled(false);

		EditText editHostPass = (EditText)findViewById(R.id.EditHostPass);
		editHostPass.setEnabled(false);

		EditText editSudoPass = (EditText)findViewById(R.id.EditSudoPass);
		editSudoPass.setEnabled(false);

		EditText editHomePath = (EditText)findViewById(R.id.EditHomePath);
		editHomePath.setEnabled(false);

		EditText editMailHost = (EditText)findViewById(R.id.EditMailHost);
		editMailHost.setEnabled(false);

		EditText editMailPort = (EditText)findViewById(R.id.EditMailPort);
		editMailPort.setEnabled(false);

		EditText editMailUser = (EditText)findViewById(R.id.EditMailUser);
		editMailUser.setEnabled(false);
	    	
		CheckBox chkUseSSL = (CheckBox)findViewById(R.id.CheckboxUseSSL);
		chkUseSSL.setEnabled(false);

		RadioButton rbSSHBitvise = (RadioButton)findViewById(R.id.RadioSSHBitvise);
		rbSSHBitvise.setEnabled(false);
		
		RadioButton rbSSHLinux = (RadioButton)findViewById(R.id.RadioSSHLinux);
		rbSSHLinux.setEnabled(false);
		
		RadioButton rbSSHCygwin = (RadioButton)findViewById(R.id.RadioSSHCygwin);
		rbSSHCygwin.setEnabled(false);

		CheckBox chkHidePW = (CheckBox)findViewById(R.id.CheckboxHidePW);
		chkHidePW.setEnabled(false);

		Button btnSaveSettings = (Button) findViewById(R.id.ButtonSaveSettings); 
		btnSaveSettings.setEnabled(false);
		
		Button btnCancel = (Button) findViewById(R.id.ButtonCancel); 
		btnCancel.setEnabled(false);
		
		Button btnInit = (Button) findViewById(R.id.ButtonInit); 
		btnInit.setEnabled(false);
		
	}

	/**
	 * Reads StructActivityStatics.toastMsg at the moment the runnable runs, so the message must be
	 * set before toastMsgGuiRunnable is posted.
	 */
	public void toastMsgGui() {
		
        Toast.makeText(this, StructActivityStatics.toastMsg, Toast.LENGTH_LONG).show();

	}
	
	/**
	 * Back is refused until an application password is saved; otherwise this activity finishes and
	 * MainActivity is started.
	 */
	@Override
	public void onBackPressed() {
        
  		if (StructActivityStatics.AppPass.length() == 0) {
  			Toast.makeText(this, "You must enter a Minihost password!", Toast.LENGTH_LONG).show();
  		}
  		else {
			this.finish();
	  		this.startActivity(new Intent(this, MainActivity.class));
  		}
	}
	
	/**
	 * Checks the server radio button saved for the current configuration, with an empty or unknown
	 * value falling back to Bitvise; for example, configuration 3 with no "cfg3_sshserver" key
	 * gives "" and index -1, so Bitvise is checked.
	 */
	public void selectRadioSSHServer() {
		
		int iRadio = 0;
		
		RadioButton rbSSHBitvise = (RadioButton) findViewById(R.id.RadioSSHBitvise);
		RadioButton rbSSHLinux   = (RadioButton) findViewById(R.id.RadioSSHLinux);
		RadioButton rbSSHCygwin  = (RadioButton) findViewById(R.id.RadioSSHCygwin);
		
		SharedPreferences settings = this.getSharedPreferences("MINIHOST_SHARED_PREF", MODE_PRIVATE);
		// Builds the same prefix as selectedRadioButtonPrefix, so m_selectedConfig must already
		// hold the new configuration.
		String prefix = "cfg" + SettingsActivity.m_selectedConfig + "_";
	    String sshServer = settings.getString(prefix + "sshserver", "");
	    // Maps the stored name to an index; the second switch then turns the index into the button
	    // to check.
	    switch (sshServer) {
	        case "SSHBitvise":
	        	iRadio = 0;
	        	break;	                                                
	        case "SSHLinux":
	        	iRadio = 1;
	        	break;
	        case "SSHCygwin":
	        	iRadio = 2;
	        	break;
	        default:
	        	iRadio = -1;
	        	break;
	    }	                                        
		switch (iRadio) {
		case 0:
			m_selectedSSHServer = "SSHBitvise";
			// If this changes the checked button, onCheckedChanged also saves the value back under
			// the current prefix.
			rbSSHBitvise.setChecked(true);
			break;
		case 1:
			m_selectedSSHServer = "SSHLinux";
			rbSSHLinux.setChecked(true);
			break;
		case 2:
			m_selectedSSHServer = "SSHCygwin";
			rbSSHCygwin.setChecked(true);
			break;
		default :
			m_selectedSSHServer = "SSHBitvise";
			rbSSHBitvise.setChecked(true);
			break;
		}
		
		// Keeps the copy handed to InitializeHost in step with the checked button.
		m_statics.selectedSSHServer = m_selectedSSHServer;
		
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		
		// Both radio groups share this listener, so the checked id alone tells a configuration
		// choice from a server choice.
		switch (checkedId) {
			case R.id.RadioConfig1 :
				// Set before selectRadioSSHServer because that method reads the server type under
				// the new prefix.
				m_selectedConfig = 1;
				selectRadioSSHServer();
				break;
			case R.id.RadioConfig2 :
				m_selectedConfig = 2;
				selectRadioSSHServer();
				break;
			case R.id.RadioConfig3 :
				m_selectedConfig = 3;
				selectRadioSSHServer();
				break;
			case R.id.RadioConfig4 :
				m_selectedConfig = 4;
				selectRadioSSHServer();
				break;
			case R.id.RadioSSHBitvise :	
				// A server choice is written immediately for the current configuration without
				// pressing Save, and Bitvise gets its own home-path hint.
				m_selectedSSHServer = "SSHBitvise";
				SavePreference(selectedRadioButtonPrefix() + "sshserver", m_selectedSSHServer);
				m_statics.selectedSSHServer = m_selectedSSHServer;
				((EditText)findViewById(R.id.EditHomePath)).setHint(getResources().getString(R.string.hint_bitvise_homepath));
				break;
			case R.id.RadioSSHLinux :	
				m_selectedSSHServer = "SSHLinux";
				SavePreference(selectedRadioButtonPrefix() + "sshserver", m_selectedSSHServer);
				m_statics.selectedSSHServer = m_selectedSSHServer;
				((EditText)findViewById(R.id.EditHomePath)).setHint(getResources().getString(R.string.hint_homepath));
				break;
			case R.id.RadioSSHCygwin :	
				m_selectedSSHServer = "SSHCygwin";
				SavePreference(selectedRadioButtonPrefix() + "sshserver", m_selectedSSHServer);
				m_statics.selectedSSHServer = m_selectedSSHServer;
				((EditText)findViewById(R.id.EditHomePath)).setHint(getResources().getString(R.string.hint_homepath));
				break;
			default:
				break;
		}
		
	    // Runs after either kind of change and reads the init flag of the configuration now
	    // selected.
	    SharedPreferences settings = getSharedPreferences("MINIHOST_SHARED_PREF", MODE_PRIVATE);
 	    String bInit	= settings.getString(selectedRadioButtonPrefix() + "init", "false");
 	    if (!bInit.equalsIgnoreCase("true"))
 	  	  Toast.makeText(this.getBaseContext(), "Save settings then Initialize", Toast.LENGTH_LONG).show();
 	  		
	    // a configuration picked loads its settings; a server type picked keeps the edits not yet saved
	    if (group == m_RadioGroup)
	    	LoadSettings();
	    
	}

	@Override
	public void onClick(View v) {
		
	}
	
	/**
	 * commit writes synchronously, so later reads such as those in checkInitPrereqs see the new
	 * value; each call commits one key.
	 */
	private void SavePreference(String key, String value) {
		SharedPreferences settings = getSharedPreferences("MINIHOST_SHARED_PREF", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	/**
	 * Configuration 2, for example, gives "cfg2_", so its host name is stored under
	 * "cfg2_hostname".
	 */
	private String selectedRadioButtonPrefix() {
		String prefix = "";
		prefix = "cfg" + SettingsActivity.m_selectedConfig + "_";
		return prefix;
	}
	
	/**
	 * Each text field is read under the current prefix with "" as default, so a configuration
	 * never saved shows empty fields.
	 */
	private void LoadSettings() {
				
		SharedPreferences settings = this.getSharedPreferences("MINIHOST_SHARED_PREF", MODE_PRIVATE);

		// get the prefix for the current selected radio button for loading the settings
		String prefix = selectedRadioButtonPrefix(); 	
		
		EditText EditIdentifier = (EditText)findViewById(R.id.EditIdentifier);
	    String editIdentifier = settings.getString(prefix + "identifier", "");
	    EditIdentifier.setText(editIdentifier);
		
		EditText editHostName = (EditText)findViewById(R.id.EditHostName);
	    String hostname = settings.getString(prefix + "hostname", "");
	    m_statics.HostNameIp = hostname;
	    editHostName.setText(hostname);
		
		EditText editHostPort = (EditText)findViewById(R.id.EditHostPort);
	    String hostport = settings.getString(prefix + "hostport", "");
	    m_statics.HostPort = hostport;
	    editHostPort.setText(hostport);
		
		EditText editHostUser = (EditText)findViewById(R.id.EditHostUser);
	    String hostuser = settings.getString(prefix + "hostuser", "");
	    m_statics.HostUser = hostuser;
	    editHostUser.setText(hostuser);
		
		EditText editMailHost = (EditText)findViewById(R.id.EditMailHost);
	    String mailhost = settings.getString(prefix + "mailhost", "");
	    m_statics.MailHostIp = mailhost;
	    editMailHost.setText(mailhost);
		
		EditText editMailPort = (EditText)findViewById(R.id.EditMailPort);
	    String mailport = settings.getString(prefix + "mailport", "");
	    m_statics.MailPort = mailport;
	    editMailPort.setText(mailport);
	    
		EditText editMailUser = (EditText)findViewById(R.id.EditMailUser);
	    String mailuser = settings.getString(prefix + "mailuser", "");
	    m_statics.MailUser = mailuser;
	    editMailUser.setText(mailuser);
					
		EditText editAppPass = (EditText)findViewById(R.id.EditAppPassword);
	    // Read without a prefix, so all four configurations share one application password.
	    String apppass = settings.getString("app_pass", "");
	    String unencryptedString;
		DESKeySpec key;
		SecretKeyFactory keyFactory;
		CryptString crypt;
		// Stored passwords are Base64 text produced by CryptString.encryptBase64 in
		// onSaveSettings; if decryption throws, the error is shown and the field keeps its
		// previous text.
		try {
			key = new DESKeySpec(StructFinals.PasswordKey.getBytes());
			keyFactory = SecretKeyFactory.getInstance("DES");
			crypt = new CryptString(keyFactory.generateSecret(key));
			if (apppass.length() > 0) {
				unencryptedString = crypt.decryptBase64(apppass);
		        editAppPass.setText(unencryptedString);
		        
		        // save the already encrypted password in the global variable for use with other activities (no need
		        // to encrypt it again)
		        StructActivityStatics.AppPass = apppass;
			}
			else {
				// An empty stored value clears AppPass, which keeps Cancel disabled and blocks the
				// back button.
				StructActivityStatics.AppPass = "";
				editAppPass.setText("");

			}
		} 
		catch (Exception e) {
    		m_Utilities.safeDisplayMessage(this, this.getBaseContext(), StructFinals.IsErrorLogDialog, e.toString());
		}

		EditText editHostPass = (EditText)findViewById(R.id.EditHostPass);
	    String hostpass = settings.getString(prefix + "hostpass", "");
		// Same decryption pattern as the application password, with the key built again for this
		// field.
		try {
			key = new DESKeySpec(StructFinals.PasswordKey.getBytes());
			keyFactory = SecretKeyFactory.getInstance("DES");
			crypt = new CryptString(keyFactory.generateSecret(key));
			if (hostpass.length() > 0) {
				unencryptedString = crypt.decryptBase64(hostpass);
			    // Only a non-empty stored password updates m_statics.HostPass; the empty branch
			    // clears the field alone.
			    m_statics.HostPass = unencryptedString;
				editHostPass.setText(unencryptedString);
			}
			else {
				editHostPass.setText("");
			}
		} 
		catch (Exception e) {
    		m_Utilities.safeDisplayMessage(this, this.getBaseContext(), StructFinals.IsErrorLogDialog, e.toString());
		}
					
		EditText editSudoPass = (EditText)findViewById(R.id.EditSudoPass);
	    String sudopass = settings.getString(prefix + "sudopass", "");
		try {
			key = new DESKeySpec(StructFinals.PasswordKey.getBytes());
			keyFactory = SecretKeyFactory.getInstance("DES");
			crypt = new CryptString(keyFactory.generateSecret(key));
			if (sudopass.length() > 0) {
				unencryptedString = crypt.decryptBase64(sudopass);
				m_statics.SudoPass = unencryptedString;
				editSudoPass.setText(unencryptedString);
			}
			else {
				editSudoPass.setText("");
			}
		} 
		catch (Exception e) {
    		m_Utilities.safeDisplayMessage(this, this.getBaseContext(), StructFinals.IsErrorLogDialog, e.toString());
		}
		
		RadioButton rbSSHBitvise = (RadioButton)findViewById(R.id.RadioSSHBitvise);
		RadioButton rbSSHLinux = (RadioButton)findViewById(R.id.RadioSSHLinux);
		RadioButton rbSSHCygwin = (RadioButton)findViewById(R.id.RadioSSHCygwin);

		// A missing key gives "SSHBitvise", matching the default branch of the switch below.
		m_selectedSSHServer = settings.getString(prefix + "sshserver", "SSHBitvise");
      
		EditText editHomePath = (EditText)findViewById(R.id.EditHomePath);
		// Each case checks the matching button, which through onCheckedChanged saves the value
		// back, and sets the home-path hint.
		switch (m_selectedSSHServer) {
	        case "SSHBitvise":
	        	rbSSHBitvise.setChecked(true);
	        	editHomePath.setHint(getResources().getString(R.string.hint_bitvise_homepath));  		
	        	break;	                                                
	        case "SSHLinux":
	        	rbSSHLinux.setChecked(true);
	        	editHomePath.setHint(getResources().getString(R.string.hint_homepath));  		
	        	break;
	        case "SSHCygwin":
	        	rbSSHCygwin.setChecked(true);
	        	editHomePath.setHint(getResources().getString(R.string.hint_homepath));  		
	        	break;	                            
	        default:
		        m_selectedSSHServer = "SSHBitvise";
				rbSSHBitvise.setChecked(true);

	        	editHomePath.setHint(getResources().getString(R.string.hint_bitvise_homepath));        	
				break;
		}
		
		m_statics.selectedSSHServer = m_selectedSSHServer;

	    String homepath = settings.getString(prefix + "homepath", "");
		m_statics.HomePath = homepath;
 	    editHomePath.setText(homepath);
		m_statics.HomePath = homepath;
	  
		EditText editMailPass = (EditText)findViewById(R.id.EditMailPass);
	    String mailpass = settings.getString(prefix + "mailpass", "");
		try {
			key = new DESKeySpec(StructFinals.PasswordKey.getBytes());
			keyFactory = SecretKeyFactory.getInstance("DES");
			crypt = new CryptString(keyFactory.generateSecret(key));
			if (mailpass.length() > 0) {
				unencryptedString = crypt.decryptBase64(mailpass);
				m_statics.MailPass = unencryptedString;
				editMailPass.setText(unencryptedString);
			}
			else {
				editMailPass.setText("");
			}
		} 
		catch (Exception e) {
    		m_Utilities.safeDisplayMessage(this, this.getBaseContext(), StructFinals.IsErrorLogDialog, e.toString());
		}
		
		CheckBox chkUseSSL = (CheckBox)findViewById(R.id.CheckboxUseSSL);
	    // Stored as the text "true" or "false"; a missing key leaves the box unchecked.
	    String mailusessl = settings.getString(prefix + "mailusessl", "");
	    if (mailusessl.equalsIgnoreCase("true"))
	    	chkUseSSL.setChecked(true);
	    else
	    	chkUseSSL.setChecked(false);
	    
	    // Runs last, after the fields are filled, and judges the stored values rather than the
	    // field contents.
	    checkInitPrereqs();
	    
	}

	/**
	 * Starts initialization of the selected configuration on a new thread; the key passed in, for
	 * example "cfg1_init", is the flag that onCreate and onCheckedChanged read back.
	 */
	public void onInit(View button) {
		  		
  		String prefix	   = selectedRadioButtonPrefix();

 		Thread InitializeHostThread = new Thread(new InitializeHost(m_statics, prefix + "init"));
 		InitializeHostThread.start();
 				
	}
	
	/**
	 * Writes every field of the current configuration under its prefix and copies plain-text
	 * values into m_statics for InitializeHost.
	 */
	public void onSaveSettings(View button) {
				
  		String prefix	   = selectedRadioButtonPrefix();

		EditText EditIdentifier = (EditText)findViewById(R.id.EditIdentifier);
		String editIdentifier = EditIdentifier.getText().toString();
  		SavePreference(prefix + "identifier", editIdentifier);

		EditText editHostName = (EditText)findViewById(R.id.EditHostName);
		String hostname = editHostName.getText().toString();
  		SavePreference(prefix + "hostname", hostname);
		m_statics.HostNameIp = hostname;
	    
  		EditText editHostPort = (EditText)findViewById(R.id.EditHostPort);
  		String hostport = editHostPort.getText().toString();
  		SavePreference(prefix + "hostport", hostport);
		m_statics.HostPort = hostport;
			
  		EditText editHostUser = (EditText)findViewById(R.id.EditHostUser);
  		String hostuser = editHostUser.getText().toString();
  	    SavePreference(prefix + "hostuser", hostuser);
		m_statics.HostUser = hostuser;
   
  		EditText editMailHost = (EditText)findViewById(R.id.EditMailHost);
  		String mailhost = editMailHost.getText().toString();
  	    SavePreference(prefix + "mailhost", mailhost);
		m_statics.MailHostIp = mailhost;
  		
  		EditText editMailPort = (EditText)findViewById(R.id.EditMailPort);
  		String mailport = editMailPort.getText().toString();
  	    SavePreference(prefix + "mailport", mailport);
		m_statics.MailPort = mailport;

  		EditText editMailUser = (EditText)findViewById(R.id.EditMailUser);
  		String mailuser = editMailUser.getText().toString();
  	    SavePreference(prefix + "mailuser", mailuser);
		m_statics.MailUser = mailuser;
			
  		EditText editHomePath = (EditText)findViewById(R.id.EditHomePath);
  		String homepath = editHomePath.getText().toString();
  	    SavePreference(prefix + "homepath", homepath);
		m_statics.HomePath = homepath;

  		// Saved under the shared "app_pass" key whichever configuration is selected.
  		EditText editAppPass = (EditText)findViewById(R.id.EditAppPassword);
  		String apppass = editAppPass.getText().toString();
  		String encryptedString;
		DESKeySpec key;
		SecretKeyFactory keyFactory;
		CryptString crypt;
		try {
			key = new DESKeySpec(StructFinals.PasswordKey.getBytes());
			keyFactory = SecretKeyFactory.getInstance("DES");
			crypt = new CryptString(keyFactory.generateSecret(key));
			if (apppass.length() > 0) {
				encryptedString = crypt.encryptBase64(apppass);
				SavePreference("app_pass", encryptedString);
		        
		        // keep the encrypted password in the global variable for use with other activities
		        StructActivityStatics.AppPass = encryptedString;
			}
			else {
		        SavePreference("app_pass", "");				
		        StructActivityStatics.AppPass = "";
			}
		} 
		catch (Exception e) {
    		m_Utilities.safeDisplayMessage(this, this.getBaseContext(), StructFinals.IsErrorLogDialog, e.toString());
		}
		
	    EditText editHostPass = (EditText)findViewById(R.id.EditHostPass);
	    String hostpass = editHostPass.getText().toString();
		// m_statics keeps the plain text even if the encryption below fails.
		m_statics.HostPass = hostpass;
		try {
			key = new DESKeySpec(StructFinals.PasswordKey.getBytes());
			keyFactory = SecretKeyFactory.getInstance("DES");
			crypt = new CryptString(keyFactory.generateSecret(key));
			if (hostpass.length() > 0) {
				encryptedString = crypt.encryptBase64(hostpass);
				SavePreference(prefix + "hostpass", encryptedString);
			}
			else {
				SavePreference(prefix + "hostpass", "");
			}
		} 
		catch (Exception e) {
    		m_Utilities.safeDisplayMessage(this, this.getBaseContext(), StructFinals.IsErrorLogDialog, e.toString());
		}
	    
		EditText editSudoPass = (EditText)findViewById(R.id.EditSudoPass);
		String sudopass = editSudoPass.getText().toString();
		m_statics.SudoPass = sudopass;
		try {
			key = new DESKeySpec(StructFinals.PasswordKey.getBytes());
			keyFactory = SecretKeyFactory.getInstance("DES");
			crypt = new CryptString(keyFactory.generateSecret(key));
			if (sudopass.length() > 0) {
				encryptedString = crypt.encryptBase64(sudopass);
				SavePreference(prefix + "sudopass", encryptedString);
			}
			else {
				SavePreference(prefix + "sudopass", "");
			}
		} 
		catch (Exception e) {
    		m_Utilities.safeDisplayMessage(this, this.getBaseContext(), StructFinals.IsErrorLogDialog, e.toString());
		}

	    // Saves the server chosen on screen, which onCheckedChanged may already have stored.
	    SavePreference(prefix + "sshserver", SettingsActivity.m_selectedSSHServer);			
			
		EditText editMailPass = (EditText)findViewById(R.id.EditMailPass);
		String mailpass = editMailPass.getText().toString();
		try {
			key = new DESKeySpec(StructFinals.PasswordKey.getBytes());
			keyFactory = SecretKeyFactory.getInstance("DES");
			crypt = new CryptString(keyFactory.generateSecret(key));
			if (mailpass.length() > 0) {
				encryptedString = crypt.encryptBase64(mailpass);
				SavePreference(prefix + "mailpass", encryptedString);
			}
			else {
				SavePreference(prefix + "mailpass", "");
			}
		} 
		catch (Exception e) {
    		m_Utilities.safeDisplayMessage(this, this.getBaseContext(), StructFinals.IsErrorLogDialog, e.toString());
		}
		
		CheckBox chkUseSSL = (CheckBox)findViewById(R.id.CheckboxUseSSL);
	    if (chkUseSSL.isChecked())
	       SavePreference(prefix + "mailusessl", "true");
	    else
	       SavePreference(prefix + "mailusessl", "false");
	    
	    // Called after every key has been committed.
	    m_Utilities.saveSharedPreferencesToFile(this);
  		
		Button btnCancel = (Button) findViewById(R.id.ButtonCancel);
  		// Cancel is usable only once a non-empty application password has been saved.
  		if (StructActivityStatics.AppPass.length() != 0) 
    		btnCancel.setEnabled(true);
  		else		  				
    		btnCancel.setEnabled(false);
  		 
		// Re-evaluated after saving because the Init button depends on the stored values.
		checkInitPrereqs();
		
 		Toast.makeText(this.getBaseContext(), "Settings saved", Toast.LENGTH_LONG).show();
	 		     					
	}
	
	/**
	 * Enables Init only when host name, port, user, host password and home path are all stored
	 * non-empty for the current prefix; a configuration with everything but the home path keeps
	 * Init disabled, and the mail and sudo fields are not required.
	 */
	private void checkInitPrereqs() {
 		SharedPreferences settings = getSharedPreferences("MINIHOST_SHARED_PREF", MODE_PRIVATE);
		String prefix	   = selectedRadioButtonPrefix();
 	    String hostname    = settings.getString(prefix + "hostname", "");
 	    String hostport    = settings.getString(prefix + "hostport", "");
 	    String hostuser    = settings.getString(prefix + "hostuser", "");
 	    String hostpass    = settings.getString(prefix + "hostpass", "");
 	    String homepath	   = settings.getString(prefix + "homepath", "");
	    Button init = (Button) findViewById(R.id.ButtonInit);
	    if (!"".equals(hostname) && !"".equals(hostport) && !"".equals(hostuser) && !"".equals(hostpass) && !"".equals(homepath)) 
  			init.setEnabled(true);
  		else		  				
  			init.setEnabled(false);
	}
	
	/**
	 * Starts MainActivity without calling finish, unlike onBackPressed.
	 */
	public void onCancelSettings(View button) {
 		this.startActivity(new Intent(this, MainActivity.class));
	}

	/**
	 * Returns false for null input, and otherwise whether the whole text matches the platform's
	 * email address pattern.
	 */
	public final static boolean isValidEmail(CharSequence target) {
		    if (target == null) {
		        return false;
		    } 
		    else
		    {
		        try {
		            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
		        }
		        catch(NullPointerException e) {
		            return false;
		        }
		    }
		}
	
}
