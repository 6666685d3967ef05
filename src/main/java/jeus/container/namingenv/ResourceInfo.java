package jeus.container.namingenv;

import java.io.Serializable;

/**
 * Root interface for the set of information which is necessary to create resources from application.xml, Javaee annotation.
 *
 */
public interface ResourceInfo extends Serializable {
}
