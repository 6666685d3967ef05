/*
 * Stateful session bean wrapper that adds nothing to SessionBeanPair's construction, but its
 * toConfigString returns an empty string instead of the session-bean configuration text.
 */
package jeus.xml.binding.ejbHelper;

import javax.xml.bind.JAXBException;

import jeus.xml.binding.j2ee.SessionBeanType;
import jeus.xml.binding.jeusDD.JeusBeanType;
import jeus.xml.binding.jeusDD.ObjectFactory;

public class StatefulSessionBeanPair extends SessionBeanPair {
    public StatefulSessionBeanPair(String ejbName, SessionBeanType entityBean, JeusBeanType jeusBean, ModulePair modulePair)
            throws JAXBException {
        super(ejbName, entityBean, jeusBean, modulePair);
    }

    private void initFileDbInfo(ObjectFactory of) throws JAXBException {
    }

    public String toConfigString() {
        return "";
    }
}
