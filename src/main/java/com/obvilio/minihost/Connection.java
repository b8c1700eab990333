package com.obvilio.minihost;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Implemented by the terminal connections. Provides the means to close the
 * session and to change its parameters.
 */
public interface Connection {

    /**
     * Closes the connection.
     */
    void close();

    /**
     * Gets the input stream, providing a way to read what is coming in.
     */
    InputStream getInputStream();

    /**
     * Gives the raw OutputStream so you can write directly to the wire.
     */
    OutputStream getOutputStream();

    /**
     * Asks the connection to update the terminal size.
     */
    void requestResize(Term term);
}
