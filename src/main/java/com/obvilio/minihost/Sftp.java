package com.obvilio.minihost;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpProgressMonitor;

//----------------------------------------------------------------------------
public class Sftp {

    private static Utilities m_Utilities = new Utilities();

    // Tells the transfer to stop once an Abandon button has been pressed.
    private static final SftpProgressMonitor m_abandonMonitor = new SftpProgressMonitor() {
        public void init(int op, String src, String dest, long max) { }
        public boolean count(long count) { return !ShellCmds.m_bAbandoned; }
        public void end() { }
    };


    //------------------------------------------------------------------------
    // cmds[0] "get-resume": the host's file cmds[1] to the device's file cmds[2];
    // "put-resume": the device's file cmds[1] to the host's file cmds[2]. Both resume a transfer
    // that stopped part way. Returns "RETURN_OK" when the transfer finished, otherwise the error.
    public static String ProcessCmd(StructStatics statics, String[] cmds) {

        String returncode = "RETURN_OK";
        Session session = null;
        ShellCmds.m_bAbandoned = false;

        try {
            session = ShellCmds.connectSession(statics);
            ChannelSftp channel = (ChannelSftp) session.openChannel("sftp");
            channel.connect();

            switch (cmds[0]) {
                case "get-resume":
                    channel.get(cmds[1], cmds[2], m_abandonMonitor, ChannelSftp.RESUME);
                    break;
                case "put-resume":
                    channel.put(cmds[1], cmds[2], m_abandonMonitor, ChannelSftp.RESUME);
                    break;
                default:
                    returncode = "ERROR: Unknown SFTP command " + cmds[0];
                    break;
            }
            channel.disconnect();

            if (ShellCmds.m_bAbandoned) {
                returncode = "ERROR: Transfer of " + cmds[1] + " abandoned";
            }
        } catch (Exception e) {
            returncode = ShellCmds.errorMessage(statics, e);
        } finally {
            if (session != null) {
                session.disconnect();
            }
        }

        if (!returncode.equals("RETURN_OK")) {
            m_Utilities.safeDisplayMessage(statics.myActivity, statics.myContext, StructFinals.IsErrorLog, returncode);
        }
        return returncode;
    }
}
