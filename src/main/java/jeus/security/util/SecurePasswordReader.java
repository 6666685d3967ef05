package jeus.security.util;

import java.io.BufferedReader;
import java.io.Console;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Reads a password from the terminal without echoing it.
 */
public class SecurePasswordReader {

    private SecurePasswordReader() {
    }

    /**
     * Reads one line from the console with echo off. Without a console (input redirected) the
     * line is read from standard input as it is.
     *
     * @return the password, or null at the end of input
     */
    public static char[] readPasswordSecurely() throws IOException {
        // This is null when the process has no terminal, such as with redirected input or output.
        Console console = System.console();
        if (console != null) {
            return console.readPassword();
        }
        // The typed text is echoed here.
        String line = new BufferedReader(new InputStreamReader(System.in)).readLine();
        return line == null ? null : line.toCharArray();
    }
}
