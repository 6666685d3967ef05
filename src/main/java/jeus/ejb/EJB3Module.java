/*
 * Deploys one EJB module and steps it through the ApplicationState values kept in status.
 * createAndDeploy builds the module from the DeploymentContext bound to the current thread. create
 * then runs numbered steps: managed-bean binding, validation, compiler setup, web-service
 * processing for pre-3.0 modules, the security policy and entity transaction map, primary-key
 * checks, CMP schema generation, and per-bean code generation with container creation, followed by
 * a batch compile. If a step fails, create removes the containers built so far. The calls after
 * that must come in order: distribute, postDistribute, then start/stop, and finally stop(long) and
 * destroy. Each of these works on the shared beanContainerList, which is keyed by bean name.
 */
package jeus.ejb;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javax.xml.bind.JAXBException;

import jeus.deploy.JeusDeploymentException;
import jeus.deploy.archivist.FileArchive;
import jeus.deploy.deployer.EJBModuleDeployer;
import jeus.deploy.deployer.description.type.ClassLoading;
import jeus.deploy.deployer.state.ApplicationState;
import jeus.descriptor.JEUSConfigurationRoot;
import jeus.descriptor.JEUSServerDescriptor;
import jeus.descriptor.ejb.TransactionInfo;
import jeus.ejb.compiler.EJBPkeyGenerator;
import jeus.ejb.compiler.EJBSourceGenerator;
import jeus.ejb.compiler.JavaCompilerInvoker;
import jeus.ejb.container.BeanContainerFactory;
import jeus.ejb.container3.SingletonSessionContainer;
import jeus.ejb.ejbserver.EJBServerException;
import jeus.ejb.ejbserver.FailedBeanInfo;
import jeus.ejb.generator.EJBCodeBuilder;
import jeus.ejb.metadata.BeanInfo;
import jeus.ejb.metadata.EntityBeanInfo;
import jeus.ejb.metadata.InterceptorInfo;
import jeus.ejb.metadata.ModuleInfo;
import jeus.ejb.metadata.SessionBeanInfo;
import jeus.ejb.schema.BeanSchema;
import jeus.ejb.schema.EJBSQLGeneratorException;
import jeus.ejb.schema.ModuleSchema;
import jeus.ejb.timer.cluster.ClusterWideTimerMessageListener;
import jeus.jndi.jns.delegate.BindingLogicalNamespace;
import jeus.management.j2ee.DeploymentContext;
import jeus.scf.SCFContext;
import jeus.security.base.Policy;
import jeus.security.container.ejb.EJBSecurity;
import jeus.server.classloader.RootClassLoaderHelper;
import jeus.server.service.internal.JEUSGroupManagementService;
import jeus.service.archive.ArchiveClassLoader;
import jeus.util.ErrorMsgManager;
import jeus.util.ExecutionContext;
import jeus.util.JeusProperties;
import jeus.util.LeftTime;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_EJB;
import jeus.util.message.JeusMessage_EJB11;
import jeus.util.message.JeusMessage_EJB13;
import jeus.util.message.JeusMessage_EJB7;
import jeus.util.message.JeusMessage_EJB8;
import jeus.util.properties.JeusAppProperties;
import jeus.util.server.JeusEnvironment;
import jeus.webservices.spi.EWSProvider;
import jeus.xml.binding.ejbHelper.BeanPair;
import jeus.xml.binding.ejbHelper.CMEntityBeanPair;
import jeus.xml.binding.ejbHelper.EJBDescriptorValidationException;
import jeus.xml.binding.ejbHelper.EntityBeanPair;
import jeus.xml.binding.j2ee.ContainerTransactionType;
import jeus.xml.binding.j2ee.JavaTypeType;
import jeus.xml.binding.j2ee.MethodIntfType;
import jeus.xml.binding.j2ee.MethodParamsType;
import jeus.xml.binding.j2ee.MethodType;
import jeus.xml.binding.j2ee.TransAttributeType;
import jeus.xml.binding.jeusDD.EjbEngineType;
import jeus.xml.binding.jeusDD.InvokeHttpType;
import jeus.xml.binding.jeusDD.JeusEjbDdType;

public class EJB3Module {

	private final static JeusLogger logger = EJBLoggers.logger;

	protected String moduleId;
	protected EJBEngine ejbEngine;
	protected ModuleInfo moduleInfo;
	protected String moduleJndiDomain;
	/**
	 * Starts at INSTALLED. create and the lifecycle methods move it with compareAndSet, so a
	 * transition only happens from its expected prior state.
	 */
	protected final AtomicReference<ApplicationState> status = new AtomicReference<ApplicationState>(
			ApplicationState.INSTALLED);
	/**
	 * LinkedHashMap keeps bean-list order, so containers are started, stopped and destroyed in the
	 * order the beans were deployed. On success create replaces the whole map; destroyContainers
	 * empties it.
	 */
	protected Map<String, BeanContainer> beanContainerList = new LinkedHashMap<String, BeanContainer>();
	protected EJBModuleDeployer ejbModuleDeployer;
	/**
	 * Collects singleton containers in postDistribute and shuts them down in destroyContainers
	 * before any container is destroyed. It can be replaced through setSingletonInitializer.
	 */
	private SingletonInitializer singletonInitializer = new SingletonInitializer();
	/**
	 * Only set when prepareModule runs for a clustered application on a clustered server;
	 * destroyModule deregisters it under the same conditions.
	 */
	private ClusterWideTimerMessageListener clusterWideTimerMessageListener;

	/**
	 * Private, so instances come only from createAndDeploy; every module starts on the default
	 * engine.
	 */
	private EJB3Module(String moduleId) {
		this.moduleId = moduleId;
		this.ejbEngine = EJBEngine.getDefaultEngine();
	}

	/** Returns state of this application */
	public ApplicationState getStatus() {
		return status.get();
	}

	/**
	 * Needs a DeploymentContext on the current thread. Its deployer's unique module name becomes
	 * moduleId. On success the returned module is left DISTRIBUTING, ready for distribute().
	 */
	public static EJB3Module createAndDeploy() throws JeusDeploymentException {
		DeploymentContext dc = DeploymentContext.currentContext();
		assert (dc != null);
		EJB3Module module = new EJB3Module(dc.getModuleDeployer().getUniqueModuleName());
		module.create();
		return module;
	}

	private void create() throws JeusDeploymentException {
		// Only an INSTALLED module may be created; a repeated or concurrent call finds
		// DISTRIBUTING and gets a deployment exception.
		if (!status.compareAndSet(ApplicationState.INSTALLED, ApplicationState.DISTRIBUTING))
			throw new EJBDeploymentException(JeusMessageBundles.getMessage(JeusMessage_EJB8._5051, moduleId));

		DeploymentContext dc = DeploymentContext.currentContext();
		EJBModuleDeployer moduleDeployer = (EJBModuleDeployer) dc.getModuleDeployer();
		ejbModuleDeployer = moduleDeployer;
		FileArchive moduleHome = moduleDeployer.getDeploymentRootArchive();

		// These deployer flags are only starting values; module descriptor settings read after
		// validation can override them.
		boolean fastDeploy = moduleDeployer.isFastDeploy();
		boolean isKeepGenerated = moduleDeployer.isKeepGenerated();
		ArchiveClassLoader loader = moduleDeployer.getClassLoader();
		boolean compileOnlyMode = dc.isCompileOnlyMode();
		FileArchive clientViewHome = dc.getClientViewHome();
		Policy appPolicy = moduleDeployer.getAppPolicy();
		JeusEjbDdType ejbDD = dc.getJeusEjbDD();
		// Passed to schema generation as the compile-all flag; it is taken from the same context
		// value as compileOnlyMode.
		boolean compileAllBeans = dc.isCompileOnlyMode();
		String securityDomainName = dc.getSecurityDomainName();

		if (logger.isLoggable(JeusMessage_EJB8._5103_LEVEL)) {
			logger.log(JeusMessage_EJB8._5103_LEVEL, JeusMessage_EJB8._5103);
		}
		if (compileOnlyMode) {
			if (logger.isLoggable(JeusMessage_EJB8._5098_LEVEL)) {
				logger.log(JeusMessage_EJB8._5098_LEVEL, JeusMessage_EJB8._5098, moduleId);
			}
		} else {
			if (logger.isLoggable(JeusMessage_EJB8._5099_LEVEL)) {
				logger.log(JeusMessage_EJB8._5099_LEVEL, JeusMessage_EJB8._5099, moduleId);
			}
		}

		// exception and failedStep carry a failure from the inner steps to the rollback switch,
		// where failedStep decides whether the containers created so far must be torn down.
		Throwable exception = null;
		int failedStep = 0;
		List<FailedBeanInfo> failedBeans = new ArrayList<FailedBeanInfo>();

		// Only a real deployment is registered as deploying; the outer finally removes it again on
		// every exit, including the early return for an empty embedded module.
		if (!compileOnlyMode)
			ejbEngine.addDeployingModule(this);
		try {
			/*
			 * Step 1. Multi Module Case application's ejb in same appDomain.
			 */
			moduleJndiDomain = "_" + moduleId;

			/*
			 * Step 2. Create ModuleInfo or CMT Case for Entity Bean : Same
			 * Module
			 */
			boolean validate = true;
			// The JNDI domain is the module id with a leading underscore, so module "orders" gets
			// domain "_orders".
			moduleInfo = ModuleInfo.create(moduleId, moduleJndiDomain);

			/* Step 2.2. Bind ManagedBean */
			if (!ejbModuleDeployer.getJ2EEDeployedObject().isEmbedded()) {
				// The pushed map tells JNDI and managed-bean code which application, module and
				// application index this work belongs to. The finally below pops it so the entry
				// does not stay on this thread.
				HashMap executionContextMap = new HashMap();
				executionContextMap.put("jeus.jndi.app.name", ejbModuleDeployer.getApplicationName());
				executionContextMap.put("jeus.jndi.module.name", ejbModuleDeployer.getModuleName());
				executionContextMap.put("jeus.logger", logger);
				executionContextMap.put("jeus.jndi.app.index", ejbModuleDeployer.getApplicationIndex());
				executionContextMap.put("jeus.container.execution-module", ejbModuleDeployer);
				if (ejbModuleDeployer.isBelongToEAR()) {
					executionContextMap.put("jeus.jndi.ear", true);
				}
				ExecutionContext.push(executionContextMap);
				try {
					// The manager is prepared with the module's class loader, then managed beans
					// are bound, then their interceptors are initialized. Any failure is rethrown
					// as a JeusDeploymentException.
					moduleInfo.getEjbModuleDeployer().prepareManagedBeanManager(ejbModuleDeployer.getClassLoader());
					moduleInfo.getEjbModuleDeployer().bindManagedBean(false);
					moduleInfo.getEjbModuleDeployer().initManagedBeanInterceptors();
				} catch (Exception e) {
					if (e instanceof JeusDeploymentException) {
						throw new JeusDeploymentException(e);
					} else {
						throw new JeusDeploymentException(e);
					}
				} finally {
					ExecutionContext.pop();
				}
			}

			// An embedded deployment with no beans stops here. Status stays DISTRIBUTING and
			// beanContainerList stays empty.
			if (moduleInfo.getBeanList().isEmpty() && moduleInfo.getEjbModuleDeployer().getJ2EEDeployedObject().isEmbedded()) {
				return;
			}

            if (validate) {
                // Rejects a module whose bean list is empty, so a non-embedded module without
                // beans fails at this point.
                validateModuleInfo(moduleInfo);
            }

			// Descriptor flags can only switch fastDeploy and keepGenerated on. The compile-only
			// check comes after the fast-deploy override, so compile-only mode always generates
			// and compiles code.
			if (moduleInfo.isFastDeploy()) 
				fastDeploy = true;
			if (compileOnlyMode) 
				fastDeploy = false;
			if (moduleInfo.isKeepGenerated()) 
				isKeepGenerated = true;

			/* Step 3. Create Java Compiler : Compile by Single Process */
			JavaCompilerInvoker compiler = null;
			// Under fast deploy no compiler is created; the null compiler is passed to the
			// generation steps and the later batchCompile is skipped.
			if (!fastDeploy) {
				compiler = new JavaCompilerInvoker(moduleInfo.getModuleId());
				String classpath = RootClassLoaderHelper.getRootClassPaths();
				// With isolated class loading, the module loader's class path is appended to the
				// root class path so that generated sources can see the application's classes.
				if(moduleDeployer.getClassLoading().equals(ClassLoading.ISOLATED)){
					classpath = classpath+File.pathSeparator+loader.getClassPath();
				}
				compiler.init(classpath, clientViewHome.getArchiveUri(), isKeepGenerated);
			}

			List<BeanInfo> beanlist = moduleInfo.getBeanList();
			List<BeanPair> beanPairList = moduleInfo.getBeanPairList();
			// Built locally and copied to beanContainerList only after every step has succeeded;
			// the capacity is twice the bean count.
			Map<String, BeanContainer> containerList = new LinkedHashMap<String, BeanContainer>(beanlist.size() * 2);

			// Any throwable from the steps below is caught into exception instead of escaping, so
			// the rollback section after this block always runs.
			try {
				/* Step 4. Make Web Service Parameters */
				processWebserviceServiceRefs(beanlist, ejbDD, clientViewHome, fastDeploy, isKeepGenerated);

				/* Step 5. Make WebService Descriptor */
				processWebserviceEndpoint(fastDeploy, isKeepGenerated);

				/* Step 6. Build Map of EJB Transaction */
				Map<String, HashMap<String, Integer>> transactionInfo = new HashMap<String, HashMap<String, Integer>>();

				/* Step 6.1. Load EJB Security Descriptor */
				if (exception == null) {
					if (!compileOnlyMode) {
						// The security policy is skipped in compile-only mode, but the transaction
						// map is always built because entity code generation and container
						// creation consume it.
						makeSecurityPolicy(appPolicy);
					}
					makeTransactionInfoForEntity(transactionInfo);
				}

				/* Step 6.5. Check PK Class of Entity Bean */
				if (exception == null)
					checkPrimaryKeyClass(beanlist, loader, moduleHome, clientViewHome, fastDeploy, compiler);

				/* Step 7. Generate Code for RMI-IIOP Stub and CMP Entity Bean */
				ModuleSchema mSchema = null;
				// Schema generation runs only when the module has bean pairs. A failure here is
				// recorded as step 3, which the rollback leaves alone, and mSchema stays null.
				if (exception == null && beanPairList.size() > 0) {
						try {
							mSchema = new ModuleSchema(moduleId, moduleHome, clientViewHome, loader);
							EJBPkeyGenerator autoKeyGenerator = new EJBPkeyGenerator(moduleId, moduleHome, clientViewHome, loader,
									compiler);
							// failedBeans is replaced by the list the schema generator returns;
							// per-bean failures in step 8 are appended to it.
							failedBeans = mSchema.generateModuleSchema(beanPairList, moduleInfo.getRelationPairList(),
									fastDeploy, compileAllBeans, compileOnlyMode, compiler, autoKeyGenerator);
						} catch (Throwable ex) {
							if (logger.isLoggable(JeusMessage_EJB8._5134_LEVEL)) {
								logger.log(JeusMessage_EJB8._5134_LEVEL, JeusMessage_EJB8._5134, moduleId, ex);
							}
							failedStep = 3;
							exception = new EJBServerException(JeusMessage_EJB8._5134, moduleId, ex);
						}
				}
				/* Step 8. Generate Code for Each EJB and make container */
				if (exception == null) {
					// Engine-level invoke-http settings are copied to each bean that does not
					// already use HTTP invocation.
					EjbEngineType desc = ejbEngine.getEjbEngineDescriptor();
					InvokeHttpType invokeHttpType = null;
					if (desc != null) {
						invokeHttpType = desc.getInvokeHttp();
					}
					for (BeanInfo beanInfo : beanlist) {
						// On a web-profile domain, only session beans with a local business view
						// or a local home are deployed, and only if getSatisfySpec is true. Other
						// beans are skipped; those that are not local session beans are also
						// logged.
						if (JeusEnvironment.currentDomain() != null && JeusEnvironment.currentDomain().isWebProfile()) {
							if (beanInfo.getEJBType() != EnterpriseBeanType.SESSION ||
									(!((SessionBeanInfo)beanInfo).hasLocalBusinessView()
											&& !beanInfo.hasLocalEjbHome())) {
								if (logger.isLoggable(JeusMessage_EJB13._10113_LEVEL)) {
									logger.log(JeusMessage_EJB13._10113_LEVEL, JeusMessage_EJB13._10113, beanInfo.getBeanName());
								}
								continue;
							}
							if (!beanInfo.getSatisfySpec()) {
								continue;
							}
						}

						String beanName = beanInfo.getBeanName();
						try {
							if (invokeHttpType != null && !beanInfo.isInvocationWithHttp()) {
								beanInfo.setInvocationWithHttp(invokeHttpType.getUrl(), invokeHttpType.getHttpPort());
							}
							// The first bean that fails ends the loop with failedStep 4, so the
							// rollback stops and destroys the containers already put in
							// containerList. Compile-only runs generate code but add no
							// containers.
							BeanContainer container = deployBean(moduleJndiDomain, beanInfo, fastDeploy, transactionInfo, mSchema,
									moduleHome, clientViewHome, loader, compileOnlyMode, securityDomainName, compiler);
							if (!compileOnlyMode)
								containerList.put(beanName, container);
						} catch (Throwable ex) {
							failedBeans.add(new FailedBeanInfo(beanName, ex));
							failedStep = 4;
							exception = ex;
							break;
						}
					}
					
					// A real deployment that yields no container, for example because every bean
					// was skipped under the web profile, fails here while containerList is still
					// empty.
					if (exception == null && !compileOnlyMode) {
						/* If there is no component. */
						if (containerList.size() == 0) {
							exception = new EJBServerException(JeusMessageBundles.getMessage(JeusMessage_EJB13._10114));
						}
					}
				}

				/* Step Last. Set containers and transaction info */
				if (exception == null) {
					// If Embedded Mode, we don't have to do this
					if (!compileOnlyMode && !moduleDeployer.isEmbeddableContainerMode()) {
						// Tells the deployer which runtime target the module info names as
						// primary; this is skipped in compile-only and embeddable-container modes.
						String targetServer = moduleInfo.getDefinedPrimaryTarget();
						moduleDeployer.setCurrentTargetedRuntime(targetServer);
					}

					// Step 5 is set before compiling, so a batch-compile failure tears down the
					// containers that already exist.
					failedStep = 5;
					if (compiler != null)
						compiler.batchCompile();

					// On success the containers are published, the module is registered with the
					// engine, and status stays DISTRIBUTING, which distribute() requires.
					beanContainerList = containerList;
					ejbEngine.addDeployedModule(this);
					status.set(ApplicationState.DISTRIBUTING); 
				}
			} catch (Throwable t) {
				exception = t;
			}

			/*
			 * Step Last-1 If failed, rollback or do something depending on
			 * failed step.
			 */
			if (exception != null) {
				if (logger.isLoggable(JeusMessage_EJB8._5143_LEVEL)) {
					logger.log(JeusMessage_EJB8._5143_LEVEL, JeusMessage_EJB8._5143, moduleId, exception);
				}
				/*
				 * If a failure happens, the already created bean containers
				 * are removed.
				 */
				status.set(ApplicationState.INSTALLED);

				// Step 4 (bean deployment) and step 5 (batch compile) stop and destroy
				// containerList; step 3 and a failedStep of 0 leave everything in place, since no
				// container exists before step 4.
				switch (failedStep) {
					case 2:
					case 3:
						// do nothing.
						break;

					case 5:
					case 6:
					case 7:
					case 8:
						stopAndDestroyContainers(containerList);
						break;

					case 4:
						stopAndDestroyContainers(containerList);
						break;
				}

				if (logger.isLoggable(JeusMessage_EJB8._5103_LEVEL)) {
					logger.log(JeusMessage_EJB8._5103_LEVEL, JeusMessage_EJB8._5103);
				}
				// A JeusDeploymentException is rethrown as is; any other throwable is wrapped in
				// one.
				if (exception instanceof JeusDeploymentException)
					throw ((JeusDeploymentException) exception);
				else
					throw new JeusDeploymentException(exception);
			}
			/* Step Last-2 finally logging the success message */
			if (compileOnlyMode) {
				if (logger.isLoggable(JeusMessage_EJB8._5202_LEVEL)) {
					logger.log(JeusMessage_EJB8._5202_LEVEL, JeusMessage_EJB8._5202, moduleId);
				}
			} else {
				if (logger.isLoggable(JeusMessage_EJB8._5142_LEVEL)) {
					logger.log(JeusMessage_EJB8._5142_LEVEL, JeusMessage_EJB8._5142, moduleId);
				}
			}
			if (logger.isLoggable(JeusMessage_EJB8._5103_LEVEL)) {
				logger.log(JeusMessage_EJB8._5103_LEVEL, JeusMessage_EJB8._5103);
			}
		} finally {
			if (!compileOnlyMode)
				ejbEngine.removeDeployingModule(this);
		}
	}

	/**
	 * An empty bean list is a deployment error. Unbound interceptor classes are only logged, and
	 * the loop runs only when that log level is enabled.
	 */
	private void validateModuleInfo(ModuleInfo moduleInfo) throws EJBDeploymentException {
		if (moduleInfo.getBeanList().isEmpty()) {
			throw new EJBDeploymentException(JeusMessageBundles.getMessage(JeusMessage_EJB11._8102,
					moduleInfo.getModuleId()));
		}

		if (logger.isLoggable(JeusMessage_EJB11._8101_LEVEL)) {
			for (InterceptorInfo interceptor : moduleInfo.getInterceptorInfos()) {
				if (!interceptor.isBound()) {
					String name = interceptor.getInterceptorClass().getName();
					logger.log(JeusMessage_EJB11._8101_LEVEL, JeusMessage_EJB11._8101, name);
				}
			}
		}
	}

	/**
	 * Builds the EJB policy from moduleInfo, stores it on the deployer, then merges it into the
	 * application policy under the module's security domain and application index. Any failure is
	 * wrapped in EJBServerException.
	 */
	private void makeSecurityPolicy(Policy appPolicy) throws EJBServerException {
		try {
			if (logger.isLoggable(JeusMessage_EJB8._5123_LEVEL)) {
				logger.log(JeusMessage_EJB8._5123_LEVEL, JeusMessage_EJB8._5123);
			}

			
			Policy ejbPolicy = EJBSecurity.getEJBPolicyFromModuleInfo(moduleInfo);
			ejbModuleDeployer.setAppPolicy(ejbPolicy);
			EJBSecurity.addEJBPolicyToApp(ejbPolicy, appPolicy, moduleInfo.getSecurityDomain(), ejbModuleDeployer
					.getApplicationIndex());
			if (logger.isLoggable(JeusMessage_EJB8._5124_LEVEL)) {
				logger.log(JeusMessage_EJB8._5124_LEVEL, JeusMessage_EJB8._5124);
			}
		} catch (Throwable th) {
			throw new EJBServerException(JeusMessageBundles.getMessage(JeusMessage_EJB8._5125), th);
		}
	}

	/**
	 * Fills a map from ejb-name to a map from method key to TransactionInfo constant. For example,
	 * Required on a Remote method "update" with one int parameter of bean "Account" stores
	 * transactionInfo["Account"]["update(int)R"] = Required. A later entry for the same bean and
	 * key overwrites an earlier one.
	 */
	private void makeTransactionInfoForEntity(Map<String, HashMap<String, Integer>> transactionInfo) {
		List<ContainerTransactionType> containerTransactions = moduleInfo.getContainerTransaction();
		if (containerTransactions != null) {
			if (logger.isLoggable(JeusMessage_EJB8._5126_LEVEL)) {
				logger.logp(JeusMessage_EJB8._5126_LEVEL, "EJBServer", "deploy", JeusMessage_EJB8._5126);
			}
			for (ContainerTransactionType containerTransactionType : containerTransactions) {
				TransAttributeType attrType = containerTransactionType.getTransAttribute();
				// An attribute value that matches none of the six names below leaves type at 0.
				int type = 0;
				String transAttr = attrType.getValue();
				if (transAttr.equals("NotSupported"))
					type = TransactionInfo.NotSupported;
				else if (transAttr.equals("Supports"))
					type = TransactionInfo.Supports;
				else if (transAttr.equals("Required"))
					type = TransactionInfo.Required;
				else if (transAttr.equals("RequiresNew"))
					type = TransactionInfo.RequiresNew;
				else if (transAttr.equals("Mandatory"))
					type = TransactionInfo.Mandatory;
				else if (transAttr.equals("Never"))
					type = TransactionInfo.Never;

				List<MethodType> methods = containerTransactionType.getMethod();
				for (MethodType methodType : methods) {
					String ejbName = methodType.getEjbName().getValue();
					// Each bean's inner map is created the first time one of its methods appears.
					HashMap<String, Integer> list = transactionInfo.get(ejbName);
					if (list == null) {
						list = new HashMap<String, Integer>();
						transactionInfo.put(ejbName, list);
					}
					String methodFullName = getMethodFullName(methodType);
					if (logger.isLoggable(JeusMessage_EJB8._5127_LEVEL)) {
						logger.logp(JeusMessage_EJB8._5127_LEVEL, "EJBServer", "deploy", JeusMessage_EJB8._5127,
								new Object[] { methodFullName, ejbName, TransactionInfo.state[type] });
					}
					list.put(methodFullName, type);
				}
			}
		}
		if (logger.isLoggable(JeusMessage_EJB8._5128_LEVEL)) {
			logger.logp(JeusMessage_EJB8._5128_LEVEL, "EJBServer", "deploy", JeusMessage_EJB8._5128);
		}
	}

	/**
	 * Applies only to modules with EJB version below 3.0. Beans without service refs are skipped,
	 * and nothing happens when no web-services provider is available.
	 */
	private void processWebserviceServiceRefs(List<BeanInfo> beanlist, JeusEjbDdType ejbDD, FileArchive clientViewHome,
			boolean fastDeploy, boolean keepGenerated) throws EJBDescriptorValidationException, IOException,
			JAXBException, JeusDeploymentException {
		if (moduleInfo.getEjbVersion() >= 3.0) {
			return;
		}

		for (BeanInfo bp : beanlist) {
			if (bp.getServiceRefs() == null) {
				continue;
			}
			EWSProvider provider = EWSProvider.getProvider();
			if (provider != null) {
				provider.processServiceRefs(this.ejbModuleDeployer, fastDeploy, keepGenerated, ejbDD, moduleInfo
						.getStandardDD(), bp, clientViewHome);
			}
		}
	}

	/**
	 * Pre-3.0 endpoint processing runs here, before any container exists; the provider's
	 * postDeploy in distribute() completes it.
	 */
	private void processWebserviceEndpoint(boolean fastDeploy, boolean keepGenerated) throws JeusDeploymentException {
		if (moduleInfo.getEjbVersion() >= 3.0) {
			return;
		}

		EWSProvider provider = EWSProvider.getProvider();
		if (provider != null) {
			provider.preDeploy(this.ejbModuleDeployer, moduleInfo, fastDeploy, keepGenerated);
		}
	}

	/**
	 * Checks only entity beans. Any throwable is wrapped with the module id, so the first bad bean
	 * stops the whole check.
	 */
	private void checkPrimaryKeyClass(List<BeanInfo> beanlist, ArchiveClassLoader loader, FileArchive moduleHome,
			FileArchive clientViewHome, boolean fastDeploy, JavaCompilerInvoker compiler)
			throws EJBSQLGeneratorException {
		for (BeanInfo desc : beanlist) {
			try {
				if (desc instanceof EntityBeanInfo) {
					EntityBeanPair beanInfo = ((EntityBeanInfo) desc).getBeanPair();
					checkPrimaryKeyClass(beanInfo, loader);
				}
			} catch (Throwable t) {
				throw new EJBSQLGeneratorException(JeusMessage_EJB8._5131, moduleId, t);
			}
		}
		if (logger.isLoggable(JeusMessage_EJB8._5132_LEVEL)) {
			logger.logp(JeusMessage_EJB8._5132_LEVEL, "EJBServer", "deploy", JeusMessage_EJB8._5132);
		}
	}

	/**
	 * A null primary-key class name skips the check. getDeclaredMethod looks only at the class
	 * itself, so hashCode() and equals(Object) must be declared by the key class; versions
	 * inherited from Object do not count.
	 */
	private void checkPrimaryKeyClass(EntityBeanPair beanPair, ArchiveClassLoader loader)
			throws EJBSQLGeneratorException {
		String pkeyClassName = beanPair.getPkeyClassName();
		if (pkeyClassName != null) {
			try {
				Class pkeyClass = loader.loadClass(pkeyClassName);
				try {
					pkeyClass.getDeclaredMethod("hashCode", new Class[] {});
					pkeyClass.getDeclaredMethod("equals", new Class[] { Object.class });
				} catch (NoSuchMethodException e) {
					throw new EJBSQLGeneratorException(JeusMessageBundles.getMessage(JeusMessage_EJB8._5145,
							pkeyClassName));
				}
			} catch (ClassNotFoundException ex) {
				throw new EJBSQLGeneratorException(JeusMessage_EJB8._5146, pkeyClassName, ex);
			}
		}
	}
	
	/**
	 * Decides under the status lock. UNDISTRIBUTING or INSTALLED means there is nothing to do. A
	 * DISTRIBUTING module is stopped only while its deployer is INSTALLED or DISTRIBUTING.
	 * Otherwise the module must be RUNNING or DISTRIBUTED unless CTS_ENABLED is set. In that last
	 * case the containers are stopped after the lock is released.
	 */
	public void stop(long gracefulTimeMillis) throws EJBServerException {
		if (logger.isLoggable(JeusMessage_EJB8._5156_LEVEL)) {
			logger.log(JeusMessage_EJB8._5156_LEVEL, JeusMessage_EJB8._5156, moduleId);
		}

		synchronized (status) {
			ApplicationState st = status.get();

			if (st == ApplicationState.UNDISTRIBUTING || st == ApplicationState.INSTALLED)
				return;

			if (st == ApplicationState.DISTRIBUTING) {
				if (ejbModuleDeployer.getState() == ApplicationState.INSTALLED
						|| ejbModuleDeployer.getState() == ApplicationState.DISTRIBUTING) {
					status.set(ApplicationState.UNDISTRIBUTING);
					stopContainers(beanContainerList, gracefulTimeMillis);
				}
				return;
			}

			boolean destroyable = (st == ApplicationState.RUNNING || st == ApplicationState.DISTRIBUTED);
			if (!JeusProperties.CTS_ENABLED && !destroyable)
				throw new EJBServerException(ErrorMsgManager
						.getErrorStringMessage(JeusMessage_EJB._8001, new Object[] { moduleId, status.get() }));

			status.set(ApplicationState.UNDISTRIBUTING);
		}

		stopContainers(beanContainerList, gracefulTimeMillis);
	}

	/**
	 * Does not check status. It destroys all containers, tears down the module's JNDI environment,
	 * leaves the engine and resets status to INSTALLED, so it is expected to follow stop(long).
	 */
	public void destroy(long gracefulTimeMillis) throws EJBServerException {
		destroyContainers(beanContainerList, gracefulTimeMillis);
		destroyModule();

		ejbEngine.removeDeployedModule(this);
		status.set(ApplicationState.INSTALLED);

		if (logger.isLoggable(JeusMessage_EJB8._5158_LEVEL)) {
			logger.log(JeusMessage_EJB8._5158_LEVEL, JeusMessage_EJB8._5158, moduleId);
		}
	}

	public Map<String, BeanContainer> getBeanContainerList() {
		return beanContainerList;
	}

	/**
	 * Walks the shared map and keeps only singleton containers, in deployment order.
	 */
	public List<SingletonSessionContainer> getSingletonContainerList() {
		List<SingletonSessionContainer> allSingletonContainers = new ArrayList<SingletonSessionContainer>();
		for (String beanName : beanContainerList.keySet()) {
			BeanContainer container = beanContainerList.get(beanName);
			if (container instanceof SingletonSessionContainer) {
				allSingletonContainers.add((SingletonSessionContainer) container);
			}
		}
		return allSingletonContainers;
	}
	
	/**
	 * Copies the values into a new list, so changing the returned list does not change
	 * beanContainerList.
	 */
	public List<BeanContainer> getAllContainers(){
		List<BeanContainer> allBeanContainers = new ArrayList<BeanContainer>();
		for (BeanContainer beanContainer : beanContainerList.values()) {
			allBeanContainers.add(beanContainer);
		}
		return allBeanContainers;
	}

	public ModuleInfo getModuleInfo() {
		return moduleInfo;
	}

	/**
	 * Requires DISTRIBUTING. prepareModule registers the cluster timer listener before any
	 * container starts. On the first start failure, every container in the map is stopped,
	 * including ones never started, status returns to INSTALLED and the error is rethrown. On
	 * success status is left for postDistribute to advance.
	 */
	public void distribute() throws JeusDeploymentException {
		ApplicationState st = status.get();
		if (st != ApplicationState.DISTRIBUTING)
			throw new JeusDeploymentException(ErrorMsgManager.getErrorStringMessage(JeusMessage_EJB._8002, moduleId));

		prepareModule();
		for (BeanContainer container : beanContainerList.values()) {
			try {
				container.start();
			} catch (Throwable e) {
				stopContainers(beanContainerList, JeusAppProperties.DEFAULT_GRACEFUL_UNDEPLOYMENT_TIMEOUT);

				/* if error is happened, module should be undistributed */
				status.set(ApplicationState.INSTALLED);
				if (e instanceof JeusDeploymentException)
					throw ((JeusDeploymentException) e);
				else
					throw new JeusDeploymentException(e.getMessage(), e);
			} finally {
				// Runs after each container start, whether or not it failed.
				cleanUpCORBAThreadLocals();
			}
		}

		// to process web service endpoint postDeploy
		EWSProvider provider = EWSProvider.getProvider();
		if (provider != null) {
			try {
				provider.postDeploy(this.ejbModuleDeployer, beanContainerList.values());
			} catch (Exception e) {
				status.set(ApplicationState.INSTALLED);
				throw new JeusDeploymentException("Distributing the web service endpoint failed.", e);
			}
		}
	}

	/**
	 * Removes the current thread's values from static ThreadLocal fields in CORBA stub-generation
	 * classes, so this thread does not keep class loaders or class maps after the containers have
	 * started.
	 */
	private void cleanUpCORBAThreadLocals() {
		/*
		 * Clears thread local fields held by the CORBA stub code generation
		 * classes, if they are present.
		 */
		clearThreadLocal("com.sun.corba.ee.impl.orbutil.codegen.CurrentClassLoader", "current");
		clearThreadLocal("com.sun.corba.ee.spi.orbutil.codegen.Wrapper", "tl");
		clearThreadLocal("com.sun.corba.ee.spi.orbutil.codegen.Type", "classMap");
		clearThreadLocal("com.sun.corba.ee.spi.orbutil.codegen.Type", "classNameMap");
	}

	/**
	 * Any failure, such as a missing class, a missing field or denied access, is ignored, so a
	 * runtime without these classes simply skips the cleanup. The cast is unchecked; remove()
	 * works whatever type the ThreadLocal holds.
	 */
	private void clearThreadLocal(String className, String fieldName) {
		try {
			Class<?> clazz = Class.forName(className);
			Field field = clazz.getDeclaredField(fieldName);

			field.setAccessible(true);
			@SuppressWarnings("unchecked")
			ThreadLocal<ClassLoader> threadLocal = (ThreadLocal<ClassLoader>) field.get(null);
			threadLocal.remove();
		} catch (Throwable t) {
			// ignore
		}
	}

	/**
	 * Singleton containers are handed to the initializer only before it is initialized. Every
	 * container then gets postStart, and singleton startup runs once per initializer. Any
	 * exception resets status to INSTALLED and is rethrown; success sets DISTRIBUTED, which
	 * start() requires.
	 */
	public void postDistribute() throws Exception {
		try {
			for (BeanContainer container : beanContainerList.values()) {
				if (!isSingletonInitialized() && container instanceof SingletonSessionContainer)
					singletonInitializer.addSingletonContainer((SingletonSessionContainer) container);
			}
			for (BeanContainer container : beanContainerList.values()) {
				container.postStart();
			}

			if (!isSingletonInitialized()) {
				singletonInitializer.startup(moduleId);
			}

		} catch (Exception e) {
			status.set(ApplicationState.INSTALLED);
			throw e;
		}
		status.set(ApplicationState.DISTRIBUTED);
	}

	/**
	 * Prepares this module; Subscribes to timer if this module is a clustered
	 * application.
	 */
	protected void prepareModule() {
		// Registers the timer listener only when both the application and this server's descriptor
		// are clustered.
		if (moduleInfo.getEjbModuleDeployer().isClusteredApplication()) {
			JEUSServerDescriptor serverDes = JEUSConfigurationRoot.getInstance().getServerDescriptor();
			if (serverDes.isClustered()) {
				SCFContext context = JEUSGroupManagementService.getClusterSCFContext();
				clusterWideTimerMessageListener = new ClusterWideTimerMessageListener(this.moduleId);
				context.registerListener(clusterWideTimerMessageListener);
			}
		}
	}

	/**
	 * Destroys "java:module/env" under a pushed execution context; failures are only logged. It
	 * then deregisters the cluster timer listener when the application is clustered and a cluster
	 * context exists.
	 */
	protected void destroyModule() {
		// destroy "java:module/env"
		HashMap executionContextMap = new HashMap();
		executionContextMap.put("jeus.jndi.app.name", ejbModuleDeployer.getApplicationName());
		executionContextMap.put("jeus.jndi.module.name", ejbModuleDeployer.getModuleName());
		executionContextMap.put("jeus.jndi.app.index", ejbModuleDeployer.getApplicationIndex());
		executionContextMap.put("jeus.container.execution-module", ejbModuleDeployer);
		if (ejbModuleDeployer.isBelongToEAR()) {
			executionContextMap.put("jeus.jndi.ear", true);
		}
		ExecutionContext.push(executionContextMap);
		try {
			Hashtable env = new Hashtable();
			if (JeusEnvironment.isEmbeddedContainer()) {
				// The key string is passed to the naming layer exactly as written.
				env.put("jeus.jndi.jns.isstandalonecontianer", "true");
			}
			BindingLogicalNamespace.destroySubcontext("java:module/env", env);
			if (logger.isLoggable(JeusMessage_EJB8._5169_LEVEL)) {
				logger.log(JeusMessage_EJB8._5169_LEVEL, JeusMessage_EJB8._5169);
			}
		} catch (Throwable ex) {
			if (logger.isLoggable(JeusMessage_EJB8._5170_LEVEL)) {
				logger.log(JeusMessage_EJB8._5170_LEVEL, JeusMessage_EJB8._5170, ex);
			}
		} finally {
			ExecutionContext.pop();
		}

		if (moduleInfo.getEjbModuleDeployer().isClusteredApplication()) {
			JEUSServerDescriptor serverDes = JEUSConfigurationRoot.getInstance().getRuntimeServerDescriptor();
			if (serverDes.isClustered()) {
				SCFContext context = JEUSGroupManagementService.getClusterSCFContext();
				if (context != null)
					context.deregisterListener(clusterWideTimerMessageListener);
			}
		}
	}

	/**
	 * Works only from DISTRIBUTED. It holds STARTING while every container resumes, then sets
	 * RUNNING; any other state makes it a silent no-op.
	 */
	public void start() {
		if (!status.compareAndSet(ApplicationState.DISTRIBUTED, ApplicationState.STARTING))
			return;

		for (BeanContainer beanContainer : beanContainerList.values()) {
			beanContainer.resume();
		}

		status.set(ApplicationState.RUNNING);
		if (logger.isLoggable(JeusMessage_EJB7._4952_LEVEL)) {
			logger.log(JeusMessage_EJB7._4952_LEVEL, JeusMessage_EJB7._4952, moduleId);
		}
	}

	/**
	 * The reverse of start(): from RUNNING it passes through STOPPING while containers suspend,
	 * then returns to DISTRIBUTED; any other state is ignored.
	 */
	public void stop() {
		if (!status.compareAndSet(ApplicationState.RUNNING, ApplicationState.STOPPING))
			return;

		for (BeanContainer beanContainer : beanContainerList.values()) {
			beanContainer.suspend();
		}

		status.set(ApplicationState.DISTRIBUTED);
		if (logger.isLoggable(JeusMessage_EJB7._4953_LEVEL)) {
			logger.log(JeusMessage_EJB7._4953_LEVEL, JeusMessage_EJB7._4953, moduleId);
		}
	}

	/**
	 * Timed-out async work is removed from every container whatever the module state. Passivation
	 * itself runs only while RUNNING and only on running containers; a failure in one container is
	 * logged and the loop continues. The lock is this object, not status.
	 */
	public synchronized void passivate(long timeStamp) {
		// remove timeout async work from every bean anyway
		for (BeanContainer container : beanContainerList.values()) {
			container.removeTimeoutAsyncWork(timeStamp);
		}

		if (status.get() != ApplicationState.RUNNING)
			return;

		for (BeanContainer container : beanContainerList.values()) {
			if (container.isRunning()) {
				try {
					container.passivate(timeStamp);
				} catch (Throwable th) {
					if (logger.isLoggable(JeusMessage_EJB7._4954_LEVEL)) {
						logger.log(JeusMessage_EJB7._4954_LEVEL, JeusMessage_EJB7._4954, moduleId, container
								.getBeanName(), th);
					}
				}
			}
		}
	}

	public EJBModuleDeployer getEJBModuleDeployer() {
		return ejbModuleDeployer;
	}

	public String getModuleId() {
		return moduleId;
	}

	// /////////////////////////////////////////////////////////
	// Internal methods for create
	// /////////////////////////////////////////////////////////
	private BeanContainer deployBean(String moduleDomain, BeanInfo beanInfo, boolean fastDeploy,
									 Map<String, HashMap<String, Integer>> transactionInfo, ModuleSchema mSchema,
									 FileArchive moduleHome, FileArchive tempHome, ArchiveClassLoader loader, boolean isOnlyGenerating, String securityDomain,
									 JavaCompilerInvoker compiler) throws JeusDeploymentException {
		// Session beans get generated session code, message-driven beans need none, and entity
		// beans get source from a generator. CMP beans use the generator already built by the
		// module schema for their CMP version; other entity beans get a new one. Unknown bean
		// types are rejected. A container is created unless only code is being generated.
		// JeusDeploymentException passes through; other throwables are wrapped with the module id
		// and bean name.
		String beanName = beanInfo.getBeanName();

		try {
			BeanContainer container = null;
			HashMap<String, Integer> beanTransactionInfo = transactionInfo.get(beanName);

			switch (beanInfo.getEJBType()) {
				case SESSION: {
					SessionBeanInfo sessionInfo = (SessionBeanInfo) beanInfo;
					EJBCodeBuilder generator = new EJBCodeBuilder(tempHome, loader, compiler);
					generator.generateSessionCodes(sessionInfo, fastDeploy);
					break;
				}
				case MESSAGE_DRIVEN:
					break;
				case ENTITY: {
					BeanPair beanPair = ((EntityBeanInfo) beanInfo).getBeanPair();
					EJBSourceGenerator generator;
					if (beanPair instanceof CMEntityBeanPair) {
						CMEntityBeanPair cmBeanPair = (CMEntityBeanPair) beanPair;
						if (cmBeanPair.getCMPVersion() == 2) {
							// Depends on step 7 having built mSchema; the bean's schema entry is
							// looked up by bean name.
							generator = ((BeanSchema) mSchema.entitiesCMP2.get(beanInfo.getBeanName())).sourceGen;
						} else {
							generator = ((BeanSchema) mSchema.entitiesCMP1.get(beanInfo.getBeanName())).sourceGen;
						}
					} else {
						generator = new EJBSourceGenerator(moduleHome, tempHome, moduleId, loader, compiler);
					}
					generator.generateCode(moduleDomain, beanPair, fastDeploy, beanTransactionInfo);
					break;
				}

				default:
					throw new EJBDeploymentException(JeusMessageBundles.getMessage(JeusMessage_EJB8._5050, moduleId,
							beanInfo.getBeanName(), beanInfo.getEJBType()));
			}

			if (!isOnlyGenerating) {
				container = BeanContainerFactory.createBeanContainer(beanInfo, loader, securityDomain, beanTransactionInfo);

				if (logger.isLoggable(JeusMessage_EJB8._5187_LEVEL))
					logger.log(JeusMessage_EJB8._5187_LEVEL, JeusMessage_EJB8._5187, moduleId, beanName);
			}

			return container;
		} catch (JeusDeploymentException ex) {
			throw ex;
		} catch (Throwable ex) {
			throw new EJBDeploymentException(ex, moduleId, beanName);
		}
	}

	/**
	 * Stopping and destroying each get their own budget of the default graceful undeployment
	 * timeout.
	 */
	private void stopAndDestroyContainers(Map<String, BeanContainer> containerList) {
		stopContainers(containerList, JeusAppProperties.DEFAULT_GRACEFUL_UNDEPLOYMENT_TIMEOUT);
		destroyContainers(containerList, JeusAppProperties.DEFAULT_GRACEFUL_UNDEPLOYMENT_TIMEOUT);
	}

	/**
	 * Two passes share one LeftTime budget: the first waits on each container's in-flight
	 * requests, the second stops each container. A stop failure is printed and the next container
	 * is still stopped.
	 */
	private void stopContainers(Map<String, BeanContainer> containerList, long gracefulTimeMillis) {
		LeftTime leftTime = new LeftTime(gracefulTimeMillis);
		for (Iterator<String> iterator = containerList.keySet().iterator(); iterator.hasNext();) {
			String beanName = iterator.next();
			BeanContainer container = containerList.get(beanName);
			container.checkRequestCount(leftTime.check());
		}

		for (Iterator<String> iterator = containerList.keySet().iterator(); iterator.hasNext();) {
			String beanName = iterator.next();
			BeanContainer container = containerList.get(beanName);
			if (container != null) {
				try {
					container.stop(leftTime.check());
				} catch (Throwable ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * Singletons are shut down first, then each container is destroyed with what remains of the
	 * budget. Managed beans are then unbound for non-embedded deployments, and finally the given
	 * map is cleared; when that map is beanContainerList, the module is left with no containers.
	 */
	private void destroyContainers(Map<String, BeanContainer> containerList, long gracefulTimeMillis) {
		LeftTime leftTime = new LeftTime(gracefulTimeMillis);
		singletonInitializer.shutdown(containerList, leftTime);
		for (Iterator<String> iterator = containerList.keySet().iterator(); iterator.hasNext();) {
			String beanName = iterator.next();
			BeanContainer container = containerList.get(beanName);
			if (container != null) {
				try {
					container.destroy(leftTime.check());
					if (logger.isLoggable(JeusMessage_EJB8._5191_LEVEL))
						logger.log(JeusMessage_EJB8._5191_LEVEL, JeusMessage_EJB8._5191, container
								.getEJBId());
				} catch (Throwable ex) {
					ex.printStackTrace();
				}
			}
		}

		EJBModuleDeployer ejbModuleDeployer = moduleInfo.getEjbModuleDeployer();
		if (!ejbModuleDeployer.getJ2EEDeployedObject().isEmbedded()) {
			HashMap executionContextMap = new HashMap();
			executionContextMap.put("jeus.jndi.app.name", ejbModuleDeployer.getApplicationName());
			executionContextMap.put("jeus.jndi.module.name", ejbModuleDeployer.getModuleName());
			executionContextMap.put("jeus.logger", logger);
			executionContextMap.put("jeus.jndi.app.index", ejbModuleDeployer.getApplicationIndex());
			executionContextMap.put("jeus.container.execution-module", ejbModuleDeployer);
			if (ejbModuleDeployer.isBelongToEAR()) {
				executionContextMap.put("jeus.jndi.ear", true);
			}
			ExecutionContext.push(executionContextMap);
			try {
				moduleInfo.getEjbModuleDeployer().unbindManagedBean();
			} finally {
				ExecutionContext.pop();
			}
		}

		containerList.clear();
	}

	/**
	 * Waits on each container in turn; a single LeftTime budget built from remainedTimeout is
	 * shared by all the waits.
	 */
	public void waitUntilEjbRequestDone(long remainedTimeout) {
		LeftTime leftTime = new LeftTime(remainedTimeout);
		for (Iterator<String> iterator = beanContainerList.keySet().iterator(); iterator.hasNext();) {
			String beanName = iterator.next();
			BeanContainer container = beanContainerList.get(beanName);
			if (container != null) {
				container.waitUntilEjbRequestDone(leftTime.leftTime());
				leftTime.check();
			}
		}
	}

	// /////////////////////////////////////////////////////////
	// Internal utility functions
	// /////////////////////////////////////////////////////////
	private String getMethodFullName(MethodType method) {
		// Builds the method key used in the transaction map. "*" is returned unchanged; otherwise
		// the parameter types are joined in parentheses ("()" when there are no params), and an
		// interface suffix is added. For example, "find" with int and java.lang.String on Home
		// gives "find(int,java.lang.String)RH".
		String methodFullName = method.getMethodName().getValue();

		if (methodFullName.equals("*"))
			return methodFullName;

		MethodParamsType params = method.getMethodParams();

		if (params != null) {
			List methodParams = params.getMethodParam();

			methodFullName = methodFullName + "(";

			if (methodParams.size() > 0) {
				methodFullName = methodFullName + ((JavaTypeType) methodParams.get(0)).getValue();
				for (int i = 1; i < methodParams.size(); i++) {
					methodFullName = methodFullName + "," + ((JavaTypeType) methodParams.get(i)).getValue();
				}
			}
			methodFullName = methodFullName + ")";
		} else {
			methodFullName = methodFullName + "()";
		}

		MethodIntfType intf = method.getMethodIntf();

		// Home, Remote, LocalHome, Local and ServiceEndpoint are matched without regard to case;
		// any other value adds no suffix, exactly as when no interface is given.
		if (intf != null) {
			String interfaceType = intf.getValue();
			if (interfaceType.equalsIgnoreCase("Home")) {
				methodFullName = methodFullName + "RH";
			} else if (interfaceType.equalsIgnoreCase("Remote")) {
				methodFullName = methodFullName + "R";
			} else if (interfaceType.equalsIgnoreCase("LocalHome")) {
				methodFullName = methodFullName + "LH";
			} else if (interfaceType.equalsIgnoreCase("Local")) {
				methodFullName = methodFullName + "L";
			} else if (interfaceType.equalsIgnoreCase("ServiceEndpoint")) {
				methodFullName = methodFullName + "S";
			}
		}
		if (logger.isLoggable(JeusMessage_EJB8._5149_LEVEL)) {
			logger.log(JeusMessage_EJB8._5149_LEVEL, JeusMessage_EJB8._5149, new Object[] { methodFullName,
					methodFullName });
		}

		return methodFullName;
	}

	/**
	 * Delegates to the current initializer, so replacing it through setSingletonInitializer
	 * changes the answer.
	 */
	public boolean isSingletonInitialized() {
		return singletonInitializer.isInitialized();
	}

	public void setSingletonInitializer(SingletonInitializer singletonInitializer) {
		this.singletonInitializer = singletonInitializer;
	}

	/**
	 * True once create has published at least one container; false again after destroyContainers
	 * clears the map.
	 */
	public boolean containsBeans() {
		return !beanContainerList.isEmpty();
	}
}
