package jeus.ejb.ejbserver.containerinfo;

import jeus.util.logging.JeusLogger;

/**
 * Adds passivation figures to the base snapshot. The constructor passes its type through
 * unchanged.
 */
public class EntityContainerInfo extends ContainerInfo {

	private static final JeusLogger logger =
		JeusLogger.getLogger("jeus.ejb");

    private int passivatedEJBBean; // Number of Bean instances persisted in secondary storage
    /**
     * Counts passivation events as a long, while passivatedEJBBean is an int holding how many
     * instances are in secondary storage now.
     */
    private long passivation; // Number of Bean instances passivated
    private long autoRemoval; // Number or Bean instances removed due to timeout

    public EntityContainerInfo(int type) {
    	super(type);
    }

    public int getPassivatedEJBBean() {
        return passivatedEJBBean;
    }

    public void setPassivatedEJBBean(int n) {
        passivatedEJBBean = n;
    }

    public long getPassivation() {
        return passivation;
    }

    public void setPassivation(long n) {
        passivation = n;
    }

    public long getAutoRemoval() {
        return autoRemoval;
    }

    public void setAutoRemoval(long n) {
        autoRemoval = n;
    }
}
