package jeus.security.impl.callback;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.ChoiceCallback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.TextInputCallback;
import javax.security.auth.callback.TextOutputCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

import jeus.security.util.SecurePasswordReader;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_Security_Exception;
import jeus.util.message.JeusMessage_Security_NoLevel;

/**
 * this callback handler is for standalone login.
 */
public class CommandLineCallbackHandler extends SystemPropertyCallbackHandler {
    private static final BufferedReader stdIn =
        new BufferedReader(new InputStreamReader(System.in));

    /**
     * obtains username and/or password interactively from command line
     * when they were not already set, and also handles text input, text output
     * and choice callbacks on the command line.
     *
     * @param callbacks an array of <code>Callback</code>
     *
     * @exception IOException            if an input or output error occurs.
     * @exception UnsupportedCallbackException
     *                                   if a <code>callback</code> is not an
     *                                   instance of <code>NameCallback</code>,
     *                                   <code>PasswordCallback</code>,
     *                                   <code>TextInputCallback</code>,
     *                                   <code>TextOutputCallback</code>
     *                                   or <code>ChoiceCallback</code>
     */
    public void handle(Callback[] callbacks)
        throws IOException, UnsupportedCallbackException {

        /* Call super first */
        super.handle(callbacks);

        // Runs after super.handle, so a name or password that super already set is kept and no
        // prompt is shown for it.
        for (int i = 0; i < callbacks.length; i++) {
            if (callbacks[i] instanceof NameCallback) {
                NameCallback nc = (NameCallback) callbacks[i];
                /*
                 if a name was set, don't overwrite it using command line prompt
                 */
                if (nc.getName() == null) {
                    /* if there isn't a name, then try to get one now */
                    System.out.print(nc.getPrompt());
                    // The prompt uses print, not println, so it must be flushed before blocking on
                    // input or it may not appear.
                    System.out.flush();
                    // One shared reader over System.in is used; readLine returns null at end
                    // of input, which leaves the name null.
                    nc.setName(stdIn.readLine());
                }
            } else if (callbacks[i] instanceof PasswordCallback) {
                PasswordCallback pc = (PasswordCallback) callbacks[i];
                /*
                 if a password was set, don't overwrite it using command line prompt
                 */
                if (pc.getPassword() == null) {
                    /* if there isn't a password, then try to get one now */
                    System.out.print(pc.getPrompt());
                    System.out.flush();
                    if (pc.isEchoOn()) {
                        // At end of input readLine returns null and toCharArray then throws a
                        // NullPointerException.
                        pc.setPassword(stdIn.readLine().toCharArray());
                    } else {
                        // With echo off the password is read through SecurePasswordReader when
                        // there is a console, rather than as plain console text.
                        pc.setPassword(readPassword());
                    }
                }
            } else if (callbacks[i] instanceof TextInputCallback) {
                TextInputCallback tic = (TextInputCallback) callbacks[i];
                System.out.print(tic.getPrompt());
                System.out.flush();
                tic.setText(stdIn.readLine());
            } else if (callbacks[i] instanceof TextOutputCallback) {
                TextOutputCallback toc = (TextOutputCallback) callbacks[i];
                // Message types other than these three print no prefix, only the message itself.
                switch (toc.getMessageType()) {
                    case TextOutputCallback.INFORMATION:
                        System.out.print(JeusMessageBundles.getMessage(JeusMessage_Security_NoLevel._5113));
                        break;
                    case TextOutputCallback.WARNING:
                        System.out.print(JeusMessageBundles.getMessage(JeusMessage_Security_NoLevel._5112));
                        break;
                    case TextOutputCallback.ERROR:
                        System.out.print(JeusMessageBundles.getMessage(JeusMessage_Security_NoLevel._5111));
                        break;
                    default:
                        break;
                }
                System.out.println(toc.getMessage());
                System.out.flush();
            } else if (callbacks[i] instanceof ChoiceCallback) {
                    ChoiceCallback cc = (ChoiceCallback)callbacks[i];
                    for (int j = 0; j < cc.getChoices().length; j++) {
                        String choice = cc.getChoices()[j];
                        // Choices are shown numbered from 1, so each typed number is reduced by
                        // one to get the index.
                        System.out.println((j + 1) + ". " + choice);
                    }
                    System.out.println(cc.getPrompt());
                    System.out.flush();
                    String answer = stdIn.readLine();
                    // A null answer at end of input makes this throw; a token that is not a number
                    // throws NumberFormatException.
                    StringTokenizer st = new StringTokenizer(answer, " ");
                    int indexes[] = new int[st.countTokens()];
                    int j = 0;
                    while (st.hasMoreTokens()) {
                        String num = st.nextToken();
                        int index = Integer.parseInt(num) - 1;
                        // In single-selection mode the first token is used and the remaining
                        // tokens are ignored.
                        if (!cc.allowMultipleSelections()) {
                            cc.setSelectedIndex(index);
                            break;
                        }else{
                            indexes[j] = index;
                        }
                        j++;
                    }
                    // Indexes are not range-checked here; an empty answer gives an empty array.
                    if (cc.allowMultipleSelections()) {
                        cc.setSelectedIndexes(indexes);
                    }
            } else {
                throw new UnsupportedCallbackException
                    (callbacks[i], ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._69));
            }
        }
    }

    /**
     * reads the password from standard input device.
     *
     * @return a character array containing the user's password
     */
    private char[] readPassword() throws IOException {
        // Without a console the line comes from the shared reader, which may already hold it.
        if (System.console() == null) {
            String line = stdIn.readLine();
            return line == null ? null : line.toCharArray();
        }
        return SecurePasswordReader.readPasswordSecurely();
    }
}
