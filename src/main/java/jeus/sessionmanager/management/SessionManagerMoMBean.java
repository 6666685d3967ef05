/*
 * Management contract for a session manager MBean: session timeouts and backup trigger as
 * read-write attributes, and name, backup, and session lookup as monitoring operations. Its
 * constants give the types and parent key names that SessionManagerMo.createMBean uses for
 * registration.
 */
package jeus.sessionmanager.management;

import java.util.ArrayList;

import javax.management.Description;

import jeus.management.j2ee.J2EEManagedObjectMBean;
import jeus.management.j2ee.StatisticsProvider;

@Description("")
public interface SessionManagerMoMBean  extends J2EEManagedObjectMBean, StatisticsProvider{

    /**
     * Registration type used as the J2EE type of the MBean.
     */
    static final String J2EE_TYPE = "JeusService";
    
    static final String JEUS_TYPE = "SessionManager";
    
    /**
     * Parent key names, in this order, that createMBean passes with the parent object name.
     */
    static final String[] parentKeyMap = {"J2EEServer", "SessionServerService"};
    
    /**
     * session information setter
     */
   
    @Description("")
    public void setremovalTo(@Description("")long value);
    
    /**
     * session information getter
     */

    @Description("")
    public long getremvalTo();
    /**
     * Read-write attribute that SessionManagerMo forwards to the target's backup trigger.
     */
    @Description("")
    public void setbackupTrigger(@Description("")int value);
    @Description("")
    public int getbackupTrigger();
    @Description("")
    public void setcheckTo(@Description("")long value);
    @Description("")
    public long getcheckTo();
    @Description("")
    public long getpassivationTo();
    @Description("")
    public void setpassivationTo(@Description("")long value);
    
    /**
     * session monitoring
     */
    
    @Description("")
    public String getManagerName();
    
    @Description("")
    public String getBackupManagerName();

    @Description("")
    public boolean isBackupConnected();

    /**
     * Reports whether the target holds a session with this id.
     */
    @Description("")
    public boolean isExist(@Description("")String id);
    
    @Description("")
    public ArrayList getAllSessionKeys();


}
