/*
 * Builds and runs a file search on the remote host named in the shared StructStatics, then hands
 * the cleaned output to the results screen. The activity fills the statics and starts run() on a
 * worker thread. FindFileOnServer checks the root folder and filename, adjusts path separators for
 * the server type, and builds either a find/dir command or a call to the zipfiles script in the
 * Minihost folder under HomePath. Around the ShellCmds.SendCmd call it posts disable, results and
 * enable runnables to the statics' handler, so every widget change happens on that handler's
 * thread, in that order.
 */
package com.obvilio.minihost;

import java.util.ArrayList;
import java.util.List;

public class FindFile implements Runnable {

	/**
	 * Keeps the caller's statics object itself, not a copy, so it must be fully filled before
	 * run() starts.
	 */
	public FindFile(StructStatics statics) {
		m_statics = statics;
	}

	@Override
	public void run() {
		FindFileOnServer();
	}

	public Utilities m_Utilities = new Utilities();

	private StructStatics m_statics = null;


	/**
	 * Returns false after showing a dialog when the root folder or filename is empty, or, for
	 * Bitvise, contains a double quote. Returns true once a command has been sent, and also for
	 * any server type other than the three handled, in which case nothing is sent.
	 */
	public boolean FindFileOnServer() {
		List<String> linesFromServer = new ArrayList<String>();
		String sMsg;
		boolean bOk = true;

		switch (m_statics.selectedSSHServer) {
			case "SSHLinux":
			case "SSHCygwin":
				String sudo = "";
				String minihostFolder = m_statics.HomePath + "/Minihost";

				// Only this branch can prefix sudo; the Bitvise branch never does.
				if (m_statics.ffusesudo) {
					sudo = "sudo ";
				}

				if (m_statics.PathFile.length() == 0) {
					m_Utilities.safeDisplayMessage(m_statics.myActivity,
					                             m_statics.myContext,
					                             StructFinals.IsNotErrorDialog,
					                             "You must enter a root folder.");
					bOk = false;
					return bOk;
				}

				String fn = m_statics.Filename.getName();
				if (fn.length() == 0) {
					bOk = false;
					m_Utilities.safeDisplayMessage(m_statics.myActivity,
					                             m_statics.myContext,
					                             StructFinals.IsNotErrorDialog,
					                             "You must enter a filename or wildcard.");
					return bOk;
				}

				String path = m_statics.PathFile;
				if (path.contains("\\")) {
					path = path.replace("\\", "/");
				}

				// Drop a trailing slash unless the path is just "/"
				String lastChar = path.substring(path.length() - 1);
				// The empty check above guarantees at least one character, so the substring just
				// before never gets index -1. "/srv/data/" becomes "/srv/data", while "/" stays as
				// it is.
				if ((path.length() > 1) && (lastChar.equalsIgnoreCase("/"))) {
					path = path.substring(0, path.length() - 1);
				}

				String findfile;
				// Both values are single-quoted, so spaces and wildcards reach the script or find
				// literally instead of being expanded by the remote shell.
				if (m_statics.zipIt) {
					findfile = sudo + minihostFolder + "/zipfiles.sh "
					         + minihostFolder + " " + shellQuote(path) + " " + shellQuote(fn);
				} else {
					findfile = sudo + "find " + shellQuote(path) + " -name " + shellQuote(fn);
				}

				sMsg = "Searching for file \"" + fn + ""
				     + path;
				m_Utilities.safeDisplayMessage(m_statics.myActivity,
				                             m_statics.myContext,
				                             StructFinals.IsNotErrorLogToast,
				                             sMsg);

				// Locks the GUI before the command; the results and unlock runnables are queued
				// only after SendCmd has returned.
				m_statics.myHandler.post(m_statics.disableGuiRunnable);
				sMsg = ShellCmds.SendCmd(m_statics, findfile);
				// The output is stored in the shared static before viewResultsGuiRunnable is
				// posted, so it is already set when that runnable runs.
				StructActivityStatics.viewResultsMsg = m_Utilities.stripCodes(sMsg);
				m_statics.myHandler.post(m_statics.viewResultsGuiRunnable);
				m_statics.myHandler.post(m_statics.enableGuiRunnable);
				break;

			case "SSHBitvise":
				minihostFolder = m_statics.HomePath + "\\Minihost";

				if (m_statics.PathFile.length() == 0) {
					m_Utilities.safeDisplayMessage(m_statics.myActivity,
					                             m_statics.myContext,
					                             StructFinals.IsNotErrorDialog,
					                             "You must enter root folder and filename.");
					bOk = false;
					return bOk;
				}

				fn = m_statics.Filename.getName();
				if (fn.length() == 0) {
					bOk = false;
					m_Utilities.safeDisplayMessage(m_statics.myActivity,
					                             m_statics.myContext,
					                             StructFinals.IsNotErrorDialog,
					                             "You must enter a filename or wildcard.");
					return bOk;
				}

				path = m_statics.PathFile;
				// This server type takes Windows paths, so slashes become backslashes, e.g.
				// "C:/Users" becomes "C:\Users".
				if (path.contains("/")) {
					path = path.replace("/", "\\");
				}

				// Folder and name are wrapped in double quotes below without escaping, so a quote
				// inside either one is refused here.
				if (path.contains("\"") || fn.contains("\"")) {
					bOk = false;
					m_Utilities.safeDisplayMessage(m_statics.myActivity,
					                             m_statics.myContext,
					                             StructFinals.IsNotErrorDialog,
					                             "Folder and filename must not contain quotes.");
					return bOk;
				}

				if (m_statics.zipIt) {
					// HostUser is passed to the script ahead of the quoted folder and name.
					findfile = minihostFolder + "\\zipfiles.bat "
					         + " " + m_statics.HostUser
					         + " " + " \"" + path + "\""
					         + "  " + "\"" + fn + "\"";
				} else {
					// Example: path "C:\Data" and fn "*.log" give dir "C:\Data\*.log".
					findfile = "dir " + "\"" + path + "\\" + fn + "\"";
				}
				// a double backslash that starts a path (a network share) stays
				if (findfile.contains("\\\\"))  {findfile = findfile.replaceAll("(?<=[^\\s\"])\\\\{2}", "\\\\"); }
				// Any doubled forward slash collapses to one, e.g. "a//b" becomes "a/b".
				if (findfile.contains("//"))  {findfile = findfile.replace("//", "/"); }

				sMsg = "Searching for file \"" + fn + ""
				     + path;
				m_Utilities.safeDisplayMessage(m_statics.myActivity,
				                             m_statics.myContext,
				                             StructFinals.IsNotErrorLogToast,
				                             sMsg);

				m_statics.myHandler.post(m_statics.disableGuiRunnable);
				sMsg = ShellCmds.SendCmd(m_statics, findfile);
				sMsg = m_Utilities.stripCodes(sMsg);

				StructActivityStatics.viewResultsMsg = m_Utilities.stripCodes(sMsg);
				m_statics.myHandler.post(m_statics.viewResultsGuiRunnable);
				m_statics.myHandler.post(m_statics.enableGuiRunnable);
				break;

			default:
				break;

		}

		if (!bOk) {
			m_Utilities.safeDisplayMessage(m_statics.myActivity,
					                     m_statics.myContext,
					                     StructFinals.IsErrorLogDialog,
					                     "\"Find file on server\" was not successful.");
		}
		return bOk;
	}

	/**
	 * Wraps the text in single quotes and turns each inner quote into '\'' (close, escaped quote,
	 * reopen), so "it's" becomes 'it'\''s'.
	 */
	private static String shellQuote(String s) {
		return "'" + s.replace("'", "'\\''") + "'";
	}
}
