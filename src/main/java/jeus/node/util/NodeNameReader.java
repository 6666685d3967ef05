package jeus.node.util;

import java.io.File;

/**
 * Where the node definitions of the installation are kept: nodes.xml in the domains directory of
 * the installation home, with a lock file beside it that guards its changes.
 */
public class NodeNameReader {
    private static final String NODES_XML = "nodes.xml";
    private static final String NODES_LOCK = ".nodes.xml.lck";

    public static String getJeusHome() {
        return System.getProperty("jeus.home");
    }

    private static String getDomainsDir() {
        return getJeusHome() + File.separator + "domains";
    }

    /**
     * The path of nodes.xml.
     */
    public static String getNodesxml() {
        return getDomainsDir() + File.separator + NODES_XML;
    }

    public static File getNodesXmlFile() {
        return new File(getNodesxml());
    }

    public static File getNodeLockFile() {
        return new File(getDomainsDir(), NODES_LOCK);
    }
}
