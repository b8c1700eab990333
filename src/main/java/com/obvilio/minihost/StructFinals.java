/*
 * Constants shared across the app. They include integer kinds passed to
 * Utilities.safeDisplayMessage to mark a message as an error or not, instruction names as strings,
 * and fixed texts such as file names and the key text for stored passwords.
 */
package com.obvilio.minihost;

//----------------------------------------------------------------------------
public class StructFinals {

    // Activity results/messages
    public static final int IsError = 8;
    /**
     * ShellCmds passes IsErrorLog for failures and output-less exit codes, and IsNotErrorLog for
     * command output. TerminalActivity passes IsErrorLogDialog when a stored password cannot be
     * decrypted.
     */
    public static final int IsErrorLog = 0;
    public static final int IsErrorLogToast = 1;
    public static final int IsErrorLogDialog = 2;
    public static final int IsNotError = 9;
    public static final int IsNotErrorLog = 3;
    public static final int IsNotErrorLogToast = 4;
    public static final int IsNotErrorLogDialog = 5;
    public static final int IsNotErrorToast = 6;
    public static final int IsNotErrorDialog = 7;

    // "Instructions"
    public static final String Error = "ERROR";
    public static final String SendFile = "SEND-FILE";
    public static final String ReceiveFile = "RECEIVE-FILE";
    public static final String ZipGetStatus = "ZIP-GET-STATUS";
    public static final String ServerBusy = "SERVER-BUSY";
    public static final String FindFile = "FIND-FILE";
    public static final String ZipDoesNotExist = "ZIP-DOES-NOT-EXIST";
    public static final String ZipDoesExist = "ZIP-DOES-EXIST";
    public static final String ShellCmd = "SHELL-COMMAND";
    public static final String Authenticate = "AUTHENTICATE";

    // Misc.
    public static final String Version = "[ Minihost Retro v1.125 ]\n\nby Sam Rivers";
    public static final String LogFile = "Minihost.log";
    public static final String SettingsFile = "Minihost.ini";
    /**
     * Its bytes build the DES key TerminalActivity uses to decrypt each configuration's stored
     * host password.
     */
    public static final String PasswordKey = "MinihostRetroKey";
    public static final String Author = "Sam Rivers";
    /**
     * When true, TerminalActivity adds test devices to its ad request.
     */
    public static final boolean EnableTestDevices = true;
    public static final boolean Debug = false;
}
