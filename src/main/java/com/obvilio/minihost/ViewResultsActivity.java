/*
 * Shows the text in StructActivityStatics.viewResultsMsg in chunks of m_charLimit characters, each
 * More press replacing the view with the next chunk. m_linepointer holds the offset of the first
 * unshown character and only moves forward. The message and
 * StructActivityStatics.viewResultsCallingActivity are shared statics that must be set before
 * onCreate runs, and Back starts a new instance of the calling activity's class.
 */
package com.obvilio.minihost;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class ViewResultsActivity extends Activity {
    // fields
    private ScrollView m_scrollView;
    private TextView m_textMsg;
    private Button m_btnMore;
    /**
     * Characters per chunk; a chunk can cut mid-line, since the split counts characters only.
     */
    private int m_charLimit = 5000;
    private int m_linepointer = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewresults);
        // Google AdMob adds
        AdView adView = (AdView)this.findViewById(R.id.adView);
        // Test devices: the emulator and a phone
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)            // emulator
                .addTestDevice("D0D4113ADA895B2C12677C9BC4DF7127")      // my cell
                .build();
        adView.loadAd(adRequest);
        m_scrollView = (ScrollView) findViewById(R.id.ScrollView01);
        m_textMsg = (TextView) findViewById(R.id.TextMessage);
        m_btnMore = (Button) findViewById(R.id.ButtonMore);
        // there should be something to display
        if (StructActivityStatics.viewResultsMsg.length() == 0 ||
                null == StructActivityStatics.viewResultsCallingActivity) {
            m_textMsg.setText("Result set is empty");
            m_btnMore.setEnabled(false);
        } else {
            String sMsg;
            // With a 12000-character message, characters 0 to 4999 are shown here and
            // m_linepointer becomes 5000.
            if (StructActivityStatics.viewResultsMsg.length() < m_charLimit) {
                sMsg = StructActivityStatics.viewResultsMsg;
            } else {
                sMsg = StructActivityStatics.viewResultsMsg.substring(0, m_charLimit);
            }
            m_linepointer = sMsg.length();
            // A message of one chunk or less is already fully shown.
            if (m_linepointer == StructActivityStatics.viewResultsMsg.length()) {
                m_btnMore.setEnabled(false);
            }
            m_textMsg.setText(sMsg);
        } // end message check
    } // end onCreate

    public void onMore(View button) {
        String sMsg;
        // Continuing with 12000 characters: from 5000, 10000 is below 12000, so characters 5000 to
        // 9999 are shown and the pointer becomes 10000; from 10000, 15000 is not below, so the
        // last 2000 are shown and More is disabled. With exactly 10000 characters, the second
        // chunk already lands in the else branch and disables More.
        if (m_linepointer + m_charLimit < StructActivityStatics.viewResultsMsg.length()) {
            sMsg = StructActivityStatics.viewResultsMsg.substring(m_linepointer,
                    m_linepointer + m_charLimit);
            m_linepointer += m_charLimit;
        } else {
            m_btnMore.setEnabled(false);
            sMsg = StructActivityStatics.viewResultsMsg.substring(m_linepointer,
                    StructActivityStatics.viewResultsMsg.length());
        }
        m_textMsg.setText(sMsg);
        // Each chunk is shown from its top.
        m_scrollView.scrollTo(0, 0);
    }

    public void onBack(View button) {
        this.finish();
        Intent returnActivityInstance;
        // Without the screen that asked (see onCreate), Back goes to the main menu.
        returnActivityInstance = new Intent(this, null == StructActivityStatics.viewResultsCallingActivity
                ? MainActivity.class : StructActivityStatics.viewResultsCallingActivity.getClass());
        startActivity(returnActivityInstance);
    }
}
