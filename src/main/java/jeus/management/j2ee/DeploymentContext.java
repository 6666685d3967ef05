/*
 * Adds a second per-thread stack holding deployment contexts. pushContext and popContext update
 * both stacks together, so the same object is current on both sides. Each context wraps the
 * deployer running the deployment and carries a string-keyed scratch map, EJB descriptors, a
 * client view home, a security domain and several flags. The graceful redeployment status drives
 * isGracefulRedeploymentProgressing and isNormalUndeployment.
 */
package jeus.management.j2ee;

import java.util.EmptyStackException;
import java.util.HashMap;
import java.util.Map;

import jeus.deploy.archivist.FileArchive;
import jeus.deploy.deployer.AbstractDeployer;
import jeus.deploy.deployer.EARDeployer;
import jeus.deploy.deployer.ModuleDeployer;
import jeus.util.ArrayListStack;
import jeus.xml.binding.j2ee.EjbJarType;
import jeus.xml.binding.jeusDD.JeusEjbDdType;

/**
 * DeploymentContext contain deployment information
 * that component should to know. <br>
 * DeploymentContext is not "deployed information" but "during deploy information".
 * Pushing a context also pushes it as the client side context.
 */
public class DeploymentContext extends ClientSideDeploymentContext {
	/**
	 * Separate from the parent's stack and holding only DeploymentContext instances, which lets
	 * currentContext cast what it peeks.
	 */
	protected static ThreadLocal<ArrayListStack> context = new ThreadLocal<ArrayListStack>();
	/**
	 * The same deployer passed to super, kept here with its AbstractDeployer type so its
	 * deployer-specific methods can be called.
	 */
	protected AbstractDeployer deployer;

	protected Map<String, Object> contextData = new HashMap<>();
	protected boolean compileOnlyMode;

	protected FileArchive clientViewHome;
	protected EjbJarType ejbJar;
	protected JeusEjbDdType jeusEjbDd;
	protected String securityDomainName;
	private boolean isPersistent;

	private boolean isApplicationChanged;
	private boolean isUndeploymentByUserRequest;
	private boolean isUndeployingWhileRedeploying;
	/**
	 * Starts at NONE, which counts as a normal undeployment.
	 */
	private GRACEFUL_REDEPLOYMENT_STATUS gracefulRedeploymentStatus = GRACEFUL_REDEPLOYMENT_STATUS.NONE;
	
	public enum GRACEFUL_REDEPLOYMENT_STATUS {
		NONE,
		OLD_UNDEPLOYMENT,
		OLD_UNDEPLOYMENT_NEW,
		ROLLBACK_TO_OLD,
		REDEPLOY_PROGRESSING;
	}
	
	public void setUndeploymentByUserRequest(boolean b) {
		isUndeploymentByUserRequest = b;
	}

	public boolean isUndeploymentByUserRequest() {
		return isUndeploymentByUserRequest;
	}

	/**
	 * Null when the thread has no stack or the stack is empty.
	 */
	public static DeploymentContext currentContext() {
		ArrayListStack stack = context.get();
		if (stack == null)
			return null;
		try {
			return (DeploymentContext) stack.peek();
		} catch (EmptyStackException ex) {
			return null;
		}
	}

	public static void pushContext(DeploymentContext dc) {
		ArrayListStack<DeploymentContext> stack = context.get();
		if (stack == null) {
			stack = new ArrayListStack<DeploymentContext>();
			context.set(stack);
		}
		stack.push(dc);
		// Mirrors the push on the client side stack, so ClientSideCurrentContext returns this same
		// context.
		ClientSidePushContext(dc);
	}

	public static void popContext() {
		ArrayListStack stack = context.get();
		if (stack == null)
			return;
		try {
			stack.pop();
		} catch (EmptyStackException ex) {
		}
		// Runs even when this stack was empty. When the thread never had a stack, the early return
		// skips it and the client side stack is left untouched.
		ClientSidePopContext();
	}


	public DeploymentContext(AbstractDeployer deployer) {
		super(deployer);
		this.deployer = deployer;
	}

	/**
	 * Resolves the EAR deployer: the deployer itself when it is one, whatever a module deployer
	 * reports as its EAR deployer, otherwise null.
	 */
	public EARDeployer getEARDeployer() {
		if (deployer instanceof EARDeployer)
			return (EARDeployer) deployer;
		if (deployer instanceof ModuleDeployer)
			return ((ModuleDeployer) deployer).getEARDeployer();
		return null;
	}

	/**
	 * Null for an EAR deployer or any other non-module deployer.
	 */
	public ModuleDeployer getModuleDeployer() {
		if (deployer instanceof ModuleDeployer)
			return (ModuleDeployer) deployer;
		return null;
	}

	/**
	 * Backed by a HashMap: a repeated key replaces the earlier value, and null keys and values are
	 * accepted.
	 */
	public void setContextData(String key, Object value) {
		contextData.put(key, value);
	}

	public Object getContextData(String key) {
		return contextData.get(key);
	}

	public Object removeContextData(String key) {
		return contextData.remove(key);
	}

	@Override
	public String getApplicationName() {
		if (deployer == null) {
			return null;
		}
		return deployer.getApplicationName();
	}

	@Override
	public String getModuleName() {
		// Only module deployers give a module name. An EAR deployer yields null here, where the
		// parent version would ask the execution module.
		if (deployer instanceof ModuleDeployer) {
			return deployer.getModuleName();
		} else {
			return null;
		}
	}

	public boolean isCompileOnlyMode() {
		return compileOnlyMode;
	}

	public void setCompileOnlyMode(boolean compileOnlyMode) {
		this.compileOnlyMode = compileOnlyMode;
	}

	public boolean isKeepGenerated() {
		// Unlike the name getters, there is no null check, so a null deployer throws
		// NullPointerException here.
		return deployer.isKeepGenerated();
	}

	public FileArchive getClientViewHome() {
		return clientViewHome;
	}

	public void setClientViewHome(FileArchive clientViewHome) {
		this.clientViewHome = clientViewHome;
	}

	public EjbJarType getEjbJar() {
		return ejbJar;
	}

	public void setEjbJar(EjbJarType ejbJar) {
		this.ejbJar = ejbJar;
	}

	public JeusEjbDdType getJeusEjbDD() {
		return jeusEjbDd;
	}

	public void setJeusEjbDd(JeusEjbDdType jeusEjbDd) {
		this.jeusEjbDd = jeusEjbDd;
	}

	public String getSecurityDomainName() {
		return this.securityDomainName;
	}

	public void setSecurityDomainName(String name) {
		this.securityDomainName = name;
	}

	public boolean isPersistent() {
		return isPersistent;
	}

	public void setPersistent(boolean persistent) {
		isPersistent = persistent;
	}

	public boolean isApplicationChanged() {
		return isApplicationChanged;
	}

	public void setApplicationChanged(boolean b) {
		this.isApplicationChanged = b;
	}
	
	public void setGracefulRedeploymentStatus(GRACEFUL_REDEPLOYMENT_STATUS status) {
		this.gracefulRedeploymentStatus = status;
	}

	public GRACEFUL_REDEPLOYMENT_STATUS getGracefulRedeploymentStatus() {
		return this.gracefulRedeploymentStatus;
	}
	
	public boolean isGracefulRedeploymentProgressing() {
		return (GRACEFUL_REDEPLOYMENT_STATUS.REDEPLOY_PROGRESSING == this.gracefulRedeploymentStatus);
	}
	
	/**
	 * Example over the five states: NONE and OLD_UNDEPLOYMENT_NEW give true, while
	 * ROLLBACK_TO_OLD, OLD_UNDEPLOYMENT and REDEPLOY_PROGRESSING give false.
	 */
	public boolean isNormalUndeployment() {
		return 	GRACEFUL_REDEPLOYMENT_STATUS.ROLLBACK_TO_OLD != this.gracefulRedeploymentStatus
				&&
				GRACEFUL_REDEPLOYMENT_STATUS.OLD_UNDEPLOYMENT != this.gracefulRedeploymentStatus
				&&
				GRACEFUL_REDEPLOYMENT_STATUS.REDEPLOY_PROGRESSING != this.gracefulRedeploymentStatus;
	}
	
	public boolean isUndeployingWhileRedeploying() {
		return isUndeployingWhileRedeploying;
	}

	public void setUndeployingWhileRedeploying(boolean undeployingWhileRedeploying) {
		isUndeployingWhileRedeploying = undeployingWhileRedeploying;
	}
}
