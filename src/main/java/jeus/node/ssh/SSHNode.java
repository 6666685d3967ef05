/*
 * Describes a node managed over SSH and holds host, port, login user, private key file and remote
 * installation directory. The constructor fills defaults for missing values: the local user.name,
 * port 22, .ssh/id_rsa under the local user home, and an installation directory of "jeus".
 * getRemoteAbsolutePath then turns that directory into an absolute remote path. getNodeType copies
 * the settings into a NodeType with an SshType child. getNodeHandler caches one SSHNodeHandler,
 * which isAlive pings, and getNodeHandler(boolean) always builds a new one.
 */
package jeus.node.ssh;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;

import jeus.node.NODE_TYPE;
import jeus.node.Node;
import jeus.node.NodeHandler;
import jeus.util.OS;
import jeus.xml.binding.jeusDD.NodeType;
import jeus.xml.binding.jeusDD.SshType;

public class SSHNode implements Node, Serializable {
    /**
     * Changing this value makes previously serialized instances fail to deserialize.
     */
    static final long serialVersionUID = 518240378784905803L;

    private String nodeName;
    private String hostName;
    private String jeusHome;
    private int port;
    private String user;
    private String password;
    private File privateKeyFile;
    private String passPhrase;
    private SSHNodeHandler sshNodeHandler = null;

    public SSHNode(String nodeName, String hostName, String jeusHome, int port, String user, String privateKeyPath) {
        // A null or empty user falls back to the login name of the local JVM process.
        if (user == null || user.length() == 0) {
            user = System.getProperty("user.name");
        }

        if (port <= 0) {
            port = 22;
        }

        this.nodeName = nodeName;
        this.hostName = hostName;

        this.user = user;
        this.port = port;

        // With no key path and a local user home of /opt/app, the key file becomes
        // /opt/app/.ssh/id_rsa.
        if (privateKeyPath != null && privateKeyPath.length() != 0) {
            privateKeyFile = new File(privateKeyPath);
        } else {
            File userHome = new File(System.getProperty("user.home"));
            privateKeyFile = new File(userHome, SSHContants.SSH_DIR + SSHContants.ID_RSA);
        }

        if (jeusHome == null || jeusHome.length() == 0) {
            jeusHome = "jeus";
        }

        // Must run after this.user is assigned, because path resolution reads getUser().
        this.jeusHome = getRemoteAbsolutePath(jeusHome);
    }

    public NodeType getNodeType() {
        NodeType nodeType = new NodeType();
        nodeType.setName(nodeName);
        nodeType.setHost(hostName);

        SshType sshType = new SshType();
        sshType.setInstallDir(jeusHome);
        sshType.setPort(port);
        sshType.setUser(user);
        // Stored as an absolute local path, so a relative key path is resolved against the current
        // working directory.
        sshType.setPrivateKeyFile(privateKeyFile.getAbsolutePath());

        nodeType.setSsh(sshType);

        return nodeType;
    }

    public String getNodeName() {
        return nodeName;
    }

    public String getHostName() {
        return hostName;
    }

    public int getPort() {
        return port;
    }

    public NODE_TYPE getType() {
        return NODE_TYPE.SSH;
    }

    public NodeHandler getNodeHandler() throws IOException {
        if (sshNodeHandler == null) {
            sshNodeHandler = new SSHNodeHandler(this);
        }
        return sshNodeHandler;
    }

    /**
     * @see Node#getNodeHandler(boolean)
     */
    public NodeHandler getNodeHandler(boolean newConnection) throws IOException {
        return new SSHNodeHandler(this);
    }

    public String getJeusHome() {
        return jeusHome;
    }

    /**
     * Any exception from the ping gives false, including the one thrown when no handler has been
     * cached yet.
     */
    public boolean isAlive() {
        try {
            sshNodeHandler.ping();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }

    public File getPrivateKeyFile() {
        return privateKeyFile;
    }

    public String getPassPhrase() {
        return passPhrase;
    }

    /**
     * For user "op": "~/jeus" becomes "/home/op/jeus", "jeus" becomes "/home/op/jeus", and
     * "/opt/jeus" is kept. The path is returned unchanged when the user is empty or OS.isWindows()
     * is true.
     */
    private String getRemoteAbsolutePath(String path) {
        if (getUser() == null || getUser().length() == 0)
            return path;

        if (OS.isWindows())
            return path;

        if (path.startsWith("~/"))
            return "/home/" + getUser() + path.substring(1);
        else if (path.startsWith("/"))
            return path;
        else
            return "/home/" + getUser() + "/" + path;
    }

    /**
     * Passes the already resolved directory, which the constructor resolves again; an absolute
     * path such as "/home/op/jeus" stays unchanged. The cached handler is not copied.
     */
    public Node clone() {
        return new SSHNode(nodeName, hostName, jeusHome, port, user, privateKeyFile.getAbsolutePath());
    }

    /**
     * Lines are joined with the platform separator, and no separator follows the final port line.
     */
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Node name : " + getNodeName());
        builder.append(System.getProperty("line.separator"));
        builder.append("Host name : " + getHostName());
        builder.append(System.getProperty("line.separator"));
        builder.append("Installed directory : " + getJeusHome());
        builder.append(System.getProperty("line.separator"));
        builder.append("SSH user : " + getUser());
        builder.append(System.getProperty("line.separator"));
        builder.append("SSH private key : " + getPrivateKeyFile().getAbsolutePath());
        builder.append(System.getProperty("line.separator"));
        builder.append("SSH port : " + getPort());
        return builder.toString();
    }
}
