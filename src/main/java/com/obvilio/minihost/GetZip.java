/*
 * Downloads a fixed archive named filefind from the Minihost folder on the selected SSH server
 * into the app home folder, and runs on a worker thread through run(). The remote path is built
 * per server type, then a get-resume command goes to Sftp.ProcessCmd. The GUI is locked and
 * unlocked around it by posting the runnables stored in the shared StructStatics. A server type
 * matched by no case does nothing and returns true.
 */
package com.obvilio.minihost;

public class GetZip implements Runnable
{
	public Utilities m_Utilities = new Utilities();
	private StructStatics m_statics = null;

	public GetZip(StructStatics statics)
	{
		this.m_statics = statics;
	}

	public void run()
	{
		GetZipFileFromServer();
	}

	/**
	 * Unlike GetFile, each branch compares the reply to RETURN_OK as returned, without passing it
	 * through stripCodes.
	 */
	public boolean GetZipFileFromServer()
	{
		boolean bOk = true;
		String sendFile;
		String receiveFile;

		switch (m_statics.selectedSSHServer)
		{
			case "SSHLinux":
			case "SSHCygwin":
			{
				// Example: HostUser 'user1' gives '/home/user1/Minihost/filefind.zip'; the local
				// copy keeps the same file name.
				sendFile = "/home/" + m_statics.HostUser + "/Minihost/filefind.zip";
				receiveFile = StructActivityStatics.HomeFolder + "filefind.zip";

				// Disable buttons.
				m_statics.myHandler.post(m_statics.disableGuiRunnable);

				m_Utilities.safeDisplayMessage(m_statics.myActivity,
						m_statics.myActivity, StructFinals.IsNotErrorLogToast,
						"Requested file: " + sendFile);

				String[] Cmds = new String[3];						// Receive the file from the server.
				Cmds[0] = "get-resume";
				Cmds[1] = sendFile;
				Cmds[2] = receiveFile;

				String sRet = Sftp.ProcessCmd(m_statics, Cmds);

				// The enable runnable is posted after this check on either outcome, releasing the
				// lock posted before the request.
				if(sRet.compareToIgnoreCase("RETURN_OK") == 0)
				{
					m_Utilities.safeDisplayMessage(m_statics.myActivity,
							m_statics.myContext, StructFinals.IsNotErrorLogDialog,
							"Received \"" + receiveFile
							+ "\" successfully.");
				}
				else
				{
					m_Utilities.safeDisplayMessage(m_statics.myActivity,
							m_statics.myContext, StructFinals.IsErrorLogDialog,
							"ERROR: Receiving \"" + receiveFile);
				}

				// Enable buttons.
				m_statics.myHandler.post(m_statics.enableGuiRunnable);
				break;
			}
			case "SSHBitvise":
			{
				// Example: HomePath 'C:\home' gives 'C:/home/Minihost/filefind.zip', then
				// '/C/home/Minihost/filefind.zip' once the colon is removed; the drive keeps its
				// case here, whereas GetFile lowercases it, and every colon in the path is
				// removed, not only the drive's.
				sendFile = m_statics.HomePath + "\\Minihost\\filefind.zip";
				if(sendFile.contains("\\"))
					sendFile = sendFile.replace("\\", "/");
				if(sendFile.contains(":"))
				{
					sendFile = sendFile.replace(":", "");
					sendFile = "/" + sendFile;
				}

				receiveFile = StructActivityStatics.HomeFolder + "filefind.zip";

				// Disable buttons.
				m_statics.myHandler.post(m_statics.disableGuiRunnable);

				m_Utilities.safeDisplayMessage(m_statics.myActivity,
						m_statics.myActivity, StructFinals.IsNotErrorLogToast,
						"Requested file: " + sendFile);

				String[] Cmds = new String[3];						// Receive the file from the server.
				Cmds[0] = "get-resume";
				Cmds[1] = sendFile;
				Cmds[2] = receiveFile;

				String sRet = Sftp.ProcessCmd(m_statics, Cmds);

				if(sRet.compareToIgnoreCase("RETURN_OK") == 0)
				{
					m_Utilities.safeDisplayMessage(m_statics.myActivity,
							m_statics.myContext, StructFinals.IsNotErrorLogDialog,
							"Received \"" + receiveFile
							+ "\" successfully.");
				}
				else
				{
					m_Utilities.safeDisplayMessage(m_statics.myActivity,
							m_statics.myContext, StructFinals.IsErrorLogDialog,
							"ERROR: Receiving \"" + receiveFile);
				}

				// Enable buttons.
				m_statics.myHandler.post(m_statics.enableGuiRunnable);
				break;
			}
			case "STUBBED":
			{
				// Fetches a .tar.gz instead of the zip, and runs only when selectedSSHServer is
				// exactly 'STUBBED'.
				sendFile = "/home/" + m_statics.HostUser + "/Minihost/filefind.tar.gz";
				receiveFile = StructActivityStatics.HomeFolder + "filefind.tar.gz";

				// Disable buttons.
				m_statics.myHandler.post(m_statics.disableGuiRunnable);

				m_Utilities.safeDisplayMessage(m_statics.myActivity,
						m_statics.myActivity, StructFinals.IsNotErrorLogToast,
						"Requested file: " + sendFile);

				// Receive the file from the server.
				String[] Cmds = new String[3];
				Cmds[0] = "get-resume";
				Cmds[1] = sendFile;
				Cmds[2] = receiveFile;

				String sRet = Sftp.ProcessCmd(m_statics, Cmds);

				if(sRet.compareToIgnoreCase("RETURN_OK") == 0)
				{
					m_Utilities.safeDisplayMessage(m_statics.myActivity,
							m_statics.myContext, StructFinals.IsNotErrorLogDialog,
							"Received \"" + receiveFile
							+ "\" successfully.");
				}
				else
				{
					m_Utilities.safeDisplayMessage(m_statics.myActivity,
							m_statics.myContext, StructFinals.IsErrorLogDialog,
							"ERROR: Receiving \"" + receiveFile);
				}

				// Enable buttons.
				m_statics.myHandler.post(m_statics.enableGuiRunnable);
				break;
			}
		}

		return bOk;
	}
}
