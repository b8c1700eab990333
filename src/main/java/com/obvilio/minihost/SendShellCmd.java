/*
 * Run as a Runnable, sends the statics' shell command to the host and passes the output to the UI
 * through runnables posted on the statics' handler.
 */
package com.obvilio.minihost;

public class SendShellCmd implements Runnable {

	public SendShellCmd(StructStatics statics) {
		m_statics = statics;
	}

	@Override
	public void run() {
		SendCmdToServer();
	}

	public Utilities m_Utilities = new Utilities();

	private StructStatics m_statics = null;


	public boolean SendCmdToServer() {

		if (m_statics.ShellCommand.length() == 0) {
			m_Utilities.safeDisplayMessage(m_statics.myActivity,
			                             m_statics.myContext,
			                             StructFinals.IsNotErrorDialog,
			                             "You must enter a shell command.");
			return false;
		}

		m_statics.myHandler.post(m_statics.disableGuiRunnable);
		String sMsg = ShellCmds.SendCmd(m_statics, m_statics.ShellCommand);
		// The output is stored before the results runnable is posted, so that runnable reads it.
		StructActivityStatics.viewResultsMsg = sMsg;
		m_statics.myHandler.post(m_statics.viewResultsGuiRunnable);
		m_statics.myHandler.post(m_statics.enableGuiRunnable);
		return true;
	}
}
