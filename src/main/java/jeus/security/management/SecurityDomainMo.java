package jeus.security.management;

import java.util.ArrayList;
import java.util.List;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;
import javax.management.j2ee.statistics.Stats;

import jeus.management.j2ee.J2EEManagedObject;
import jeus.management.j2ee.J2EEManagedObjectSupport;
import jeus.security.base.Domain;
import jeus.security.util.DefaultPasswordValidator;
import jeus.descriptor.JEUSConfigurationRoot;
import jeus.xml.binding.jeusDD.DefaultPasswordValidatorType;
import jeus.xml.binding.jeusDD.SecurityManagerType;

/**
 * One security domain as a managed object: the parent of the managed objects of its subjects and
 * policies.
 */
public class SecurityDomainMo extends J2EEManagedObjectSupport implements SecurityDomainMoMBean {
    private final Domain domain;

    public SecurityDomainMo(ObjectName parent, Domain domain) {
        super(parent);
        this.domain = domain;
    }

    public static J2EEManagedObject createMBean(ObjectName parent, Domain domain) throws InstanceAlreadyExistsException {
        J2EEManagedObject mbean = new SecurityDomainMo(parent, domain).createMBean(domain.getName(), J2EE_TYPE, parent,
                parentKeyMap, JEUS_TYPE);
        // The domain keeps its managed object so SecurityMo can report its object name; it is set
        // only after createMBean returns without throwing.
        domain.setDomainMBean(mbean);
        return mbean;
    }

    public Stats getstats() {
        // This managed object offers no statistics.
        return null;
    }

    public String getDomainName() {
        return domain.getName();
    }

    public String[] getPolicies() {
        return children(PolicyMoMBean.JEUS_TYPE);
    }

    public String[] getSubjects() {
        return children("SecuritySubject");
    }

    private String[] children(String jeusType) {
        List<String> names = new ArrayList<String>();
        for (ObjectName child : children.keySet()) {
            // Children are matched on their jeusType key; a child without that key matches neither
            // list.
            if (jeusType.equals(child.getKeyProperty("jeusType")))
                names.add(child.getCanonicalName());
        }
        return names.toArray(new String[names.size()]);
    }

    /**
     * Null when the password passes the domain's default password validator (or none is set),
     * else why it fails.
     */
    public String validatePassword(String username, String password) {
        SecurityManagerType securityManager = JEUSConfigurationRoot.getInstance().getDomainDescriptor().getDomainType()
                .getSecurityManager();
        // Without a security manager, a password validator or a default one, every password
        // passes.
        if (securityManager == null || !securityManager.isSetPasswordValidator()
                || !securityManager.getPasswordValidator().isSetDefaultPasswordValidator())
            return null;
        DefaultPasswordValidatorType config = securityManager.getPasswordValidator().getDefaultPasswordValidator();
        // Only the length bounds come from the configuration; unset ones become 0 and
        // Integer.MAX_VALUE, so a validator with neither accepts any length.
        DefaultPasswordValidator validator = new DefaultPasswordValidator(false, false, false, false, false,
                config.isSetMinLength() ? config.getMinLength() : 0,
                config.isSetMaxLength() ? config.getMaxLength() : Integer.MAX_VALUE);
        // Null means the password passed.
        return validator.validatePassword(username, password) ? null : validator.getFailReason();
    }

    protected String initPermissionName() {
        return initDefaultPermission();
    }
}
