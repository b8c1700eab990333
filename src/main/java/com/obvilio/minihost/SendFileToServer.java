/*
 * Sends one local file to an SFTP server, building the remote source path according to the server
 * type held in the shared statics. A caller builds it with the statics and a silent flag, sets the
 * source filespec (and the destination filespec for Bitvise or Cygwin), then calls SendFileSftp.
 * That method splits the source into filename and directory, turns backslashes into slashes, trims
 * a trailing slash, rebuilds the full path and passes a "put-resume" command to Sftp.ProcessCmd,
 * posting GUI disable and enable runnables around the transfer. Outcomes are reported through
 * Utilities messages.
 */
package com.obvilio.minihost;

import java.util.Locale;

public class SendFileToServer {
    /**
     * Destination for the transfer, read only by the Bitvise and Cygwin branch.
     */
    private String m_destFn;
    /**
     * When true, the progress toast and success dialog are skipped; validation and failure
     * messages still appear.
     */
    private boolean m_bSilent;
    /**
     * Must be set before SendFileSftp, since its length is read first in both branches.
     */
    private String m_sourceFn;

    private StructStatics m_statics;
    public Utilities m_Utilities = new Utilities();

    public SendFileToServer(StructStatics statics, boolean bSilent) {
        m_statics = statics;
        m_bSilent = bSilent;
    }

    public void setSourceFilespec(String fname) {
        m_sourceFn = fname;
    }

    public void setDestFilespec(String fname) {
        m_destFn = fname;
    }

    /**
     * Returns false only when the source fails validation: empty, ending in a separator, or
     * lacking a path. It returns true after a failed transfer and for an unknown server type.
     */
    public boolean SendFileSftp() {
        switch (m_statics.selectedSSHServer) {
            case "SSHLinux":
                String fn;
                String path = "";
                String getfile;
                int idx;
                String lastChar;
                String drive;

                if (m_sourceFn.length() == 0) {
                    m_Utilities.safeDisplayMessage(m_statics.myActivity, m_statics.myContext, StructFinals.IsNotErrorDialog, "You must enter a fully qualified filename.");
                    return false;
                }

                fn = m_sourceFn;

                // Backslash is tried before slash, so "d\x/a.txt" gives fn "x/a.txt".
                idx = m_sourceFn.lastIndexOf("\\");
                if (idx >= 0) {
                    fn = m_sourceFn.substring(idx + 1);
                } else {
                    idx = m_sourceFn.lastIndexOf("/");
                    if (idx >= 0) {
                        fn = m_sourceFn.substring(idx + 1);
                    }
                }

                if (fn.length() == 0) {
                    m_Utilities.safeDisplayMessage(m_statics.myActivity, m_statics.myContext, StructFinals.IsNotErrorDialog, "You must enter a filename.");
                    return false;
                } else {
                    // The path is everything before the last occurrence of fn. It is kept only
                    // when idx > 1, so a one-character path such as "/x" is reported as missing.
                    // Example: "/home/u/a.txt" gives fn "a.txt" and path "/home/u/".
                    idx = m_sourceFn.lastIndexOf(fn);
                    if (idx > 1) {
                        path = m_sourceFn.substring(0, idx);
                    }
                }

                if (path.length() == 0) {
                    m_Utilities.safeDisplayMessage(m_statics.myActivity, m_statics.myContext, StructFinals.IsNotErrorDialog, "You must enter a file path.");
                    return false;
                }

                if (path.contains("\\"))
                    path = path.replace("\\", "/");

                // Path has at least two characters here, because idx > 1 was needed to set it.
                lastChar = "" + path.substring(path.length() - 1);

                // Trimming the trailing slash keeps the join below from doubling it, so "/home/u/"
                // becomes "/home/u".
                if (path.length() > 1)
                    if (lastChar.equalsIgnoreCase("/"))
                        path = path.substring(0, (path.length() - 1));

                getfile = path + "/" + fn;

                // The GUI is disabled through the shared handler for the transfer and re-enabled
                // afterwards, whether it succeeds or fails.
                m_statics.myHandler.post(m_statics.disableGuiRunnable);
                if (!m_bSilent) {
                    m_Utilities.safeDisplayMessage(m_statics.myActivity, m_statics.myActivity, StructFinals.IsNotErrorLogToast, "Requested file: " + getfile);
                }

                // The destination is HomeFolder plus the bare filename; m_destFn is not used in
                // this branch.
                String[] Cmds = {"put-resume", getfile, StructActivityStatics.HomeFolder + fn};

                String sRet = Sftp.ProcessCmd(m_statics, Cmds);
                // Control codes are stripped from the reply before it is compared with RETURN_OK.
                if (m_Utilities.stripCodes(sRet).compareToIgnoreCase("RETURN_OK") == 0) {
                    if (!m_bSilent) {
                        m_Utilities.safeDisplayMessage(m_statics.myActivity, m_statics.myContext, StructFinals.IsNotErrorLogDialog, "Sent \"" + StructActivityStatics.HomeFolder + fn + "\" successfully.");
                    }
                } else {
                    m_Utilities.safeDisplayMessage(m_statics.myActivity, m_statics.myContext, StructFinals.IsErrorLogDialog, "ERROR: Sending \"" + fn);
                }

                m_statics.myHandler.post(m_statics.enableGuiRunnable);

                break;

            case "SSHBitvise":
            case "SSHCygwin":

                boolean bDriveLetterFound = false;
                String cygwinRoot = "/cygdrive/";

                path = "";

                if (m_sourceFn.length() == 0) {
                    m_Utilities.safeDisplayMessage(m_statics.myActivity, m_statics.myContext, StructFinals.IsNotErrorDialog, "You must enter a fully qualified filename.");
                    return false;
                }

                // Any colon after the first character marks a drive letter, as in "C:\data\a.txt".
                if (m_sourceFn.indexOf(":") > 0)
                    bDriveLetterFound = true;

                fn = m_sourceFn;

                idx = m_sourceFn.lastIndexOf("\\");
                if (idx >= 0) {
                    fn = m_sourceFn.substring(idx + 1);
                } else {
                    idx = m_sourceFn.lastIndexOf("/");
                    if (idx >= 0) {
                        fn = m_sourceFn.substring(idx + 1);
                    }
                }

                if (fn.length() == 0) {
                    m_Utilities.safeDisplayMessage(m_statics.myActivity, m_statics.myContext, StructFinals.IsNotErrorDialog, "You must enter a filename.");
                    return false;
                } else {
                    idx = m_sourceFn.lastIndexOf(fn);
                    if (idx > 1) {
                        if (bDriveLetterFound) {
                            // Assumes the colon sits at index 1. Example: "C:\data\a.txt" gives fn
                            // "a.txt", idx 8 and path "\data\", which the steps below turn into
                            // "/data".
                            path = m_sourceFn.substring(2, idx);    // skip the drive letter and colon
                        } else {
                            path = m_sourceFn.substring(0, idx);
                        }
                    }
                }

                if (path.length() == 0) {
                    m_Utilities.safeDisplayMessage(m_statics.myActivity, m_statics.myContext, StructFinals.IsNotErrorDialog, "You must enter a file path.");
                    return false;
                }

                if (path.contains("\\"))
                    path = path.replace("\\", "/");

                lastChar = "" + path.substring(path.length() - 1);

                if (path.length() > 1)
                    if (lastChar.equalsIgnoreCase("/"))
                        path = path.substring(0, (path.length() - 1));

                if (bDriveLetterFound) {
                    // Lower-casing with Locale.US keeps the drive name independent of the device
                    // locale. For the example above, getfile becomes "/cygdrive/c/data/a.txt".
                    drive = "" + m_sourceFn.substring(0, 1).toLowerCase(Locale.US);
                    cygwinRoot = cygwinRoot + drive + path;
                    getfile = cygwinRoot + "/" + fn;
                } else {
                    // Without a drive letter the path is used as given, for example "/srv/a.txt".
                    getfile = path + "/" + fn;
                }

                m_statics.myHandler.post(m_statics.disableGuiRunnable);
                if (!m_bSilent) {
                    m_Utilities.safeDisplayMessage(m_statics.myActivity, m_statics.myActivity, StructFinals.IsNotErrorLogToast, "Sending file: " + getfile);
                }

                // m_destFn is the remote target here, so setDestFilespec must be called first for
                // these server types.
                String[] Cmds2 = {"put-resume", getfile, m_destFn};

                // The reply is compared directly here, with no stripping of control codes.
                if (Sftp.ProcessCmd(m_statics, Cmds2).compareToIgnoreCase("RETURN_OK") == 0) {
                    if (!m_bSilent) {
                        m_Utilities.safeDisplayMessage(m_statics.myActivity, m_statics.myContext, StructFinals.IsNotErrorLogDialog, "Sent \"" + StructActivityStatics.HomeFolder + fn + "\" successfully.");
                    }
                } else {
                    m_Utilities.safeDisplayMessage(m_statics.myActivity, m_statics.myContext, StructFinals.IsErrorLogDialog, "ERROR: Sending \"" + fn);
                }

                m_statics.myHandler.post(m_statics.enableGuiRunnable);
                break;

            // An unrecognised server type sends nothing, leaves the GUI untouched and still
            // returns true.
            default:
                // Do Nothing
                break;
        }

        return true;
    }
}
