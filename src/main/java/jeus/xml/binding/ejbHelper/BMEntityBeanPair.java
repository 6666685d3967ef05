/*
 * Holds an entity bean's standard and JEUS descriptors through the parent constructor, and answers
 * false to both the container-managed and auto-key-generator queries.
 */
package jeus.xml.binding.ejbHelper;

import javax.xml.bind.JAXBException;

import jeus.xml.binding.j2ee.EntityBeanType;
import jeus.xml.binding.jeusDD.JeusBeanType;

public class BMEntityBeanPair extends EntityBeanPair {
    public BMEntityBeanPair(String ejbName, EntityBeanType entityBean, JeusBeanType jeusBean,
                            ModulePair modulePair) throws JAXBException {
        super(ejbName, entityBean, jeusBean, modulePair);
    }

    /**
     * Fixed false, whatever the descriptors contain.
     */
    public boolean isConManagedEntityBean() {
        return false;
    }

    public boolean isAutoKeyGenerator() {
        return false;
    }
}
