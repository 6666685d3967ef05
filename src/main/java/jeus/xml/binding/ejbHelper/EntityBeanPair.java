package jeus.xml.binding.ejbHelper;

import java.util.List;

import jeus.util.StringUtil;
import jeus.xml.binding.j2ee.EntityBeanType;
import jeus.xml.binding.j2ee.HomeType;
import jeus.xml.binding.j2ee.LocalHomeType;
import jeus.xml.binding.j2ee.LocalType;
import jeus.xml.binding.j2ee.RemoteType;
import jeus.xml.binding.jeusDD.JeusBeanType;
import jeus.xml.binding.jeusDD.PersistenceOptimizeType;

/**
 * This class provides methods related with all kind of entity beans.<br>
 * It includes all features of <code>jeus.xml.binding.ejbHelper.BeanPair</code> and is inherited
 * by the CMP entity bean pair.
 */
public abstract class EntityBeanPair extends BeanPair {
	private PersistenceOptimizeType persistenceOptimizeType;

	/**
	 * Creates a BeanPair that provides methods related with entity bean.
	 * 
	 * @param ejbName name of the ejb
	 * @param entityBean value of EntityBeanType instance in performing unmarshalling to ejb-jar file
	 * @param jeusBean value of JeusBeanType instance in performing unmarshalling to vendor ejb-jar file
	 * @param modulePair object that contains ejb module
	 */
	public EntityBeanPair(String ejbName, EntityBeanType entityBean, JeusBeanType jeusBean, ModulePair modulePair) {
		super(modulePair, jeusBean);

		this.ejbName = ejbName;

		this.jarBean = entityBean;

		// Home, local home, remote and local are optional in the ejb-jar; each stays unset when
		// its element is absent, so a bean may expose only local or only remote views.
		HomeType homeType = entityBean.getHome();
		if (homeType != null) {
			this.home = homeType.getValue();
		}

		LocalHomeType localHomeType = entityBean.getLocalHome();
		if (localHomeType != null) {
			this.localHome = localHomeType.getValue();
		}

		RemoteType remoteType = entityBean.getRemote();
		if (remoteType != null) {
			this.remote = remoteType.getValue();
		}

		LocalType localType = entityBean.getLocal();
		if (localType != null) {
			this.local = localType.getValue();
		}

		// Unlike the interfaces, the ejb-class element is required here; its absence fails
		// construction.
		this.ejbClassName = entityBean.getEjbClass().getValue();

		// The persistence-optimize element is kept as it is, so the getters below that use it
		// assume the vendor descriptor supplies one.
		this.persistenceOptimizeType = jeusBean.getPersistenceOptimize();
	}


	/**
	 * Judges whether the bean is entity.
	 * 
	 * @return <code>TRUE</code> if the bean is entity, otherwise <code>FALSE</code>
	 */
	public boolean isEntityBean() {
		return true;
	}


	/**
	 * Returns engine type of component.<br>
	 * 1 for EXCLUSIVE_ACCESS, 2 for SINGLE_OBJECT, 3 otherwise.
	 */
	public int getEngineType() {
		// Any engine type other than the two named values, for example a newly added one, maps to
		// 3.
		String engineType = persistenceOptimizeType.getEngineType().value();
		if (engineType.equals("EXCLUSIVE_ACCESS"))
			return 1;
		else if (engineType.equals("SINGLE_OBJECT"))
			return 2;
		else
			return 3;
	}


	/**
	 * Returns class name of the primary key of bean defined in ejb-jar file.
	 */
	public String getPkeyClassName() {
		// Throws when the ejb-jar declares no prim-key-class; setPkeyClassName in the subclass can
		// fill it in first.
		return jarBean.getPrimKeyClass().getValue();
	}

	/**
	 * Returns list of non-modifying methods defined in DD file.
	 * 
	 * @return list of methods
	 */
	public List getNMMethods() {
		return persistenceOptimizeType.getNonModifyingMethod();
	}


	/**
	 * Returns a list of security role references set in ejb-jar file.
	 * 
	 * @return list of security role references
	 */
	public List getRoleLinkList() {
		return jarBean.getSecurityRoleRef();
	}


	/**
	 * Returns list of environment entries of bean.
	 * 
	 * @return a list of environment entries of bean
	 */
	public List getEnvs() {
		return jarBean.getEnvEntry();
	}

	/**
	 * Returns a list of EJB references in ejb bean.
	 * 
	 * @return a list of EJB references
	 */
	public List getEJBRefs() {

		return jarBean.getEjbRef();
	}

	/**
	 * Returns a list of EJB local references in ejb bean.
	 * 
	 * @return a list of EJB local references
	 */
	public List getEJBLocalRefs() {

		return jarBean.getEjbLocalRef();
	}

	/**
	 * Returns list of resource references of bean.
	 * 
	 * @return a list of resource references of bean
	 */
	public List getResourceRefs() {

		return jarBean.getResourceRef();
	}

	/**
	 * Returns list of resource environment references of bean.
	 * 
	 * @return a list of resource environment references of bean
	 */
	public List getResourceEnvRefs() {
		return jarBean.getResourceEnvRef();
	}


	/**
	 * Returns whether the bean is reentrant.<br>
	 */
	public boolean isReentrant() {
		// The reentrant element is read without a null check, so it must be present in the
		// ejb-jar.
		return jarBean.getReentrant().isValue();
	}

	/**
	 * Returns whether update is delayed until transaction, as defined in DD file.
	 */
	public boolean getDelayUpdateUntilTx() {
		return persistenceOptimizeType.getUpdateDelayTillTx();
	}


	/**
	 * Returns the entity cache size defined in DD file.
	 * 
	 * @return the cache size
	 */
	public int getEntityCacheSize() {
		return persistenceOptimizeType.getEntityCacheSize();
	}

	/**
	 * Returns message destination reference.
	 * 
	 * @return a list of message destinations
	 */
	public List getMessageDestinationRefs() {
		return jarBean.getMessageDestinationRef();
	}

	/**
	 * Returns the service references of bean.
	 */
	public List getServiceRefs() {
		return jarBean.getServiceRef();
	}

	/**
	 * Returns all descriptor information as <tt>String</tt>.
	 * 
	 * @return all descriptor information of bean,
	 *         use line separator as separator
	 * @see jeus.util.StringUtil
	 */
	public String toConfigString() {
		//<member-name> : <member-value> + <line separator>
		StringBuffer configStringBuffer = new StringBuffer(super.toConfigString());
		configStringBuffer.append("IsReentrant : ").append(isReentrant()).append(StringUtil.lineSeparator);
		configStringBuffer.append("EngineType : ").append(getEngineType()).append(StringUtil.lineSeparator);
		// Entity beans are reported as always using container-managed transactions; this line
		// prints a constant and checks no descriptor value.
		configStringBuffer.append("ContainerManagedTransaction : ").append("true").append(StringUtil.lineSeparator);
		configStringBuffer.append("CacheSize : ").append(getEntityCacheSize()).append(StringUtil.lineSeparator);
		return configStringBuffer.toString();
	}

	/**
	 * Returns the default value whether to update every field or not.
	 * 
	 * @return default value whether to update every field or not.
	 */
	public boolean getDefaultIncludeUpdate() {
		return persistenceOptimizeType.getIncludeUpdate();
	}


	public Object getEjbJarType() {
		return jarBean;
	}
}
