/*
 * Wraps a session-bean element of the ejb-jar descriptor together with its jeus bean descriptor.
 * The constructor copies the interface names and the bean class into fields it inherits, while
 * most accessors hand back the session bean's reference and environment lists directly. The
 * entity-bean questions always answer false.
 */
package jeus.xml.binding.ejbHelper;

import java.util.List;

import javax.xml.bind.JAXBException;

import jeus.util.StringUtil;
import jeus.xml.binding.j2ee.HomeType;
import jeus.xml.binding.j2ee.LocalHomeType;
import jeus.xml.binding.j2ee.LocalType;
import jeus.xml.binding.j2ee.RemoteType;
import jeus.xml.binding.j2ee.SessionBeanType;
import jeus.xml.binding.jeusDD.JeusBeanType;

/**
 * this is container class for Session Bean.
 */
public class SessionBeanPair extends BeanPair {
    public SessionBeanPair(String ejbName, SessionBeanType entityBean, JeusBeanType jeusBean, ModulePair modulePair)
            throws JAXBException {
        super(modulePair, jeusBean);
        this.ejbName = ejbName;
        this.sessionBean = entityBean;

        // Each interface element is optional, and an absent one leaves its field as it was.
        HomeType homeType = entityBean.getHome();
        if (homeType != null) home = homeType.getValue();
        LocalHomeType localHomeType = entityBean.getLocalHome();
        if (localHomeType != null) localHome = localHomeType.getValue();
        RemoteType remoteType = entityBean.getRemote();
        if (remoteType != null) remote = remoteType.getValue();
        LocalType localType = entityBean.getLocal();
        if (localType != null) local = localType.getValue();
        // Unlike the interfaces, ejb-class is read unconditionally, so it must be present.
        ejbClassName = entityBean.getEjbClass().getValue();
    }

    /**
     * The three entity flags are constant false for every session bean, stateful or stateless.
     */
    public boolean isEntityBean() {
        return false;
    }

    public boolean isConManagedEntityBean() {
        return false;
    }

    public boolean isAutoKeyGenerator() {
        return false;
    }

    public List getRoleLinkList() {
        return sessionBean.getSecurityRoleRef();
    }

    public List getEnvs() {
        return sessionBean.getEnvEntry();
    }

    public List getEJBRefs() {
        return sessionBean.getEjbRef();
    }

    public List getEJBLocalRefs() {
        return sessionBean.getEjbLocalRef();
    }

    public List getResourceRefs() {
        return sessionBean.getResourceRef();
    }

    public List getResourceEnvRefs() {
        return sessionBean.getResourceEnvRef();
    }

    public boolean isContainerManagedTX() {
        // Exact, case-sensitive match against Container: Bean gives false, and the
        // transaction-type element must be present.
        return sessionBean.getTransactionType().getValue().equals("Container");
    }

    public List getMessageDestinationRefs() {
        return sessionBean.getMessageDestinationRef();
    }

    public List getServiceRefs() {
        return sessionBean.getServiceRef();
    }

    public String toConfigString() {
        // Adds one line reporting the transaction mode after the text the superclass builds.
        StringBuffer configStringBuffer = new StringBuffer(super.toConfigString());
        configStringBuffer.append("ContainerManagedTransaction : ").append(
                isContainerManagedTX()).append(StringUtil.lineSeparator);
        return configStringBuffer.toString();
    }

    public Object getEjbJarType() {
        return this.sessionBean;
    }
}
