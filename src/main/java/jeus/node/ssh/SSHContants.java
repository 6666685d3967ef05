/*
 * Names the default SSH private key path under a home directory.
 */
package jeus.node.ssh;

import java.io.File;

public class SSHContants {

	public static final String SSH_DIR = ".ssh" + File.separator;
	public static final String ID_RSA = "id_rsa";
}
