/*
 * Distributed in-memory policy repository whose starting content comes from a policies XML file
 * when nothing was downloaded from a master node. doCreate resolves the file before calling the
 * parent, records its path for the current domain, and loads it only if the container is still
 * empty. A load reads the file into a PoliciesType, runs validate, then setConfiguration.
 * setConfiguration swaps the previous file policies out of the container for the new ones, and the
 * runtime fields remember both the JAXB form and the converted policies for the next swap. Only
 * the master node writes policies back to a file.
 */
package jeus.security.impl.aznrep;

import java.io.File;
import java.security.Permission;
import java.security.Principal;

import javax.xml.bind.JAXBException;

import jeus.security.base.Domain;
import jeus.security.base.Policy;
import jeus.security.base.SecurityCommonService;
import jeus.security.base.ServiceException;
import jeus.security.base.Subject;
import jeus.security.spi.PolicyNotExistsException;
import jeus.security.spi.SecurityInstaller;
import jeus.security.util.LoggerUtil;
import jeus.security.util.PolicyContainer;
import jeus.server.service.internal.ConfigurationManager;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_Security;
import jeus.util.message.JeusMessage_Security_Exception;
import jeus.util.security.NameAndPathUtil;
import jeus.util.server.JeusEnvironment;
import jeus.xml.binding.jeusDD.PoliciesType;

public class XMLPersistedDistributedMemoryAuthorizationRepositoryService extends DistributedMemoryAuthorizationRepositoryService {
	/**
	 * Policies file chosen in doCreate; readPoliciesInRepository and
	 * writePoliciesToRepository(Object) use it.
	 */
	private java.io.File theFile;

	/**
	 * Last JAXB form loaded or set; getRuntimePoliciesType returns a clone of it.
	 */
	private PoliciesType runtimePoliciesType;
	/**
	 * Policies that came from the last loaded form, kept so setConfiguration can remove exactly
	 * them before adding new ones.
	 */
	private Policy[] runtimeJaxbPolicies;
	private XMLPoliciesConverter conv;

	protected void doCreate() throws ServiceException, jeus.security.base.SecurityException {
		// A configured "filename-policies" wins; otherwise the name is
		// "<base>/<domain>/policies.xml".
		String filename = getProperty("filename-policies");
		String baseDir = NameAndPathUtil.getPathWithEndingSeparator(SecurityInstaller.getEnvironment().baseSecurityConfigurationDirectory);
		if (filename == null) {
			filename = baseDir + NameAndPathUtil.getPathWithEndingSeparator(getDomain().getName()) + "policies.xml";
		}
		theFile = new java.io.File(filename);
		// If the chosen file is absent, "<base>/SYSTEM_DOMAIN/policies.xml" is used instead, even
		// when that file is absent too.
		if (!theFile.exists()) {
			theFile = new java.io.File(baseDir + NameAndPathUtil.getPathWithEndingSeparator("SYSTEM_DOMAIN") + "policies.xml");
		}

		// Runs after theFile is set and may fill the container from a master before the file is
		// considered.
		super.doCreate();
		JeusEnvironment.currentDomain().putPoliciesFilePath(Domain.getCurrentDomain().getName(), theFile.getAbsolutePath());
		try {
			conv = new XMLPoliciesConverter();

			// Policies downloaded from a master win; the file is read only when nothing came in.
			if (policyContainer.isEmpty()) {
				refreshRead();
			}
		} catch (Exception e) {
			// Any failure while building the converter or loading the file becomes a
			// ServiceException.
			throw new ServiceException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._32, getClass().getName()), e);
		}
	}

	protected void doDestroy() {
		super.doDestroy();
	}

	/**
	 * Synchronized so changes do not interleave with setConfiguration or file writes on this
	 * object.
	 */
	protected synchronized void doAddPolicy(Policy policy, boolean localAdd) throws ServiceException, jeus.security.base.SecurityException {
		super.doAddPolicy(policy, localAdd);
	}

	protected synchronized void doRemovePolicy(Policy policy, boolean localRemove) throws ServiceException, jeus.security.base.SecurityException {
		super.doRemovePolicy(policy, localRemove);
	}

	protected synchronized void doRemovePolicy(String resource, boolean localRemove) throws ServiceException, jeus.security.base.SecurityException {
		super.doRemovePolicy(resource, localRemove);
	}

	protected void doSave() throws ServiceException {
		// Do nothing for this class
	}

	private void refreshWrite() throws ServiceException {
		try {
			// Only the master writes, and only the "default" policy, which replaces the file's
			// whole content with one policy.
			if (SecurityInstaller.getEnvironment().master) {
				try {
					Policy p = policyContainer.getPolicy("default");
					if (p != null) {
						conv.marshal(new Policy[] { p }, theFile);
					}
				} catch (PolicyNotExistsException p) {
					// This can occur if default resource policy is deleted from the repository.
				}
			}
		} catch (Exception e) {
			throw new ServiceException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._46, theFile.getAbsolutePath()), e);
		}
	}

	private void refreshRead() throws Exception {
		// A missing file is only logged; the read that follows still runs and reports its own
		// failure.
		if (theFile == null || !theFile.exists()) {
			if (LoggerUtil.logger.isLoggable(JeusMessage_Security._46_LEVEL)) {
				LoggerUtil.logger.log(JeusMessage_Security._46_LEVEL, JeusMessage_Security._46);
			}
		}
		// getXmlPoliciesType also updates the runtime fields before validate and setConfiguration
		// run.
		PoliciesType policiesType = this.getXmlPoliciesType();
		validate(policiesType);
		setConfiguration(policiesType);
	}

	public void validate(PoliciesType policiesType) throws ServiceException {
		Policy[] policiesToAdd;
		try {
			policiesToAdd = (Policy[]) conv.unmarshal(policiesType);
		} catch (Exception e) {
			throw new ServiceException(e);
		}
		// Checked only once the service is created and the current principal's name equals the
		// domain name.
		if (isCreated() && Domain.getCurrentDomain().getName().equals(SecurityCommonService.getCurrentPrincipal().getName())) {
			Permission editPermission = ConfigurationManager.getDynamicConfigPermission();
			Subject subject = SecurityCommonService.getCurrentSubject();

			for (Policy policy : policiesToAdd) {
				// Every policy must cover the "default" resource, and the caller's principals must
				// hold the dynamic config permission in it, or the whole set is rejected.
				if (!policy.getResourcePolicyIds().contains("default") || !PolicyContainer.authorize("default", policy, editPermission,
						subject.getPrincipals().toArray(new Principal[0]))) { // caller must be allowed to edit the default policy
					throw new ServiceException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._51));
				}
			}
		}
	}

	public synchronized void setConfiguration(PoliciesType policiesType) {
		Policy[] policiesToAdd = null;
		try {
			policiesToAdd = (Policy[]) conv.unmarshal(policiesType);
		} catch (Exception e) {
		}

		// Policies from the previous load are removed first, so policies dropped from the file do
		// not stay in the container.
		if (isCreated() && runtimeJaxbPolicies != null) {
			for (Policy policy : runtimeJaxbPolicies) {
				try {
					policyContainer.removePolicy(policy);
				} catch (ServiceException e) {

				}
			}
		}

		try {
			policyContainer.addPoliciesFromArray(policiesToAdd);
		} catch (ServiceException e) {

		}

		// Stored last, so the next call removes the policies added here.
		this.runtimePoliciesType = policiesType;
		this.runtimeJaxbPolicies = policiesToAdd;
	}

	/**
	 * Writes the given policies to the file at xmlPath.
	 */
	public void writeXml(PoliciesType policiesType, String xmlPath) throws Exception {
		File file = new File(xmlPath);
		// Uses its own converter, so this works even before doCreate has set conv.
		XMLPoliciesConverter conv = new XMLPoliciesConverter();

		Object policiesToWrite = conv.unmarshal(policiesType);
		writePoliciesToRepository(conv, policiesToWrite, file);
	}

	/**
	 * Get JAXB version of runtime xml (listed above as field)
	 */
	public PoliciesType getRuntimePoliciesType() throws JAXBException {
		// A clone, so callers who change it do not touch the stored form.
		return (PoliciesType) runtimePoliciesType.clone();
	}

	/**
	 * Get JAXB version of xml file
	 */
	public PoliciesType getXmlPoliciesType() throws Exception {
		// Replaces both runtime fields as a side effect, before any validation.
		runtimePoliciesType = (PoliciesType) conv.getJAXBTypeFromFile(theFile);
		runtimeJaxbPolicies = (Policy[]) conv.unmarshal(runtimePoliciesType);
		return runtimePoliciesType;
	}

	public Object readPoliciesInRepository() throws ServiceException {
		if (theFile == null || !theFile.exists()) {
			if (LoggerUtil.logger.isLoggable(JeusMessage_Security._46_LEVEL)) {
				LoggerUtil.logger.log(JeusMessage_Security._46_LEVEL, JeusMessage_Security._46);
			}
		}

		try {
			// Read from the xml file and convert.
			return (Policy[]) conv.unmarshal(theFile);
		} catch (Exception e) {
			throw new ServiceException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._29, theFile.getAbsolutePath()), e);
		}
	}

	public void writePoliciesToRepository(Object policies) throws ServiceException {
		writePoliciesToRepository(conv, policies, theFile);
	}

	private synchronized void writePoliciesToRepository(XMLPoliciesConverter converter, Object policies, File theFile) throws ServiceException {
		// Parent directories are made before the file is created, since creating it in a missing
		// directory throws.
		makeRootDirs(theFile);
		try {
			if (!theFile.exists()) {
				theFile.createNewFile();
			}

			// Non-master nodes still create an empty file but never write content.
			if (SecurityInstaller.getEnvironment().master) {
				converter.marshal(policies, theFile);
			}
		} catch (Exception e) {
			throw new ServiceException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._46, theFile.getAbsolutePath()), e);
		}
	}

	private void makeRootDirs(File theFile) {
		File parentDir = theFile.getParentFile();

		// a relative path without a directory part has no parent
		if (parentDir != null && !parentDir.exists()) {
			makeRootDirs(parentDir);
			parentDir.mkdir();
		}
	}
}
