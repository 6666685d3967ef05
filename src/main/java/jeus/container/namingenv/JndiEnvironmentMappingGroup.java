/*
 * Holds the JEUS-specific descriptor mappings for a component's JNDI environment, one slot per
 * kind of reference. Each slot is a public field that can also be read and written through a
 * matching getter and setter. No logic runs here, and slots left unset stay null. Every slot
 * except the simple environment entries and the web-service client mapping is a JndiRefType.
 */
package jeus.container.namingenv;

import java.util.List;

import jeus.xml.binding.jeusDD.EnvType;
import jeus.xml.binding.jeusDD.JeusWebservicesClientDdType;
import jeus.xml.binding.jeusDD.JndiRefType;

public class JndiEnvironmentMappingGroup {

    /**
     * Simple environment entry overrides, as a list of EnvType rather than a JndiRefType.
     */
    public List<EnvType> simpleEnvMapping; 
    
    public JndiRefType ejbRefMapping;
    
    public JndiRefType resRefMapping;
    
    public JndiRefType resEnvMapping;
    
    public JndiRefType messageDistinationRefMapping;
    
    /**
     * Typed as JeusWebservicesClientDdType, unlike the JndiRefType slots around it.
     */
    public JeusWebservicesClientDdType serviceRefMapping;

    public JndiRefType messageDistinationMapping;

    public List<EnvType> getSimpleEnvMapping() {
        return simpleEnvMapping;
    }


    /**
     * Stores the caller's list reference as given, so later changes to that list show through the
     * getter.
     */
    public void setSimpleEnvMapping(List<EnvType> simpleEnvMapping) {
        this.simpleEnvMapping = simpleEnvMapping;
    }


    public JndiRefType getEjbRefMapping() {
        return ejbRefMapping;
    }


    public void setEjbRefMapping(JndiRefType ejbRefMapping) {
        this.ejbRefMapping = ejbRefMapping;
    }


    public JndiRefType getResRefMapping() {
        return resRefMapping;
    }


    public void setResRefMapping(JndiRefType resRefMapping) {
        this.resRefMapping = resRefMapping;
    }


    public JndiRefType getResEnvMapping() {
        return resEnvMapping;
    }


    public void setResEnvMapping(JndiRefType resEnvMapping) {
        this.resEnvMapping = resEnvMapping;
    }


    public JndiRefType getMessageDistinationRefMapping() {
        return messageDistinationRefMapping;
    }


    public void setMessageDistinationRefMapping(JndiRefType messageDistinationRefMapping) {
        this.messageDistinationRefMapping = messageDistinationRefMapping;
    }


    public JeusWebservicesClientDdType getServiceRefMapping() {
        return serviceRefMapping;
    }


    public void setServiceRefMapping(JeusWebservicesClientDdType serviceRefMapping) {
        this.serviceRefMapping = serviceRefMapping;
    }


    public JndiRefType getMessageDistinationMapping() {
        return messageDistinationMapping;
    }


    public void setMessageDistinationMapping(JndiRefType messageDistinationMapping) {
        this.messageDistinationMapping = messageDistinationMapping;
    }
    

}
