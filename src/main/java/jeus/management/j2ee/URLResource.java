/*
 * Publishes one configured URL entry as a managed JMX object. The factories wrap the descriptor
 * and register it under the URLResource type, and getURLInfo returns the descriptor's URL.
 */
package jeus.management.j2ee;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;

import jeus.descriptor.jeusserver.URLDescriptor;
import jeus.management.ClientSideJMXUtility;
import jeus.management.JMXManagerException;

public class URLResource extends J2EEResource	implements URLResourceMBean
{
	public static J2EEManagedObject createMBean(
			String mBeanName, ObjectName parent, Object target) throws InstanceAlreadyExistsException
	{
		URLResource urlRscMBean = new URLResource(parent, target);
		return urlRscMBean.createMBean(mBeanName, J2EE_TYPE, parent, parentKeyMap, null);
	}
	
	public static J2EEManagedObject reCreateMBean(String mBeanName, ObjectName parent, Object target)
		throws	InstanceAlreadyExistsException
	{
		URLResource urlRscMBean = new URLResource(parent, target);
		return urlRscMBean.reCreateMBean(mBeanName, J2EE_TYPE, parent, parentKeyMap, null);
	}
	
	URLDescriptor target = null;
	
	@Override
	protected String initPermissionName() throws JMXManagerException	{
		J2EEManagedObjectMBean parent =
			ClientSideJMXUtility.getProxy(mbs, parentObjectName, J2EEManagedObjectMBean.class, false);
		// The type and myNameString are joined exactly as given, after a dot that follows the
		// parent's permission name.
		return parent.getPermissionName() +  "." + J2EE_TYPE + myNameString;
	}

    public URLResource(ObjectName parent, Object _target) {
        super(parent);
        // A target of any other type fails this cast with ClassCastException.
        target = (URLDescriptor)_target;
    }
    
    @Override
    public String getURLInfo()	{
        return target.getURL();
    }   
}
