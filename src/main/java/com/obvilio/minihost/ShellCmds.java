/*
 * Runs shell commands on a remote host over SSH with JSch and returns what they printed, or an
 * exit-status text when they printed nothing. SendCmd runs one command on a fresh session, while
 * SendCmds runs a list in order on one session, each on its own exec channel, and returns one
 * entry per command run. Both poll the channel's output once a second and answer a host password
 * prompt and each sudo password prompt by writing to the channel. Each stops when the channel
 * closes or when another thread sets the shared static m_bAbandoned. connectSession opens the
 * session for both, and errorMessage words failures; the terminal screen also uses errorMessage.
 */
package com.obvilio.minihost;

import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

//----------------------------------------------------------------------------
public class ShellCmds {


    /**
     * One helper shared by every call; both methods pass output through its stripCodes and report
     * results through its safeDisplayMessage.
     */
    private static Utilities m_Utilities = new Utilities();
    /**
     * Another thread can set this to stop a running SendCmd or SendCmds. Each of those methods
     * clears it on entry, so a request made before the call has no effect. It is volatile so the
     * polling thread sees the write.
     */
    public static volatile boolean m_bAbandoned = false;
    // sudo asks for its password on the terminal with this prompt, whatever the host's language,
    // and reads the answer from the channel, so the password is never part of a command line. The
    // command itself reads no input (/dev/null).
    private static final String SudoPrompt = "[sudo] password for ";
    /**
     * Put in front of the line once its first sudo word is removed. For example, "Sudo ls /root"
     * runs as "sudo -p '[sudo] password for %p: ' </dev/null ls /root", where sudo fills in %p.
     */
    private static final String SudoCmd = "sudo -p '" + SudoPrompt + "%p: ' </dev/null ";


    //------------------------------------------------------------------------
    public static String SendCmd(StructStatics statics, String cmdLine ) {

        // The result text. It is built up from the channel's output and replaced by an exit-status
        // text when the command printed nothing, or by an error text on failure. It always passes
        // through stripCodes on return.
        InputStream in = null;
        OutputStream out = null;
        FileOutputStream int_file = null;
        int int_copy = 0;
        String returncode = "";
        String cmdString = "";
        // The host password is sent at most once per command, so a second matching prompt gets no
        // reply.
        boolean bHostPwSent = false;
        // The offset in returncode just past the last sudo prompt answered. Because returncode
        // keeps all earlier output, this is what stops one prompt from being answered again on
        // every later read.
        int nSudoPromptFrom = 0;
        Session session = null;

        // Clears any earlier abandon request so this run polls until its channel closes.
        m_bAbandoned = false;

        try{

            //start session
            session = connectSession( statics );

            ChannelExec channel = (ChannelExec) session.openChannel( "exec" );
            // sudo reads its password from the terminal rather than standard input, which the
            // prefix points at /dev/null. A pseudo-terminal is therefore needed for the replies
            // written to the channel to reach it.
            channel.setPty( true );
            channel.setPtyType( "" );

            // "sudo " anywhere in the line, in any case, counts, and only its first occurrence is
            // removed before the prefix is put in front of the whole line. Locale.US keeps the
            // case folding independent of the device language.
            boolean bSudo = cmdLine.toLowerCase(Locale.US).contains( "sudo " );
            if( bSudo ) {
                cmdString = cmdLine.replaceFirst( "(?i)sudo ", "" );
                // sudo reads the password from the channel when it asks for it (see below)
                cmdString = SudoCmd + cmdString;
                channel.setCommand( cmdString );
            }
            else{
                channel.setCommand( cmdLine );
            }

            in = channel.getInputStream();
            out = channel.getOutputStream();
            // The device's input, empty, would end the channel's input before sudo asks for its password
            if ( ! bSudo ) {
                channel.setInputStream(new FilterInputStream(System.in) {
                    public int read(byte b[], int off, int len) throws IOException {
                        return in.read(b, off, (len > 1024 ? 1024 : len));
                    }
                });
            }

            channel.setErrStream(System.err);

            channel.connect();

            // Polling loop. It drains whatever output is available, then either finishes on a
            // closed channel or sleeps one second. Reading only available bytes keeps the loop
            // from waiting inside read, so the abandon flag is checked at least once a second. If
            // the flag is set, the loop ends and the text read so far is returned.
            byte[] tmp = new byte[1024];
            while ( ! m_bAbandoned ) {

                while ( in.available() > 0 ) {

                    int bytesRead = in.read( tmp, 0, 1024 );
                    if ( bytesRead < 0 ) { break; }
                    String appendString = new String(tmp, 0, bytesRead);

                    if(appendString.length() > 0){
                        // Output accumulates across reads, so a prompt split over two reads is
                        // still found on a later pass.
                        returncode += appendString;
                    }

                    // Check if host password is needed
                    if ( ! bHostPwSent ) {
                        // Matched against all output so far. For example, with HostUser alice, a
                        // host printing "Enter the password for alice" gets HostPass followed by a
                        // newline.
                        if ( returncode.contains( "Enter the password for "+ statics.HostUser) ) {
                            out.write((statics.HostPass + "\n").getBytes());
                            out.flush();
                            bHostPwSent = true;
                        }
                    }

                    // Answer each sudo password prompt
                    int nSudoPrompt = returncode.indexOf( SudoPrompt, nSudoPromptFrom );
                    if ( nSudoPrompt >= 0 ) {
                        nSudoPromptFrom = nSudoPrompt + SudoPrompt.length();
                        out.write((statics.SudoPass + "\n").getBytes());
                        out.flush();
                    }

                    if ( int_copy != 0 ) {
                        int_file.write( tmp, 0, bytesRead);
                    }
                }

                // Checked only after draining, so output that was available before the close is
                // already in returncode.
                if ( channel.isClosed() ) {

                    if ( int_copy != 0) {
                        int_file.close();
                    }

                    // No output at all, so the result is the exit status. Short explanations are
                    // added only for codes 1, 2, 126, 127, 128, 130 and 255. For example, 127
                    // gives "exitcode: 127", two newlines, a space and the not-found text. Any
                    // other code, 0 included, gives just the number, and the result is reported
                    // with the error-log kind either way.
                    if ( returncode.length() == 0 ) {

                        int int_code = channel.getExitStatus();
                        String strexit = Integer.toString( int_code );
                        String strexitmessage = "";

                        switch (int_code) {
                            case 1:
                                strexitmessage = "Catch all general error: divide by zero, etc.";
                                strexit=strexit+"\n\n "+strexitmessage;
                                break;
                            case 2:
                                strexitmessage = "Misuse of shell builtins: seldom seen.";
                                strexit=strexit+"\n\n "+strexitmessage;
                                break;
                            case 126:
                                strexitmessage = "Command invoked cannot execute: permissions or not executable.";
                                strexit=strexit+"\n\n "+strexitmessage;
                                break;
                            case 127:
                                strexitmessage = "Command not found: check your system PATH variable";
                                strexit=strexit+"\n\n "+strexitmessage;
                                break;
                            case 128:
                                strexitmessage = "Invalid exit argument: only integers 0-255.";
                                strexit=strexit+"\n\n "+strexitmessage;
                                break;
                            case 130:
                                strexitmessage = "Script terminated by Ctl-C.";
                                strexit=strexit+"\n\n "+strexitmessage;
                                break;
                            case 255:
                                strexitmessage = "Exit status out of range: only integers 0-255.";
                                strexit=strexit+"\n\n "+strexitmessage;
                                break;
                        }

                        returncode = "exitcode: "+strexit;
                        m_Utilities.safeDisplayMessage(statics.myActivity, statics.myContext, StructFinals.IsErrorLog, returncode);
                    } else {
                        // Output is stripped here for display and stripped again on return.
                        returncode = m_Utilities.stripCodes( returncode );
                        m_Utilities.safeDisplayMessage(statics.myActivity, statics.myContext, StructFinals.IsNotErrorLog, returncode);
                    }
                    break;

                } else {
                    try{

                        // One second between polls sets how quickly completion or an abandon
                        // request is noticed.
                        Thread.sleep( 1000 );

                    }catch(Exception ee){}
                }
            }
            channel.disconnect();
            session.disconnect();
        }catch( Exception e ) {
            // Any failure becomes the returned text, worded by errorMessage. This includes a
            // connect failure, a timeout, or a non-numeric port from connectSession. When
            // connecting fails, session is still null.
            String strErr = errorMessage( statics, e );
            m_Utilities.safeDisplayMessage(statics.myActivity, statics.myContext, StructFinals.IsErrorLog, strErr);
            returncode = strErr;
        } finally {
            if ( session != null ) {
                // Disconnecting again in finally also closes a session opened before a later step
                // failed.
                session.disconnect();
            }
        }
        return m_Utilities.stripCodes( returncode );
    }


    //------------------------------------------------------------------------
    public static List<String> SendCmds( StructStatics statics, List<String> cmdLines ) {

        // One entry per command run, in order. If an exception occurs, its text is added after the
        // results so far and the remaining commands are not run. The list can therefore be shorter
        // than cmdLines or end with an error entry.
        List<String> retCode = new ArrayList<>();
        InputStream in = null;
        OutputStream out = null;
        FileOutputStream int_file = null;
        int int_copy = 0;
        String returncode = "";
        Session session = null;
        // Cleared once for the whole list. If it is set later, the current command ends with the
        // raw text read so far. Each remaining command is still started but never read, and adds
        // an empty entry.
        m_bAbandoned = false;

        try{

            //start session
            session = connectSession( statics );

            for ( String cmdLine : cmdLines ) {

                // Reset per command, so each command's host and sudo prompts are answered afresh.
                boolean bHostPwSent = false;
                int nSudoPromptFrom = 0;

                ChannelExec channel = (ChannelExec) session.openChannel( "exec" );
                channel.setPty( true );
                // Requests the "ansi" terminal type, where SendCmd passes an empty one.
                channel.setPtyType( "ansi" );

                boolean bSudo = cmdLine.toLowerCase( Locale.US ).contains( "sudo " );
                if ( bSudo ) {
                    cmdLine = cmdLine.replaceFirst( "(?i)sudo ", "" );
                    // sudo reads the password from the channel when it asks for it (see below)
                    String cmd = SudoCmd + cmdLine;
                    channel.setCommand( cmd );
                } else {
                    channel.setCommand( cmdLine );
                }

                in = channel.getInputStream();
                out = channel.getOutputStream();
                // The device's input, empty, would end the channel's input before sudo asks for its password
                if ( ! bSudo ) {
                    channel.setInputStream(new FilterInputStream(System.in) {
                        public int read(byte b[], int off, int len) throws IOException {
                            return in.read(b, off, (len > 1024 ? 1024 : len));
                        }
                    });
                }

                channel.setErrStream(System.err);

                channel.connect();


                byte[] tmp = new byte[1024];
                while ( ! m_bAbandoned ) {
                    while ( in.available() > 0 ) {

                        int bytesRead = in.read( tmp, 0, 1024 );
                        if ( bytesRead < 0 ) {break;}

                        String appendString = new String(tmp, 0, bytesRead);
                        if(appendString.length() > 0){
                            // Prompt checks here run only when a read added text, and always
                            // against this command's output alone, because returncode is cleared
                            // after each command.
                            returncode += appendString;

                            // Check if host password is needed
                            if ( !bHostPwSent ) {
                                if ( returncode.contains( "Enter the password for " + statics.HostUser ) ) {
                                    out.write((statics.HostPass + "\n").getBytes());
                                    out.flush();
                                    bHostPwSent = true;
                                }
                            }

                            // Answer each sudo password prompt
                            int nSudoPrompt = returncode.indexOf( SudoPrompt, nSudoPromptFrom );
                            if ( nSudoPrompt >= 0 ) {
                                nSudoPromptFrom = nSudoPrompt + SudoPrompt.length();
                                out.write((statics.SudoPass + "\n").getBytes());
                                out.flush();
                            }
                        }
                        if ( int_copy != 0 ) {
                            int_file.write(tmp, 0, bytesRead);
                        }
                    }


                    if( channel.isClosed() ){

                        if( int_copy != 0){
                            int_file.close();
                        }

                        // Same exit-status wording as SendCmd: explanations only for codes 1, 2,
                        // 126, 127, 128, 130 and 255, and the error-log kind even for 0.
                        if( returncode.length() == 0 ){

                            int int_code = channel.getExitStatus();
                            String strexit = Integer.toString( int_code );
                            String strexitmessage = "";

                            switch ( int_code ) {
                                case 1:
                                    strexitmessage = "Catch all general error: divide by zero, etc.";
                                    strexit = strexit+"\n\n "+strexitmessage;
                                    break;
                                case 2:
                                    strexitmessage = "Misuse of shell builtins: seldom seen.";
                                    strexit = strexit+"\n\n "+strexitmessage;
                                    break;
                                case 126:
                                    strexitmessage = "Command invoked cannot execute: permissions or not executable.";
                                    strexit = strexit+"\n\n "+strexitmessage;
                                    break;
                                case 127:
                                    strexitmessage = "Command not found: check your system PATH variable";
                                    strexit = strexit+"\n\n "+strexitmessage;
                                    break;
                                case 128:
                                    strexitmessage = "Invalid exit argument: only integers 0-255.";
                                    strexit = strexit+"\n\n "+strexitmessage;
                                    break;
                                case 130:
                                    strexitmessage = "Script terminated by Ctl-C.";
                                    strexit = strexit+"\n\n "+strexitmessage;
                                    break;
                                case 255:
                                    strexitmessage = "Exit status out of range: only integers 0-255.";
                                    strexit = strexit+"\n\n "+strexitmessage;
                                    break;
                            }

                            returncode = "exitcode: "+strexit;
                            m_Utilities.safeDisplayMessage(statics.myActivity, statics.myContext,
                                    StructFinals.IsErrorLog, returncode);

                        } else {

                            // Stripped only here, so an entry is stripped when the command
                            // finished with output. An abandoned command's partial text goes into
                            // the list as read.
                            returncode = m_Utilities.stripCodes( returncode );
                            m_Utilities.safeDisplayMessage(statics.myActivity, statics.myContext,
                                    StructFinals.IsNotErrorLog, returncode);
                        }
                        break;

                    }else{

                        try {
                            Thread.sleep( 1000 );
                        } catch ( Exception e ) { }
                    }
                }
                retCode.add( returncode );
                // Cleared so the next command starts with empty output, which its exit-status
                // check depends on.
                returncode = "";
                // Each channel is closed before the next command opens its own on the same
                // session.
                channel.disconnect();
            }
            session.disconnect();

        } catch ( Exception e ) {

            String strErr = errorMessage( statics, e );
            m_Utilities.safeDisplayMessage(statics.myActivity, statics.myContext, StructFinals.IsErrorLog, strErr);
            // The error entry is stripped like the others and appended after any earlier results.
            retCode.add( m_Utilities.stripCodes( strErr ) );
        } finally {
            if ( session != null ) {
                session.disconnect();
            }
        }
        return retCode;
    }


    //------------------------------------------------------------------------
    // The SSH session to the host in the statics, as the shell commands, SFTP and the terminal
    // open it.
    public static Session connectSession( StructStatics statics ) throws JSchException {

        JSch jsch = new JSch();

        // HostPort is parsed here, so an empty or non-numeric port throws NumberFormatException
        // before any network activity. Both callers catch it as a plain Exception.
        Session session = jsch.getSession( statics.HostUser,
                                            statics.HostNameIp,
                                            Integer.parseInt( statics.HostPort ) );
        Properties config = new Properties();
        config.put( "StrictHostKeyChecking", "" ); //by pass host key checking
        session.setConfig( config );
        // Logs in with HostPass; the same value also answers any host password prompt during a
        // command.
        session.setPassword( statics.HostPass );
        // The session is returned connected, and the caller must disconnect it.
        session.connect( 30000 );   // making a connection with timeout.
        return session;
    }


    //------------------------------------------------------------------------
    // Words a connection error for the user.
    public static String errorMessage( StructStatics statics, Exception e ) {

        // Defaults to the exception's own text. The three checks below run in order on its
        // lower-cased form, so when several match, the last wins. For example, text mentioning
        // both an unknown host and an invalid argument gives the Invalid Argument message.
        String strErr = e.toString();
        if ( e.toString().toLowerCase().contains( "timeout: socket is not established" ) ) {
            strErr = "ERROR: Not connected to " + statics.HostNameIp + " on port " + statics.HostPort;
        }
        if ( e.toString().toLowerCase().contains( "unknownhostexception" ) ) {
            strErr = "ERROR: Unknown Host " + statics.HostNameIp;
        }
        if ( e.toString().toLowerCase().contains( "invalid argument" ) ) {
            strErr = "ERROR: Invalid Argument - check settings" ;
        }
        return strErr;
    }
}
