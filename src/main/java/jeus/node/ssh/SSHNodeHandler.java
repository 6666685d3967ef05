package jeus.node.ssh;

import com.trilead.ssh2.ChannelCondition;
import com.trilead.ssh2.Connection;
import com.trilead.ssh2.Session;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;

import jeus.node.NodeHandler;
import jeus.node.NodeInstaller;
import jeus.node.exception.NodeManagerCommandException;
import jeus.node.exception.SSHCommandException;
import jeus.util.ErrorMsgManager;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_NodeManager;
import jeus.util.message.JeusMessage_NodeManager_Exception;
import jeus.util.security.encrypt.DecryptionException;
import jeus.util.security.encrypt.EncryptionUtil;

/**
 * NodeHandler interface implementation for SSH. 
 */
public class SSHNodeHandler implements NodeHandler {
    /**
     * SSH2 protocol connection object
     */
    private Connection connection;

    /**
     * SSHNode object that sets up this object
     */
    private SSHNode sshNode;

    /**
     * The connection is made or not.
     */
    private boolean isConnected = false;

    /**
     * SSHNodeInstaller object that this object has.
     */
    SSHNodeInstaller installer;

    /**
     * {@link JeusLogger} for jeus.node
     */
    private static JeusLogger logger = JeusLogger.getLogger("jeus.node");

    /**
     * Construct NodeHandler with SSHNode. 
     * 
     * @param sshNode SSHNode that handled by this handler.
     */
    public SSHNodeHandler(SSHNode sshNode) throws IOException {
        // The handler is connected as soon as it is built, so a constructor call can fail with an
        // IOException on an unreachable host or a rejected key.
        this.sshNode = sshNode;
        this.connection = new Connection(sshNode.getHostName(), sshNode.getPort());
        connect();
    }

    /**
     * Connects to a node with the given information. 
     *
     * @throws IOException If an I/O error occurs.
     */
    @Override
    public void connect() throws IOException {
        // Repeated calls after a successful login do nothing, so callers may call connect() freely
        // before each command.
        if (isConnected) {
            return;
        }

        // Zero connect and key-exchange timeouts make the library wait without a limit, and no
        // host key verifier is passed.
        connection.connect(null, 0, 0);
        String user = sshNode.getUser();
        File privatekey = sshNode.getPrivateKeyFile();
        String passPhrase = sshNode.getPassPhrase();

        try {
            // A missing key file is reported with its absolute path before any login attempt.
            if (!privatekey.exists()) {
                throw new IOException(ErrorMsgManager.getErrorStringMessage(JeusMessage_NodeManager_Exception._15,
                        privatekey.getAbsolutePath()));
            }
            // Only public key login is tried, and isConnected becomes true only when the server
            // accepts the key.
            isConnected = connection.authenticateWithPublicKey(user, privatekey, passPhrase);
            if (!isConnected) {
                throw new IOException(ErrorMsgManager.getErrorStringMessage(JeusMessage_NodeManager_Exception._16,
                        new Object[] { user, privatekey.getAbsolutePath() }));
            }
        }catch(IOException e) {
            // Any failure in the login steps closes the connection and clears isConnected before
            // rethrowing, so the next call starts from a fresh connect().
            disconnect();  
            throw e;
        }
        if(logger.isLoggable(JeusMessage_NodeManager._7_LEVEL)) {
            logger.log(JeusMessage_NodeManager._7_LEVEL, JeusMessage_NodeManager._7, sshNode.getHostName());
        }
    }

    /**
     * Closes last connection and disconnects from a node. 
     * 
     */
    @Override
    public void disconnect() {
        // This also runs on connect() failure paths, so it logs a disconnect for a host that may
        // never have logged in.
        connection.close();
        isConnected = false;
        if(logger.isLoggable(JeusMessage_NodeManager._8_LEVEL)) {
            logger.log(JeusMessage_NodeManager._8_LEVEL, JeusMessage_NodeManager._8, sshNode.getHostName());
        }
    }

    /**
     * Executes a command on a node and returns the result.
     * 
     * @param  command Command to execute in a node.
     * @return Standard output result of the executed command.
     *
     * @exception SSHCommandException If this object fails executing a command on a node with SSH2 protocol
     * @exception IOException If an I/O error occurs such as disconnection from a network.
     */
    @Override
    public String executeCommand(String command) throws IOException, NodeManagerCommandException {
        // establish connection if it isn't setup yet.
        if (!isConnected) {
            // This reconnects lazily after an earlier I/O failure has called disconnect().
            connect();
        }

        String outMsg = null;
        Session session;
        try {
            // Each command gets its own session, which is closed in the finally below whether the
            // command succeeds or not.
            session = connection.openSession();
            try {
                if(logger.isLoggable(JeusMessage_NodeManager._9_LEVEL)) {
                    logger.log(JeusMessage_NodeManager._9_LEVEL, JeusMessage_NodeManager._9, command);
                }
                session.execCommand(command);

                //Read stdout
                OutputStream output = new ByteArrayOutputStream();
                // Stdout and stderr are drained on separate threads, so a command that fills one
                // stream cannot block while the other is being read.
                PumpThread out = new PumpThread(session.getStdout(), output);
                out.start();

                //Read stderr
                OutputStream error = new ByteArrayOutputStream();
                PumpThread err = new PumpThread(session.getStderr(), error);
                err.start();

                try {
                    // Provide the master password to the started server through its stdin.
                    if (command.contains("startManagedServer") && EncryptionUtil.isProtected()) {
                        OutputStream stdOut = session.getStdin();
                        PrintWriter printWriter = new PrintWriter(stdOut);
                        try {
                            String decodedMasterPassword = EncryptionUtil.decryptPassword("base64", EncryptionUtil.getPasswordForSecretKey());
                            printWriter.print(decodedMasterPassword);
                            printWriter.flush();
                        } catch (DecryptionException e) {
                            throw new SSHCommandException(
                                    ErrorMsgManager.getErrorStringMessage(JeusMessage_NodeManager_Exception._17), e);
                        } finally {
                            // Closing the writer also closes the session stdin, so the remote
                            // process sees end of input after the password.
                            printWriter.close();
                        }
                    }
                    // Both pumps must reach end of stream before the buffers are read, or the
                    // output would be partial.
                    out.join();
                    err.join();

                    // wait up to 10 seconds for the exit status
                    session.waitForCondition(ChannelCondition.EXIT_STATUS, 10000);
                    // Each buffer holds at most the first 1 MB of a stream, because PumpThread
                    // drops later bytes.
                    outMsg = output.toString();
                    String errorMsg = error.toString();

                    /*
                     * 'java -version' command result display in error stream.
                     */
                    if (command.equals("java -version") && (errorMsg != null && errorMsg.toLowerCase().startsWith("java version"))) {
                        outMsg = errorMsg;
                        errorMsg = null;
                    }

                    if (logger.isLoggable(JeusMessage_NodeManager._26_LEVEL)) {
                            logger.log(JeusMessage_NodeManager._26_LEVEL, JeusMessage_NodeManager._26, outMsg);
                    }

                    if(!command.contains("startManagedServer")) {
                        // Plain commands fail when stdout contains "not " or " not" anywhere. For
                        // example, an output line "file not found" raises an SSHCommandException.
                        if (outMsg.contains("not ") || outMsg.contains(" not")) {
                            throw new SSHCommandException(ErrorMsgManager.getErrorStringMessage(JeusMessage_NodeManager_Exception._17, outMsg));
                        }
                        /*
                         * error stream is to be empty.
                         */
                        if (errorMsg != null && errorMsg.length() != 0) {
                            throw new SSHCommandException(
                                    ErrorMsgManager.getErrorStringMessage(JeusMessage_NodeManager_Exception._18, errorMsg));

                        }
                    }
                    else {
                        // For startManagedServer, success depends only on the exit status. Only 10
                        // and 11 are accepted, and that value is returned as text instead of the
                        // stdout.
                        int exitCode = session.getExitStatus();
                        if (exitCode == 10 || exitCode == 11) {
                            return session.getExitStatus().toString();
                        }
                        else {
                            throw new SSHCommandException(
                                    ErrorMsgManager.getErrorStringMessage(JeusMessage_NodeManager._26, outMsg)
                                   );
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } catch (SSHCommandException sshEx) {
                // Every SSHCommandException is wrapped again with the node name. The original
                // exception is not kept as the cause.
                throw new SSHCommandException(ErrorMsgManager.getErrorStringMessage(
                            JeusMessage_NodeManager_Exception._21, new Object[]{sshNode.getNodeName(), sshEx.getMessage()}));
            }finally {
                session.close();
            }
        }catch(IOException e) {
            // An I/O failure drops the connection so that the next call reconnects. Command
            // failures (SSHCommandException) leave the connection open.
            disconnect();
            throw e;
        }

        return outMsg;
    }

    /**
     * Verifies whether JEUS have been installed in a node. 
     * 
     * @return true if JEUS is installed, false otherwise.
     */
    @Override
    public boolean isInstalled() {
        try {
            // Any I/O or command failure while reading the version counts as "not installed",
            // including a connection that cannot be made.
            getJeusVersion();
        } catch (IOException e) {
            return false;
        } catch(NodeManagerCommandException e) {
            return false;
        }

        return true;
    }

    /**
     * Returns the version information for JEUS. 
     * @return Returns information regarding JEUS version.
     *
     * @exception SSHCommandException If an error occurs when this object executes a command.
     * @exception IOException If an I/O error occurs.
     */
    @Override
    public String getJeusVersion() throws IOException, NodeManagerCommandException {
        //always get information from installation of JEUS.
        String result = null;
        try {
            // This runs the version class from jeus-util-common.jar under the node's JEUS home.
            // The path is built with '/', which the remote java accepts on Unix and Windows alike.
            result = executeCommand("java -cp " + sshNode.getJeusHome() + "/" + "lib" + "/" + "system" + "/" + "jeus-util-common.jar jeus.util.JeusVersion -v");
        } catch (NodeManagerCommandException e) {
            // The declared contract is SSHCommandException, so other NodeManagerCommandException
            // types are wrapped and keep their cause.
            if (e instanceof SSHCommandException) {
                throw (SSHCommandException) e;
            }
            throw new SSHCommandException(e.getMessage(), e);
        }
        return result;
    }

    /**
     * Sends a ping to a node. 
     * This method automatically attempts to connect to a node if a connection does not exist for it.
     * This method always returns null.
     *
     * @exception IOException If an I/O error occurs.
     * @see Connection#ping()
     */
    @Override
    public String ping() throws IOException, NodeManagerCommandException {
        if (!isConnected) {
            connect();
        }

        try {
            connection.ping();
        }catch(IOException e) {
            // A failed ping drops the connection so that the next call reconnects.
            disconnect();
            throw e;
        }

        return null;
    }

    /**
     * Returns a {@link NodeInstaller} object corresponding to this NodeHandler. 
     * This object will be initiated if it is the first call.
     * Otherwise, the object will simply be returned.
     *
     * @return The NodeInstaller for SSH protocol.
     *
     * @exception IOException If an I/O error occurs.
     */
    @Override
    public NodeInstaller getInstaller() throws IOException {
        // The installer is created once and reuses this handler's connection. It is not updated
        // when a later connect() follows a disconnect().
        if (installer == null) {
            installer = new SSHNodeInstaller(sshNode);
            installer.setConnection(connection);
        }
        return installer;
    }

    /**
     * Inner class that collects standard output or standard error output
     * of a command transmitted by Session.execCommand(). 
     */
    private class PumpThread extends Thread {
        private InputStream input;
        private OutputStream output;

        /**
         * Output beyond this limit is still read so that the remote side does not stall, but it is
         * not stored.
         */
        private final int OUTPUT_THRESHOLD = 1024 * 1024;   // 1 MB
        private int bufferLengthSum = 0;

        public PumpThread(InputStream input, OutputStream output) {
            this.input = input;
            this.output = output;
        }

        @Override
        public void run() {
            byte[] buffer = new byte[1024];

            try {
                while (true) {
                    int len = input.read(buffer);
                    if (len < 0) {
                        break;
                    }
                    
                    // The int sum cannot overflow before about 2 GB of output per stream.
                    bufferLengthSum += len;
                    
                    // Only chunks that start below the limit are kept whole. With 1024-byte reads,
                    // storage stops after 1023 chunks (1,047,552 bytes).
                    if (bufferLengthSum < OUTPUT_THRESHOLD) {
                    	output.write(buffer, 0, len);
                    }
                }
                
                // The streams are closed here and again in the finally block below.
                input.close();
                output.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    input.close();
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
