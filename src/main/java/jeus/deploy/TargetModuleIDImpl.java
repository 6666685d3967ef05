package jeus.deploy;

import java.io.Serializable;
import java.util.ArrayList;

import javax.enterprise.deploy.spi.Target;
import javax.enterprise.deploy.spi.TargetModuleID;
import javax.management.ObjectName;

import jeus.deploy.deployer.description.type.JeusModuleType;

/**
 * Implementaion of the <code>javax.enterprise.deploy.spi.TargetModuleID</code>.<br/>
 * This class contains the ObjectName for JEUS MBean, which represents a DeploymentUnit. 
 */
public class TargetModuleIDImpl implements TargetModuleID, Serializable {
	private Target target;
	private ObjectName objectName;
	private ArrayList childModuleIDList;
	private TargetModuleIDImpl parentID;
	private String applicationId;
	private JeusModuleType moduleType;

	/**
	 * @param name The ObjectName for an application
	 * @param applicationId ApplicationId
	 */
	@SuppressWarnings("unchecked")
	public TargetModuleIDImpl(ObjectName name, Target target, String applicationId, JeusModuleType moduleType) {
		// Raw list holding only TargetModuleIDImpl elements, added through addChildModuleID.
		this.childModuleIDList = new ArrayList();
		this.objectName = name;
		this.target = target;
		this.applicationId = applicationId;
		this.moduleType = moduleType;
	}

	/**
	 * @return The <code>Target</code> to which this
     * module has been or will be targeted.
	 */
	public Target getTarget(){
		return this.target;
	}

	/**
	 * @param myTarget The <code>Target</code> to which this module has been or will
     *  be targeted.
	 */
	public void setTarget(Target myTarget){
		this.target = myTarget;
	}

	/**
	 * @return the ObjectName of the module for this TargetModuleID.
	 */
	public String getModuleID(){
		return objectName.getCanonicalName();
	}

	/**
	 * This is intended to give an administrator a quick way to get in
     * and manage a module.  This method is unimplemented.
     * 
     * @return null
	 */
	public String getWebURL(){
		return null;
	}

	/**
	 * @return the parent TargetModuleID, or null if none has been set
	 */
	public TargetModuleID getParentTargetModuleID(){
		return this.parentID;
	}

	/**
	 * @return An array of TargetModuleID's for the modules contained by
     *  this application, if the parent object is an application.
	 */
	public TargetModuleID [] getChildTargetModuleID(){
		// Returns null rather than an empty array when there are no children.
		if (this.childModuleIDList == null || this.childModuleIDList.size() == 0)
			return null;
		// The array type is TargetModuleIDImpl[], which is why every child must be a
		// TargetModuleIDImpl.
		return (TargetModuleID[])this.childModuleIDList.toArray(new TargetModuleIDImpl[]{});
	}

	/**
	 * Add a Child Module
	 */
	public void addChildModuleID(TargetModuleID targetModuleID){		
		// Only TargetModuleIDImpl is accepted; another TargetModuleID type throws
		// ClassCastException. The child's parent is set here, so no separate call is needed.
		TargetModuleIDImpl idImpl = (TargetModuleIDImpl)targetModuleID;
		idImpl.setParentModuleID(this);
		this.childModuleIDList.add(idImpl);
	}

	/**
	 * Set a Parent Module
	 */
	public void setParentModuleID(TargetModuleID pid){
		// Same cast rule as addChildModuleID.
		this.parentID = (TargetModuleIDImpl)pid;
	}

	public String getModuleName(){
		// Returns null when the ObjectName has no "name" key.
		return objectName.getKeyProperty("name");
	}

	public String getApplicationID(){
		return this.applicationId;
	}
	
	public JeusModuleType getModuleType() {
		return moduleType;
	}

	public String toString(){return objectName.toString();}

	public int hashCode(){return objectName.hashCode();}
	public boolean equals(Object obj){
		if (this == obj) {
			return true;
		} else if (obj instanceof TargetModuleIDImpl) {
			TargetModuleIDImpl id = (TargetModuleIDImpl) obj;
			return id.objectName.equals(objectName);
		}
		return false;
	}
}
