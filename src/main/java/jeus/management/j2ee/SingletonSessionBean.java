/*
 * Represents a deployed singleton session bean as a managed object with singleton statistics. It
 * can report whether the bean serves as a web service provider by asking its container.
 */
package jeus.management.j2ee;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;

import jeus.ejb.container3.SingletonSessionContainer;
import jeus.management.j2ee.statistics.SingletonSessionBeanStatsHolder;

public class SingletonSessionBean extends SessionBean implements SingletonSessionBeanMBean {
    public static J2EEManagedObject createMBean(String mBeanName, String applicationTime, ObjectName parent, Object target)
            throws InstanceAlreadyExistsException {
        SingletonSessionBean object = new SingletonSessionBean(parent, target);
        // This factory also passes the application time and a null third argument to the inherited
        // createMBean.
        return object.createMBean(mBeanName, applicationTime, null, J2EE_TYPE, parent, parentKeyMap, null);
    }

    String ejbType = null;

    public SingletonSessionBean(ObjectName parent, Object _target) {
        super(parent, _target);
        stat = new SingletonSessionBeanStatsHolder();
    }

    @Override
	public boolean isWebserviceProvider() {
		// The inherited container must be a SingletonSessionContainer, or this cast throws
		// ClassCastException.
		return ((SingletonSessionContainer)container).isWebserviceProvider();
	}
}
