/*
 * Pairs a JMX ObjectName with a string MBean name; both are set only in the constructor and read
 * through getters.
 */
package jeus.management.snmp.agent;

import javax.management.ObjectName;

public class ObjNameTableElement {
    private ObjectName objName;
    private String mbeanName;
    
    public ObjNameTableElement(ObjectName objName, String mbeanName) {
        this.objName = objName;
        this.mbeanName = mbeanName;
    }
    
    public ObjectName getObjectName(){
    	return objName;
    }
    
    public String getMbeanName(){
    	return mbeanName;
    }
}
