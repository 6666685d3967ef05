package jeus.management.j2ee;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;

import jeus.management.j2ee.statistics.EntityBeanStatsHolder;

/**
 * 이 MBean은, EJB엔진에 의해 사용자가 배포하는 개별 Entity Bean
 * Component에 대한 MBean이다.
 */
public class EntityBean extends EJB implements EntityBeanMBean {
	/**
	 * @param mBeanName
	 * @param parent
	 * @param target
	 * @throws InstanceAlreadyExistsException
	 */
	public static J2EEManagedObject createMBean(String mBeanName, ObjectName parent, Object target)
			throws InstanceAlreadyExistsException {
		// The instance is only useful once createMBean has registered it. Use the returned object.
		EntityBean object = new EntityBean(parent, target);
		return object.createMBean(mBeanName, J2EE_TYPE, parent, parentKeyMap, null);
	}

	public EntityBean(ObjectName parent, Object _target) {
		super(parent, _target);
		// Replaces whatever statistics holder the EJB superclass set with one specific to entity
		// beans.
		stat = new EntityBeanStatsHolder();
	}
}
