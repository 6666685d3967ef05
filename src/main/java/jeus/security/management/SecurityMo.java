package jeus.security.management;

import java.util.ArrayList;
import java.util.List;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;
import javax.management.j2ee.statistics.Stats;

import jeus.management.j2ee.J2EEManagedObject;
import jeus.management.j2ee.J2EEManagedObjectSupport;
import jeus.security.base.Domain;

/**
 * The security service of a server as a managed object: the parent of its security domains.
 */
public class SecurityMo extends J2EEManagedObjectSupport implements SecurityMoMBean {

    public SecurityMo(ObjectName parent) {
        super(parent);
    }

    public static J2EEManagedObject createMBean(ObjectName parent) throws InstanceAlreadyExistsException {
        return new SecurityMo(parent).createMBean("SecurityService", J2EE_TYPE, parent, parentKeyMap, JEUS_TYPE);
    }

    public Stats getstats() {
        return null;
    }

    public String[] getSecurityDomains() {
        List<String> names = new ArrayList<String>();
        for (Domain domain : Domain.getDomains()) {
            String name = objectNameOf(domain);
            // Domains whose managed object has not been created yet are left out rather than
            // listed as null.
            if (name != null)
                names.add(name);
        }
        return names.toArray(new String[names.size()]);
    }

    public String getCurrentDomain() throws Exception {
        // Null when the current domain has no managed object yet.
        return objectNameOf(Domain.getCurrentDomain());
    }

    private static String objectNameOf(Domain domain) {
        Object mbean = domain.getDomainMBean();
        // The stored object is cast to J2EEManagedObject, the type SecurityDomainMo.createMBean
        // stores.
        return mbean == null ? null : ((J2EEManagedObject) mbean).getobjectName();
    }

    protected String initPermissionName() {
        return initDefaultPermission();
    }
}
