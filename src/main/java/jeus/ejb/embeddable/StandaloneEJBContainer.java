/*
 * Starts an in-process EJB container: initialize() sets JVM-wide naming properties, a local JNDI
 * client, a client-side transaction service and a fresh Weld singleton provider, then finds EJB
 * modules and deploys them. Candidates come from File entries of the MODULES property plus every
 * class path entry that is not a known system library; only archives resolved as EJB modules pass,
 * optionally narrowed by module names. Each accepted archive gets its own EJBModuleDeployer, which
 * is deployed in a first pass and pre/post-distributed in a second. Deployers are kept by module
 * name until close() undistributes them once and cleanup() clears them; getContext() serves
 * lookups until then.
 */
package jeus.ejb.embeddable;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;

import javax.ejb.EJBException;
import javax.ejb.embeddable.EJBContainer;
import javax.enterprise.deploy.shared.ModuleType;
import javax.naming.Context;
import javax.xml.bind.JAXBException;

import jeus.cdi.weld.ACLSingletonProvider;
import jeus.deploy.DeployedApplicationInfo;
import jeus.deploy.archivist.AbstractArchive;
import jeus.deploy.archivist.FileArchive;
import jeus.deploy.archivist.FileArchiveFactory;
import jeus.deploy.archivist.InputJarArchive;
import jeus.deploy.archivist.JarArchiveFactory;
import jeus.deploy.deployer.EJBModuleDeployer;
import jeus.deploy.deployer.description.ApplicationDeploymentDescription;
import jeus.deploy.deployer.description.GracefulRedeploymentInformation;
import jeus.deploy.deployer.description.ModuleDeploymentDescription;
import jeus.deploy.deployer.description.type.ClassLoading;
import jeus.deploy.deployer.description.type.JeusModuleType;
import jeus.deploy.io.EjbDeploymentDescriptorFile;
import jeus.deploy.util.ModuleTypeResolver;
import jeus.ejb.EJBEngine;
import jeus.ejb.metadata.BeanInfo;
import jeus.jndi.JNSContextFactory;
import jeus.jndi.jns.common.Environment;
import jeus.jndi.jns.local.DirService;
import jeus.jndi.jns.local.JNDIClient;
import jeus.jndi.jns.local.JNDIClientFactory;
import jeus.jndi.jns.local.JNDILocalClient;
import jeus.jndi.jns.local.JNDIRemoteClient;
import jeus.jndi.jns.url.java.JavaURLContext;
import jeus.management.j2ee.DeploymentContext;
import jeus.management.j2ee.EJBModule;
import jeus.service.archive.ArchiveClassLoader;
import jeus.transaction.TMException;
import jeus.transaction.TMService;
import jeus.util.JeusProperties;
import jeus.util.file.FileUtils;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_EJB6;
import jeus.util.properties.JeusAppProperties;
import jeus.util.properties.JeusTMProperties;
import jeus.util.server.ServerContext;
import jeus.xml.binding.j2ee.EjbJarType;

import org.jboss.weld.bootstrap.api.SingletonProvider;

public class StandaloneEJBContainer extends EJBContainer {
	private final static JeusLogger logger = JeusLogger.getLogger("jeus.ejb.embed");

	/**
	 * Path suffixes under ServerContext.DIR_SYSTEM_LIB; a class path entry ending with any of them
	 * is never scanned as a module candidate.
	 */
	private final static List<String> knownLibraries = Arrays.asList(
			ServerContext.DIR_SYSTEM_LIB + File.separator + "javaee.jar",
			ServerContext.DIR_SYSTEM_LIB + File.separator + "jeus.jar",
			ServerContext.DIR_SYSTEM_LIB + File.separator + "jeusapi.jar",
			ServerContext.DIR_SYSTEM_LIB + File.separator + "jeusasm.jar",
			ServerContext.DIR_SYSTEM_LIB + File.separator + "jeusjaxb.jar",
			ServerContext.DIR_SYSTEM_LIB + File.separator + "jeus-util.jar",
			ServerContext.DIR_SYSTEM_LIB + File.separator + "jeus-util-common.jar",
			ServerContext.DIR_SYSTEM_LIB + File.separator + "jeus-ctsport.jar",
			ServerContext.DIR_SYSTEM_LIB + File.separator + "jeus-eclipselink.jar",
			ServerContext.DIR_SYSTEM_LIB + File.separator + "scf.jar",
			ServerContext.DIR_SYSTEM_LIB + File.separator + "jeus-omgapi.jar",
			ServerContext.DIR_SYSTEM_LIB + File.separator + "jeus-tm.jar",
			ServerContext.DIR_SYSTEM_LIB + File.separator + "jeus-ws.jar",
			ServerContext.DIR_SYSTEM_LIB + File.separator + "derby.jar",
			ServerContext.DIR_SYSTEM_LIB + File.separator + "howl.jar",
			ServerContext.DIR_SYSTEM_LIB + File.separator + "eclipselink.jar",
			ServerContext.DIR_SYSTEM_LIB + File.separator + "jmxremote.jar",
			ServerContext.DIR_SYSTEM_LIB + File.separator + "jmxtools.jar",
			ServerContext.DIR_SYSTEM_LIB + File.separator + "jxerces.jar",
			ServerContext.DIR_SYSTEM_LIB + File.separator + "tmaxjce_jdk15x.jar",
			ServerContext.DIR_SYSTEM_LIB + File.separator + "xml_resource.jar",
			ServerContext.DIR_SYSTEM_LIB + File.separator + "jeus-management.jar",
			ServerContext.DIR_SYSTEM_LIB + File.separator + "jeus-security.jar",
			ServerContext.DIR_SYSTEM_LIB + File.separator + "xsltc.jar"			
	);
	
	/**
	 * Substrings consulted only when JeusProperties.CTS_ENABLED is set, and only for entries that
	 * also end in ".jar" or ".zip".
	 */
	private final static List<String> knownLibraryKeywords = Arrays.asList(
			"glassfish/modules",
			"glassfish/lib",
			"javaeetck/lib",
			"lib/system",
			"lib/datasource"
	); 
	
	/**
	 * Module name to its deployer, filled only after deploy() succeeds for that module; HashMap,
	 * so deployment, distribution and undeployment follow no fixed module order.
	 */
	private Map<String, EJBModuleDeployer> ejbModuleDeployerList = new HashMap<String, EJBModuleDeployer>();

	/**
	 * Flipped to true once by close(); afterwards getContext() returns null.
	 */
	private AtomicBoolean closed = new AtomicBoolean();

	/**
	 * Private copy made in the constructor, so later changes to the caller's map are not seen; a
	 * null argument yields an empty map.
	 */
	private final Map<?, ?> containerProperties;

	/**
	 * Captured in initialize(); serves as each module's application class loader and as parent of
	 * its ArchiveClassLoader.
	 */
	private ClassLoader contextClassLoader;

	/**
	 * Supplies the transaction log directory and the deployed directory where jar modules are
	 * extracted and generated files are placed.
	 */
	private EJBEmbedRuntimeContext runetimeContext;

	StandaloneEJBContainer(Map<?, ?> properties) {
		if (properties == null) {
			containerProperties = new HashMap<Object, Object>();
		} else {
			containerProperties = new HashMap<Object, Object>(properties);
		}
	}
	
	/**
	 * Must run before getContext() returns anything useful; every setup failure surfaces as
	 * EJBException, and a deployment failure also calls cleanup() first.
	 */
	void initialize() throws EJBException {		
		contextClassLoader = Thread.currentThread().getContextClassLoader();
		if (contextClassLoader == null) {
			throw new EJBException("The context class loader was not found.");
		}

		runetimeContext = new EJBEmbedRuntimeContext(".ejbembed");

		// prepare default system properties
		try {
			// These are JVM-wide settings, replacing any values already set for the whole process.
			System.setProperty("java.naming.factory.initial", JNSContextFactory.class.getName());
			System.setProperty("java.naming.factory.url.pkgs", "jeus.jndi.jns.url");
			System.setProperty("com.sun.xml.bind.v2.runtime.JAXBContextImpl.fastBoot", "true");

			Hashtable env = new Hashtable();
			// A local JNDI client is registered with JNDIClientFactory here, before any module is
			// deployed.
			JNDIClient jndiClient = JNDILocalClient.getInstance(env);
			JNDIClientFactory.setJNDIClient(jndiClient);
		} catch (Exception e) {
			throw new EJBException("Preparing the default system properties failed.", e);
		}

		// prepare transaction service
		try {
			// A caller-supplied jeus.tm.logdir wins; the runtime context's directory is only a
			// default.
			if (System.getProperty("jeus.tm.logdir") == null) {
				System.setProperty("jeus.tm.logdir", runetimeContext.getTmlogDirPath());
			}
			TMService.initTMServerInClient(null, "client", JeusTMProperties.CLIENT_SPECIFIED_PORT, 9756);
		} catch (TMException e) {
			throw new EJBException("Preparing the transaction service failed.", e);
		}

		// if there exists, release the weld singleton
		SingletonProvider.reset();

		// prepare weld singleton
		SingletonProvider.initialize(new ACLSingletonProvider());

		// MODULES as String or String[] only filters by module name; as File or File[] it adds
		// explicit locations; any other type is ignored without notice.
		List<File> specifiedModuleFileList = new ArrayList<File>();
		List<String> chosenModuleNameList = new ArrayList<String>();
		if (containerProperties.containsKey(EJBContainer.MODULES)) {
			Object o = containerProperties.get(EJBContainer.MODULES);
			if (o instanceof String) {
				chosenModuleNameList.add((String) o);
			} else if (o instanceof String[]) {
				chosenModuleNameList.addAll(Arrays.asList((String[]) o));
			} else if (o instanceof File) {
				specifiedModuleFileList.add((File) o);

			} else if (o instanceof File[]) {
				specifiedModuleFileList.addAll(Arrays.asList((File[]) o));
			}
		}

		long discoveryStartingTime = System.currentTimeMillis();
		if (logger.isLoggable(JeusMessage_EJB6._4094_LEVEL)) {
			logger.log(JeusMessage_EJB6._4094_LEVEL, JeusMessage_EJB6._4094);
		}

		// check arguments
		final String classPaths = System.getProperty("java.class.path");

		// find out ejb modules
		assert (classPaths != null);
		// Entries follow any File entries from MODULES, so a path named in both is opened twice;
		// with the same module name the later put replaces the earlier archive.
		final StringTokenizer tokenizer = new StringTokenizer(classPaths, File.pathSeparator);
		while (tokenizer.hasMoreTokens()) {
			String classPath = tokenizer.nextToken();
			if(checkIfWellKnownLibrary(classPath)) {
				continue;
			}
			
			specifiedModuleFileList.add(new File(classPath));
		}

		Map<String, AbstractArchive> ejbModuleArchiveList = new HashMap<String, AbstractArchive>();
		for (File moduleFile : specifiedModuleFileList) {
			String absPath = moduleFile.getAbsolutePath();
			// Default name is the path's simple name; a module-name element in ejb-jar.xml, if
			// set, replaces it.
			String moduleName = FileUtils.getSimpleNameFromPath(absPath);
			AbstractArchive archive = null;
			try {
				// Exploded directories open as file archives, anything else as a jar; an
				// IOException here only logs and skips that entry.
				if (moduleFile.isDirectory()) {
					archive = FileArchiveFactory.openArchiveStatic(moduleFile);
				} else {
					archive = JarArchiveFactory.openArchiveStatic(moduleFile);
				}

				ModuleType moduleType = ModuleTypeResolver.getModuleType(archive);
				if (ModuleType.EJB == moduleType) {
					InputStream is = ModuleTypeResolver.getDeploymentDescriptor(archive);
					if (is != null) {
						try {
							EjbJarType ejbJarJaxb = (EjbJarType) new EjbDeploymentDescriptorFile().getDeploymentDescriptor(is);
							if (ejbJarJaxb.isSetModuleName()) {
								moduleName = ejbJarJaxb.getModuleName().getValue();
							}
						} catch (JAXBException e) {
							// A descriptor that cannot be parsed aborts the whole initialization,
							// unlike unreadable archives, which are skipped.
							throw new EJBException("Reading ejb-jar.xml failed from " + moduleFile, e);
						} finally {
							try {
								is.close();
							} catch (IOException e) {
							} // just skip
						}
					}

					// Example: names ["a"] with a discovered module named "b" logs 4095 and skips
					// it; an empty name list accepts every EJB module.
					if (chosenModuleNameList.isEmpty() || chosenModuleNameList.contains(moduleName)) {
						ejbModuleArchiveList.put(moduleName, archive);
					} else {
						if (logger.isLoggable(JeusMessage_EJB6._4095_LEVEL)) {
							logger.log(JeusMessage_EJB6._4095_LEVEL, JeusMessage_EJB6._4095, moduleFile);
						}
					}
				} else {
					if (logger.isLoggable(JeusMessage_EJB6._4096_LEVEL)) {
						logger.log(JeusMessage_EJB6._4096_LEVEL, JeusMessage_EJB6._4096, moduleFile);
					}
				}

			} catch (IOException e) {
				// just skip
				if (logger.isLoggable(JeusMessage_EJB6._4097_LEVEL)) {
					logger.log(JeusMessage_EJB6._4097_LEVEL, JeusMessage_EJB6._4097, moduleFile, e);
				}
			}
		}

		if (logger.isLoggable(JeusMessage_EJB6._4098_LEVEL)) {
			long elapsedTime = System.currentTimeMillis() - discoveryStartingTime;
			logger.log(JeusMessage_EJB6._4098_LEVEL, JeusMessage_EJB6._4098, elapsedTime);
		}

		// With nothing to deploy the method returns before the EJB engine is created and no
		// deployer is registered.
		if (ejbModuleArchiveList.isEmpty()) {
			if (logger.isLoggable(JeusMessage_EJB6._4099_LEVEL)) {
				logger.log(JeusMessage_EJB6._4099_LEVEL, JeusMessage_EJB6._4099);
			}
			return;
		}

		if (logger.isLoggable(Level.INFO)) {
			StringBuilder builder = new StringBuilder(50);
			builder.append("Found EJB Modules [name : path]").append('\n');
			for (String moduleName : ejbModuleArchiveList.keySet()) {
				builder.append('\t').append(moduleName).append(" : ")
						.append(ejbModuleArchiveList.get(moduleName).getArchiveUri()).append('\n');
			}

			logger.log(Level.INFO, builder.toString());
		}

		// initialize EJB engine
		new EJBEngine(true);

		for (String moduleName : ejbModuleArchiveList.keySet()) {
			AbstractArchive archive = ejbModuleArchiveList.get(moduleName);

			try {
				// The MBean and deployer refer to each other, and the MBean is bound to this
				// container.
				EJBModule mbean = new EJBModule(null, this);
				EJBModuleDeployer ejbModuleDeployer = new EJBModuleDeployer(mbean);
				mbean.setDeployer(ejbModuleDeployer);

				ApplicationDeploymentDescription applicationDeploymentDescription = new ApplicationDeploymentDescription();
				applicationDeploymentDescription.setApplicationPath(archive.getArchiveUri());
				applicationDeploymentDescription.setApplicationType(JeusModuleType.EJB);
				applicationDeploymentDescription.setApplicationName(moduleName);
				// Every module is deployed with isolated class loading, no fast deploy and
				// generated sources kept; directory mode is on only for exploded directories.
				applicationDeploymentDescription.setClassLoading(ClassLoading.ISOLATED);
				applicationDeploymentDescription.setFastDeploy(false);
				applicationDeploymentDescription.setKeepGenerated(true);
				applicationDeploymentDescription.setDirectoryMode(archive instanceof FileArchive);

				ModuleDeploymentDescription moduleDeploymentDescription = new ModuleDeploymentDescription();
				// Module URI is the file name part of the archive path.
				moduleDeploymentDescription.setModuleUri(FileUtils.getFileNameFromPath(applicationDeploymentDescription.getApplicationPath()));

				ejbModuleDeployer.initialize(	applicationDeploymentDescription,
												moduleDeploymentDescription,
												new GracefulRedeploymentInformation());
				ejbModuleDeployer.setApplicationClassLoader(contextClassLoader);
				// An ArchiveClassLoader with no archives of its own, parented by the context class
				// loader.
				ejbModuleDeployer.setClassLoader(new ArchiveClassLoader(new FileArchive[] {}, contextClassLoader, true));

				// One "_generated_" directory under the deployed path, created if absent and
				// shared by all modules.
				File generatedHome = new File(runetimeContext.getDeployedDirPath(), "_generated_");
				if (!generatedHome.exists()) {
					generatedHome.mkdir();
				}
				ejbModuleDeployer.setModuleGenerationDirectoryArchive(FileArchiveFactory.openArchiveStatic(generatedHome));

				boolean useDeployedImage = false;
				if (archive instanceof FileArchive) {
					ejbModuleDeployer.setDeploymentRootArchive((FileArchive) archive);
				} else if (archive instanceof InputJarArchive) {
					// Jar modules are deployed from an extracted copy under the deployed directory
					// rather than from the jar itself.
					ejbModuleDeployer.setDeploymentRootArchive(
							checkAndExtractApplicationArchive(
									(InputJarArchive) archive, moduleName, useDeployedImage));
				} else {
					// Any other archive type is caught below and rethrown as EJBException after
					// cleanup().
					throw new RuntimeException("Internal code error");
				}

				DeploymentContext context = ejbModuleDeployer.getDeploymentContext();
				context.setContextData("EmbeddableEJBContainerMode", true);
				
				if(containerProperties.containsKey("javax.ejb.embeddable.appName")) {
				    Object appName = containerProperties.get("javax.ejb.embeddable.appName");
				    // Passed on only when non-blank; a non-String value raises ClassCastException,
				    // which the catch below turns into EJBException.
				    if(appName != null && !((String)appName).trim().equals("")) {
				        context.setContextData("javax.ejb.embeddable.appName", appName);
				    }
				}

				ejbModuleDeployer.deploy();
				// Registered only after deploy() returns, so the second pass and close() see
				// successfully deployed modules only.
				ejbModuleDeployerList.put(moduleName, ejbModuleDeployer);

				if (!useDeployedImage) {
					FileArchive dir = ejbModuleDeployer.getDeploymentRootArchive();
					// Records name, source URI and both timestamps in the deployment root, the
					// data checkAndExtractApplicationArchive compares via isSameApplication on a
					// later run.
					DeployedApplicationInfo appInfo = new DeployedApplicationInfo(moduleName, archive.getArchiveUri());
					appInfo.setSourceTimestamp(new File(archive.getArchiveUri()).lastModified());
					appInfo.setDeploymentTimestamp(System.currentTimeMillis());
					try {
						appInfo.store(dir);
					} catch (IOException ex) {
						// Failing to store this info is logged only; deployment still counts as
						// successful.
						if (logger.isLoggable(JeusMessage_EJB6._4100_LEVEL)) {
							if (logger.isLoggable(JeusMessage_EJB6._4100_LEVEL)) {
								logger.log(JeusMessage_EJB6._4100_LEVEL, JeusMessage_EJB6._4100, dir.getArchiveUri(), ex);
							}
						}
					}
				}

			} catch (Exception e) {

				// clean up all the resources
				cleanup();

				if (e instanceof EJBException) {
					throw (EJBException) e;
				} else {
					throw new EJBException("Failed to deploy module[" + moduleName + "]", e);
				}
			}
		}

		// Second pass starts only after every module finished deploy().
		for (String moduleName : ejbModuleDeployerList.keySet()) {
			EJBModuleDeployer ejbModuleDeployer = ejbModuleDeployerList.get(moduleName);

			DeploymentContext context = ejbModuleDeployer.getDeploymentContext();

			try {
				// Each module's context is pushed around its distribution steps and popped in
				// finally, so a failure cannot leave it on the stack.
				DeploymentContext.pushContext(context);

				try {
					ejbModuleDeployer.preDistribute2();
					ejbModuleDeployer.postDistribute2();
				} finally {
					DeploymentContext.popContext();
				}
			} catch (Exception e) {
				// clean up all the resources
				cleanup();

				if (e instanceof EJBException) {
					throw (EJBException) e;
				} else {
					throw new EJBException("Failed to deploy module[" + moduleName + "]", e);
				}
			}
		}

		printDeploymentResult();
	}


	/**
	 * Trims the entry, then tests suffixes, then keywords if CTS is enabled. Example with CTS on:
	 * "/x/lib/datasource/d.jar" is known, but the directory "/x/lib/datasource/classes" is not, as
	 * it lacks a .jar or .zip ending.
	 */
	private boolean checkIfWellKnownLibrary(String classPath) {
		classPath = classPath.trim();
		for(String systemLib: knownLibraries) {
			if(classPath.endsWith(systemLib)) {
				return true;
			}
		}
		
		if(JeusProperties.CTS_ENABLED) {
			for(String keyword: knownLibraryKeywords ) {
				if(classPath.contains(keyword) &&
					(classPath.endsWith(".jar") || classPath.endsWith(".zip"))) {
					return true;
				}
			}
		}
		
		return false;
	}

	/**
	 * Reuses an existing extraction under the deployed directory when its stored info matches
	 * name, source URI and source timestamp; otherwise deletes and re-extracts it. Either way
	 * returns the module's directory archive.
	 */
	private FileArchive checkAndExtractApplicationArchive(InputJarArchive moduleArchive,
			String moduleName, boolean useDeployedImage) throws IOException {

		File deployedModuleHome = new File(runetimeContext.getDeployedDirPath(), moduleName);

		FileArchive deployedModuleArchive = null;
		if (deployedModuleHome.exists()) {
			deployedModuleArchive = FileArchiveFactory.openArchiveStatic(deployedModuleHome);
			DeployedApplicationInfo appInfo = DeployedApplicationInfo.load(deployedModuleArchive);

			if (appInfo != null) {
				long sourceTimestamp = new File(moduleArchive.getArchiveUri()).lastModified();
				if (appInfo.isSameApplication(moduleName, moduleArchive.getArchiveUri(), sourceTimestamp)) {
					useDeployedImage = true;
				}
			}
		}

		if (!useDeployedImage) {
			FileArchive parentDirToExtract = FileArchiveFactory.openArchiveStatic(runetimeContext.getDeployedDirPath());
			// Old contents are deleted first so files from an earlier version do not remain beside
			// the new extraction.
			parentDirToExtract.deleteEntry(moduleName);
			moduleArchive.extractArchive(parentDirToExtract, moduleName);
			deployedModuleArchive = FileArchiveFactory.openArchiveStatic(deployedModuleHome);
		}

		return deployedModuleArchive;
	}

	@Override
	public Context getContext() {
		// After close() no context is handed out; the call logs 4101 and returns null.
		if (closed.get()) {
			if (logger.isLoggable(JeusMessage_EJB6._4101_LEVEL)) {
				logger.log(JeusMessage_EJB6._4101_LEVEL, JeusMessage_EJB6._4101);
			}

			return null;
		}

		try {
			Hashtable<String, String> env = new Hashtable<String, String>();
			// The key is used exactly as spelled here.
			env.put("jeus.jndi.jns.isstandalonecontianer", "true");

			return new JavaURLContext(env);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public void close() {
		// compareAndSet lets only the first of several close() calls, even concurrent ones,
		// undeploy modules.
		if (closed.compareAndSet(false, true)) {

			for (String moduleName : ejbModuleDeployerList.keySet()) {
				EJBModuleDeployer ejbModuleDeployer = ejbModuleDeployerList.get(moduleName);

				try {
					// Graceful undistribution with the default timeout; a failure is ignored so
					// remaining modules are still undistributed.
					ejbModuleDeployer.doUndistribute(
							true,
							JeusAppProperties.DEFAULT_GRACEFUL_UNDEPLOYMENT_TIMEOUT);
				} catch (Exception e) {
				} // just skip
			}

			cleanup();
		}
	}

	/**
	 * Shared by close() and the failure paths of initialize(); anything thrown while stopping the
	 * remote JNDI client is swallowed.
	 */
	private void cleanup() {
		ejbModuleDeployerList.clear();

		try {
			JNDIRemoteClient.down();
		} catch (Throwable th) {
		}
	}

	/**
	 * Returns the internal copy, not the map given to the constructor.
	 */
	Map<?, ?> getContainerProperties() {
		return containerProperties;
	}

	/**
	 * Only at FINER: lists each module with its beans, then the local JNDI binding keys and
	 * environment entries; errors while reading the JNDI repositories are ignored.
	 */
	private void printDeploymentResult() {
		if (logger.isLoggable(Level.FINER)) {
			StringBuilder builder = new StringBuilder();
			builder.append("EJB module list").append('\n');
			for (String moduleName : ejbModuleDeployerList.keySet()) {
				EJBModuleDeployer ejbModuleDeployer = ejbModuleDeployerList.get(moduleName);

				builder.append("module : ").append(moduleName).append('\n');
				for (BeanInfo beanInfo : ejbModuleDeployer.getBeanList()) {
					builder.append('\t').append("bean : ").append(beanInfo.getBeanName()).append('\n');
				}
			}

			logger.log(Level.FINER, builder.toString());

			try {
				Hashtable<String, String> env = new Hashtable<String, String>();
				env.put("jeus.jndi.jns.isstandalonecontianer", "true");
				JNDIClient jndiClient = JNDIClientFactory.getJNDIClient(env);

				DirService directory = jndiClient.getDirService();
				builder = new StringBuilder();
				builder.append("JNDI repository info").append('\n');

				for (String key : directory.getLocalBindingRepository().keySet()) {
					builder.append('\t').append(key).append('\n');
				}

				builder.append('\n').append('\n');

				Map<String, Environment> repo = directory.getLocalEnvironmentRepository();
				for (String key : repo.keySet()) {
					builder.append('\t').append(key).append('=').append(repo.get(key)).append('\n');
				}

				logger.log(Level.FINER, builder.toString());
			} catch (Exception e) {
			}

		}
	}
	
	/**
	 * Live view of the map's values, so it is empty after close() or a failed initialize().
	 */
	public Collection<EJBModuleDeployer> getEJBModuleDeployers() {
		return ejbModuleDeployerList.values();
	}
}
