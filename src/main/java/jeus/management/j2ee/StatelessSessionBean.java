/*
 * Represents a deployed stateless session bean as a managed object with stateless statistics. It
 * reports whether the bean serves as a web service provider by asking its container.
 */
package jeus.management.j2ee;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;

import jeus.ejb.container3.StatelessSessionContainer;
import jeus.management.j2ee.statistics.StatelessSessionBeanStatsHolder;

public class StatelessSessionBean extends SessionBean implements StatelessSessionBeanMBean {
    public static J2EEManagedObject createMBean(String mBeanName, String applicationTime, ObjectName parent, Object target)
            throws InstanceAlreadyExistsException {
        StatelessSessionBean object = new StatelessSessionBean(parent, target);
        // The application time and a null third argument are passed to the inherited createMBean.
        return object.createMBean(mBeanName, applicationTime, null, J2EE_TYPE, parent, parentKeyMap, null);
    }

    public StatelessSessionBean(ObjectName parent, Object _target) {
        super(parent, _target);
        stat = new StatelessSessionBeanStatsHolder();
    }

    @Override
    public boolean isWebserviceProvider() {
		// The inherited container must be a StatelessSessionContainer, or this cast throws
		// ClassCastException.
		return ((StatelessSessionContainer)container).isWebserviceProvider();
	}
}
