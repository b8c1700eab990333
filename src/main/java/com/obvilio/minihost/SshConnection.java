package com.obvilio.minihost;

import com.jcraft.jsch.ChannelShell;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The terminal connection: an SSH shell channel with a pty of the Term's size, to the host in the
 * statics.
 */
public class SshConnection implements Connection {

    private final Session m_session;
    private final ChannelShell m_channel;
    private final InputStream m_in;
    private final OutputStream m_out;

    public SshConnection(StructStatics statics, Term term) throws JSchException, IOException {
        m_session = ShellCmds.connectSession(statics);
        try {
            m_channel = (ChannelShell) m_session.openChannel("shell");
            m_channel.setPtyType("ansi");
            m_channel.setPtySize(term.columns, term.rows, 0, 0);
            // The streams are taken before connecting, so the first thing the host sends is kept.
            m_in = m_channel.getInputStream();
            m_out = m_channel.getOutputStream();
            m_channel.connect();
        } catch (JSchException | IOException e) {
            m_session.disconnect();
            throw e;
        }
    }

    @Override
    public void close() {
        m_channel.disconnect();
        m_session.disconnect();
    }

    @Override
    public InputStream getInputStream() {
        return m_in;
    }

    @Override
    public OutputStream getOutputStream() {
        return m_out;
    }

    @Override
    public void requestResize(Term term) {
        m_channel.setPtySize(term.columns, term.rows, 0, 0);
    }
}
