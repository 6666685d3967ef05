/*
 * Sets up the inherited EncryptionUtil. The first two init overloads take the directory from the
 * node manager home, built by one shared context, and the third passes a caller-given directory or
 * path.
 */
package jeus.nodemanager.util;

import java.security.Provider;

import jeus.nodemanager.NodeManagerContextImpl;
import jeus.util.nodemanager.NodeManagerContext;
import jeus.util.security.encrypt.EncryptionUtil;

public class NMEncryptionUtil extends EncryptionUtil {
	private static NodeManagerContext nmContext = new NodeManagerContextImpl();

    public static void init() {
    	EncryptionUtil.init(nmContext.getNodeManagerHome(), null);
    }

    public static void init(Provider provider) {
    	EncryptionUtil.init(nmContext.getNodeManagerHome(), provider);
    }

    public static void init(String dirOrPath, Provider provider) {
    	EncryptionUtil.init(dirOrPath, provider);
    }
}
