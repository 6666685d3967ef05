/*
 * Represents a deployed EJB module as a management bean, recording the names of its enterprise
 * bean and web module children and answering permission-checked queries about them. Children
 * arrive through addChild and removeChild, which sort each name by its J2EE type into one of two
 * vectors before passing it on to the parent class; getejbs and getejbCount read only the bean
 * vector. Client view path and URI come from the deployer, cast to EJBModuleDeployer.
 * Per-operation permissions are built in makePermissions and checked by the guarded getters, while
 * one policy permission set is shared by every instance.
 */
package jeus.management.j2ee;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.CodeSource;
import java.security.Permission;
import java.security.PermissionCollection;
import java.security.Policy;
import java.security.cert.Certificate;
import java.util.Map;
import java.util.Vector;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;

import jeus.deploy.deployer.EJBModuleDeployer;
import jeus.deploy.deployer.description.type.JeusModuleType;
import jeus.ejb.EJBEngine;
import jeus.ejb.embeddable.StandaloneEJBContainer;
import jeus.management.JMXUtility;
import jeus.security.base.SecurityCommonService;
import jeus.security.util.PermissionMaker;
import jeus.util.JeusRuntimeException;

public class EJBModule extends J2EEModule implements EJBModuleMBean {
	/** EJB MBEAN 들의 ObjectName */
	protected Vector<ObjectName> beans = new Vector<ObjectName>();

	/**
	 * Names of WebModule children; they are never counted by getejbs or getejbCount.
	 */
	protected Vector<ObjectName> webserviceModules = new Vector<ObjectName>();

	/**
	 * Computed once when the class loads and returned by getDefaultPermissions to every instance.
	 */
	private static final PermissionCollection defaultPermissions;
	// The following permissions are for protection of the EJBApplication
	// Specific operations.
	protected Permission getejbsPermission;

	protected Permission getejbCountPermission;

	protected Permission getClientViewPathPermission;

	protected EJBEngine ejbEngine = EJBEngine.getDefaultEngine();

	static {
		try {
			// Asks the installed security policy for the permissions granted to a fixed, unsigned
			// EJB code source; a MalformedURLException is rethrown unchecked, so a bad URL fails
			// class initialization.
			defaultPermissions = Policy.getPolicy().getPermissions(new CodeSource(new URL("file:/jeus/ejb/"), (Certificate[]) null));
		} catch (MalformedURLException e) {
			throw new JeusRuntimeException(e);
		}
	}

	/**
	 * standalone mode only
	 */
	private StandaloneEJBContainer ejbEmbedContainer;

	/**
	 * Private base constructor shared by both public constructors, each of which then sets its own
	 * mode-specific field.
	 */
	private EJBModule(ObjectName parent) {
		super(parent);
	}

	public EJBModule(ObjectName parent, boolean isEmbeddedInWebModule) {
		this(parent);
		this.isEmbedded = isEmbeddedInWebModule;
	}

	/**
	 * constructor for standalonemode
	 *
	 * @param parent
	 * @param ejbEmbedContainer
	 */
	public EJBModule(ObjectName parent, StandaloneEJBContainer ejbEmbedContainer) {
		this(parent);
		// Set only by this constructor; the other public constructor leaves it null, so
		// getEjbEmbedContainer returns null outside standalone mode.
		this.ejbEmbedContainer = ejbEmbedContainer;
	}

	/**
	 * EJBModule을 구성하는 유일한 public static 메소드이다. 이 메소드는 운영중 새로운
	 * EJBModule MBean을 등록 시 사용된다.
	 *
	 * @param appName
	 * @param packagedTime
	 * @param parent
	 * @throws InstanceAlreadyExistsException
	 */
	public static EJBModule createMBean(String appName, String packagedTime, ObjectName parent)
			throws InstanceAlreadyExistsException {
		// Modules registered at runtime through this method are never marked as embedded in a web
		// module.
		EJBModule object = new EJBModule(parent, false);
		return (EJBModule) object.createMBean(appName, packagedTime, null, J2EE_TYPE, parent, parentKeyMap, null);
	}

	/**
	 * EJBModuleDeployer가 EJBModuleMBean을 JMXManager에 등록 시 사용하는 메소드이다.
	 * 시퀀스는 EJBModule.createMBean 과 같다.
	 *
	 * @throws InstanceAlreadyExistsException
	 */
	public void registerMBean() throws InstanceAlreadyExistsException {
		// Registers this module before asking the deployer to register all bean MBeans; the
		// deployer must be an EJBModuleDeployer or the cast throws ClassCastException.
		createMBean(deployer.getApplicationName(), J2EE_TYPE, this.getParentObjectName(), parentKeyMap, null);

		// beans의 mbean들의 등록.
		((EJBModuleDeployer)deployer).registerAllEJBMBeans();
	}

	protected void makePermissions() {
		// Calls super first so the inherited permissions, including getModuleTypePermission, exist
		// alongside the three EJB-specific ones, each pairing permissionName with its getter's
		// name.
		super.makePermissions();
		getejbCountPermission = PermissionMaker.makeResourcePermission(permissionName, "getejbCount");
		getejbsPermission = PermissionMaker.makeResourcePermission(permissionName, "getejbs");
		getClientViewPathPermission = PermissionMaker.makeResourcePermission(permissionName, "getClientViewPath");
	}

	public void addChild(ObjectName pChild) {
		// Rejects callers without the required code subject before either vector changes.
		SecurityCommonService.checkCodeSubject();

		String lType = JMXUtility.getJ2eeType(pChild);
		// The four entity, session and message-driven bean types go to beans and WebModule goes to
		// webserviceModules; any other type is stored in neither but still passed to
		// super.addChild.
		if ("EntityBean".equals(lType) || "StatelessSessionBean".equals(lType) || "StatefulSessionBean".equals(lType)
				|| "MessageDrivenBean".equals(lType)) {
			beans.add(pChild);
		} else if ("WebModule".equals(lType)) {
			webserviceModules.add(pChild);
		}
		super.addChild(pChild);
	}

	public void removeChild(ObjectName pChild) {
		SecurityCommonService.checkCodeSubject();

		String lType = JMXUtility.getJ2eeType(pChild);
		if ("EntityBean".equals(lType) || "StatelessSessionBean".equals(lType) || "StatefulSessionBean".equals(lType)
				|| "MessageDrivenBean".equals(lType)) {
			// Mirrors addChild; removing a name that was never added leaves the vector unchanged.
			beans.remove(pChild);
		} else if ("WebModule".equals(lType)) {
			webserviceModules.remove(pChild);
		}
		super.removeChild(pChild);
	}

	public String[] getejbs() {
		SecurityCommonService.checkPermissionWithRuntimeException(getejbsPermission);

		// Converts the stored names in the order they were added.
		return JMXUtility.getAsStringArray(beans);
	}

	public int getejbCount() {
		SecurityCommonService.checkPermissionWithRuntimeException(getejbCountPermission);

		// Counts only bean children, so a module with two beans and one WebModule child returns 2.
		return beans.size();
	}

	public String getClientViewPath() {
		SecurityCommonService.checkPermissionWithRuntimeException(getClientViewPathPermission);

		return ((EJBModuleDeployer)deployer).getClientViewPath();
	}

	public String getURI() {
		// Unlike the other deployer-backed getters, no permission check is made here.
		return ((EJBModuleDeployer)deployer).getURI();
	}

	public PermissionCollection getDefaultPermissions() {
		return defaultPermissions;
	}

	/**
	 * Returns the type of module that this deployed object contains.
	 *
	 * @see JeusModuleType
	 */
	public JeusModuleType getModuleType() {
		SecurityCommonService.checkPermissionWithRuntimeException(getModuleTypePermission);

		return this.deployer.getModuleType();
	}

	@Override
	protected void setAdditionalNameProperties(Map prop) {
		// Adds the EJBEngine key with the default engine's name before the superclass adds its own
		// properties.
		prop.put("EJBEngine", EJBEngine.getDefaultEngine().getName());
		super.setAdditionalNameProperties(prop);
	}

	public Vector<ObjectName> getWebserviceModules() {
		// Returns the live vector, not a copy, so callers see later addChild and removeChild
		// changes.
		return webserviceModules;
	}

	public StandaloneEJBContainer getEjbEmbedContainer() {
		return ejbEmbedContainer;
	}
}
