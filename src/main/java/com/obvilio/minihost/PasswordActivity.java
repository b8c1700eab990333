package com.obvilio.minihost;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * The app password gate: the screens that reach the host send a user who is not logged in here.
 */
public class PasswordActivity extends Activity {

    private Utilities m_Utilities = new Utilities();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);
    }

    /**
     * Back does not pass the gate: it goes to the main menu.
     */
    @Override
    public void onBackPressed() {
        this.finish();
        startActivity(new Intent(this, MainActivity.class));
    }

    /**
     * The typed password is compared with the one Settings saved. A match logs the user in and
     * returns to the screen that asked; anything else is refused and the screen stays.
     */
    public void onOk(View button) {
        EditText editPass = (EditText) findViewById(R.id.EditPass);
        String pass = editPass.getText().toString();
        String apppass = m_Utilities.LoadPreference(this, "app_pass");

        try {
            DESKeySpec key = new DESKeySpec(StructFinals.PasswordKey.getBytes());
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            CryptString crypt = new CryptString(keyFactory.generateSecret(key));
            if (pass.length() > 0 && apppass.length() > 0 && pass.equals(crypt.decryptBase64(apppass))) {
                m_Utilities.SavePreference(this, "loggedin", "true");
                this.finish();
                return;
            }
        } catch (Exception e) {
            m_Utilities.safeDisplayMessage(this, getBaseContext(), StructFinals.IsErrorLog, e.toString());
        }
        Toast.makeText(this, "Wrong password", Toast.LENGTH_LONG).show();
    }
}
