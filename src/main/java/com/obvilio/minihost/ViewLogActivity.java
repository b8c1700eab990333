/*
 * Shows the log file one page at a time, up to m_lineLimit lines per page. onCreate opens one
 * BufferedReader on the file and fills the first page, and each onNext call keeps reading from
 * that same open reader, so pages come in order and cannot go back. When a page stops at the
 * limit, the line that tripped it is held in m_nextPageLine and opens the following page. Back and
 * Cancel both close the reader and start MainActivity.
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

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class ViewLogActivity extends Activity {
    // fields
    private ScrollView m_scrollView;
    private TextView m_textMsg;
    private Button m_btnNext;

    /**
     * The path is built when the instance is created, so StructActivityStatics.HomeFolder must
     * already hold its value by then.
     */
    private File m_logFile = new File(StructActivityStatics.HomeFolder +
            StructFinals.LogFile);
    /**
     * Stays open between onCreate and each onNext so reading resumes where the last page stopped;
     * it stays null when the log file did not exist.
     */
    private BufferedReader m_bufferedReader;
    /** The line that the limit stopped the last page at; it opens the next page. */
    private String m_nextPageLine;
    private Utilities m_Utilities = new Utilities();
    /**
     * Lines per page; both loops read one line past it to learn whether more follow.
     */
    private int m_lineLimit = 100;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewlog);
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
        m_btnNext = (Button) findViewById(R.id.ButtonNext);
        // is there anything in the log
        if (!m_logFile.exists()) {
            m_textMsg.setText("Log is empty"); // nothing there
            // The reader is never opened on this path, so Next is disabled and the later close
            // calls skip the null reader.
            m_btnNext.setEnabled(false);
        } else { // the log has data
            try {
                // read the log and populate textMsg
                m_bufferedReader = new BufferedReader(new FileReader(StructActivityStatics.HomeFolder +
                        StructFinals.LogFile));
                String sMsg = "";
                String sCurrentLine;
                int lineCounter = 0;
                while (true) {
                    sCurrentLine = m_bufferedReader.readLine();
                    if (sCurrentLine == null || lineCounter++ >= m_lineLimit) {
                        m_nextPageLine = sCurrentLine;
                        break;
                    } else {
                        sMsg += sCurrentLine + "\n";
                    }
                }
                // A null line means the file ended on this page, including a file of exactly 100
                // lines, whose extra read returns null.
                if (sCurrentLine == null) {
                    m_btnNext.setEnabled(false);
                }
                m_textMsg.setText(sMsg);
            } catch (Exception ex) {
                m_Utilities.safeDisplayMessage(this, getBaseContext(), StructFinals.IsErrorLog, ex.toString());
            } // end try catch
        } // end log file exists
    } // end onCreate

    @Override
    public void onBackPressed() {
        try {
            if (null != m_bufferedReader) {
                m_bufferedReader.close();
            }
        } catch (IOException ex) {
            m_Utilities.safeDisplayMessage(this, getBaseContext(), StructFinals.IsErrorLog, ex.toString());
        }
        // super.onBackPressed is not called; the screen finishes and MainActivity is started
        // explicitly.
        this.finish();
        Intent newMainActivityIntent;
        newMainActivityIntent = new Intent(this, MainActivity.class);
        startActivity(newMainActivityIntent);
    }

    public void onNext(View button) {
        String sMsg = "";
        int lineCounter = 0;
        try {
            String sCurrentLine;
            while (true) {
                // The held line is used before any new read so the line that ended the previous
                // page is not lost, and clearing it at once keeps it from being used again.
                sCurrentLine = (null != m_nextPageLine) ? m_nextPageLine : m_bufferedReader.readLine();
                m_nextPageLine = null;
                if (sCurrentLine == null || lineCounter++ >= m_lineLimit) {
                    m_nextPageLine = sCurrentLine;
                    break;
                } else {
                    sMsg += sCurrentLine + "\n";
                }
            }
            m_textMsg.setText(sMsg);
            // Each new page starts at its top, not at the scroll position the previous page left.
            m_scrollView.scrollTo(0, 0);
            if (sCurrentLine == null) {
                m_btnNext.setEnabled(false);
            }
        } catch (Exception ex) {
            m_Utilities.safeDisplayMessage(this, getBaseContext(), StructFinals.IsErrorLog, ex.toString());
        }
    } // end onNext

    public void onCancel(View button) {
        try {
            if (null != m_bufferedReader) {
                m_bufferedReader.close();
            }
        } catch (IOException ex) {
            m_Utilities.safeDisplayMessage(this, getBaseContext(), StructFinals.IsErrorLog, ex.toString());
        }
        // This path does not call finish before starting MainActivity.
        Intent newMainActivityIntent;
        newMainActivityIntent = new Intent(this, MainActivity.class);
        startActivity(newMainActivityIntent);
    } // end onCancel
}
