/*
 * One bundle of settings and callbacks handed to the SSH code. It holds the host's address, port,
 * user and passwords, plus the activity, context, handler and runnables a worker thread uses to
 * change the screen. HostPort stays a string and is parsed only when a session is opened.
 */
package com.obvilio.minihost;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import java.io.File;

//----------------------------------------------------------------------------
public class StructStatics {

    public File Filename;
    public String PathFile;

    public String ShellCommand;
    public String HostNameIp;
    public String HostUser;
    public String HostPass;
    public String HostPort;
    /**
     * ShellCmds writes this, followed by a newline, in reply to every sudo prompt it finds.
     */
    public String SudoPass;

    public Handler myHandler;
    public Activity myActivity;
    public Context myContext;
    public Runnable enableGuiRunnable;
    public Runnable disableGuiRunnable;
    public Runnable viewResultsGuiRunnable;
    public String HomePath;
    public boolean zipIt;
    public boolean ffusesudo;
    public String MailHostIp;
    public String MailPort;
    public String MailUser;
    public String MailPass;
    public String MailUseSSL;
    public String Instructions;
    public String selectedSSHServer;
    public Class myClass;
}
