/*
 * Background job that installs a helper script in a "Minihost" folder under the configured home
 * path on a remote host, then reports the result. run posts the lock runnable and calls
 * ServerInit, which builds shell commands for the server type in m_statics.selectedSSHServer and
 * sends them with ShellCmds.SendCmds. It then calls checkExistsScript, which looks for the
 * script's file name in one line of the returned output. ServerInit fills m_script and
 * m_nDirCmdLine, which checkExistsScript reads, so it must run first on an instance. On success
 * the preference named by cfgInit is set to "true". A dialog is shown in both cases before the
 * unlock runnable is posted.
 */
package com.obvilio.minihost;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class InitializeHost implements Runnable {

    /**
     * Commands sent in order over one SendCmds call; the "SSHBitvise" case clears it between its
     * two sends.
     */
    private List<String> m_commands = new ArrayList<String>();
    private String m_script = "";
    private String m_mkDirCmd = "";
    private String m_minihostHome = "";
    private String m_cfgInit = "";
    /**
     * Index in the returned output list of the line from the final listing command; -1 until
     * ServerInit sets it.
     */
    private int m_nDirCmdLine = -1;
    public Utilities m_Utilities = new Utilities();

    private StructStatics m_statics;

    /**
     * cfgInit is the preference key that is set to "true" after a successful install.
     */
    public InitializeHost(StructStatics statics, String cfgInit) {
        m_statics = statics;
        m_cfgInit = cfgInit;
    };

    @Override
    public void run() {

        // Posted rather than called, because run executes on a worker thread and views may only be
        // touched on the UI thread.
        m_statics.myHandler.post(m_statics.disableGuiRunnable);
        // do shell commands...
        List<String> retCodeList = ServerInit();
        for (String ret:retCodeList) {
            Log.d("MH_DEBUG", ret);
        }

        // An empty result means the script name was found; any other result is the output line
        // that was checked.
        String sMsg = checkExistsScript(retCodeList);
        // Remove nonsense from error message text...
        if ("" != sMsg) {
            // Strips the exception class prefix and the unreachable-host code from connection
            // failures to make the dialog text shorter.
            sMsg = sMsg.replace("com.jcraft.jsch.JSchException: java.net.ConnectException: f","");
            sMsg = sMsg.replace(" EHOSTUNREACH ", " ");
            sMsg = sMsg.replace("", "");
            m_Utilities.safeDisplayMessage(m_statics.myActivity, m_statics.myActivity.getBaseContext(), StructFinals.IsErrorLog, sMsg);
            m_Utilities.safeDisplayMessage(m_statics.myActivity, m_statics.myActivity.getBaseContext(), StructFinals.IsNotErrorDialog, sMsg + "\n\nInstallation unsuccessful");
        } else {
            m_Utilities.SavePreference(m_statics.myActivity, m_cfgInit, "true");
            m_Utilities.safeDisplayMessage(m_statics.myActivity, m_statics.myActivity.getBaseContext(), StructFinals.IsNotErrorDialog, "Installation successful");
        }
        // Posted on both the success and the failure path, so the controls unlock after the
        // dialog.
        m_statics.myHandler.post(m_statics.enableGuiRunnable);
    }

    public List<String> ServerInit() {

        List<String> retCodeList = null;

        // The switch compares strings with equals; a value matching none of the cases sends
        // nothing and returns null.
        switch (m_statics.selectedSSHServer) {
            case "SSHCygwin":
            case "SSHLinux":
                m_minihostHome = m_statics.HomePath + "/Minihost";
                m_script = m_minihostHome + "/zipfiles.sh";
                m_mkDirCmd = "mkdir -p \"" + m_minihostHome + "\"";
                m_commands.add(m_mkDirCmd);
                // The first printf truncates the script with >, and later lines append with >>.
                // The resulting script changes into $1, deletes any old filefind.zip, and zips
                // every match of $3 under $2 into $1/filefind.zip.
                m_commands.add("printf '#!/bin/bash\n' > \"" + m_script + "\"");
                m_commands.add("printf '# Minihost Retro\n' >> \"" + m_script + "\"");
                m_commands.add("printf '# $1 = /home/username/Minihost\n' >> \"" + m_script + "\"");
                m_commands.add("printf '# $2 = folder to start searching in\n' $ >> \"" + m_script + "\"");
                m_commands.add("printf '# $3 = file to search for\n' $ >> \"" + m_script + "\"");
                m_commands.add("printf '\n' >> \"" + m_script + "\"");
                m_commands.add("printf 'if ! cd \"$1\"\n' >> \"" + m_script + "\"");
                m_commands.add("printf 'then\n' >> \"" + m_script + "\"");
                m_commands.add("printf '    echo \"Unable to switch to $1 directory\"\n' >> \"" + m_script + "\"");
                m_commands.add("printf '    exit 1\n' >> \"" + m_script + "\"");
                m_commands.add("printf 'fi\n' >> \"" + m_script + "\"");
                m_commands.add("printf '\n' >> \"" + m_script + "\"");
                m_commands.add("printf 'if [ -f \"$1/filefind.zip\" ];\n' >> \"" + m_script + "\"");
                m_commands.add("printf 'then\n' >> \"" + m_script + "\"");
                m_commands.add("printf '    rm \"$1/filefind.zip\"\n' >> \"" + m_script + "\"");
                m_commands.add("printf 'fi\n' >> \"" + m_script + "\"");
                m_commands.add("printf '\n' >> \"" + m_script + "\"");
                m_commands.add("printf '/usr/bin/find \"$2\" -name \"$3\" -print | zip \"$1\"/filefind.zip -@\n' >> \"" + m_script + "\"");
                m_commands.add("chmod +x \"" + m_script + "\"");
                // stderr is discarded, so the output names the script only if the file exists.
                m_commands.add("ls -l '" + m_script + "' 2>/dev/null");
                // 20 is the index of the ls command in m_commands: mkdir at 0, eighteen printf
                // lines at 1 to 18, chmod at 19. checkExistsScript reads that same index in the
                // result.
                m_nDirCmdLine = 20;
                retCodeList = ShellCmds.SendCmds(m_statics, m_commands);
                break;
            case "SSHBitvise":
                m_minihostHome = m_statics.HomePath + "\\Minihost";
                m_mkDirCmd = "mkdir \"" + m_minihostHome + "\"";
                m_commands.add(m_mkDirCmd);
                // The result of the mkdir send is not kept; success is judged only by the later
                // dir command.
                ShellCmds.SendCmds(m_statics, m_commands);

                // Bitvise requires an SFTP tool to send over batch file; but only for create
                SendFileToServer sfts = new SendFileToServer(m_statics, true);
                // The batch file is copied from the local HomeFolder rather than written line by
                // line as in the shell cases.
                sfts.setSourceFilespec(StructActivityStatics.HomeFolder + "zipfiles.bat");

                // Bitvise SFTP needs forward slashes and no drive-letter colon
                String sToSpec = m_statics.HomePath + "/Minihost/zipfiles.bat";
                // Example: HomePath "C:\Home" gives "C:\Home/Minihost/zipfiles.bat", then
                // "C:/Home/Minihost/zipfiles.bat", then "/C/Home/Minihost/zipfiles.bat"; every
                // colon is removed.
                if (sToSpec.contains("\\")) {
                    sToSpec = sToSpec.replace("\\", "/");
                }
                if (sToSpec.contains(":")) {
                    sToSpec = sToSpec.replace(":", "");
                    sToSpec = "/" + sToSpec;
                }

                sfts.setDestFilespec(sToSpec);
                sfts.SendFileSftp();

                // now to see if the file exists...
                m_script    = m_minihostHome + "\\zipfiles.bat";
                // Cleared so that only the dir command is sent in this second batch.
                m_commands.clear();
                m_commands.add("dir " + m_script);

                // 0 because dir is the only command in this batch.
                m_nDirCmdLine = 0;
                retCodeList = ShellCmds.SendCmds(m_statics, m_commands);
                break;
            case "STUBBED":
                m_minihostHome = m_statics.HomePath + "/Minihost";
                m_script = m_minihostHome + "/findfile.sh";
                m_mkDirCmd = "mkdir -p \"" + m_minihostHome + "\"";
                m_commands.add(m_mkDirCmd);

                // Generate script file to search
                m_commands.add("printf '#!/bin/bash\n' > \"" + m_script + "\"");
                m_commands.add("printf '# Minihost Retro\n' >> \"" + m_script + "\"");
                m_commands.add("printf '# $1 = /home/username/Minihost\n' >> \"" + m_script + "\"");
                m_commands.add("printf '# $2 = folder to start searching in\n' $ >> \"" + m_script + "\"");
                m_commands.add("printf '# $3 = file to search for\n' $ >> \"" + m_script + "\"");
                m_commands.add("printf \"# /home/username/Minihost/findfile.sh /home/username/Minihost /home/username/ '*.*'\n\" >> \"" + m_script + "\"");
                m_commands.add("printf '\n' >> \"" + m_script + "\"");
                m_commands.add("printf 'if [ -f \"$1/filefind.tar.gz\" ];\n' >> \"" + m_script + "\"");
                m_commands.add("printf 'then\n' >> \"" + m_script + "\"");
                m_commands.add("printf '#   echo Removing \"%s1/filefind.tar.gz\"\n' $ >> \"" + m_script + "\"");
                m_commands.add("printf '    rm \"$1/filefind.tar.gz\"\n' >> \"" + m_script + "\"");
                m_commands.add("printf 'fi\n' >> \"" + m_script + "\"");
                m_commands.add("printf '\n' >> \"" + m_script + "\"");
                m_commands.add("printf 'if ! cd \"$2\"\n' >> \"" + m_script + "\"");
                m_commands.add("printf 'then\n' >> \"" + m_script + "\"");
                m_commands.add("printf '    echo \"Unable to switch to $2 directory\"\n' >> \"" + m_script + "\"");
                m_commands.add("printf '    exit 1\n' >> \"" + m_script + "\"");
                m_commands.add("printf 'fi\n' >> \"" + m_script + "\"");
                m_commands.add("printf '\n' >> \"" + m_script + "\"");
                m_commands.add("printf 'find \"$2\" -name \"$3\"  > \"$1/files.txt\" 2>/dev/null\n' >> \"" + m_script + "\"");
                m_commands.add("printf 'tar -cvzf \"$1/filefind.tar.gz\" --files-from \"$1/files.txt\"\n' >> \"" + m_script + "\"");
                m_commands.add("printf '\n' >> \"" + m_script + "\"");
                m_commands.add("printf 'if [ -f \"$1/files.txt\" ];\n' >> \"" + m_script + "\"");
                m_commands.add("printf 'then\n' >> \"" + m_script + "\"");
                m_commands.add("printf '#   echo Removing \"$1/files.txt\"\n' >> \"" + m_script + "\"");
                m_commands.add("printf '    rm \"$1/files.txt\"\n' >> \"" + m_script + "\"");
                m_commands.add("printf 'fi\n' >> \"" + m_script + "\"");
                m_commands.add("chmod +x \"" + m_script + "\"");
                m_commands.add("ls -l '" + m_script + "' 2>/dev/null");
                // 29 is the index of the ls command: mkdir at 0, twenty-seven printf lines at 1 to
                // 27, chmod at 28.
                m_nDirCmdLine = 29;
                retCodeList = ShellCmds.SendCmds(m_statics, m_commands);
                break;
        }

        return retCodeList;

    }

    /*
    * Takes the List returned from ServerInit() and checks the line of the
    * directory check command (or the first line) for the script name.
    * Returns "" if the script was found, otherwise that line.
    * */
    public String checkExistsScript(List<String> retCodeList) {

        String sRetCode = "";
        String scriptName = "";

        // Uses the first line when the output is shorter than the expected index.
        if (m_nDirCmdLine < retCodeList.size())
            sRetCode = retCodeList.get(m_nDirCmdLine);
        else
            sRetCode = retCodeList.get(0);

        switch (m_statics.selectedSSHServer) {
            case "SSHCygwin":
            case "SSHLinux":
                // For "/home/u/Minihost/zipfiles.sh" this takes "zipfiles.sh".
                scriptName = m_script.substring(m_script.lastIndexOf("/")+1);
                break;
            case "SSHBitvise":
                scriptName = m_script.substring(m_script.lastIndexOf("\\")+1);
                break;
            // scriptName stays "", and every string contains "", so this case always counts as
            // found.
            case "STUBBED":
                break;
        }

        // Compared case-insensitively, so a listing that shows ZIPFILES.BAT still matches
        // zipfiles.bat.
        if (sRetCode.toLowerCase().contains(scriptName.toLowerCase())) {
            sRetCode = "";
        }

        return (sRetCode);

    }

}
