package jeus.descriptor.ejb;

import java.io.Serializable;

/**
 * The EJB methods that a transaction attribute of the descriptor applies to.
 */
public class EJBMethodInfo implements Serializable {
    /**
     * A fixed value keeps serialized forms readable while the class changes.
     */
    private static final long serialVersionUID = 3151027718240365121L;
}
