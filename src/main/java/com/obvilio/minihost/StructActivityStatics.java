/*
 * Process-wide static fields that let screens hand values to each other. For example,
 * TerminalActivity stores the results text and itself as the calling activity here before opening
 * the results screen.
 */
package com.obvilio.minihost;

import android.app.Activity;

//----------------------------------------------------------------------------
public class StructActivityStatics {

    public static String AppPass = "";
    public static int selectedConfig = 0;
    public static String selectedSSHServer = null;
    public static String HomeFolder = "";
    public static String toastMsg = "";
    public static String viewResultsMsg = "";
    public static Activity viewResultsCallingActivity = null;
    public static Runnable toastMsgGuiRunnable = null;

    public StructActivityStatics() {
    }
}
