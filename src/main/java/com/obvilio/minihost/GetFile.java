/*
 * Downloads one file named by the user from an SSH server over SFTP into the app's local home
 * folder, and runs on a worker thread through run(). GetFileFromServer reads the server type and
 * the typed path from the shared StructStatics. It splits that path into folder and filename,
 * rewrites it into the forward-slash form the server type expects, and hands a get-resume command
 * to Sftp.ProcessCmd. Around the transfer it posts the activity's disable and enable runnables to
 * the shared handler, so the controls are locked while the request runs. Input errors return false
 * before the GUI is touched.
 */
package com.obvilio.minihost;

import java.util.Locale;

public class GetFile implements Runnable
{
	public Utilities m_Utilities = new Utilities();
	/**
	 * Shared with the launching activity, which fills in PathFile, selectedSSHServer, the handler
	 * and the GUI runnables before this thread starts.
	 */
	private StructStatics m_statics = null;

	public GetFile(StructStatics statics)
	{
		this.m_statics = statics;
	}

	public void run()
	{
		GetFileFromServer();
	}

	/**
	 * Returns false on each input error; a failed transfer is only reported by message, and a
	 * server type matched by no case does nothing.
	 */
	public boolean GetFileFromServer()
	{
		boolean bOk = true;

		switch (m_statics.selectedSSHServer)
		{
			case "SSHCygwin":
			case "SSHLinux":
			{
				String fn;
				String path = "";

				if (m_statics.PathFile.length() == 0)
				{
					m_Utilities.safeDisplayMessage(m_statics.myActivity,
							m_statics.myContext, StructFinals.IsNotErrorDialog,
							"You must enter a fully qualified filename.");
					return false;
				}

				fn = m_statics.PathFile;
				// A backslash anywhere wins over slashes, so 'a\b/c.txt' gives the filename
				// 'b/c.txt'; with no separator at all the whole input stays the filename and the
				// path check below rejects it, because its index is 0.
				int idx = m_statics.PathFile.lastIndexOf("\\");
				if (idx >= 0)
				{
					fn = m_statics.PathFile.substring(idx + 1);
				}
				else
				{
					idx = m_statics.PathFile.lastIndexOf("/");
					if (idx >= 0)
					{
						fn = m_statics.PathFile.substring(idx + 1);
					}
				}

				if (fn.length() == 0)
				{
					m_Utilities.safeDisplayMessage(m_statics.myActivity,
							m_statics.myContext, StructFinals.IsNotErrorDialog,
							"You must enter a filename.");
					return false;
				}

				// fn is a suffix of PathFile, so this finds where it starts; requiring more than 1
				// rejects a name directly under a one-character root, e.g. '/a.txt' has fn at
				// index 1 and leaves path empty.
				idx = m_statics.PathFile.lastIndexOf(fn);
				if (idx > 1)
				{
					path = m_statics.PathFile.substring(0, idx);
				}

				if (path.length() == 0)
				{
					m_Utilities.safeDisplayMessage(m_statics.myActivity,
							m_statics.myContext, StructFinals.IsNotErrorDialog,
							"You must enter a file path.");
					return false;
				}

				// Example: 'C:\data\a.txt' gives path 'C:\data\', which becomes 'C:/data/' here
				// and 'C:/data' once the trailing slash is trimmed, so getfile below is
				// 'C:/data/a.txt' with a single slash before the name.
				if (path.contains("\\"))
					path = path.replace("\\", "/");

				String lastChar = path.substring(path.length() - 1);
				if ((path.length() > 1) && lastChar.equalsIgnoreCase("/"))
				{
					path = path.substring(0, path.length() - 1);
				}

				// From here on the input is valid; the GUI lock posted next is released by the
				// enable post after the transfer on either outcome.
				String getfile = path + "/" + fn;

				// Disable buttons.
				m_statics.myHandler.post(m_statics.disableGuiRunnable);

				m_Utilities.safeDisplayMessage(m_statics.myActivity,
						m_statics.myActivity, StructFinals.IsNotErrorLogToast,
						"Requested file: " + getfile);

				String[] Cmds = new String[3];						// Receive the file from the server.
				Cmds[0] = "get-resume";
				Cmds[1] = getfile;
				// The local copy keeps only the filename and is placed in the app home folder, so
				// a file of the same name from another folder lands on the same local path.
				Cmds[2] = StructActivityStatics.HomeFolder + fn;

				String sRet = Sftp.ProcessCmd(m_statics, Cmds);

				if(m_Utilities.stripCodes(sRet).compareToIgnoreCase("RETURN_OK") == 0)
				{
					m_Utilities.safeDisplayMessage(m_statics.myActivity,
							m_statics.myContext, StructFinals.IsNotErrorLogDialog,
							"Received \"" + StructActivityStatics.HomeFolder + fn
							+ "\" successfully.");
				}
				else
				{
					m_Utilities.safeDisplayMessage(m_statics.myActivity,
							m_statics.myContext, StructFinals.IsErrorLogDialog,
							"ERROR: Receiving \"" + fn);
				}

				// Enable buttons.
				m_statics.myHandler.post(m_statics.enableGuiRunnable);
				break;
			}
			// Same flow as above, but a drive letter in the input is turned into a leading '/x'
			// folder for the server.
			case "SSHBitvise":
			{

				boolean bDriveLetterFound = false;
				String fn;
				String path = "";

				if (m_statics.PathFile.length() == 0)
				{
					m_Utilities.safeDisplayMessage(m_statics.myActivity,
							m_statics.myContext, StructFinals.IsNotErrorDialog,
							"You must enter a fully qualified filename.");
					return false;
				}

				// Any colon after the first character counts as a drive, and the drive is then
				// taken to be the first character.
				if(m_statics.PathFile.indexOf(":") > 0)
				{
					bDriveLetterFound = true;
				}

				fn = m_statics.PathFile;
				int idx = m_statics.PathFile.lastIndexOf("\\");
				if (idx >= 0)
				{
					fn = m_statics.PathFile.substring(idx + 1);
				}
				else
				{
					idx = m_statics.PathFile.lastIndexOf("/");
					if (idx >= 0)
					{
						fn = m_statics.PathFile.substring(idx + 1);
					}
				}

				if (fn.length() == 0)
				{
					m_Utilities.safeDisplayMessage(m_statics.myActivity,
							m_statics.myContext, StructFinals.IsNotErrorDialog,
							"You must enter a filename.");
					return false;
				}

				idx = m_statics.PathFile.lastIndexOf(fn);
				if (idx > 1)
				{
					if(bDriveLetterFound)
					{
						// Example: 'C:\data\a.txt' has fn at 8, so this gives '\data\', which
						// becomes '/data' after the steps below.
						path = m_statics.PathFile.substring(2, idx);	// skips drive letter and colon
					}
					else
					{
						path = m_statics.PathFile.substring(0, idx);
					}
				}

				if (path.length() == 0)
				{
					m_Utilities.safeDisplayMessage(m_statics.myActivity,
							m_statics.myContext, StructFinals.IsNotErrorDialog,
							"You must enter a file path.");
					return false;
				}

				if (path.contains("\\"))
					path = path.replace("\\", "/");

				String lastChar = path.substring(path.length() - 1);
				if ((path.length() > 1) && lastChar.equalsIgnoreCase("/"))
				{
					path = path.substring(0, path.length() - 1);
				}

				String getfile;
				if(bDriveLetterFound)
				{
					// Lowercased with a fixed locale so the result doesn't depend on the device
					// language; 'C:\data\a.txt' gives '/c' + '/data' and then '/c/data/a.txt',
					// while 'C:\a.txt' leaves path '/' so getfile is '/c/' and the name is
					// appended without another slash, giving '/c/a.txt'.
					String drive = m_statics.PathFile.substring(0, 1).toLowerCase(Locale.US);
					getfile = "/" + drive + path;
					lastChar = getfile.substring(getfile.length() - 1);
					if ((getfile.length() > 1) && !lastChar.equalsIgnoreCase("/"))
					{
						getfile = getfile + "/" + fn;
					}
					else
					{
						getfile = getfile + fn;
					}
				}
				else
				{
					getfile = path + "/" + fn;
				}


				// Disable buttons.
				m_statics.myHandler.post(m_statics.disableGuiRunnable);

				m_Utilities.safeDisplayMessage(m_statics.myActivity,
						m_statics.myActivity, StructFinals.IsNotErrorLogToast,
						"Requested file: " + getfile);

				String[] Cmds = new String[3];						// Receive the file from the server.
				Cmds[0] = "get-resume";
				Cmds[1] = getfile;
				Cmds[2] = StructActivityStatics.HomeFolder + fn;

				String sRet = Sftp.ProcessCmd(m_statics, Cmds);

				if(m_Utilities.stripCodes(sRet).compareToIgnoreCase("RETURN_OK") == 0)
				{
					m_Utilities.safeDisplayMessage(m_statics.myActivity,
							m_statics.myContext, StructFinals.IsNotErrorLogDialog,
							"Received \"" + StructActivityStatics.HomeFolder + fn
							+ "\" successfully.");
				}
				else
				{
					m_Utilities.safeDisplayMessage(m_statics.myActivity,
							m_statics.myContext, StructFinals.IsErrorLogDialog,
							"ERROR: Receiving \"" + fn);
				}

				// Enable buttons.
				m_statics.myHandler.post(m_statics.enableGuiRunnable);
				break;

			}
		}

		if (!bOk)
		{
			m_Utilities.safeDisplayMessage(m_statics.myActivity, m_statics.myContext, StructFinals.IsErrorLogDialog, "Request for file was not successful.");
		}

		return bOk;
	}
}
