package jeus.node;

/**
 * How the domain admin server reaches a node: through the node manager daemon that runs there
 * (JAVA) or by running scripts over SSH.
 */
public enum NODE_TYPE {
    JAVA,
    SSH
}
